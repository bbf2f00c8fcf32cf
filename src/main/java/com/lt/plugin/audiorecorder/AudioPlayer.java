/*
 * Plays one audio file at a time through a single reused MediaPlayer. The loaded flag records
 * whether a file is playing or paused, so pause, resume, stop and getDuration do nothing until
 * play succeeds.
 */
package com.lt.plugin.audiorecorder;

import android.media.MediaPlayer;

import java.io.File;

class AudioPlayer {
    private final MediaPlayer mediaPlayer;

    /**
     * True from a successful play until stop, paused or not. It guards pause, resume, stop and
     * getDuration.
     */
    private boolean loaded = false;

    AudioPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    boolean play(File file) {
        // Stopping first resets any earlier source, because MediaPlayer rejects setDataSource
        // while a source is still set.
        stop();
        try {
            mediaPlayer.setDataSource(file.toString());
            mediaPlayer.prepare();
            mediaPlayer.start();
            loaded = true;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // The reset returns the player to idle, so the next play can set a source again.
            mediaPlayer.reset();
        }
        return false;
    }

    void pause() {
        if (loaded) {
            mediaPlayer.pause();
        }
    }

    void resume() {
        if (loaded) {
            mediaPlayer.start();
        }
    }

    void stop() {
        if (loaded) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            loaded = false;
        }
    }

    int getDuration() {
        // MediaPlayer reports milliseconds, and integer division gives whole seconds: 2500 ms
        // becomes 2. The value -1 means nothing is loaded.
        return loaded ? mediaPlayer.getDuration() / 1000 : -1;
    }
}
