/*
 * Drives phone top-ups for a merchant seeded by MoneyJobTest.merchant. From the main screen, the
 * home tile opens the top-up screen; a grid item there leads to a confirmation screen, and its
 * payment dialog takes the trade password on a virtual keypad before a result dialog follows.
 * Balances are read straight from the server's User in cents, so 59750 is the 597.50 the screens
 * show. payWith types into the latest ShadowDialog, and confirmMessage waits for a newer one.
 * AppHost.nothingStored() runs before and after each test, so nothing stored by one test carries
 * over to the next.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvora.chargeFlow.activity.FlowConfirmChargeActivity;
import com.renvora.chargePhone.activity.ChargeOrderDetailActivity;
import com.renvora.chargePhone.activity.ChargephoneOrderListActivity;
import com.renvora.chargePhone.activity.ConfirmChargeActivity;
import com.renvora.chargePhone.activity.SelectOrderTypeActivity;
import com.renvora.chargePhone.activity.SelectPhonenumActivity;
import com.renvora.profit.Charge_PhoneActivity;
import com.renvora.profit.bill.BillActivity;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.User;
import com.renvora.view.pwdkeyboard.PasswordView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Topping up a phone, call credit or data, from the home grid, paid from the balance with
 * the trade password; the top-ups in the order list.
 */
@RunWith(RobolectricTestRunner.class)
public class TopUpJobTest {
    /**
     * The number typed for every top-up; the detail screen must show it.
     */
    private static final String PHONE = "13900001111";

    private ServerStandIn server;
    private User user;
    private AppHost host;

    @BeforeClass
    public static void chooseServerPort() throws Exception {
        StartApp.chooseServerPort();
    }

    @Before
    public void startServer() throws Exception {
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        // The merchant and its balance live on this server, so a test can set user.balance before
        // logging in.
        user = MoneyJobTest.merchant(server);
        host = new AppHost(new AppHost.Listener() {
        }, () -> server.exchanges.size());
        AppHost.nothingStored();
    }

    @After
    public void stopServer() {
        server.stop();
        AppHost.nothingStored();
    }

    /** From the main screen's grid tile to the top-up screen, the number typed and its data packages loaded. */
    private Activity topUpScreen(Activity main) throws InterruptedException {
        ((View) AppHost.withText(main.findViewById(android.R.id.content), "手机充值").getParent().getParent()).performClick();
        // The click above goes to the label's grandparent, the tile; this waits for the number
        // screen.
        assertTrue(host.run(activity -> activity instanceof SelectPhonenumActivity, 1000, 20 * 1000));
        Activity select = host.current();
        AppHost.type(select, R.id.et_phonenum, PHONE);
        // "1G" appears once the data packages for the typed number have loaded, so callers can tap
        // either grid.
        assertTrue(host.run(activity -> AppHost.shows(activity, "1G"), 1000, 20 * 1000));
        return select;
    }

    /** Whether the screen in front shows the message (a toast) within a few seconds. */
    private boolean shown(String message) throws InterruptedException {
        // Polls the front screen for the text at short steps, so a short-lived toast is caught.
        return host.run(activity -> AppHost.shows(activity, message), 200, 10 * 1000);
    }

    /**
     * Taps a grid item by position with no item view; the id passed is the position too.
     */
    private static void tapItem(Activity activity, int grid, int position) {
        ((GridView) activity.findViewById(grid)).performItemClick(null, position, position);
    }

