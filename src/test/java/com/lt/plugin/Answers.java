/*
 * Test helper for the plug-in tests. One Answers object can be passed as any of the plug-ins'
 * callback types, and every answer lands in list in arrival order. The static helpers build a host
 * with chosen permissions, answer its last permission request and drain the main looper. Tests
 * read answers back with last() or by index.
 */
package com.lt.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.lt.plugin.drawable.JsCallback;
import com.lt.plugin.drawable.PluginCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Plays the page: one callback of every shape, keeping each answer as "code:text". */
public class Answers implements JsCallback, PluginCallback, ResponseCallback, ResultCallback<String>,
        com.lt.plugin.drawable.ResultCallback<Integer, String> {
    public final List<String> list = new ArrayList<>();

    @Override
    public void callback(int code, String result, boolean keepAlive) {
        // The code and text are joined, e.g. callback(0, "ok", false) records "0:ok"; keepAlive is
        // not kept.
        list.add(code + ":" + result);
    }

    @Override
    public void callback(String result) {
        // Single-string answers are stored as they are, with no code prefix.
        list.add(result);
    }

    @Override
    public void onResult(Integer code, String text) {
        list.add(code + ":" + text);
    }

    public String last() {
        // Null when no answer has arrived yet, so callers can test for "nothing yet".
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static PluginHost host(String... granted) {
        // Permissions are granted before the activity is built, so its checks already see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        return Robolectric.buildActivity(PluginHost.class).setup().get();
    }

    /** The user answers the host's last permission request. */
    public static void answerPermission(PluginHost host, boolean granted) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(host).getLastRequestedPermission();
        // Every requested permission gets the same result, as if the user accepted or refused the
        // whole dialog.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        host.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    public static void idle() {
        // Runs only tasks already due on the main looper; the clock is not advanced, so delayed
        // posts stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
