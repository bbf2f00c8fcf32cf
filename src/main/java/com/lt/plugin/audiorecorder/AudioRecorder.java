/*
 * Serves JS plugin calls and the native recordAudio entry by coordinating four parts:
 * AudioRecorder2 for capture, AudioPlayer for playback, an Ion multipart upload, and an optional
 * RecordDialog. All of them work on the one shared file from RecordFile, so play, remove and
 * upload stop recording first, and recording cancels any running upload. Recorder callbacks are
 * forwarded to a single stored JS listener as numbered events: 10 progress, 11 time, 12 amplitude,
 * 13 stopped, 20 upload progress and 21 upload result. A pending native callback set by
 * recordAudio is resolved at most once by finishRecord, whether recording stops, is cancelled or
 * fails to start.
 */
package com.lt.plugin.audiorecorder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;

import com.lt.plugin.drawable.ActivityBase;
import com.lt.plugin.drawable.BiCallback;
import com.lt.plugin.drawable.Callback;
import com.lt.plugin.drawable.CallbackHelper;
import com.lt.plugin.drawable.IAudioRecorder;
import com.lt.plugin.drawable.JsCallback;
import com.lt.plugin.drawable.PluginUtil;
import com.lt.plugin.audiorecorder.model.LinkInfo;
import com.lt.plugin.audiorecorder.model.RecordConfig;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;
import com.koushikdutta.ion.builder.LoadBuilder;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

