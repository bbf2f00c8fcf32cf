package com.lt.plugin.notification;

/**
 * Resource ids for the texts.
 */
public final class Strings {
	public static final int pn_notify = R.string.pn_notify;
	public static final int pn_notify_local = R.string.pn_notify_local;
}
