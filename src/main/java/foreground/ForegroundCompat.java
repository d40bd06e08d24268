package foreground;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/**
 * Puts a service in the foreground with its notification id and the foreground service type the
 * manifest declares for it (API 29 and up).
 */
public final class ForegroundCompat {
    private ForegroundCompat() {
    }

    public static void startAiWork(Service service, Notification notification) {
        service.startForeground(7, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
    }

    public static void startFocusSound(Service service, Notification notification) {
        service.startForeground(8, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }

    public static void startListen(Service service, Notification notification) {
        service.startForeground(9, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
    }
}
