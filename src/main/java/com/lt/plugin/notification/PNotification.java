/*
 * Plugin entry points for badges and local notifications. setBadge sets the launcher count through
 * ShortcutBadger and, on one manufacturer, also posts a notification that carries the count.
 * notify validates the JSON parameters and hands them to NotificationScheduler, and cancelAll
 * drops its pending alarm. notifyId and the lazily fetched notificationManager are instance state
 * used by the badge notification steps.
 */
package com.lt.plugin.notification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import me.leolin.shortcutbadger.ShortcutBadger;

import com.lt.plugin.drawable.IPluginApi;
import com.lt.plugin.drawable.IPluginModule;
import com.lt.plugin.drawable.PluginActivity;
import com.lt.plugin.drawable.PluginCallback;
import com.lt.plugin.drawable.PluginCallbackUtils;
import com.lt.plugin.drawable.PluginUtils;
import com.lt.plugin.notification.model.NotifyParams;

import org.json.JSONObject;

public class PNotification implements IPluginApi, IPluginModule {

	/**
	 * Id of the current badge notification; each post increments it first, so the first one uses
	 * 100001.
	 */
	private int notifyId = 100000;
	private NotificationManager notificationManager = null;

	public boolean areNotificationsEnabled(Context context) {
		NotificationManagerCompat manager = NotificationManagerCompat.from(context);
		return manager.areNotificationsEnabled();
	}

	/**
	 * Replaces the badge notification: the old id is cancelled first, and a badge below 1 stops
	 * there, so 0 only clears it.
	 */
	@SuppressWarnings("SuspiciousNameCombination")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showNotification(Context context, int badge) {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		// After the lazy lookup above, a null service means badge notifications cannot be posted
		// at all.
		if (notificationManager == null) return;

		notificationManager.cancel(notifyId);

		if (badge < 1) return;

		Intent intent = null;
		String title = "";
		int appIcon = 0;
		// Any failure here, including a missing label, is printed and leaves an empty title and
		// icon 0.
		try {
			intent = PluginUtils.launchIntent(context, null);
			PackageManager packageManager = context.getPackageManager();
			@SuppressLint("WrongConstant") PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			appIcon = packageInfo.applicationInfo.icon;
			int labelRes = packageInfo.applicationInfo.labelRes;
			if (labelRes > 0) {
				title = context.getResources().getString(labelRes);
			} else {
				title = packageInfo.applicationInfo.nonLocalizedLabel.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		notifyId++;
		Notification.Builder builder = new Notification.Builder(context.getApplicationContext())
				.setContentTitle(title)
				.setContentText(context.getString(Strings.pn_notify, badge))
				.setSmallIcon(appIcon);
		builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createChannel(context);

			builder.setChannelId("default");
		}
		Notification notification = builder.build();

		// ShortcutBadger attaches the count to the notification, so this must run before notify.
		ShortcutBadger.applyNotification(context.getApplicationContext(), notification, badge);
		notificationManager.notify(notifyId, notification);
	}

	/**
	 * Needs notificationManager already set, which showNotification ensures before calling it.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private void createChannel(Context context) {
		NotificationChannel channel = new NotificationChannel("default", context.getString( Strings.pn_notify_local), NotificationManager.IMPORTANCE_DEFAULT);
		notificationManager.createNotificationChannel(channel);
	}

	/**
	 * A positive badge sets the count; zero, negative or missing clears it.
	 */
	public void setBadge(JSONObject jo, PluginActivity activity, PluginCallback callback) {
		int badge = jo.optInt("badge", 0);
		if (badge > 0)
			ShortcutBadger.applyCount(activity, badge);
		else
			ShortcutBadger.removeCount(activity);

		// Xiaomi launchers take the badge count from a posted notification
		if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
			// Non-positive counts become 0, so showNotification only cancels.
			showNotification(activity, badge > 0 ? badge : 0);
		}
	}

	/**
	 * Cancels only the scheduled alarm; notifications already shown remain.
	 */
	public void cancelAll(JSONObject jo, PluginActivity activity, PluginCallback callback) {
		NotificationScheduler.cancel(activity);
	}

	/**
	 * Replies the fixed string "0" whatever the current count.
	 */
	public void getBadge(JSONObject jo, PluginActivity activity, PluginCallback callback) {
		PluginCallbackUtils.reply("0", callback);
	}

	/**
	 * Replies code 1 with a message on each failed check, and 0 once the notification is sent or
	 * scheduled.
	 */
	public void notify(JSONObject jo, PluginActivity activity, PluginCallback callback) {
		if (!areNotificationsEnabled( activity )) {
			PluginCallbackUtils.reply(1, "notification not enabled", callback);
			return;
		}
		NotifyParams params = PluginUtils.fromJson(jo.toString(), NotifyParams.class);
		if (params == null)
			return;
		if (TextUtils.isEmpty( params.title )) {
			PluginCallbackUtils.reply(1, "missing param title", callback);
			return;
		}
		if (TextUtils.isEmpty( params.content )) {
			PluginCallbackUtils.reply(1, "missing param content", callback);
			return;
		}
		NotificationScheduler scheduler = new NotificationScheduler();
		// Defaults to opening the app; openUrlInApp is only consulted when a url is given.
		scheduler.inApp = true;
		if (!TextUtils.isEmpty( params.url )) {
			try {
				Uri.parse(params.url);
				scheduler.inApp = params.openUrlInApp;
			} catch (Exception e) {
				e.printStackTrace();
				PluginCallbackUtils.reply(1, "invalid url", callback);
				return;
			}
		}
		scheduler.title = params.title;
		scheduler.content = params.content;
		scheduler.url = params.url;
		scheduler.interval = params.interval;
		scheduler.send( activity );
		PluginCallbackUtils.reply(0, null, callback);
	}

	/**
	 * Reports whether notifications are enabled; no permission prompt is made here.
	 */
	public void requestAuth(JSONObject jo, PluginActivity activity, PluginCallback callback) {
		PluginCallbackUtils.reply(areNotificationsEnabled(activity), callback);
	}
}
