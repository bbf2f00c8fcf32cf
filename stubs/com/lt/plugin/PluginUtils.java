// Stand-in for the host's plug-in SDK (not served anywhere): only the members the plug-ins call.
package com.lt.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lt.plugin.drawable.PluginUtil;

public final class PluginUtils {
    private static final Gson GSON = new Gson();

    private PluginUtils() {
    }

    /** null when the JSON does not read as that type. */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static PluginUtil.MapBuilder newMapBuilder(int size) {
        return PluginUtil.mapBuilder(size);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void showToast(Context context, int textRes) {
        showToast(context, context.getString(textRes));
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showPluginDisabled(Context context, String message, String plugin) {
        showToast(context, "plug-in " + plugin + " is not enabled" + message);
    }

    /** The app's launch intent, carrying the URI as its data. */
    public static Intent launchIntent(Context context, Uri uri) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null && uri != null) {
            intent.setData(uri);
        }
        return intent;
    }

    public static void openApp(Context context, Uri uri) {
        Intent intent = launchIntent(context, uri);
        if (intent != null) {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
