/*
 * Runs one of two window toggles on the activity, chosen by action. Action 0 shows or hides the
 * soft keyboard for inputView and logs the request through ImeView.addLog. Any other action adds
 * or clears FLAG_SECURE, which blocks screenshots and screen recording of the window.
 */
package app.callbacks;

import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.garvera.app.MainActivity;

public final class ImeToggleTask implements Runnable {
    public final int action;
    public final boolean visible;
    public final MainActivity activity;

    public ImeToggleTask(MainActivity activity, boolean visible, int action) {
        this.action = action;
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                ImeView.addLog(visible ? "show" : "hide");
                if (visible) {
                    activity.inputView.requestFocus();
                    // restartInput before showSoftInput makes the input method pick up inputView's
                    // current editor state once inputView has focus.
                    imm.restartInput(activity.inputView);
                    imm.showSoftInput(activity.inputView, 0);
                } else {
                    // Hiding needs only the window token, so focus stays where it is.
                    imm.hideSoftInputFromWindow(activity.inputView.getWindowToken(), 0);
                }
                break;
            default:
                if (visible) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
                break;
        }
    }
}
