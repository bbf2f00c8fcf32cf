// Stand-in for the host's plug-in SDK (not served anywhere): only the members the plug-ins call.
package com.lt.plugin.drawable;

public final class PluginCallbackUtils {
    private PluginCallbackUtils() {
    }

    public static void reply(String result, PluginCallback callback) {
        reply(0, result, callback);
    }

    public static void reply(boolean result, PluginCallback callback) {
        reply(0, String.valueOf(result), callback);
    }

    public static void reply(int code, String result, PluginCallback callback) {
        PluginHelper.sendResult(code, result, callback, false);
    }
}
