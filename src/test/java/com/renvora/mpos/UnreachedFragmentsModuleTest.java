/*
 * Drives the older home tab and the ad screen against a local ServerStandIn. After login the test
 * attaches HomePageFragment to the main activity and waits for two banner ads to land in
 * AccountManager. It then follows the credit-card entry to H5Activity, and ADActivity's enter
 * button to an order screen, using the server's exchange log as proof of each request.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.home.HomePageFragment;
import com.renvora.main.ADActivity;
import com.renvora.main.H5Activity;
import com.renvora.standin.server.ServerStandIn;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The unreached fragments and dialogs: the old home tab (HomePageFragment) loads the ads
 * of its banner; ADActivity shows one and leads to the order of its goods.
 */
@RunWith(RobolectricTestRunner.class)
public class UnreachedFragmentsModuleTest {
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
    public void theOldHomeTabsAdLeadsToAnOrder() throws Exception {
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        // VipJobTest's merchant, so loggedIn can return the main activity used below.
        server.users.add(VipJobTest.merchant());
        AppHost host = new AppHost(new AppHost.Listener() {
        }, () -> server.exchanges.size());
        AppHost.nothingStored();
        Activity main = RealnameJobTest.loggedIn(server, host);

        // commitNow attaches the fragment at once, so home.getView() already holds the credit-card
        // entry clicked below.
        HomePageFragment home = new HomePageFragment();
        ((FragmentActivity) main).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, home).commitNow();
        // The fragment's request must fill AccountManager's ad list with exactly two ads.
        assertTrue(host.run(activity -> AccountManager.getInstance().adInfo.getADInfo().size() == 2, 1000, 20 * 1000));
        assertEquals("1001", AccountManager.getInstance().adInfo.getADInfo().get(0).getAddress());

        // the credit card entry opens its outside page over https
        home.getView().findViewById(R.id.rl_credit_card).performClick();
        assertTrue(host.run(activity -> activity instanceof H5Activity, 1000, 10 * 1000));
        assertTrue(host.current().getIntent().getStringExtra("url").startsWith("https://"));

        // ADActivity is started straight from an intent carrying ADID 1, not through a tap on the
        // banner.
        host.start(new Intent(main, ADActivity.class).putExtra("ADID", "1"));
        assertTrue(host.run(activity -> activity instanceof ADActivity, 1000, 10 * 1000));
        host.current().findViewById(R.id.enter_ad).performClick();
        // CreateOrderActivity asks for the goods' order form (ADENTER) and opens it
        host.run(activity -> false, 1000, 20 * 1000);
        assertTrue(server.exchanges.toString(),
                server.exchanges.stream().anyMatch(line -> line.contains("1665 ADENTER -> 00")));
        assertTrue(host.current().getClass().getName(), host.current().getClass().getSimpleName().startsWith("CreateOrderActivity"));
    }
}
