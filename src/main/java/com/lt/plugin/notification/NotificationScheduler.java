/*
 * Posts a local notification at once or schedules it for later. Callers fill the package-private
 * fields and call send. A positive interval arms a one-shot alarm that carries the fields as
 * extras, and NotifyReceiver later rebuilds a scheduler from them with interval 0. The static
 * cancel drops that alarm.
 */
package com.lt.plugin.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lt.plugin.drawable.PluginUtils;

class NotificationScheduler {

	/**
	 * Builds a PendingIntent equal to the scheduled one, with the same receiver and request code.
	 * Intent equality ignores extras, so the alarm is matched without knowing its content.
	 */
	static void cancel(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (am == null)
			return;
		Intent intent = new Intent(context.getApplicationContext(), NotifyReceiver.class);
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		am.cancel(pending);
	}

	String title;
	String content;
	String url;
	boolean inApp;
	/**
	 * Delay in seconds; zero or negative posts the notification immediately.
	 */
	int interval;

	void send(Context context) {
		if (interval > 0) {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if (am == null)
				return;
			Intent intent = new Intent(context.getApplicationContext(), NotifyReceiver.class);
			intent.putExtra( "title", title );
			intent.putExtra( "content", content );
			intent.putExtra( "url", url );
			intent.putExtra( "inApp", inApp );
			// Request code 0 every time, so a new schedule replaces any pending one, extras
			// included; only one scheduled notification exists at a time.
			PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			// Wall-clock alarm that wakes the device. The 1000L keeps the multiply in long so
			// large intervals cannot overflow int; for example, 60 fires 60,000 ms from now.
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (interval * 1000L), pending);
			return;
		}

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null)
			return;
		String channelId = "default";// The id of the channel.
		// Shares the id "default" with PNotification's channel. Re-creating an existing channel
		// leaves its importance as first set, so whichever class runs first decides it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = context.getString(Strings.pn_notify_local);// The user-visible name of the channel.
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel channel = new NotificationChannel(channelId, name, importance);
			nm.createNotificationChannel(channel);
		}
		Intent orgIntent = null;
		if (!TextUtils.isEmpty( url ) && !inApp) {
			orgIntent = new Intent(Intent.ACTION_VIEW);
			orgIntent.setData(Uri.parse(url));
		} else {
			Uri uri = null;
			if (!TextUtils.isEmpty( url )) {
				uri = Uri.parse(url);
			}
			orgIntent = PluginUtils.launchIntent( context, uri );
		}
		PendingIntent pendingIntent = PendingIntent.getActivity( context, 0, orgIntent, PendingIntent.FLAG_UPDATE_CURRENT );
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
		builder.setSmallIcon(NotifyIcons.ic_notify);
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setContentIntent(pendingIntent);
		builder.setPriority(Notification.PRIORITY_HIGH);
		builder.setAutoCancel(true);
		Notification notify = builder.build();
		// Id in 0..9,999,999 taken from the clock; for example, 1,700,000,123,456 ms gives
		// 123,456. Notifications stay separate unless two are posted in the same millisecond.
		int id = (int) (System.currentTimeMillis() % 10000000);
		NotificationManagerCompat manager = NotificationManagerCompat.from(context);
		manager.notify(id, notify);
	}
}