    private void payWith(String password) throws InterruptedException {
        // Lets the payment dialog open before the latest dialog is read.
        host.run(activity -> false, 500, 10 * 1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        PasswordView view = dialog.findViewById(R.id.pwd_view);
        for (char digit : password.toCharArray()) {
            // Keypad positions: digits 1 to 9 sit at 0 to 8 and 0 sits at 10, so "135791" taps 0,
            // 2, 4, 6, 8, 0.
            int position = digit == '0' ? 10 : digit - '1';
            view.getVirtualKeyboardView().getGridView().performItemClick(null, position, position);
        }
    }

    /** The message of the dialog the app shows next, confirmed. */
    private String confirmMessage() throws InterruptedException {
        // The payment dialog is the latest when this starts; the wait ends once a different dialog
        // is latest and showing.
        Dialog password = ShadowDialog.getLatestDialog();
        assertTrue(host.run(activity -> ShadowDialog.getLatestDialog() != password
                && ShadowDialog.getLatestDialog().isShowing(), 1000, 20 * 1000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(R.id.uibase_dialog_message)).getText().toString();
        // Confirming closes the result dialog so the app can go on.
        dialog.findViewById(R.id.uibase_dialog_positive).performClick();
        return message;
    }

    @Test
    public void callCreditAndDataAreBoughtFromTheBalanceAndListed() throws Exception {
        MoneyJobTest.mainScreen(server, host);
        Activity main = host.current();

        // no number yet: the amount is not taken
        ((View) AppHost.withText(main.findViewById(android.R.id.content), "手机充值").getParent().getParent()).performClick();
        assertTrue(host.run(activity -> activity instanceof SelectPhonenumActivity, 1000, 20 * 1000));
        // Item 1 is the 100 yuan amount, tapped here with no number typed.
        tapItem(host.current(), R.id.gv_charge_amount, 1);
        assertTrue(shown("请填写手机号"));
        // Finishing returns to main, the starting point topUpScreen expects.
        host.current().finish();
        assertTrue(host.run(activity -> activity == main, 1000, 20 * 1000));

        // 100 yuan of call credit costs 99.50
        Activity select = topUpScreen(main);
        tapItem(select, R.id.gv_charge_amount, 1);
        assertTrue(String.join("\n", server.exchanges), host.run(activity -> activity instanceof ConfirmChargeActivity, 1000, 20 * 1000));
        Activity confirm = host.current();
        // 99.50 is the price of 100 yuan of call credit, and 597.50 is the balance, 59750 cents.
        assertTrue(AppHost.shows(confirm, "中国移动") && AppHost.shows(confirm, "99.50元") && AppHost.shows(confirm, "597.50"));
        confirm.findViewById(R.id.btn_submit).performClick();
        payWith("135791");
        // A wrong password is refused and the balance stays at 59750.
        assertTrue(shown("支付密码错误"));
        assertEquals(59750, user.balance);
        // The confirmation screen stays in front after the refusal, so submit is tapped again.
        confirm.findViewById(R.id.btn_submit).performClick();
        payWith(MoneyJobTest.TRADE_PASSWORD);
        assertEquals("已为" + PHONE + "充值100元话费，实付99.50元", confirmMessage());
        assertTrue(host.run(activity -> activity == main, 1000, 20 * 1000));
        // 59750 - 9950 = 49800, the 498.00 the bills show later.
        assertEquals(59750 - 9950, user.balance);

        // 1G of data costs 29.85
        select = topUpScreen(main);
        // Item 2 of the data grid is the 1G package.
        tapItem(select, R.id.gv_phone_traffic, 2);
        assertTrue(host.run(activity -> activity instanceof FlowConfirmChargeActivity, 1000, 20 * 1000));
        Activity flow = host.current();
        assertTrue(AppHost.shows(flow, "1G") && AppHost.shows(flow, "29.85"));
        flow.findViewById(R.id.btn_submit).performClick();
        payWith(MoneyJobTest.TRADE_PASSWORD);
        assertEquals("已为" + PHONE + "充值1G流量", confirmMessage());
        // 49800 - 2985 = 46815 cents left.
        assertEquals(59750 - 9950 - 2985, user.balance);
        flow.finish();
        select.finish();
        assertTrue(host.run(activity -> activity == main, 1000, 20 * 1000));

        // both in the top-up orders, newest first, and one's detail
        main.findViewById(R.id.tab_rb_2).performClick();
        host.run(activity -> false, 500, 10 * 1000);
        // both in today's bills too, each with the balance after it
        main.findViewById(R.id.ll_bill_detail).performClick();
        assertTrue(host.run(activity -> activity instanceof BillActivity && AppHost.shows(activity, "流量充值"), 1000, 20 * 1000));
        assertTrue(AppHost.shows(host.current(), "话费充值") && AppHost.shows(host.current(), "余额:498.00")
                && AppHost.shows(host.current(), "余额:597.50"));
        Activity bills = host.current();
        ((View) AppHost.withText(bills.findViewById(android.R.id.content), "话费充值").getParent().getParent().getParent()).performClick();
        // The bill row is clicked at the label's third ancestor; its detail shows the 100.00 yuan
        // face value.
        assertTrue(host.run(activity -> activity instanceof Charge_PhoneActivity && AppHost.shows(activity, "100.00元"), 1000, 20 * 1000));
        host.current().finish();
        assertTrue(host.run(activity -> activity == bills, 1000, 20 * 1000));
        bills.finish();
        assertTrue(host.run(activity -> activity == main, 1000, 20 * 1000));
        main.findViewById(R.id.rl_mine_order).performClick();
        assertTrue(host.run(activity -> activity instanceof SelectOrderTypeActivity, 1000, 20 * 1000));
        host.current().findViewById(R.id.rl_chargephone_order).performClick();
        assertTrue(host.run(activity -> activity instanceof ChargephoneOrderListActivity
                && AppHost.shows(activity, "中国移动充值100元"), 1000, 20 * 1000));
        Activity list = host.current();
        assertTrue(AppHost.shows(list, "中国移动充值1G") && AppHost.shows(list, "实付款：29.85元"));
        ListView orders = list.findViewById(R.id.order_list);
        // Newest first, so position 1 is the older order, the 100 yuan call credit paid at 99.50.
        orders.performItemClick(null, 1, 1);
        assertTrue(host.run(activity -> activity instanceof ChargeOrderDetailActivity, 1000, 20 * 1000));
        Activity detail = host.current();
        assertTrue(AppHost.shows(detail, PHONE) && AppHost.shows(detail, "99.50元") && AppHost.shows(detail, "100元")
                && AppHost.shows(detail, "充值成功") && AppHost.shows(detail, "账户余额"));
    }

    @Test
    public void aTopUpTheBalanceDoesNotCoverIsNotPaid() throws Exception {
        // 2000 cents is 20.00 yuan, less than the 29.85 of the 1G package.
        user.balance = 2000;
        MoneyJobTest.mainScreen(server, host);
        Activity main = host.current();

        // call credit: the confirmation screen tells and takes no password
        Activity select = topUpScreen(main);
        tapItem(select, R.id.gv_charge_amount, 0);
        assertTrue(host.run(activity -> activity instanceof ConfirmChargeActivity, 1000, 20 * 1000));
        Activity confirm = host.current();
        assertTrue(shown("您的账户余额不足，无法支付"));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.tv_tip).getVisibility());
        // With no listener, the submit button cannot start a payment.
        assertFalse(confirm.findViewById(R.id.btn_submit).hasOnClickListeners());
        confirm.finish();
        assertTrue(host.run(activity -> activity == select, 1000, 20 * 1000));

        // data: the server refuses it
        tapItem(select, R.id.gv_phone_traffic, 2);
        assertTrue(host.run(activity -> activity instanceof FlowConfirmChargeActivity, 1000, 20 * 1000));
        host.current().findViewById(R.id.btn_submit).performClick();
        // Here the password is taken and the refusal comes from the server; the balance stays at
        // 2000.
        payWith(MoneyJobTest.TRADE_PASSWORD);
        assertTrue(shown("您的账户余额不足，无法支付"));
        assertEquals(2000, user.balance);
        // The app stays on the data confirmation screen after the refusal.
        assertTrue(host.current() instanceof FlowConfirmChargeActivity);
    }
}
