/*
 * Plays one audio file on repeat from a path given in each start intent, with a foreground
 * notification whose Stop action sends a stop intent back to this service. Each start resets and
 * reuses the one MediaPlayer, so a new path replaces the current sound. stopPlayback handles every
 * teardown: stop requests, missing paths, player setup failures, a refused foreground start and
 * the system timeout. It frees the player and the wake lock, removes the notification, tells
 * native code and stops the service. onDestroy frees the same resources without the native call.
 */
package com.garvera.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.IOException;

import notification.NotificationAction;
import notification.NotificationBuilder;

import app.callbacks.NotificationHelper;
import app.callbacks.FocusSoundErrorListener;

import foreground.ForegroundCompat;

/**
 * Foreground service that loops a focus sound via MediaPlayer so it keeps playing when the screen
 * turns off and the app is backgrounded.
 */
public class FocusSoundService extends Service {

    public static final int NONE = 0;

    /**
     * Null while idle. It is created on the first start, reset on later starts, and released and
     * set back to null on teardown.
     */
    public MediaPlayer player;
    // Held for each playback episode so the loop keeps running through idle screen-off.
    public PowerManager.WakeLock wakeLock;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The stop action comes from the notification's Stop button and is handled before any
        // extras are read.
        if (intent != null && "com.garvera.app.FOCUS_SOUND_STOP".equals(intent.getAction())) {
            stopPlayback();
            return START_NOT_STICKY;
        }

        String path = intent != null ? intent.getStringExtra("path") : null;
        String title = intent != null ? intent.getStringExtra("title") : null;
        String text = intent != null ? intent.getStringExtra("text") : null;
        // A missing or empty path means nothing to play, so it is treated as a stop.
        if (path == null || path.isEmpty()) {
            stopPlayback();
            return START_NOT_STICKY;
        }

        try {
            // reset returns an existing player to the idle state so that setDataSource can be
            // called on it again.
            if (player != null) {
                player.reset();
            } else {
                player = new MediaPlayer();
            }
            // Audio attributes must be set before prepare, which is why they come first on every
            // start.
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            player.setDataSource(path);
            player.setLooping(true);
            player.setOnErrorListener(new FocusSoundErrorListener(this));
            // prepare is synchronous, so onStartCommand blocks on the main thread until the file
            // is ready.
            player.prepare();
            player.start();
        } catch (IOException | IllegalStateException | IllegalArgumentException e) {
            stopPlayback();
            return START_NOT_STICKY;
        }
        // Falls back to a fixed title when the caller sends none.
        String shownTitle = title != null && !title.isEmpty() ? title : "Focus sound";
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && NotificationHelper.getFocusSoundChannel(nm) == null) {
            NotificationChannel channel = NotificationHelper.createFocusSoundChannel();
            NotificationHelper.disableBadge(channel);
            nm.createNotificationChannel(channel);
        }
        PendingIntent openIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class).setAction(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Request code 1 and the stop action make this the PendingIntent that the stop branch at
        // the top receives.
        PendingIntent stopIntent = PendingIntent.getService(this, 1,
                new Intent(this, FocusSoundService.class).setAction("com.garvera.app.FOCUS_SOUND_STOP"),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationBuilder builder = new NotificationBuilder(this, "focus_sound");
        builder.notification.icon = R.drawable.ic_stat_sound;
        builder.contentTitle = NotificationBuilder.toCharSequence(shownTitle);
        builder.contentText = NotificationBuilder.toCharSequence(text == null ? "" : text);
        builder.contentIntent = openIntent;
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
        builder.silent = true;
        // The transport category marks this as media playback rather than progress.
        builder.category = Notification.CATEGORY_TRANSPORT;
        builder.visibility = Notification.VISIBILITY_PUBLIC;
        // Unlike the title, the Stop label is fixed here.
        builder.actions.add(new NotificationAction("Stop", stopIntent));
        Notification notification = builder.build();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ForegroundCompat.startFocusSound(this, notification);
            } else {
                // Below Android Q the plain startForeground call is used, with notification id 8.
                startForeground(8, notification);
            }
        } catch (RuntimeException e) {
            // The OS refused the foreground start: stop playback and the service so the
            // MediaPlayer and wake lock aren't leaked.
            stopPlayback();
            return START_NOT_STICKY;
        }
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GarveRa:focus_sound");
            wakeLock.setReferenceCounted(false);
        }
        // The twelve-hour timeout (43,200,000 ms) frees the lock if playback is never stopped.
        wakeLock.acquire(12 * 60 * 60 * 1000L);
        // Sticky, so the system may recreate the service with a null intent after a kill. That
        // intent has no path, so it goes to stopPlayback and does not resume.
        return START_STICKY;
    }

    @Override
    public final void onTimeout(int startId, int fgsType) {
        // Runs when the system's foreground-service time limit ends, and tears playback down
        // through the usual path.
        stopPlayback();
    }

    @Override
    public final void onDestroy() {
        // stop can throw IllegalStateException if the player never started; the exception is
        // ignored so release still runs.
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    /**
     * Can be called more than once: the player is set to null and the lock is checked with isHeld,
     * so later calls only repeat the notification removal, the native call and stopSelf.
     */
    public final void stopPlayback() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        stopForeground(STOP_FOREGROUND_REMOVE);
        // Tell the native side that the sound has stopped.
        try { nativeSoundStopped(); } catch (UnsatisfiedLinkError ignored) {}
        stopSelf();
    }

    public static native void nativeSoundStopped();
}
