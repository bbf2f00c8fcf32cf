// Stand-in for the host's plug-in SDK (not served anywhere): only the members the plug-ins call.
package com.lt.plugin.drawable;

import android.app.Activity;

import com.lt.plugin.PluginUtils;

public final class PluginHelper {
    private static IPushPlugin pushPlugin;

    private PluginHelper() {
    }

    /** The host registers its push plug-in at start-up. */
    public static void setPushPlugin(IPushPlugin plugin) {
        pushPlugin = plugin;
    }

    public static IPushPlugin getPushPlugin() {
        return pushPlugin;
    }

    public static boolean isActivityValid(Activity activity) {
        return PluginUtils.isActivityValid(activity);
    }

    public static void sendResult(int code, String result, PluginCallback callback, boolean keepAlive) {
        if (callback != null) {
            callback.callback(code, result, keepAlive);
        }
    }

    public static void sendResult(boolean result, PluginCallback callback) {
        sendResult(0, String.valueOf(result), callback, false);
    }

    public static void sendResult(String result, PluginCallback callback) {
        sendResult(0, result, callback, false);
    }
}