public class AudioRecorder implements IAudioRecorder,
        AudioRecorder2.OnAmplitudeListener,
        AudioRecorder2.OnProgressListener,
        AudioRecorder2.OnStopListener,
        AudioRecorder2.OnTimeListener,
        RecordDialog.DismissListener {

    private final AudioRecorder2 recorder = new AudioRecorder2();
    private final AudioPlayer player = new AudioPlayer();
    /**
     * Set while an upload runs and cleared in its completion callback, so cancelUpload only aborts
     * a live request.
     */
    private Future<String> uploadFuture;
    /**
     * Created on the first recording that shows UI and reused after that, so it stays tied to the
     * first host activity.
     */
    private RecordDialog dialog;
    /**
     * The one JS callback kept for every event through sendEvent. When it is null, events are
     * dropped.
     */
    private JsCallback listener;
    /**
     * The pending callback from recordAudio. finishRecord calls it once and then clears it.
     */
    private Callback<File> recordCallback;

    /**
     * The recorder reports amplitude, progress, stop and time events back into this object.
     */
    public AudioRecorder() {
        recorder.setAmplitudeListener(this);
        recorder.setProgressListener(this);
        recorder.setStopListener(this);
        recorder.setTimeListener(this);
    }

    public void duration(JSONObject json, ActivityBase host, JsCallback responseId) {
        // Replies with whole seconds, or -1 when the player has no file loaded.
        CallbackHelper.success("{\"duration\":" + player.getDuration() + "}", responseId);
    }

    public void pause(JSONObject json, ActivityBase host, JsCallback responseId) {
        player.pause();
        sendSuccess(responseId);
    }

    public void play(JSONObject json, ActivityBase host, JsCallback responseId) {
        // When the file is missing, checkFileExists has already sent the error.
        if (!RecordFile.checkFileExists(host, responseId)) {
            return;
        }
        // Recording and playback share one file, so any recording is stopped before the file is
        // played.
        recorder.stop();
        boolean success = player.play(RecordFile.getRecordFile(host));
        if (success) {
            sendSuccess(responseId);
        } else {
            sendError("play failed", responseId);
        }
    }

    public void read(JSONObject json, ActivityBase host, JsCallback responseId) {
        // Stays empty when the file is missing or reading fails, and the empty string is still
        // sent as a success.
        String fileOut = "";
        File file = RecordFile.getRecordFile(host);
        if (file != null && file.exists()) {
            byte[] buffer = new byte[(int) file.length()];
            try {
                FileInputStream fileInputStream = new FileInputStream(file);
                int len = fileInputStream.read(buffer);
                fileOut = Base64.encodeToString(buffer, 0, len, Base64.NO_WRAP);
                fileInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        CallbackHelper.success(fileOut, responseId);
    }

    public void remove(JSONObject json, ActivityBase host, JsCallback responseId) {
        if (!RecordFile.checkFileExists(host, responseId)) {
            return;
        }
        // Recording and any upload are stopped before the shared file is deleted.
        recorder.stop();
        cancelUpload();
        boolean success = RecordFile.getRecordFile(host).delete();
        if (success) {
            sendSuccess(responseId);
        } else {
            sendError("remove failed", responseId);
        }
    }

    public void removeListener(JSONObject json, ActivityBase host, JsCallback responseId) {
        // No reply is sent to responseId here.
        listener = null;
    }

    public void resume(JSONObject json, ActivityBase host, JsCallback responseId) {
        player.resume();
        sendSuccess(responseId);
    }

    public void setListener(JSONObject json, ActivityBase host, JsCallback responseId) {
        // This callback is kept and reused for every later event, not answered once.
        listener = responseId;
    }

    public void startRecord(JSONObject json, ActivityBase host, JsCallback responseId) {
        RecordConfig config = PluginUtil.fromJson(json.toString(), RecordConfig.class);
        startWithOptions(config, host, responseId);
    }

    public void stop(JSONObject json, ActivityBase host, JsCallback responseId) {
        player.stop();
        sendSuccess(responseId);
    }

    public void stopRecord(JSONObject json, ActivityBase host, JsCallback responseId) {
        // The duration returned by the recorder is echoed to JS. finishRecord(true) passes the
        // file to any pending native caller.
        long duration = recorder.stop();
        finishRecord(true);
        CallbackHelper.success("{\"duration\":" + duration + "}", responseId);
    }

    public void upload(JSONObject json, ActivityBase host, JsCallback responseId) {
        if (!RecordFile.checkFileExists(host, responseId)) {
            return;
        }
        recorder.stop();
        LinkInfo linkInfo = PluginUtil.fromJson(json.toString(), LinkInfo.class);
        // Only non-empty http or https URLs are accepted.
        if (TextUtils.isEmpty(linkInfo.url) || (!URLUtil.isHttpUrl(linkInfo.url) && !URLUtil.isHttpsUrl(linkInfo.url))) {
            sendError("invalid url", responseId);
            return;
        }
        if (TextUtils.isEmpty(linkInfo.name)) {
            // The multipart field name defaults to "file".
            linkInfo.name = "file";
        }
        LoadBuilder<Builders.Any.B> builder = Ion.with(host);
        builder.load(linkInfo.url);
        Builders.Any.M httpBody = ((Builders.Any.B) builder).uploadProgress(new ProgressCallback() {
            @Override
            public void onProgress(long uploaded, long total) {
                onUploadProgress(uploaded, total);
            }
        }).setMultipartFile(linkInfo.name, "audio/mpeg", RecordFile.getRecordFile(host));
        // asString starts the request. The result arrives only through the callback below.
        uploadFuture = httpBody.asString();
        uploadFuture.setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception ex, String result) {
                // Cleared before reporting, so a later cancelUpload does not touch a finished
                // request.
                uploadFuture = null;
                onUploadResult(ex, result);
            }
        });
        // Success here only means the upload started. The outcome comes later as event 21.
        sendSuccess(responseId);
    }

    private void finishRecord(boolean success) {
        if (recordCallback != null) {
            // Passes the cached file on success, or null on failure.
            recordCallback.call(success ? RecordFile.cachedFile() : null);
            recordCallback = null;
        }
    }

    private void cancelUpload() {
        if (uploadFuture != null) {
            // Cancelling ends the request. Whether the completion callback still runs and clears
            // uploadFuture depends on Ion.
            uploadFuture.cancel(true);
        }
    }

    private void onUploadProgress(long uploaded, long total) {
        if (listener != null) {
            // Event 20 carries the uploaded and total counts given by Ion.
            PluginUtil.MapBuilder builder = PluginUtil.mapBuilder(2);
            builder.put("uploaded", uploaded);
            builder.put("total", total);
            sendEvent(20, builder.build());
        }
    }

    @Override
    public void recordAudio(Activity context, Callback<File> callback) {
        // The native entry point shows the dialog with maxDuration 1800 and passes no JS callback,
        // so the result reaches the caller only through recordCallback.
        recordCallback = callback;
        RecordConfig config = new RecordConfig();
        config.maxDuration = 1800;
        config.hiddenUI = false;
        startWithOptions(config, context, null);
    }

    private void startWithOptions(final RecordConfig config, final Context context, final JsCallback callback) {
        // A host that is not an ActivityBase fails the native callback, and no JS error is sent.
        if (!(context instanceof ActivityBase)) {
            finishRecord(false);
            return;
        }
        // A maxDuration below 1 (for example 0) is rejected before permission is asked.
        if (config.maxDuration < 1) {
            finishRecord(false);
            sendError("maxDuration less than 1", callback);
            return;
        }
        final ActivityBase host = (ActivityBase) context;
        // Only the first Boolean, whether permission was granted, is checked.
        host.requestPermission(new BiCallback<Boolean, Boolean>() {
            @Override
            public void onResult(Boolean first, Boolean second) {
                if (first) {
                    // A running upload is cancelled before recording overwrites the shared file.
                    cancelUpload();
                    // startRecording returns an error message, or an empty result on success.
                    String error = recorder.startRecording(RecordFile.getRecordFile(host).toString(), config.maxDuration, config.source);
                    if (!TextUtils.isEmpty(error)) {
                        // A start failure fails a pending recordAudio callback and sends the JS
                        // callback the error.
                        finishRecord(false);
                        sendError(error, callback);
                        return;
                    }
                    if (!config.hiddenUI) {
                        if (dialog == null) {
                            dialog = new RecordDialog(host);
                            dialog.setDismissListener(AudioRecorder.this);
                        }
                        View decor = host.getWindow().getDecorView();
                        // The timer is reset to 00:00 because the dialog may be reused from an
                        // earlier recording.
                        dialog.setElapsed(0);
                        dialog.showAtLocation(decor, Gravity.CENTER, 0, 0);
                    }
                    sendSuccess(callback);
                } else {
                    finishRecord(false);
                    sendError("no record audio permission", callback);
                }
            }
        }, new String[]{Manifest.permission.RECORD_AUDIO});
    }

    /**
     * Wraps the payload under "event" and "data" keys and sends it to the stored listener. Nothing
     * is sent without a listener.
     */
    private void sendEvent(int event, Object data) {
        if (listener != null) {
            PluginUtil.MapBuilder builder = PluginUtil.mapBuilder(2);
            builder.put("event", event);
            builder.put("data", data);
            CallbackHelper.send(0, builder.toString(), listener, true);
        }
    }

    /**
     * Status 1 marks an error and status 0 a success.
     */
    private void sendError(String message, JsCallback responseId) {
        CallbackHelper.send(1, message, responseId);
    }

    private void sendSuccess(JsCallback responseId) {
        CallbackHelper.send(0, "", responseId);
    }

    /**
     * Event 21 reports success, the exception message (or an empty string) and the server
     * response. The exception is logged only when a listener is set.
     */
    private void onUploadResult(Exception exception, String result) {
        if (listener != null) {
            if (exception != null) {
                exception.printStackTrace();
            }
            final PluginUtil.MapBuilder builder = PluginUtil.mapBuilder(3);
            builder.put("success", exception == null);
            builder.put("message", exception != null ? exception.getMessage() : "");
            builder.put("response", result);
            sendEvent(21, builder.build());
        }
    }

    @Override
    public void onStopped(long duration, boolean canceled) {
        if (canceled) {
            RecordFile.deleteRecordFile();
        }
        finishRecord(!canceled);
        if (listener != null) {
            PluginUtil.MapBuilder builder = PluginUtil.mapBuilder(2);
            builder.put("duration", duration);
            builder.put("isCanceled", canceled);
            sendEvent(13, builder.build());
        }
    }

    @Override
    public void onAmplitude(int amplitude) {
        if (dialog != null && dialog.isShowing()) {
            dialog.setAmplitude(amplitude);
        }
        if (listener != null) {
            PluginUtil.MapBuilder builder = PluginUtil.mapBuilder(1);
            builder.put("amplitude", amplitude);
            sendEvent(12, builder.build());
        }
    }

    @Override
    public void onTime(long currentDuration) {
        if (listener != null) {
            PluginUtil.MapBuilder builder = PluginUtil.mapBuilder(1);
            builder.put("duration", currentDuration);
            sendEvent(11, builder.build());
        }
    }

    @Override
    public void onProgress(long duration, long total) {
        if (dialog != null && dialog.isShowing()) {
            dialog.setElapsed(duration);
        }
        if (listener != null) {
            PluginUtil.MapBuilder builder = PluginUtil.mapBuilder(2);
            builder.put("duration", duration);
            builder.put("maxDuration", total);
            sendEvent(10, builder.build());
        }
    }

    @Override
    public void onFinished(boolean canceled) {
        recorder.stopRecording(canceled);
        if (canceled) {
            RecordFile.deleteRecordFile();
        }
    }

}
