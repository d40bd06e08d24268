/*
 * Passes every insets dispatch to MainActivity.updateInsets for the stored view, then lets the
 * target apply the insets as it would without a listener, and returns the target's result.
 */
package app.callbacks;

import android.view.View;
import android.view.WindowInsets;

import com.garvera.app.MainActivity;

public final class InsetsApplyListener implements View.OnApplyWindowInsetsListener {
    public final View view;
    public final MainActivity activity;

    public InsetsApplyListener(MainActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View target, WindowInsets insets) {
        activity.updateInsets(view, insets);
        return target.onApplyWindowInsets(insets);
    }
}
