// Stand-in for the host's plug-in SDK (not served anywhere): only the members the plug-ins call.
package com.lt.plugin;

/** The page's callback, of the same shape as the other page callbacks. */
public interface ResponseCallback {
    void callback(int code, String result, boolean keepAlive);
}
