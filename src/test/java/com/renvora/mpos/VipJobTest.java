/*
 * Runs VIP membership through the app against a ServerStandIn whose User object the tests read and
 * change directly. In the paid test the confirm dialog's positive button needs three taps: one
 * refused without a location, one that links the reader, and one that pays. Card entry and
 * signature come from CardPaymentJobTest's helpers, after which the server's user record, the
 * issuer balance and the VIP order screens are checked. The free test flips freeVipOffered around
 * logins to see an offer claimed once and a stale one refused. merchant() and inMonths serve other
 * tests as well.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.businessdeal.OrderConfirmByNFCActivity;
import com.renvora.location.LocationFix;
import com.renvora.main.MainFragmentActivity;
import com.renvora.standin.server.Device;
import com.renvora.standin.server.DeviceCommands;
import com.renvora.standin.server.PaymentCommands;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.User;
import com.renvora.vipcard.OpenVipActivity;
import com.renvora.vipcard.PayVipSuccessActivity;
import com.renvora.vipcard.PickFreeVipSuccessActivity;
import com.renvora.vipcard.VipCenterActivity;
import com.renvora.vipcard.VipFeeInfo;
import com.renvora.vipcard.detail.VipOrderDetailActivity;
import com.renvora.vipcard.order.VipOrderListActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import simreader.SimCard;

/**
 * The merchant buys a year of VIP membership from the home tab's VIP icon and pays
 * it by card on his reader, then finds the paid order under the membership card of the Mine tab;
 * a merchant offered a free membership claims it.
 */
@RunWith(RobolectricTestRunner.class)
public class VipJobTest {
    private ServerStandIn server;
    private User user;
    private AppHost host;
    /**
     * Texts of toasts the host reports, appended to waitFor's failure message.
     */
    private final List<String> toasts = new ArrayList<>();

    /** A merchant through every step of the gate, with a Nexgo K200 reader bound. */
    static User merchant() {
        // Sets the real name, both status codes and a deposit paid now, then binds reader serial
        // K2002344200, which the paid VIP order later shows as its number.
        User user = new User("100001", LoginJobTest.PHONE, LoginJobTest.PASSWORD);
        user.profile.addProperty("REALNAME", "张三");
        user.profile.addProperty("USER_STATUS", "01");
        user.profile.addProperty("CARD_STATUS", "1");
        user.depositStatus = 1;
        user.depositPaidAt = System.currentTimeMillis();
        DeviceCommands.bind(user, "K2002344200");
        return user;
    }

    static String inMonths(long from, int months) {
        // Adds calendar months in the default time zone and formats the day only, as the screens
        // show it. Calendar.add moves a day past the new month's end back to that month's last
        // day, so one month from a 31st lands on the 30th or earlier.
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(from);
        end.add(Calendar.MONTH, months);
        return new SimpleDateFormat("yyyy-MM-dd").format(end.getTime());
    }

    @BeforeClass
    public static void chooseServerPort() throws Exception {
        StartApp.chooseServerPort();
    }

    @Before
    public void startServer() throws Exception {
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        // The same User object is added to the server, so the tests can change its flags and read
        // vipUntil and balances while the app runs.
        user = merchant();
        server.users.add(user);
        host = new AppHost(new AppHost.Listener() {
            @Override
            public void onToast(CharSequence text) {
                toasts.add(text.toString());
            }
        }, () -> server.exchanges.size());
        AppHost.nothingStored();
    }

    @After
    public void stopServer() {
        server.stop();
        AppHost.nothingStored();
    }

    private void waitFor(Class<? extends Activity> screen) throws InterruptedException {
        // Fails with the screen's name, the whole exchange log and the toasts seen so far, to show
        // where the flow stopped.
        assertTrue(screen.getName() + "\n" + String.join("\n", server.exchanges) + toasts,
                host.run(screen::isInstance, 2000, 60 * 1000));
    }

