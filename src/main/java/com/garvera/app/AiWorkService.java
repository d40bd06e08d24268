/*
 * Keeps long native work running by putting the service in the foreground with a progress
 * notification and holding a partial wake lock. Each start intent carries the title, text, stop
 * label and percent, so repeated starts refresh the same notification. A start with the stop
 * action, or one without a title, goes to stopWork, which releases the lock, removes the
 * notification and stops the service. Only the stop action also calls the native cancel. Task
 * removal and the foreground-service timeout also go through stopWork, while onDestroy only
 * releases the lock.
 */
package com.garvera.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import notification.NotificationAction;
import notification.NotificationBuilder;

import app.callbacks.NotificationHelper;

import foreground.ForegroundCompat;

/**
 * Foreground service held while a long AI task runs so Android cannot suspend the native work
 * when the screen turns off or the app is backgrounded. It shows an in-progress notification with
 * a "Stop" action handled by this service, and holds a partial wake lock.
 */
public class AiWorkService extends Service {

    /**
     * Created on the first successful foreground start and not reference counted, so one release
     * frees it however many starts acquired it.
     */
    public PowerManager.WakeLock wakeLock;

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // This action comes from the notification's own stop PendingIntent and carries no extras,
        // so it is checked before any extras are read.
        if (intent != null && "com.garvera.app.AI_WORK_STOP".equals(intent.getAction())) {
            // Cancel the native work, then hide the notification and release the wake lock.
            try { nativeStopAll(); } catch (UnsatisfiedLinkError ignored) {}
            stopWork();
            // Not sticky, so the system does not restart the service after a kill and no
            // notification reappears without a task.
            return START_NOT_STICKY;
        }

        String title = intent != null ? intent.getStringExtra("title") : null;
        String text = intent != null ? intent.getStringExtra("text") : null;
        String stopLabel = intent != null ? intent.getStringExtra("stop") : null;
        // A null intent yields a null title and percent -1, which the title check below turns into
        // a stop.
        int percent = intent != null ? intent.getIntExtra("percent", -1) : -1;
        // A start without a title has nothing to show, so it acts as a stop request.
        if (title == null || title.isEmpty()) {
            stopWork();
            return START_NOT_STICKY;
        }

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The channel is created once, on Android O and later, and is named after the app's label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && NotificationHelper.getAiWorkChannel(nm) == null) {
            NotificationChannel channel = NotificationHelper.createAiWorkChannel(
                    getApplicationInfo().loadLabel(getPackageManager()).toString());
            NotificationHelper.disableBadge(channel);
            nm.createNotificationChannel(channel);
        }

        // Request codes 0 and 1 keep the open and stop PendingIntents apart, and
        // FLAG_UPDATE_CURRENT lets a later start update an existing one.
        PendingIntent openIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class).setAction(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent stopIntent = PendingIntent.getService(this, 1,
                new Intent(this, AiWorkService.class).setAction("com.garvera.app.AI_WORK_STOP"),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Falls back to "Stop" when the caller sends no label or an empty one.
        String stop = stopLabel != null && !stopLabel.isEmpty() ? stopLabel : "Stop";
        NotificationBuilder builder = new NotificationBuilder(this, "ai_work");
        builder.notification.icon = R.drawable.ic_stat_ai;
        builder.contentTitle = NotificationBuilder.toCharSequence(title);
        builder.contentText = NotificationBuilder.toCharSequence(text);
        builder.contentIntent = openIntent;
        // Ongoing keeps the user from swiping the notification away, and alert-once plus silent
        // keep each progress refresh from sounding again.
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        builder.setFlag(Notification.FLAG_ONLY_ALERT_ONCE, true);
        builder.silent = true;
        builder.category = Notification.CATEGORY_PROGRESS;
        builder.visibility = Notification.VISIBILITY_PUBLIC;
        builder.actions.add(new NotificationAction(stop, stopIntent));
        // A negative percent means the progress is unknown.
        if (percent >= 0) {
            // For example, percent 42 gives a bar of 42 out of 100, while -1 takes the
            // indeterminate branch.
            builder.progressMax = 100;
            builder.progress = percent;
            builder.progressIndeterminate = false;
        } else {
            builder.progressMax = 0;
            builder.progress = 0;
            builder.progressIndeterminate = true;
        }
        Notification notification = builder.build();

        // If the OS refuses the foreground start, the service stops before the wake lock is taken,
        // so nothing stays held.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ForegroundCompat.startAiWork(this, notification);
            } else {
                // Below Android Q the plain startForeground call is used, with notification id 7.
                startForeground(7, notification);
            }
        } catch (RuntimeException e) {
            stopWork();
            return START_NOT_STICKY;
        }

        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GarveRa:ai_work");
            wakeLock.setReferenceCounted(false);
        }
        // The three-hour timeout (10,800,000 ms) frees the lock even if stopWork is never reached.
        wakeLock.acquire(3 * 60 * 60 * 1000L);

        return START_NOT_STICKY;
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        // Swiping the app away hides the notification and frees the lock, but the native cancel is
        // not called here.
        stopWork();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public final void onDestroy() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    @Override
    public final void onTimeout(int startId, int fgsType) {
        // Runs when the system's foreground-service time limit ends; the work is stopped instead
        // of letting the OS fail the service.
        stopWork();
    }

    /**
     * Can be called more than once: the isHeld check skips a release that already happened.
     */
    public final void stopWork() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    public static native void nativeStopAll();
}
