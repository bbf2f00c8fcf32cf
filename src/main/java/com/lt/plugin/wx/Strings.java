/*
 * Exposes the WeChat plug-in's text resource ids as constants: for no config, not installed, and
 * send failed.
 */
package com.lt.plugin.wx;

/**
 * Resource ids for the texts.
 */
public final class Strings {
	public static final int p_wx_no_config = R.string.p_wx_no_config;
	public static final int p_wx_not_install = R.string.p_wx_not_install;
	public static final int p_wx_send_failed = R.string.p_wx_send_failed;
}
