package app.callbacks;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garvera.app.AiWorkService;
import com.garvera.app.MainActivity;

/**
 * Starts, updates or ends the AI work notification; an empty title stops the service.
 */
public final class AiWorkUpdateTask implements Runnable {
    public final String stopAction;
    public final int percent;
    public final String text;
    public final String title;
    public final MainActivity activity;

    public AiWorkUpdateTask(MainActivity activity, String title, String text, String stopAction, int percent) {
        this.activity = activity;
        this.title = title;
        this.text = text;
        this.stopAction = stopAction;
        this.percent = percent;
    }

    @Override
    public final void run() {
        try {
            Intent intent = new Intent(activity, AiWorkService.class).setAction("com.garvera.app.AI_WORK_UPDATE");
            if (title.isEmpty()) {
                // stopService is sent only after an earlier update, and pendingFlag is cleared
                // either way.
                if (activity.pendingFlag) activity.stopService(intent);
                activity.pendingFlag = false;
                return;
            }
            // Only the first update needs the permission prompt and startForegroundService. Later
            // updates reach the running service through startService.
            boolean active = activity.pendingFlag;
            if (!active && !activity.debugFlag) {
                if (Build.VERSION.SDK_INT >= 33) {
                    if (activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                        activity.debugFlag = true;
                        activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 2);
                    }
                }
            }
            intent.putExtra("title", title).putExtra("text", text).putExtra("stop", stopAction).putExtra("percent", percent);
            if (!active && Build.VERSION.SDK_INT >= 26) {
                NotificationHelper.startForegroundFocusService(activity, intent);
            } else {
                activity.startService(intent);
            }
            // This is skipped when a start call threw, so the next update retries the foreground
            // start.
            activity.pendingFlag = true;
        } catch (RuntimeException ignored) {
        }
    }
}
