package com.garvera.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import notification.NotificationAction;
import notification.NotificationBuilder;

import app.callbacks.NotificationHelper;
import app.callbacks.ListenCompletionListener;

import foreground.ForegroundCompat;

/**
 * Foreground service that keeps the single-track "Listen" playback alive when the screen turns off,
 * with play/pause via a notification action. A wake lock is held while playing.
 */
public class ListenService extends Service {

    // A single player shared statically with the rest of the app.
    public static MediaPlayer player;

    public static String title = "";             // shown as the notification title
    public static String playingLabel = "Playing";
    public static String pausedLabel = "Paused";
    public static String playLabel = "Play";
    public static String pauseLabel = "Pause";

    public PowerManager.WakeLock wakeLock;

    /**
     * Locks on the class, the same lock the toggle uses. isPlaying() can throw on a player in an
     * error or released state, which counts as not playing.
     */
    public static synchronized boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    // Playback speed applied to the player. 1.0 = normal.
    public static float speed = 1.0f;

    /**
     * Pitch is pinned to 1.0 so a speed change does not shift the voice. Callers in this service
     * call it while holding the class lock.
     */
    public static void applySpeed() {
        if (player == null) return;
        try {
            PlaybackParams pp = player.getPlaybackParams();
            player.setPlaybackParams(pp.setSpeed(speed).setPitch(1.0f));
        } catch (Exception ignored) {
            // Speed change not supported here; playback continues at the current speed.
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as hide, which stops the service.
        String action = intent == null ? "com.garvera.app.LISTEN_HIDE" : intent.getAction();
        if ("com.garvera.app.LISTEN_TOGGLE".equals(action)) {
            if (isPlaying()) {
                synchronized (ListenService.class) {
                    // Checked again under the lock because the static player can change between
                    // isPlaying() and here.
                    if (player != null) player.pause();
                }
            } else if (player != null) {
                synchronized (ListenService.class) {
                    // Checked again under the lock, as for the pause above.
                    if (player != null) {
                        applySpeed();
                        player.start();
                    }
                }
            }
        }
        // Also hides when no player exists, such as a toggle with nothing loaded.
        if ("com.garvera.app.LISTEN_HIDE".equals(action) || player == null) {
            // Hide: remove the notification, release the wake lock and stop the service.
            stopForeground(true);
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
            stopSelf();
            return START_NOT_STICKY;
        }

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && NotificationHelper.getListenChannel(nm) == null) {
            NotificationChannel channel = NotificationHelper.createListenChannel();
            NotificationHelper.disableBadge(channel);
            nm.createNotificationChannel(channel);
        }
        PendingIntent openIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class).setAction(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Request code 2 keeps this PendingIntent apart from the other services' stop intents.
        PendingIntent toggleIntent = PendingIntent.getService(this, 2,
                new Intent(this, ListenService.class).setAction("com.garvera.app.LISTEN_TOGGLE"),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        boolean playing = isPlaying();
        NotificationBuilder builder = new NotificationBuilder(this, "listen");
        builder.notification.icon = R.drawable.ic_stat_sound;
        builder.contentTitle = NotificationBuilder.toCharSequence(title.isEmpty() ? "EQI Study" : title);
        builder.contentText = NotificationBuilder.toCharSequence(playing ? playingLabel : pausedLabel);
        builder.contentIntent = openIntent;
        // The notification is ongoing only while playing, so a paused one can be swiped away.
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, playing);
        builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
        builder.silent = true;
        builder.category = Notification.CATEGORY_TRANSPORT;
        builder.actions.add(new NotificationAction(playing ? pauseLabel : playLabel, toggleIntent));
        Notification notification = builder.build();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ForegroundCompat.startListen(this, notification);
            } else {
                // Id 9 keeps this notification apart from the AI work (7) and focus sound (8)
                // ones.
                startForeground(9, notification);
            }
        } catch (RuntimeException e) {
            // The OS may refuse the foreground start; stop instead of crashing, releasing a wake
            // lock that an earlier start acquired.
            if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
            stopSelf();
            return START_NOT_STICKY;
        }
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GarveRa:listen");
            wakeLock.setReferenceCounted(false);
        }
        // Hold only while playing; release on pause so a paused listen doesn't keep the CPU awake.
        if (isPlaying()) {
            // 3 h = 10,800,000 ms, renewed on every start or toggle while playing.
            wakeLock.acquire(3 * 60 * 60 * 1000L);
        } else if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (player != null) {
            // The completion listener is set again on each start, replacing the previous one.
            player.setOnCompletionListener(new ListenCompletionListener(this));
        }
        return START_NOT_STICKY;
    }
}
