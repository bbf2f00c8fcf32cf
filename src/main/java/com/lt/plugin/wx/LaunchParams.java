package com.lt.plugin.wx;

/**
 * miniprogramType: 0 release, 1 test, 2 preview.
 */
public class LaunchParams {
	public String userName;
	public String path;
	public int miniprogramType;
}
