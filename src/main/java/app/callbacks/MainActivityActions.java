/*
 * Runs one of four activity actions selected by an int, so callers can post them as a Runnable. 0
 * opens the system folder picker and 1 the file picker for any openable type, each returning under
 * its request code. 2 stops the focus sound service. Any other value, such as the 3 posted by
 * TtsInitListener, calls synthesizePending.
 */
package app.callbacks;

import android.content.Intent;

import com.garvera.app.FocusSoundService;
import com.garvera.app.MainActivity;

public final class MainActivityActions implements Runnable {
    public final int action;
    public final MainActivity activity;

    public MainActivityActions(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                // The picked tree comes back to the activity's result callback under PICK_FOLDER.
                activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), MainActivity.PICK_FOLDER);
                break;
            case 1:
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                activity.startActivityForResult(intent, MainActivity.PICK_FILE);
                break;
            case 2:
                // focusSoundStarted is cleared before the stop is sent, so a repeated run sends nothing.
                // A failing startService is ignored.
                if (activity.focusSoundStarted) {
                    activity.focusSoundStarted = false;
                    try {
                        activity.startService(new Intent(activity, FocusSoundService.class).setAction("com.garvera.app.FOCUS_SOUND_STOP"));
                    } catch (RuntimeException ignored) {
                    }
                }
                break;
            default:
                activity.synthesizePending();
                break;
        }
    }
}
