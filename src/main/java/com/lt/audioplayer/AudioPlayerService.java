/*
 * Plays one sound as a started service. Each start replaces the single MediaPlayer, prepares it
 * asynchronously and starts it once it is ready; completion, an error or a failed setup all lead
 * to stopSelf, and onDestroy then releases the player. On Android O and later the service goes to
 * the foreground first. Starting it with the stop action, or with a null intent, stops it without
 * playing.
 */
package com.lt.audioplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Plays one sound (k_MediaPath) in the foreground, with a notification showing k_Message, and
 * stops itself when done. With k_ClickToRemoveNotification a tap on the notification stops it.
 */
public class AudioPlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * The action the notification tap sends back to this service; onStartCommand treats it as a
     * stop.
     */
    private static final String ACTION_STOP = "com.lt.audioplayer.STOP";
    private static final String CHANNEL_ID = "audio_player";
    /**
     * A fixed id, so each start replaces the same notification rather than adding one.
     */
    private static final int NOTIFICATION_ID = 20001;

    private MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || ACTION_STOP.equals(intent.getAction())) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // buildNotification creates a NotificationChannel, which needs API 26, so it must stay
        // inside this check; on older versions the sound plays without a notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, buildNotification(intent.getStringExtra("k_Message"),
                    intent.getBooleanExtra("k_ClickToRemoveNotification", false)));
        }
        play(intent.getStringExtra("k_MediaPath"));
        return START_NOT_STICKY;
    }

    private Notification buildNotification(String message, boolean clickToRemove) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "audio", NotificationManager.IMPORTANCE_LOW));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentText(message == null ? "" : message);
        if (clickToRemove) {
            Intent stop = new Intent(this, AudioPlayerService.class).setAction(ACTION_STOP);
            builder.setContentIntent(PendingIntent.getService(this, 0, stop, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return builder.build();
    }

    private void play(String path) {
        // Releasing the previous player first means a second start stops the earlier sound and
        // does not leave its player holding resources.
        releasePlayer();
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(this, Uri.parse(path));
            // prepareAsync returns before the player is ready, so starting is left to the prepared
            // listener.
            player.setOnPreparedListener(MediaPlayer::start);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopSelf();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        stopSelf();
        return true;
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
}
