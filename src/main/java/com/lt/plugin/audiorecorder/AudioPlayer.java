package com.lt.plugin.audiorecorder;

import android.media.MediaPlayer;

import java.io.File;

class AudioPlayer {
    private final MediaPlayer mediaPlayer;

    /**
     * In practice this flag means a source is loaded and started, not paused. It guards pause,
     * resume, stop and getDuration.
     */
    private boolean paused = false;

    AudioPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    boolean play(File file) {
        // The player is stopped and reset before setDataSource, because MediaPlayer accepts a new
        // source only from the idle state.
        stop();
        try {
            mediaPlayer.setDataSource(file.toString());
            mediaPlayer.prepare();
            mediaPlayer.start();
            if (!paused) {
                paused = true;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.reset();
        }
        return false;
    }

    void pause() {
        if (paused) {
            mediaPlayer.pause();
        }
    }

    void resume() {
        if (paused) {
            mediaPlayer.start();
        }
    }

    void stop() {
        if (paused) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            paused = false;
        }
    }

    int getDuration() {
        // Returns whole seconds, truncated, or -1 when nothing is loaded.
        return paused ? mediaPlayer.getDuration() / 1000 : -1;
    }
}
