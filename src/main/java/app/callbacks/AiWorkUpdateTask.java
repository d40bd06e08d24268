/*
 * Pushes a progress update for background AI work to AiWorkService, using values fixed when the
 * task is built. An empty title ends the work, and the service is stopped only if an earlier
 * update went through. Otherwise the first update (aiWorkStarted false) may ask once for
 * notification permission on Android 13+, and it starts the service in the foreground on Android
 * 8+. Later updates go through plain startService. aiWorkStarted on the activity is the shared
 * flag that records whether a start has succeeded.
 */
package app.callbacks;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garvera.app.AiWorkService;
import com.garvera.app.MainActivity;

public final class AiWorkUpdateTask implements Runnable {
    public final String stopLabel;
    public final int percent;
    public final String text;
    public final String title;
    public final MainActivity activity;

    public AiWorkUpdateTask(MainActivity activity, String title, String text, String stopLabel, int percent) {
        this.activity = activity;
        this.title = title;
        this.text = text;
        this.stopLabel = stopLabel;
        this.percent = percent;
    }

    @Override
    public final void run() {
        try {
            Intent intent = new Intent(activity, AiWorkService.class).setAction("com.garvera.app.AI_WORK_UPDATE");
            if (title.isEmpty()) {
                // stopService is sent only after an earlier update, and aiWorkStarted is cleared
                // either way.
                if (activity.aiWorkStarted) activity.stopService(intent);
                activity.aiWorkStarted = false;
                return;
            }
            boolean active = activity.aiWorkStarted;
            if (!active && !activity.notificationPermissionAsked) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                        activity.notificationPermissionAsked = true;
                        activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 2);
                    }
                }
            }
            // Every update intent carries all four values, not only the ones that changed.
            intent.putExtra("title", title).putExtra("text", text).putExtra("stop", stopLabel).putExtra("percent", percent);
            // Only an update with aiWorkStarted false uses the foreground start, and only on
            // Android 8+; later updates and older systems use startService.
            if (!active && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.startForegroundFocusService(activity, intent);
            } else {
                activity.startService(intent);
            }
            // Reached only if no start call threw; a RuntimeException skips this and leaves
            // aiWorkStarted as it was.
            activity.aiWorkStarted = true;
        } catch (RuntimeException ignored) {
        }
    }
}