    @Test
    public void aYearOfVipIsPaidByCardAndItsOrderListed() throws Exception {
        // The reader bound to the merchant, and the balance ISSUER_BALANCES holds for
        // SimCard.pan() before paying, kept for the debit check.
        Device device = CardPaymentJobTest.readerBound(user, "K2002344200");
        long card = PaymentCommands.ISSUER_BALANCES.get(SimCard.pan());
        Activity main = RealnameJobTest.loggedIn(server, host);
        // a cached price with no sale price: the VIP center opens all the same
        AccountManager.getInstance().getBussinessInfo().setVipFeeInfo(new VipFeeInfo(null, null, "19800", null));
        main.findViewById(R.id.iv_vip).performClick();
        waitFor(VipCenterActivity.class);
        // A condition that never holds, giving the VIP center time to load before its button is
        // tapped.
        host.run(activity -> false, 1000, 10 * 1000);
        host.current().findViewById(R.id.ll_open_vip_now).performClick();
        // Confirms the most recent dialog, the one ll_open_vip_now opens before OpenVipActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(OpenVipActivity.class);
        RecyclerView packages = host.current().findViewById(R.id.rv_vip_suit);
        // Two package rows must come from the server, and the shown expiry is twelve months from
        // today.
        assertTrue(host.run(activity -> packages.getChildCount() == 2, 1000, 20 * 1000));
        assertTrue(AppHost.shows(host.current(), "有效期至" + inMonths(System.currentTimeMillis(), 12)));
        // The first package opens an AlertDialog whose positive button the next steps press three
        // times.
        packages.getChildAt(0).performClick();
        assertTrue(host.run(activity -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 500, 10 * 1000));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();

        // no location yet: the dialog stays
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The locating text is read from the app's resources; the check also needs the confirm
        // dialog still showing.
        String locating = host.current().getString(R.string.locationing);
        assertTrue(host.run(activity -> AppHost.shows(activity, locating), 500, 10 * 1000) && confirm.isShowing());

        // the first tap with a location links the reader, the next one pays
        LocationFix.report(31.23, 121.47, "上海市", "上海市", "上海市黄浦区南京东路1号");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Linking is complete once BluetoothManageService reports online; only then are the
        // reader's keys set and the third tap made.
        assertTrue(host.run(activity -> BluetoothManageService.isOnline(), 1000, 30 * 1000));
        CardPaymentJobTest.readerKeys(device);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(OrderConfirmByNFCActivity.class);
        CardPaymentJobTest.signAndSubmit(host.current());
        waitFor(PayVipSuccessActivity.class);
        // The server's user record now holds membership to the same day twelve months on.
        assertEquals(inMonths(System.currentTimeMillis(), 12), new SimpleDateFormat("yyyy-MM-dd").format(new Date(user.vipUntil)));
        // The VIP payment goes to the issuer only: nothing is added to the merchant's payments or
        // balance.
        assertTrue(user.payments.isEmpty() && user.balance == 0);
        // For example, a card holding 50000 must hold 40100 afterwards: the charge is 9900, not
        // the 19800 of the cached fee.
        assertEquals(card - 9900, (long) PaymentCommands.ISSUER_BALANCES.get(SimCard.pan()));
        host.current().findViewById(R.id.btn_finish).performClick();
        waitFor(MainFragmentActivity.class);

        // a member now: the Mine tab's card leads to the renewal side and the paid order
        main.findViewById(R.id.tab_rb_2).performClick();
        host.run(activity -> false, 500, 10 * 1000);
        // The cached fee is set again before the card is opened, as before the first visit.
        AccountManager.getInstance().getBussinessInfo().setVipFeeInfo(new VipFeeInfo(null, null, "19800", null));
        main.findViewById(R.id.im_open_account).performClick();
        waitFor(VipCenterActivity.class);
        host.run(activity -> false, 1000, 10 * 1000);
        // The more link inside ll_content leads to the order list.
        host.current().findViewById(R.id.ll_content).findViewById(R.id.tv_title_more).performClick();
        waitFor(VipOrderListActivity.class);
        ListView orders = host.current().findViewById(R.id.order_list);
        // getCount also counts footer views, so with one footer a count of 2 means one order row.
        assertTrue(host.run(activity -> orders.getCount() - orders.getFooterViewsCount() == 1, 1000, 20 * 1000));
        // Clicks row 0 through the ListView with a view built by its adapter, as a tap on the row
        // would.
        orders.performItemClick(orders.getAdapter().getView(0, null, orders), 0, 0);
        waitFor(VipOrderDetailActivity.class);
        Activity detail = host.current();
        assertEquals("已支付", ((TextView) detail.findViewById(R.id.tv_order_state)).getText().toString());
        // The detail shows the order as paid, and its order number field shows the bound reader's
        // serial.
        assertEquals("K2002344200", ((TextView) detail.findViewById(R.id.tv_order_no)).getText().toString());
    }

    @Test
    public void aFreeMembershipOnOfferIsClaimedOnce() throws Exception {
        // Set before logging in, so the home tab shows the offer dialog that the next lines
        // confirm.
        user.freeVipOffered = true;
        RealnameJobTest.loggedIn(server, host);
        // the one-time offer on the home tab
        Dialog offer = ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.btn_confirm).performClick();
        waitFor(PickFreeVipSuccessActivity.class);
        String end = inMonths(System.currentTimeMillis(), 1);
        // The shown end date must end with today plus one month.
        assertTrue(host.run(activity -> ((TextView) activity.findViewById(R.id.tv_vip_end_time)).getText().toString().endsWith(end),
                1000, 20 * 1000));
        // The server cleared the offer and set an expiry in the future.
        assertTrue(!user.freeVipOffered && user.vipUntil > System.currentTimeMillis());

        // offered again at the next start, but claimed elsewhere before the tap: refused ("03"), the app asks again
        user.vipUntil = 0;
        user.freeVipOffered = true;
        Activity main = RealnameJobTest.loggedIn(server, host);
        // Cleared only after loggedIn returns, so the app still holds this login's offer while the
        // server already refuses the claim.
        user.freeVipOffered = false;
        main.findViewById(R.id.iv_vip).performClick();
        // The refusal text must appear; the wait after it lets the claim request reach the log
        // before it is read.
        assertTrue(host.run(activity -> AppHost.shows(activity, "您没有可领取的免费会员"), 500, 10 * 1000));
        host.run(activity -> false, 1000, 20 * 1000);
        // The last logged exchange must name 3100, and vipUntil stays 0, so no membership was
        // granted.
        assertTrue(server.exchanges.get(server.exchanges.size() - 1), server.exchanges.get(server.exchanges.size() - 1).contains("3100"));
        assertEquals(0, user.vipUntil);
    }
}
