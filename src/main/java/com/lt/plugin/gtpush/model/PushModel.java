/*
 * Plugin model holding one public integer badge count and nothing else.
 */
package com.lt.plugin.gtpush.model;

import com.lt.plugin.drawable.IPluginModel;

public class PushModel implements IPluginModel {
	public int badge;
}
