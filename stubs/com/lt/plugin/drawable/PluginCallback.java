// Stand-in for the host's plug-in SDK (not served anywhere): only the members the plug-ins call.
package com.lt.plugin.drawable;

/** The page's callback, of the same shape as JsCallback. */
public interface PluginCallback {
    void callback(int code, String result, boolean keepAlive);
}
