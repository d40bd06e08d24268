/*
 * Drives the focus sound feature with three behaviours chosen by action. Action 0 starts
 * FocusSoundService with the sound path and the notification texts, as a foreground service on
 * Android 8+. Action 1 tries to encode a WAV file to AAC where it runs, then posts action 2 to the
 * UI thread with whichever file is ready and its MIME type. Action 2, or any other value, shares
 * that file through FileProvider with a chooser titled by text. The meaning of title changes with
 * the action: it is a notification title, an output path or a MIME type.
 */
package app.callbacks;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.garvera.app.FocusSoundService;
import com.garvera.app.MainActivity;

import java.io.File;

public final class FocusSoundTask implements Runnable {
    public final int action;
    public final String text;
    public final String title;
    public final String path;
    public final MainActivity activity;

    public FocusSoundTask(MainActivity activity, String path, String title, String text, int action) {
        this.action = action;
        this.activity = activity;
        this.path = path;
        this.title = title;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                try {
                    Intent intent = new Intent(activity, FocusSoundService.class).setAction("com.garvera.app.FOCUS_SOUND_START");
                    intent.putExtra("path", path).putExtra("title", title).putExtra("text", text);
                    // The notification permission is requested at most once while
                    // notificationPermissionAsked stays set.
                    if (!activity.notificationPermissionAsked) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            if (activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                                activity.notificationPermissionAsked = true;
                                activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 2);
                            }
                        }
                    }
                    // Unlike AiWorkUpdateTask, every start here goes through the foreground call
                    // on Android 8+, not only the first.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationHelper.startForegroundFocusService(activity, intent);
                    } else {
                        activity.startService(intent);
                    }
                    // focusSoundStarted is set only when no start call threw, and action 2 of
                    // MainActivityActions clears it on stop.
                    activity.focusSoundStarted = true;
                } catch (RuntimeException ignored) {
                }
                break;
            case 1:
                // Here path is the source WAV and title the AAC output path
                String mime;
                String output = title;
                boolean encoded;
                try {
                    // Throwable is caught rather than only Exception, so errors raised during
                    // encoding also fall back to the WAV.
                    encoded = MainActivity.encodeWavToAac(path, output);
                } catch (Throwable ignored) {
                    // A partly written AAC file is deleted so that it is not left next to the WAV.
                    new File(output).delete();
                    encoded = false;
                }
                if (encoded) {
                    mime = "audio/mp4";
                } else {
                    // Fallback when encoding threw or returned false: for example, path x.wav is
                    // shared as-is with MIME type audio/wav.
                    output = path;
                    mime = "audio/wav";
                }
                // The result moves to the UI thread as a new action-2 task, which carries the MIME
                // type in title and keeps text as the share title.
                activity.runOnUiThread(new FocusSoundTask(activity, output, mime, text, 2));
                break;
            default:
                try {
                    // getUriForFile throws when path lies outside the provider's roots, and then
                    // no chooser is shown.
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", new File(path));
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType(title);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // text serves both as EXTRA_TITLE and as the chooser heading.
                    intent.putExtra(Intent.EXTRA_TITLE, text);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(intent, text));
                } catch (Exception ignored) {
                }
                break;
        }
    }
}
