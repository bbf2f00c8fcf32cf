// Stand-in for the host's plug-in SDK (not served anywhere): only the members the plug-ins call.
package com.lt.plugin.drawable;

public interface BiCallback<A, B> {
    void onResult(A first, B second);
}
