/*
 * Drives the app under Robolectric against a server started for each test. The test follows the
 * Mine tab into today's bills, opens one deal's detail and comes back, then uses the filter
 * screen, first with a start date in another year and then with one payment kind at a time,
 * reading the list after each choice. Most checks wait on the host until the current screen is the
 * expected activity or shows the expected text, so later steps only run once the app has settled
 * on that screen.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;

import com.renvora.profit.DealDetailActivity;
import com.renvora.profit.bill.BillActivity;
import com.renvora.profit.bill.SelectBillTypeActivity;
import com.renvora.standin.server.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The bills of the Mine tab: today's, then those of the days and kind the user picks,
 * and the detail of a card payment (one booked, one whose funds are frozen).
 */
@RunWith(RobolectricTestRunner.class)
public class BillJobTest {
    /**
     * Started in each test's setup and stopped after it, so no server state carries from one run
     * to the next.
     */
    private ServerStandIn server;
    private AppHost host;

    @BeforeClass
    public static void chooseServerPort() throws Exception {
        // Runs once for the class, before any server is created in the per-test setup.
        StartApp.chooseServerPort();
    }

    @Before
    public void startServer() throws Exception {
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        // The bill amounts asserted below (-50.00, +99.40, +498.10, +795.20) have to be on the
        // server for this merchant, and this call is made before the app is driven.
        MoneyJobTest.cashedOut(MoneyJobTest.merchant(server), 5000);
        host = new AppHost(new AppHost.Listener() {
        }, () -> server.exchanges.size());
        // Clears stored state before the test and again after it, so a login or setting from one
        // test is not picked up by the next.
        AppHost.nothingStored();
    }

    @After
    public void stopServer() {
        server.stop();
        AppHost.nothingStored();
    }

    /** A tap on the filter screen, whose buttons take one tap at a time (ButterKnife's debouncing). */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted to the main looper, so the screen has changed before the next
        // tap is made.
        ShadowLooper.idleMainLooper();
    }

    /** The filter screen: the kind of payment, then "确定". */
    private void filter(int kind) throws InterruptedException {
        // The filter entry on the bills list opens the filter screen.
        host.current().findViewById(R.id.rl_choose_4).performClick();
        assertTrue(host.run(activity -> activity instanceof SelectBillTypeActivity, 3000, 30 * 1000));
        tap(host.current(), kind);
        tap(host.current(), R.id.tv_ok);
        // OK returns to the bills list. The extra wait after it lets the list load with the new
        // filter before the caller reads it.
        assertTrue(host.run(activity -> activity instanceof BillActivity, 3000, 30 * 1000));
        host.run(activity -> false, 1000, 10 * 1000);
    }

    @Test
    public void theBillsShowTodayThenWhatTheUserPicks() throws Exception {
        MoneyJobTest.mainScreen(server, host);
        host.current().findViewById(R.id.tab_rb_2).performClick();
        // Its condition never holds, so its result is ignored and the call only gives the tab time
        // to load.
        host.run(activity -> false, 1000, 10 * 1000);
        host.current().findViewById(R.id.ll_bill_detail).performClick();
        assertTrue(host.run(activity -> activity instanceof BillActivity && AppHost.shows(activity, "-50.00"), 3000, 30 * 1000));
        Activity bills = host.current();
        assertTrue(AppHost.shows(bills, "+99.40") && AppHost.shows(bills, "余额:547.50"));
        // Only today's bills are listed at first, so yesterday's +498.10 QR-code payment must not
        // appear yet.
        assertFalse(AppHost.shows(bills, "+498.10"));

        MoneyJobTest.tapRow(bills, "+99.40");
        assertTrue(host.run(activity -> activity instanceof DealDetailActivity && AppHost.shows(activity, "+99.40元"), 3000, 30 * 1000));
        // The detail shows 100.00元 besides the +99.40元 credited.
        assertTrue(AppHost.shows(host.current(), "100.00元"));
        host.current().onBackPressed();
        // Back from the detail must land on the same bills activity object, not on a new one.
        assertTrue(host.run(activity -> activity == bills, 3000, 30 * 1000));

        // a start date of another year is refused
        bills.findViewById(R.id.rl_choose_4).performClick();
        assertTrue(host.run(activity -> activity instanceof SelectBillTypeActivity, 3000, 30 * 1000));
        Activity select = host.current();
        tap(select, R.id.tv_start_time);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The year picker is found through the label "年": it is taken as the first child of that
        // label's parent, so this depends on the picker sitting first in that row.
        NumberPicker year = (NumberPicker) ((android.view.ViewGroup) AppHost.withText(picker.getWindow().getDecorView(), "年")
                .getParent()).getChildAt(0);
        // One year earlier makes the start date fall in a different year from the end date, which
        // the filter screen refuses with "不可跨年查询".
        year.setValue(year.getValue() - 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        tap(select, R.id.tv_ok);
        assertTrue(host.run(activity -> AppHost.shows(activity, "不可跨年查询"), 1000, 10 * 1000));
        // Reset clears the date that was refused before a payment kind is chosen.
        tap(select, R.id.tv_reset);
        tap(select, R.id.tv_deal_type_barcode);
        tap(select, R.id.tv_ok);
        // yesterday's QR-code payment only
        assertTrue(host.run(activity -> activity == bills && AppHost.shows(activity, "+498.10"), 3000, 30 * 1000));
        // The card payment and today's -50.00 must not be listed under the QR-code filter.
        assertFalse(AppHost.shows(bills, "+795.20") || AppHost.shows(bills, "-50.00"));

        filter(R.id.tv_deal_type_card);
        assertTrue(AppHost.shows(bills, "+795.20"));
        assertFalse(AppHost.shows(bills, "+498.10"));
        MoneyJobTest.tapRow(bills, "+795.20");
        assertTrue(host.run(activity -> activity instanceof DealDetailActivity && AppHost.shows(activity, "+795.20元"), 3000, 30 * 1000));
        View thaw = host.current().findViewById(R.id.btn_freeze_out);
        // A card payment whose funds are frozen shows the thaw button with "去解冻".
        assertEquals(View.VISIBLE, thaw.getVisibility());
        assertTrue(AppHost.shows(host.current(), "去解冻"));
    }
}
