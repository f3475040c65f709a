/*
 * Logs in the shared merchant and starts OrderActivity with an amount of 100. The screen must fill
 * in an order number and log a CREATE_ORDER exchange answered 00 before its swipe-card button
 * opens ReadCardActivity. The server starts inside the test, and stopServer stops it and clears
 * stored data.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.renvora.businessdeal.OrderActivity;
import com.renvora.businessdeal.ReadCardActivity;
import com.renvora.standin.server.ServerStandIn;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The older card-payment screens: OrderActivity gets an order number from the server
 * for the amount it was started with, and its button goes on to reading the card.
 */
@RunWith(RobolectricTestRunner.class)
public class OldCardPaymentModuleTest {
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
    public void theOrderGetsItsNumberAndGoesOnToTheCard() throws Exception {
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        // The merchant VipJobTest builds, logged in through RealnameJobTest before any screen
        // starts.
        server.users.add(VipJobTest.merchant());
        // Records every activity shown, so the last assertion holds whether or not
        // ReadCardActivity is still in front after the wait.
        List<Activity> shown = new ArrayList<>();
        AppHost host = new AppHost(new AppHost.Listener() {
            @Override
            public void onActivity(Activity activity) {
                shown.add(activity);
            }
        }, () -> server.exchanges.size());
        AppHost.nothingStored();
        RealnameJobTest.loggedIn(server, host);

        // The amount goes in as the string extra money.
        host.start(new Intent(host.current(), OrderActivity.class).putExtra("money", "100"));
        // The order number arrives after the screen opens, so the wait is for order_id to have
        // text.
        assertTrue(host.run(activity -> activity instanceof OrderActivity
                && ((TextView) activity.findViewById(R.id.order_id)).length() > 0, 1000, 20 * 1000));
        Activity order = host.current();
        assertTrue(server.exchanges.toString(),
                server.exchanges.stream().anyMatch(line -> line.contains("1577 CREATE_ORDER -> 00")));
        assertFalse(((TextView) order.findViewById(R.id.order_money)).getText().toString().isEmpty());
        AppHost.withText(order.getWindow().getDecorView(), order.getString(R.string.lb_swipe_card)).performClick();
        // the card reader's screen (no reader is paired here)
        host.run(activity -> activity instanceof ReadCardActivity, 1000, 20 * 1000);
        // The wait's result is ignored; this list alone decides whether the reader screen was
        // opened.
        assertTrue(shown.stream().anyMatch(activity -> activity instanceof ReadCardActivity));
    }
}
