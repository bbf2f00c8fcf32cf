// Stand-in for the host's plug-in SDK (not served anywhere): only the members the plug-ins call.
package com.lt.plugin.drawable;

import android.app.Activity;

import java.io.File;

public interface IAudioRecorder {
    void recordAudio(Activity context, Callback<File> callback);
}
