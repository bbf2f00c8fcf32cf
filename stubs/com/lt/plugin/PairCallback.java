// Stand-in for the host's plug-in SDK (not served anywhere): only the members the plug-ins call.
package com.lt.plugin;

public interface PairCallback<A, B> {
    void callback(A first, B second);
}
