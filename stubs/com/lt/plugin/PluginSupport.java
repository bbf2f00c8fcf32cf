// Stand-in for the host's plug-in SDK (not served anywhere): only the members the plug-ins call.
package com.lt.plugin;

import android.view.View;

public final class PluginSupport {
    private PluginSupport() {
    }

    /** The host's purchase check for a plug-in: here no plug-in is bought, so it answers false. */
    public static boolean isPluginEnabled(int plugin) {
        return false;
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    public static void sendResult(int code, String result, ResponseCallback callback) {
        if (callback != null) {
            callback.callback(code, result, false);
        }
    }
}
