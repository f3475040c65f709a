/*
 * Logs in the shared merchant, opens LuckyTurnTableActivity and spins the wheel with two taps on
 * the last child of its layout. The merchant's coupon list already holds one coupon once the
 * screen has loaded and before any tap. That coupon's GIFT_TYPE gives the prize text, which must
 * be absent right after the stop tap and appear only while the app keeps running.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.renvora.main.LuckyTurnTableActivity;
import com.renvora.standin.server.GoodsCommands;
import com.renvora.standin.server.ServerStandIn;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The old ordering/marketing screens: the lucky wheel spins to the prize the server drew,
 * which becomes one of the merchant's coupons.
 */
@RunWith(RobolectricTestRunner.class)
public class OldOrderingModuleTest {
    private ServerStandIn server;

    @BeforeClass
    public static void chooseServerPort() throws Exception {
        StartApp.chooseServerPort();
    }

    @After
    public void stopServer() {
        server.stop();
        AppHost.nothingStored();
    }

    @Test
    public void theWheelGivesACoupon() throws Exception {
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        server.users.add(VipJobTest.merchant());
        AppHost host = new AppHost(new AppHost.Listener() {
        }, () -> server.exchanges.size());
        AppHost.nothingStored();
        RealnameJobTest.loggedIn(server, host);

        host.start(new Intent(host.current(), LuckyTurnTableActivity.class));
        // Children in rl_lucky_layout mean the wheel and its button have been built.
        assertTrue(host.run(activity -> activity instanceof LuckyTurnTableActivity
                && ((ViewGroup) activity.findViewById(R.id.rl_lucky_layout)).getChildCount() > 0, 1000, 20 * 1000));
        Activity wheel = host.current();
        ViewGroup layout = wheel.findViewById(R.id.rl_lucky_layout);
        // Exactly one coupon exists for merchant 100001 once the screen has loaded, before the
        // wheel is spun.
        assertEquals(1, GoodsCommands.COUPONS.get("100001").size());
        JsonObject coupon = GoodsCommands.COUPONS.get("100001").get(0);
        layout.getChildAt(layout.getChildCount() - 1).performClick(); // start
        layout.getChildAt(layout.getChildCount() - 1).performClick(); // stop
        // The expected text is built from the coupon's GIFT_TYPE, so it follows whatever the
        // server drew.
        String prize = "获取奖品" + coupon.get("GIFT_TYPE").getAsString();
        assertFalse("the stop tap waited for the prize", AppHost.shows(wheel, prize)); // it comes once the wheel stopped
        assertTrue(host.run(activity -> AppHost.shows(activity, prize), 500, 10 * 1000));
    }
}
