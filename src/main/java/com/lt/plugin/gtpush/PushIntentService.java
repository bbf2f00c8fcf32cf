/*
 * Handles callbacks from the Getui push service. The client id is kept in a static field that
 * GtPush.getClientid reads. Each transparent message is forwarded as JSON with messageId and
 * payload to the push plugin's dispatchEvent, and the payload is then parsed as JSON. A "sound"
 * key plays audio through AudioPlayerService. With no "notify" key, a "url" is opened after a
 * delay; with "notify" true, a local notification is posted. Arrived notification messages are
 * forwarded in the same JSON shape, and clicks just open the app.
 */
package com.lt.plugin.gtpush;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.lt.audioplayer.AudioPlayerService;
import com.lt.plugin.drawable.AppUtils;
import com.lt.plugin.drawable.PluginHelper;

import org.json.JSONObject;

public class PushIntentService extends GTIntentService {

    /**
     * Static so it outlives this service instance and GtPush can read it; each client-id callback
     * overwrites it.
     */
    static String clientId;                 // ClientId
    /**
     * Per-instance counter used as the notification id, so each new notification gets its own slot
     * instead of replacing the last.
     */
    private int notificationCount = 0;
    /**
     * Main-thread handler used to delay opening a url.
     */
    private final Handler handler =new Handler(Looper.getMainLooper());

    //设备上线回调
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    /**
     * 此方法用于接收服务器发来的消息
     *
     * @param context
     * @param gtTransmitMessage GTTransmitMessage
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {

        Log.d(TAG, "[PushIntentService] 接收到推送下来的消息 messageId: " + gtTransmitMessage.getMessageId());
        // Stays empty when the message has no payload, which skips the sound and notification
        // handling below.
        String payload = "";
        try {
            JSONObject result = new JSONObject();
            result.put("messageId", gtTransmitMessage.getMessageId());
            if (gtTransmitMessage.getPayload() != null)
                payload = new String(gtTransmitMessage.getPayload());

            result.put("payload", payload);
            PluginHelper.getPushPlugin().dispatchEvent(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Forwarding happens first, so the plugin listener sees every message even when the
        // payload is not usable here.
        if(TextUtils.isEmpty(payload)) return;
        try{
            // A payload that is not a JSON object throws here and is caught, so nothing plays or
            // shows.
            JSONObject message = new JSONObject( payload);
            this.playSound(message);
            this.showNotification(context,message);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showNotification(final Context context,JSONObject data)
    {
        // Only the presence of "notify" picks the branch. Without it, a url is opened; with
        // "notify": false, nothing happens at all.
        if(!data.has("notify")){
            String url = data.optString("url");
            if(!TextUtils.isEmpty(url)) {
                final Uri cUri=Uri.parse(url);

                //延迟打开 Uri
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Runs one second later on the main thread.
                        AppUtils.openApp(context, cUri);
                    }
                }, 1000);
            }
        } else {
            boolean notify = data.optBoolean("notify", false);
            if(!notify) return;
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(null==notificationManager) return;

            String title = data.optString("title");
            String content = data.optString("content");

            Intent notificationIntent = null;
            int iconRes = 0;
            try{
                // If the app has no launch intent, no notification is posted.
                notificationIntent = AppUtils.getLaunchIntent(context, null);
                if(null==notificationIntent) return;
                PackageManager packageManager = context.getPackageManager();
                String url = data.optString("url");
                if(!TextUtils.isEmpty(url)) {
                    // The url rides along as the intent's data, so the launched activity can read
                    // it.
                    notificationIntent.setData(Uri.parse(url));
                }
                PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                // The app's own icon is used as the notification's small icon.
                iconRes = packageInfo.applicationInfo.icon;
                // An empty title falls back to the app label: the string resource when labelRes is
                // set, otherwise the non-localized label.
                if(TextUtils.isEmpty(title)) {
                    if (packageInfo.applicationInfo.labelRes > 0) {
                        title = context.getResources().getString(packageInfo.applicationInfo.labelRes);
                    } else {
                        title = packageInfo.applicationInfo.nonLocalizedLabel.toString();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            String channelId = "com.ym.app";
            // Android O and later require a channel. Creating it again with the same values does
            // nothing, so running this per message is fine.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = "push-app.example";
                NotificationChannel notificationChannel = new NotificationChannel(channelId,
                        channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId);
            builder.setContentTitle(title);
            builder.setContentText(null==content?"":content);
            builder.setSmallIcon(iconRes);
            builder.setWhen(System.currentTimeMillis());
            builder.setAutoCancel(true);
            // Uses the device's default sound and vibration.
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND|NotificationCompat.DEFAULT_VIBRATE);
            builder.setOngoing(false);

            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            builder.setContentIntent(pendingIntent);
            // Pre-increment makes the first id 1.
            notificationManager.notify(++notificationCount, builder.build());
        }
    }

    /**
     * 此方法用于接收 ClientId
     */
    @Override
    public void onReceiveClientId(Context context, String clientId) {
        Log.d("YM-GeTui", "ClientId:" + clientId);
        // Writes the static field even though it is reached through this.
        this.clientId = clientId;
    }

    /**
     * 此方法用于接收服务器发来的命令消息
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    /**
     * 此方法用于接收服务器发来的DeviceToken
     */
    @Override
    public void onReceiveDeviceToken(Context context, String deviceToken) {
        Log.d("YM-GeTui", "DeviceToken:" + deviceToken);
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        // Clicks open the app with no uri.
        AppUtils.openApp(context,null);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        try{
            JSONObject result = new JSONObject();
            result.put("messageId", gtNotificationMessage.getMessageId());
            // Uses the same messageId/payload shape as transparent messages, so one listener
            // handles both.
            result.put("payload", gtNotificationMessage.getContent());
            PluginHelper.getPushPlugin().dispatchEvent(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onReceiveServicePid(Context context, int i) {}
    /**
     * 播放消息中指定的提示音
     * @param message
     */
    private void playSound(JSONObject message)
    {
        // Plays nothing without a "sound" key or when its value is empty.
        if(null==message || !message.has("sound")) return;

        String sound = message.optString("sound");
        if(TextUtils.isEmpty(sound)) return;

        Log.d("YM", sound);
        Intent intent = new Intent(this, AudioPlayerService.class);
        // The sound path, the message text ("" when absent) and a click-to-remove flag are passed
        // as extras.
        intent.putExtra("k_MediaPath", sound);
        intent.putExtra("k_Message",message.optString("message"));
        intent.putExtra("k_ClickToRemoveNotification",true);

        // On Android O and later, background starts must go through startForegroundService, and
        // the started service has to call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(intent);
        }else {
            this.startService(intent);
        }
    }
}
