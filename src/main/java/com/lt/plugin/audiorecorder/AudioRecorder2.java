/*
 * Records audio from the microphone or the voice-call source into an MPEG-4/AAC file with a length
 * limit, and reports to optional listeners while it runs. startRecording first stops any earlier
 * session, then configures and starts a fresh MediaRecorder. It then starts two loops that
 * reschedule themselves on the shared handler: one reports loudness every 200 ms and the other
 * reports elapsed seconds every 1000 ms. stopRecording removes both loops, frees the recorder and
 * tells the stop listener. When the recorder reports that the limit was reached, onInfo stops
 * recording and reports the full limit as both progress and time.
 */
package com.lt.plugin.audiorecorder;

import android.media.MediaRecorder;
import android.os.Handler;

public class AudioRecorder2 implements MediaRecorder.OnInfoListener {
    private OnAmplitudeListener amplitudeListener;
    private OnProgressListener progressListener;
    private OnTimeListener timeListener;
    private OnStopListener stopListener;

    private MediaRecorder recorder;
    /**
     * Handler() binds to the looper of the thread that builds this object, so that thread needs a
     * Looper, and both polling loops run on it.
     */
    private final Handler handler = new Handler();
    /**
     * Wall-clock milliseconds at start; stopRecording and reportProgress both derive whole elapsed
     * seconds from it.
     */
    private long startTime;
    /**
     * Limit in seconds; it falls back to 60 when the requested duration is zero or negative.
     */
    private int maxSeconds;

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        switch (what) {
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                // stop() fires the stop listener with isCancel false before the progress and time
                // listeners run. Those two then get maxSeconds rather than the measured time.
                stop();
                if (progressListener != null) {
                    progressListener.onProgress(maxSeconds, maxSeconds);
                }
                if (timeListener != null) {
                    timeListener.onTime(maxSeconds);
                }
                break;
        }
    }

    private Runnable amplitudeRunnable = new Runnable() {
        @Override
        public void run() {
            pollAmplitude();
        }
    };

    private void pollAmplitude() {
        if (amplitudeListener == null || recorder == null) return;
        int db = 0;
        // The reading is converted to decibels. For example, 1000 gives 20 * 3 = 60; readings of 1
        // or less send no callback, but the loop still reschedules.
        double ampl = recorder.getMaxAmplitude();
        if (ampl > 1.0) {
            //计算分贝值（声压级），公式：分贝=20 * lg( 振幅 / 参考位振幅)，参考振幅取 1
            db = (int) (20 * Math.log10(ampl));
            amplitudeListener.onAmplitude(db);
        }
        // The loop repeats every 200 ms until the listener or recorder is null when it runs, or
        // until stopRecording removes the callback.
        handler.postDelayed(amplitudeRunnable, 200);
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            reportProgress();
        }
    };

    private void reportProgress() {
        if (progressListener != null && recorder != null) {
            // Integer division truncates, so 2999 ms reports 2 seconds.
            long seconds = (System.currentTimeMillis() - startTime) / 1000;
            progressListener.onProgress(seconds, maxSeconds);
            // The loop only reschedules while a listener is set, so a listener added after start
            // gets no ticks until the next startRecording.
            handler.postDelayed(progressRunnable, 1000);
        }
    }

    /**
     * 开始录制文件
     *
     * @param filePath 文件生成路径
     * @param duration 最大录制时长
     * @param source   source: 声音来源，voice=语音通话音频源，其他=通用音频源
     * @return 错误信息；成功为null
     */
    String startRecording(String filePath, int duration, String source) {
        // 停止录音
        stop();

        // 创建MediaRecorder对象
        recorder = new MediaRecorder();
        // Without this registration the max-duration event never reaches onInfo.
        recorder.setOnInfoListener(this);

        try {
            // 设置录音的声音来源
            int sourceId = "voice".equals(source) ? MediaRecorder.AudioSource.VOICE_COMMUNICATION : MediaRecorder.AudioSource.MIC;
            recorder.setAudioSource(sourceId);
            // 设置录制的音频格式
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            // 设置音频编码
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // 设置录音生成路径
            recorder.setOutputFile(filePath);
            // 设置录制时长
            this.maxSeconds = duration > 0 ? duration : 60;
            // MediaRecorder takes milliseconds, so 30 seconds becomes 30000.
            recorder.setMaxDuration(this.maxSeconds * 1000);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
            // Both reports fire once right away and then continue on their own delays.
            pollAmplitude();
            reportProgress();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            // On any setup failure the recorder is released and cleared, so a later stop returns 0
            // and the stop listener is not told.
            recorder.release();
            recorder = null;
            return e.getMessage();
        }
    }

    /**
     * 停止录制
     *
     * @return 录音时长
     */
    long stop() {
        return stopRecording(false);
    }

    /**
     * 停止录制
     *
     * @param isCancel 是否取消录制
     * @return 录音时长
     */
    long stopRecording(boolean isCancel) {
        // With no active recording this returns 0 and fires no listener, so repeated calls are
        // harmless.
        if (recorder == null) {
            return 0;
        }
        // Elapsed time is measured before the slow stop and release calls.
        long timeLength = (System.currentTimeMillis() - startTime) / 1000;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 开始后立即停止时尚无数据，stop 会抛出异常
            e.printStackTrace();
        }
        // The recorder is reset and released even when stop threw. Clearing the field lets the
        // guard above skip later calls.
        recorder.reset();
        recorder.release();
        recorder = null;
        // Removing the pending runnables ends both polling loops straight away instead of waiting
        // for their next null check.
        handler.removeCallbacks(amplitudeRunnable);
        handler.removeCallbacks(progressRunnable);
        if (stopListener != null) {
            stopListener.onStopped(timeLength, isCancel);
        }
        return timeLength;
    }

    void setAmplitudeListener(OnAmplitudeListener listener) {
        this.amplitudeListener = listener;
    }

    void setTimeListener(OnTimeListener timeListener) {
        this.timeListener = timeListener;
    }

    void setProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    void setStopListener(OnStopListener stopListener) {
        this.stopListener = stopListener;
    }

    public interface OnAmplitudeListener {
        void onAmplitude(int amplitude);
    }

    public interface OnTimeListener {
        void onTime(long seconds);
    }

    public interface OnProgressListener {
        void onProgress(long seconds, long totalSeconds);
    }

    public interface OnStopListener {
        void onStopped(long seconds, boolean isCancel);
    }
}
