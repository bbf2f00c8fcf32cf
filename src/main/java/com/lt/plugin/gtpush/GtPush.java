/*
 * Bridges the Getui PushManager to plugin calls made from the web layer. init calls the SDK's
 * initialize through reflection and then marks the plugin initialized. Every call except
 * setListener and dispatchEvent returns without answering its callback until that flag is set.
 * Push events arrive through dispatchEvent from the push service and go to the callback last
 * passed to setListener. getClientid polls on the main thread because the client id may not exist
 * yet right after startup.
 */
package com.lt.plugin.gtpush;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.lt.plugin.drawable.AppUtils;
import com.lt.plugin.drawable.IPushPlugin;
import com.lt.plugin.drawable.PluginActivity;
import com.lt.plugin.drawable.PluginCallback;
import com.lt.plugin.drawable.PluginHelper;
import com.lt.plugin.gtpush.model.PushModel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GtPush implements IPushPlugin {

    private PluginCallback listener = null;
    /**
     * Set once init has run; it gates every SDK-facing call below.
     */
    private boolean initialized = false;

    @Override
    public void init(Context context) {
        Log.d("YM-GT", "initialize gtPush");
        PushManager instance = PushManager.getInstance();
        try {
            // initialize(Context) is looked up at runtime. If the lookup or call fails, the error
            // is only printed.
            Method method = instance.getClass().getMethod("initialize", Context.class);
            method.invoke(instance, context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag is set even when the reflective call failed.
        initialized = true;
    }

    @Override
    public void dispatchEvent(String json) {
        // Events use the same final flag that PBdMapLoc passes in watch mode, so one listener can
        // receive many events.
        PluginHelper.sendResult(0, json, listener, true);
    }

    public void bindAlias(JSONObject arg, PluginActivity context, PluginCallback callback) {
        if(!initialized) return;
        String alias = arg.optString("alias");
        boolean result = PushManager.getInstance().bindAlias(context, alias);
        PluginHelper.sendResult(result, callback);
    }

    public void unBindAlias(JSONObject arg, PluginActivity context, PluginCallback callback) {
        if(!initialized) return;
        String alias = arg.optString("alias");
        // isSelf defaults to true when the argument is absent.
        boolean isSelf = arg.optBoolean("isSelf", true);
        boolean result = PushManager.getInstance().unBindAlias(context, alias, isSelf);
        PluginHelper.sendResult(result, callback);
    }

    public void getClientid(JSONObject arg, PluginActivity context, PluginCallback callback) {
        if(!initialized) return;

        // Main-looper handler that the runnable reuses to reschedule itself.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            private int retries = 0;

            @Override
            public void run() {
                // The static id that PushIntentService fills in is tried first; the SDK is asked
                // only when it is empty.
                String cid = PushIntentService.clientId;
                if (TextUtils.isEmpty(cid)) {
                    cid = PushManager.getInstance().getClientid(context);
                }
                // Up to 10 retries one second apart, so 11 attempts over about 10 s. After that
                // the possibly empty id is sent anyway.
                if (TextUtils.isEmpty(cid) && (retries < 10)) {
                    retries++;
                    handler.postDelayed(this, 1000);
                } else {
                    PluginHelper.sendResult(cid, callback);
                }
            }
        });
    }

    public void isPushTurnedOn(JSONObject arg, PluginActivity context, PluginCallback callback) {
        if(!initialized) return;
            boolean result=PushManager.getInstance().isPushTurnedOn(context);
        PluginHelper.sendResult(result, callback);
    }

    public void setBadge(JSONObject arg, PluginActivity context, PluginCallback callback) {
        if(!initialized) return;
        PushModel message = AppUtils.fromJson(arg.toString(), PushModel.class);
        // If the JSON cannot be parsed into a PushModel, the call ends without answering the
        // callback.
        if (message == null) return;
        // Negative badge counts are clamped to 0.
        if (message.badge < 0) {
            message.badge = 0;
        }
        // The manufacturer is matched case-sensitively against lowercase names; every other value
        // uses the Huawei-style method.
        String methodName = "oppo".equals(Build.MANUFACTURER)
                ? "setOPPOBadgeNum"
                : ("vivo".equals(Build.MANUFACTURER)
                ? "setVivoAppBadgeNum"
                : "setHwBadgeNum"
        );

        PushManager instance = PushManager.getInstance();
        try {
            // The method is looked up by name with (Context, int) parameters; a missing method is
            // only printed.
            Method method = instance.getClass().getMethod(methodName, Context.class, int.class);
            method.invoke(instance, context, message.badge);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reports true whatever the reflective call did.
        PluginHelper.sendResult(true, callback);
    }

    public void setSilentTime(JSONObject arg, PluginActivity context, PluginCallback callback) {
        if(!initialized) return;
        // Missing hour or duration become 0.
        int startTime = arg.optInt("beginHour");
        int duration = arg.optInt("duration");
        boolean result = PushManager.getInstance().setSilentTime(context, startTime, duration);
        PluginHelper.sendResult(result, callback);
    }

    public void setTag(JSONObject arg, PluginActivity context, PluginCallback callback) {
        if(!initialized) return;
        JSONArray arr = arg.optJSONArray("tags");
        boolean success = false;
        // A missing or empty array reports false without calling the SDK.
        if (null != arr && arr.length() > 0) {
            List<Tag> list = new ArrayList<>(arr.length());
            for (int i = 0; i < arr.length(); i++) {
                String name = arr.optString(i);
                Tag item = new Tag();
                // Empty names and names the SDK rejects are dropped here.
                if (!TextUtils.isEmpty(name) && item.isValidTagValue(name)) {
                    item.setName(name);
                    list.add(item);
                }
            }
            // All or nothing: for example, 3 names with one rejected leave 2 in the list, so no
            // tags are set and false is reported.
            if (list.size() == arr.length()) {
                Tag[] tags = new Tag[list.size()];
                list.toArray(tags);
                // The SDK's return code 0 counts as success.
                success = PushManager.getInstance().setTag(context, tags, "sn") == 0;
            }
        }
        PluginHelper.sendResult(success, callback);
    }

    public void setListener(JSONObject arg, PluginActivity context, PluginCallback callback) {
        // Not gated on initialized, so the listener can be registered before init runs.
        listener = callback;
    }

    public void turnOffPush(JSONObject arg, PluginActivity context, PluginCallback callback) {
        if(!initialized) return;
        // Neither toggle sends anything to the callback.
        PushManager.getInstance().turnOffPush(context);
    }

    public void turnOnPush(JSONObject arg, PluginActivity context, PluginCallback callback) {
        if(!initialized) return;
        PushManager.getInstance().turnOnPush(context);
    }
}
