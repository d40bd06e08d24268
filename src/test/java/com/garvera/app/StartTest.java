/*
 * Launches MainActivity under Robolectric and checks its input view and window flags after setup.
 */
package com.garvera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchAddsTheInputViewWithoutSecureFlag() {
        // setup() drives the activity through create, start, resume and visible, so the view must
        // already be attached when get() returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity, activity.inputView.getContext());
        assertTrue(activity.inputView.isAttachedToWindow());
        assertEquals(1, activity.inputView.getLayoutParams().width);
        // The mask keeps only the FLAG_SECURE bit, so other window flags don't affect the check.
        assertEquals(0, activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_SECURE);
        // Diagnostic output only; none of these values are asserted here.
        System.out.println("MainActivity created: package " + activity.getPackageName()
                + ", input view " + activity.inputView.getLayoutParams().width + "x"
                + activity.inputView.getLayoutParams().height + " attached "
                + activity.inputView.isAttachedToWindow() + ", clipboard "
                + (activity.clipboard != null));
    }
}
