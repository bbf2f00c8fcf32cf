// Stand-in for the host's plug-in SDK (not served anywhere): only the members the plug-ins call.
package com.lt.plugin.drawable;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class PluginUtils {
    private PluginUtils() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return com.lt.plugin.PluginUtils.fromJson(json, type);
    }

    public static Intent launchIntent(Context context, Uri uri) {
        return com.lt.plugin.PluginUtils.launchIntent(context, uri);
    }

    public static void toast(Context context, String text) {
        com.lt.plugin.PluginUtils.showToast(context, text);
    }

    public static void toast(Context context, int textRes) {
        com.lt.plugin.PluginUtils.showToast(context, textRes);
    }
}
