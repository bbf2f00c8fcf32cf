// Stand-in for the host's plug-in SDK (not served anywhere): only the members the plug-ins call.
package com.lt.plugin.drawable;

public final class CallbackHelper {
    private CallbackHelper() {
    }

    public static void send(int code, String result, JsCallback callback) {
        send(code, result, callback, false);
    }

    public static void send(int code, String result, JsCallback callback, boolean keepAlive) {
        if (callback != null) {
            callback.callback(code, result, keepAlive);
        }
    }

    public static void success(String result, JsCallback callback) {
        send(0, result, callback);
    }
}
