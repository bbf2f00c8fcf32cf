/*
 * Plain data holder for a name paired with a url, marked as a plugin model.
 */
package com.lt.plugin.audiorecorder.model;

import com.lt.plugin.drawable.IPluginModel;

public class LinkInfo implements IPluginModel {
    public String name;
    public String url;
}
