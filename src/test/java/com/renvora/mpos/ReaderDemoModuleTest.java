/*
 * Opens the reader demo screen on its own, with no server behind it, then taps one step button and
 * checks what the screen shows for that step.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renvora.test.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reader test/demo screens: the status-bar demo (TestActivity) shows the step tapped. */
@RunWith(RobolectricTestRunner.class)
public class ReaderDemoModuleTest {
    @Test
    public void theDemoShowsTheStepTapped() throws Exception {
        // No toasts are wanted and no server runs, so the listener overrides nothing and the
        // exchange count is always 0.
        AppHost host = new AppHost(new AppHost.Listener() {
        }, () -> 0);
        host.start(new Intent(RuntimeEnvironment.getApplication(), TestActivity.class));
        assertTrue(host.run(activity -> activity instanceof TestActivity, 500, 10 * 1000));
        Activity demo = host.current();
        // Tapping btn_3 is enough to show im_setep_1 and put "3" in tv_setep_3, without the
        // earlier steps being tapped.
        demo.findViewById(R.id.btn_3).performClick();
        assertEquals(View.VISIBLE, demo.findViewById(R.id.im_setep_1).getVisibility());
        assertEquals("3", ((TextView) demo.findViewById(R.id.tv_setep_3)).getText().toString());
    }
}
