// Stand-in for ByteDance's AppLog SDK (not served): the members the statistics plug-in calls.
// Events are not sent to the statistics servers; they are written to the log under the tag
// "AppLog", where a test (Robolectric's ShadowLog) or the example reads them.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class AppLog {
    private static final String TAG = "AppLog";
    private static boolean enableLog;
    private static InitConfig config;

    private AppLog() {
    }

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        log("init " + initConfig);
    }

    public static void onEventV3(String event, JSONObject params) {
        log("event " + event + " " + params);
    }

    public static void setUserUniqueID(String id) {
        log("user " + id);
    }

    private static void log(String message) {
        if (enableLog) {
            Log.i(TAG, message);
        }
    }
}
