/*
 * Calls MainActivity.updateInsets with the view's current root insets after every global layout
 * pass, so the insets are rechecked on layout and not only on an insets dispatch.
 */
package app.callbacks;

import android.view.View;
import android.view.ViewTreeObserver;

import com.garvera.app.MainActivity;

public final class InsetsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;
    public final MainActivity activity;

    public InsetsLayoutListener(MainActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        activity.updateInsets(view, view.getRootWindowInsets());
    }
}
