/*
 * Public fields for start-up: app id, channel, vendor and whether to request permissions.
 */
package com.lt.plugin.ttstat.params;

public class InitParams {
    public String appId;
    public String channel;
    public int vendor;
    public boolean requestPermission;
}
