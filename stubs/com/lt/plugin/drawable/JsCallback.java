// Stand-in for the host's plug-in SDK (not served anywhere): only the members the plug-ins call.
package com.lt.plugin.drawable;

/** The page's callback: a code (0 for success), a text, and whether it stays alive for more answers. */
public interface JsCallback {
    void callback(int code, String result, boolean keepAlive);
}
