// Stand-in for the host's plug-in SDK (not served anywhere): only the members the plug-ins call.
package com.lt.plugin.drawable;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lt.plugin.PluginUtils;

public final class AppUtils {
    private AppUtils() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return PluginUtils.fromJson(json, type);
    }

    public static Intent getLaunchIntent(Context context, Uri uri) {
        return PluginUtils.launchIntent(context, uri);
    }

    public static void openApp(Context context, Uri uri) {
        PluginUtils.openApp(context, uri);
    }
}
