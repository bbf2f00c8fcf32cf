/*
 * Recording options for the plugin: audio source, whether the UI is hidden, and the duration limit
 * in seconds.
 */
package com.lt.plugin.audiorecorder.model;

import com.lt.plugin.drawable.IPluginModel;

public class RecordConfig implements IPluginModel {
    public String source;                  //source=voice: 语音通话音频源；其他为通用音频源
    public boolean hiddenUI;
    public int maxDuration;                //最大录音时长，单位为秒，默认60秒
}
