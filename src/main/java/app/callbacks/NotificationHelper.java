/*
 * Gathers the notification-channel lookups and constructors, and the foreground service starts,
 * that use Android 8+ APIs. The callers shown reach them only after checking for Android 8. Each
 * get/create pair shares one channel id: listen, focus_sound, ready or ai_work. The get methods
 * return null while no channel with that id exists. The ready channel has default importance, and
 * the others have low importance. prepareChannels has an empty body.
 */
package app.callbacks;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;

import com.garvera.app.MainActivity;

public abstract class NotificationHelper {
    public static void prepareChannels() {
    }

    public static NotificationChannel getListenChannel(NotificationManager manager) {
        return manager.getNotificationChannel("listen");
    }

    public static NotificationChannel createListenChannel() {
        return new NotificationChannel("listen", "Listening", NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel getFocusSoundChannel(NotificationManager manager) {
        return manager.getNotificationChannel("focus_sound");
    }

    public static NotificationChannel createFocusSoundChannel() {
        return new NotificationChannel("focus_sound", "Focus sound", NotificationManager.IMPORTANCE_LOW);
    }

    public static NotificationChannel getReadyChannel(NotificationManager manager) {
        return manager.getNotificationChannel("ready");
    }

    public static NotificationChannel createReadyChannel() {
        return new NotificationChannel("ready", "Ready to listen", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel getAiWorkChannel(NotificationManager manager) {
        return manager.getNotificationChannel("ai_work");
    }

    /**
     * The ai_work channel takes its visible name from the caller's appName instead of a fixed
     * label.
     */
    public static NotificationChannel createAiWorkChannel(String appName) {
        return new NotificationChannel("ai_work", appName, NotificationManager.IMPORTANCE_LOW);
    }

    /**
     * Stops the channel's notifications from adding a badge to the launcher icon.
     */
    public static void disableBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void startForegroundListenService(MainActivity activity, Intent intent) {
        // After startForegroundService, the service must call startForeground within a short time,
        // or the system stops it with an error.
        activity.startForegroundService(intent);
    }

    public static void startForegroundFocusService(MainActivity activity, Intent intent) {
        activity.startForegroundService(intent);
    }
}
