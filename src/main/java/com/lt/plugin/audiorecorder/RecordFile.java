/*
 * Keeps one shared path for the recorded audio, resolved once from the first context and cached in
 * a static field for every later caller.
 */
package com.lt.plugin.audiorecorder;

import android.content.Context;

import com.lt.plugin.drawable.CallbackHelper;
import com.lt.plugin.drawable.JsCallback;
import com.lt.plugin.drawable.PluginUtil;

import java.io.File;

class RecordFile {
    /**
     * Null until getRecordFile first resolves it. It is shared by all instances.
     */
    private static File recordFile;

    static File getRecordFile(Context context) {
        if (recordFile == null) {
            recordFile = PluginUtil.getFile(context, "record_audio.mp3");
        }
        return recordFile;
    }

    static void deleteRecordFile() {
        // Does nothing if the path has not been resolved yet.
        if (recordFile != null && recordFile.exists()) {
            recordFile.delete();
        }
    }

    static File cachedFile() {
        return recordFile;
    }

    /**
     * When the file is missing, sends "audio not exist" with status 1, but only if a callback is
     * given.
     */
    static boolean checkFileExists(Context context, JsCallback callback) {
        if (getRecordFile(context).exists()) {
            return true;
        }
        if (callback != null) {
            CallbackHelper.send(1, "audio not exist", callback);
        }
        return false;
    }
}
