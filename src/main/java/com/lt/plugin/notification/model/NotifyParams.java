/*
 * Fields parsed from the notify JSON; interval is the delay in seconds, and zero posts at once.
 */
package com.lt.plugin.notification.model;

import com.lt.plugin.drawable.IPluginModel;

public class NotifyParams implements IPluginModel {
	public String title;
	public String content;
	public String url;
	public int badge;
	public boolean openUrlInApp;
	public int interval;
}
