/*
 * Runs one of two user-facing outputs chosen by action. Action 0 posts an auto-cancelling
 * notification on the "ready" channel, titled with text and secondaryText, that reopens
 * MainActivity's launcher entry; on Android 8+ the channel is created first if it is missing. Any
 * other action shares the file at path text through the FileProvider authority packageName +
 * ".files", using secondaryText as its MIME type, through a chooser. Both branches swallow every
 * exception, so a failure shows nothing.
 */
package app.callbacks;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.garvera.app.MainActivity;
import com.garvera.app.R;
import notification.NotificationBuilder;

import java.io.File;

public final class FileShareTask implements Runnable {
    public final int action;
    public final String secondaryText;
    public final String text;
    public final MainActivity activity;

    public FileShareTask(MainActivity activity, String text, String secondaryText, int action) {
        this.action = action;
        this.activity = activity;
        this.text = text;
        this.secondaryText = secondaryText;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                try {
                    NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The channel is created only when the manager has none under the id
                        // "ready".
                        if (NotificationHelper.getReadyChannel(manager) == null) {
                            NotificationHelper.prepareChannels();
                            manager.createNotificationChannel(NotificationHelper.createReadyChannel());
                        }
                    }
                    // FLAG_IMMUTABLE is required for PendingIntents from Android 12, and
                    // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with request code 3.
                    int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                    // A MAIN/LAUNCHER intent with NEW_TASK opens the app the same way a launcher
                    // tap would.
                    PendingIntent contentIntent = PendingIntent.getActivity(activity, 3, new Intent(activity, MainActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), flags);
                    NotificationBuilder builder = new NotificationBuilder(activity, "ready");
                    builder.notification.icon = R.drawable.ic_stat_sound;
                    builder.contentTitle = NotificationBuilder.toCharSequence(text);
                    builder.contentText = NotificationBuilder.toCharSequence(secondaryText);
                    builder.contentIntent = contentIntent;
                    builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
                    // The id is always 10, so each call replaces the previous ready notification
                    // instead of adding another.
                    manager.notify(10, builder.build());
                } catch (Exception ignored) {
                }
                break;
            default:
                try {
                    // Here text is a file path. A path outside the provider's configured roots
                    // makes getUriForFile throw IllegalArgumentException, and the catch absorbs
                    // it.
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", new File(text));
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType(secondaryText);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The read grant lets the receiving app open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(intent, "Save or send"));
                } catch (Exception ignored) {
                }
                break;
        }
    }
}
