/*
 * Follows soft-keyboard animations and keeps keyboardHeightLocked set on the activity while the
 * keyboard slides. Only animations whose type mask includes the IME are handled. The lock is set
 * in onPrepare, released briefly in onStart for a single updateInsets call, and released for good
 * in onEnd with a final update. DISPATCH_MODE_CONTINUE_ON_SUBTREE lets child views receive the
 * same animation callbacks.
 */
package app.callbacks;

import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import com.garvera.app.MainActivity;

import java.util.List;

public final class ImeAnimationCallback extends WindowInsetsAnimation.Callback {
    public final View view;
    public final MainActivity activity;

    public ImeAnimationCallback(MainActivity activity, View view) {
        super(WindowInsetsAnimation.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE);
        this.activity = activity;
        this.view = view;
    }

    @Override
    public WindowInsetsAnimation.Bounds onStart(WindowInsetsAnimation animation, WindowInsetsAnimation.Bounds bounds) {
        if ((animation.getTypeMask() & WindowInsets.Type.ime()) != 0) {
            // By the time onStart runs, the root insets already hold the animation's end state, so
            // this update sees the final keyboard size.
            WindowInsets insets = view.getRootWindowInsets();
            if (insets != null) {
                activity.keyboardHeightLocked = false;
                activity.updateInsets(view, insets);
                // The lock is restored straight after the update so the frames in between do not
                // change it.
                activity.keyboardHeightLocked = true;
            }
        }
        return bounds;
    }

    @Override
    public WindowInsets onProgress(WindowInsets insets, List<WindowInsetsAnimation> animations) {
        return insets;
    }

    @Override
    public void onPrepare(WindowInsetsAnimation animation) {
        if ((animation.getTypeMask() & WindowInsets.Type.ime()) != 0) {
            activity.keyboardHeightLocked = true;
        }
    }

    @Override
    public void onEnd(WindowInsetsAnimation animation) {
        if ((animation.getTypeMask() & WindowInsets.Type.ime()) == 0) return;
        activity.keyboardHeightLocked = false;
        // The final update runs unlocked and uses the insets after the keyboard has settled.
        activity.updateInsets(view, view.getRootWindowInsets());
    }
}
