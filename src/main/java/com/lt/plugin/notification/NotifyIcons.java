/*
 * Fixed integer constants; ic_notify is the small icon NotificationScheduler sets on each
 * notification it builds.
 */
package com.lt.plugin.notification;

public final class NotifyIcons {
	public static final int ic_launcher = 2131558411;
	public static final int ic_notify;
	static {
		ic_notify = 2131558412;
	}
}
