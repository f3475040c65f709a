package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.renvora.CodePay.CodePayActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The code-pay module: CodePayActivity opens on its "not opened" layout; its start button
 * opens the payment code (the QR code it draws).
 */
@RunWith(RobolectricTestRunner.class)
public class CodePayModuleTest {

    /**
     * Runs StartApp's port choice once for the class, before any test builds an AppHost, as the
     * other test classes here do.
     */
    @BeforeClass
    public static void chooseServerPort() throws Exception {
        StartApp.chooseServerPort();
    }

    @Test
    public void theStartButtonShowsThePaymentCode() throws Exception {
        // The listener overrides nothing, and the exchange counter always returns 0, since this
        // class starts no ServerStandIn.
        AppHost host = new AppHost(new AppHost.Listener() {
        }, () -> 0);
        host.start(new Intent(RuntimeEnvironment.getApplication(), CodePayActivity.class));
        assertTrue(host.run(activity -> activity instanceof CodePayActivity, 500, 10 * 1000));
        Activity pay = host.current();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.unopenlayout).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.openedlayout).getVisibility());
        // The image is already set while the unopened layout shows, so it is drawn before the
        // start button is ever tapped.
        assertNotNull(((ImageView) pay.findViewById(R.id.second_code)).getDrawable());

        // The checks follow the click with no host.run wait, so the layouts must swap within the
        // click itself.
        pay.findViewById(R.id.start_button).performClick();
        assertEquals(View.GONE, pay.findViewById(R.id.unopenlayout).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.openedlayout).getVisibility());
    }
}
