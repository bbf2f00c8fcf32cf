/*
 * Turns the fired alarm back into a notification by copying the extras into a fresh
 * NotificationScheduler.
 */
package com.lt.plugin.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotifyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null)
			return;
		NotificationScheduler scheduler = new NotificationScheduler();
		scheduler.title = intent.getStringExtra("title");
		scheduler.content = intent.getStringExtra( "content" );
		scheduler.url = intent.getStringExtra( "url" );
		scheduler.inApp = intent.getBooleanExtra( "inApp", true );
		// Zero makes send post at once; a positive value would schedule yet another alarm.
		scheduler.interval = 0;
		scheduler.send( context );
	}
}
