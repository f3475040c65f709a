/*
 * Drives the app under Robolectric against a ServerStandIn holding one merchant whose payments add
 * up to a balance of 597.50 yuan. It checks the home header, the balance screen, cash-outs and the
 * income statement. Each test gets a fresh server and AppHost in startServer, and stopServer stops
 * the server; stored data is cleared at both points. The static helpers build the merchant, record
 * a cash-out, reach the main screen, tap list rows and key in a trade password, and ProfileJobTest
 * reuses mainScreen. Tests walk the screens in order, each step starting from the screen the
 * previous one left in front.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvora.balance.BalanceActivity;
import com.renvora.guide.SplashActivity;
import com.renvora.information.password.SetTradePwdActivity;
import com.renvora.main.MainFragmentActivity;
import com.renvora.profit.CashOutDetailNewActivity;
import com.renvora.profit.CashOutSuccessActivity;
import com.renvora.profit.IncomeStatementActivity;
import com.renvora.profit.NewUserCashOutActivity;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.User;
import com.renvora.view.pwdkeyboard.PasswordView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The balance that the payments taken added, on the home header and the
 * balance screen; cashing out to the settlement card with the trade password (or setting one
 * first); the income statement and a cash-out's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobTest {
    /**
     * The trade password put on the user; typeTradePassword keys in these six digits to pass the
     * check.
     */
    static final String TRADE_PASSWORD = "135790";
    /**
     * One day in milliseconds, used to date two of the payments yesterday.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    private ServerStandIn server;
    private User user;
    private AppHost host;
    /**
     * Every toast text the app shows during a test, in order; JUnit makes a new instance per test,
     * so each test starts with an empty list.
     */
    private final List<String> toasts = new ArrayList<>();

    @BeforeClass
    public static void chooseServerPort() throws Exception {
        StartApp.chooseServerPort();
    }

    @Before
    public void startServer() throws Exception {
        // A new server per test, so balances and cash-outs changed by one test never reach the
        // next.
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        user = merchant(server);
        // The listener copies each toast into toasts; the second argument gives the host the
        // current count of server exchanges.
        host = new AppHost(new AppHost.Listener() {
            @Override
            public void onToast(CharSequence text) {
                toasts.add(text.toString());
            }
        }, () -> server.exchanges.size());
        // Cleared before the first launch so no login or setting stored by an earlier test is
        // read.
        AppHost.nothingStored();
    }

    @After
    public void stopServer() {
        server.stop();
        AppHost.nothingStored();
    }

    /**
     * A merchant as earlier jobs leave it: authenticated, reader bound, deposit paid, trade
     * password set, and three card/QR payments taken (today, and yesterday one QR payment and one
     * card payment whose funds are frozen): a balance of 99.40 + 498.10 yuan.
     */
    static User merchant(ServerStandIn server) {
        User user = new User("100001", LoginJobTest.PHONE, LoginJobTest.PASSWORD);
        // Profile fields the app reads after login; CARDNO ends in 4455, the digits the cash-out
        // screen shows, and HASPWD 1 is what lets the cash-out ask for the password (a test sets
        // it to 0 to reach the set-password offer).
        for (String[] field : new String[][]{{"REALNAME", "张三"}, {"USER_STATUS", "01"}, {"CARD_STATUS", "1"},
                {"POSSN", "K2002344200"}, {"HASPWD", "1"}, {"CARDNO", "6222021001122334455"},
                {"BRANCHNAME", "中国工商银行"}, {"BANKCODE", "102"}}) {
            user.profile.addProperty(field[0], field[1]);
        }
        user.depositStatus = 1;
        user.tradePassword = TRADE_PASSWORD;
        long now = System.currentTimeMillis();
        // Yesterday's QR payment: 500.00 less a 1.90 fee settles 498.10, with fund state 0, so it
        // counts in the balance.
        user.payments.add(payment("100001001", "qr", 50000, 190, now - DAY, "0"));
        // A minute after it, a card payment settling 800.00 - 4.80 = 795.20 with fund state 1, the
        // frozen one the balance leaves out.
        user.payments.add(payment("100001002", "card", 80000, 480, now - DAY + 60000, "1"));
        // A card payment a minute ago settling 100.00 - 0.60 = 99.40.
        user.payments.add(payment("100001003", "card", 10000, 60, now - 60000, "0"));
        // Only the unfrozen settled amounts, in fen: 9940 + 49810 = 59750, shown as 597.50; the
        // frozen 79520 is not added.
        user.balance = 9940 + 49810;
        server.users.add(user);
        return user;
    }

    /**
     * Builds one payment record with the fields the server returns to the app. Amounts are in fen,
     * and SETTLED is derived as amount minus fee, for example 10000 - 60 = 9940. TIME uses the
     * compact yyyyMMddHHmmss form, and BIT39 and CARDNO are the same for every payment.
     */
    private static JsonObject payment(String orderId, String type, long amount, long fee, long time, String fundState) {
        JsonObject payment = new JsonObject();
        payment.addProperty("ORDERID", orderId);
        payment.addProperty("TYPE", type);
        payment.addProperty("AMOUNT", amount);
        payment.addProperty("FEE", fee);
        payment.addProperty("SETTLED", amount - fee);
        payment.addProperty("CARDNO", "6225880012345678");
        payment.addProperty("TIME", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time)));
        payment.addProperty("BIT39", "00");
        payment.addProperty("FUNDSTATE", fundState);
        return payment;
    }

    /** A quick cash-out of the amount (fen) just now, as USER_CASH_OUT records it. */
    static void cashedOut(User user, long amount) {
        JsonObject cashOut = new JsonObject();
        cashOut.addProperty("ORDERID", "C100001");
        cashOut.addProperty("AMOUNT", amount);
        // A flat 2.00 fee, so the 50.00 cash-out shows 48.00 in its detail.
        cashOut.addProperty("FEE", 200);
        cashOut.addProperty("TIME", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        cashOut.addProperty("CARDNO", "6222021001122334455");
        cashOut.addProperty("BANKNAME", "中国工商银行");
        cashOut.addProperty("ORDERTYPE", "快速提现");
        user.cashOuts.add(cashOut);
        // The balance falls by the whole amount, fee included: 59750 - 5000 leaves 547.50.
        user.balance -= amount;
    }

    /** Start with the stored login and wait on the main screen until the home tab has loaded. */
    static void mainScreen(ServerStandIn server, AppHost host) throws InterruptedException {
        LoginJobTest.storeLogin(server, LoginJobTest.PHONE, LoginJobTest.PASSWORD);
        host.launch(SplashActivity.class);
        assertTrue(host.run(activity -> activity instanceof MainFragmentActivity, 3000, 60 * 1000));
        // A condition that never holds just lets the app keep running, so the home tab's requests
        // can finish before the caller reads the header.
        host.run(activity -> false, 2000, 20 * 1000);
    }

    /** Taps the row (the nearest view with a click listener) that shows the text. */
    static void tapRow(Activity activity, String text) {
        View view = AppHost.withText(activity.getWindow().getDecorView(), text);
        // Climbs from the text view to the first ancestor with a click listener; the text must be
        // on screen and some ancestor must have a listener for this to reach one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** From the main screen, whose header shows the balance, to the balance screen. */
    private Activity balanceScreen(String balance) throws InterruptedException {
        mainScreen(server, host);
        // The home header appends the yuan sign, so callers pass the bare amount, such as 597.50.
        assertTrue(AppHost.shows(host.current(), balance + "元"));
        host.current().findViewById(R.id.ll_tab_balance).performClick();
        // Waits for the balance screen and for the same amount on it, so an out-of-date value
        // fails here.
        assertTrue(host.run(activity -> activity instanceof BalanceActivity && AppHost.shows(activity, balance), 3000, 30 * 1000));
        return host.current();
    }

    /**
     * Keys the password into the dialog's virtual keypad by grid position: digits 1 to 9 sit at
     * positions 0 to 8 and 0 at position 10, so 135790 taps 0, 2, 4, 6, 8 and 10. Position 9 is
     * never tapped.
     */
    static void typeTradePassword(Dialog dialog, String password) {
        PasswordView view = dialog.findViewById(R.id.pwd_view);
        for (char digit : password.toCharArray()) {
            int position = digit == '0' ? 10 : digit - '1';
            view.getVirtualKeyboardView().getGridView().performItemClick(null, position, position);
        }
    }

    /**
     * Waits until the cash-out screen shows the currency sign followed by 597.50, so it fits only
     * the untouched merchant balance every caller here starts from.
     */
    private Activity cashOutScreen(Activity balance) throws InterruptedException {
        balance.findViewById(R.id.btn_withdraw).performClick();
        assertTrue(host.run(activity -> activity instanceof NewUserCashOutActivity
                && AppHost.shows(activity, activity.getString(R.string.rmb) + "597.50"), 3000, 30 * 1000));
        return host.current();
    }

    @Test
    public void theBalanceIsCashedOutWithTheTradePassword() throws Exception {
        // The settlement card is shown by bank name and the last four digits of CARDNO, 4455.
        Activity cashOut = cashOutScreen(balanceScreen("597.50"));
        assertTrue(AppHost.shows(cashOut, "中国工商银行  (尾号4455)"));

        // With the amount still empty, the app only toasts a request for an amount and opens no
        // dialog.
        cashOut.findViewById(R.id.btn_out_cash).performClick();
        host.run(activity -> false, 1000, 10 * 1000);
        assertTrue(toasts.toString(), toasts.contains("请输入提现金额"));

        AppHost.type(cashOut, R.id.cash_out_et_amt, "100");
        cashOut.findViewById(R.id.btn_out_cash).performClick();
        host.run(activity -> false, 1000, 10 * 1000);
        // A 100 yuan cash-out first asks the user to confirm the flat 2.00 fee of a quick
        // cash-out.
        assertEquals("快速提现将收取2.00元的手续费，是否继续提现？",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.uibase_dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.uibase_dialog_positive).performClick();
        host.run(activity -> false, 1000, 10 * 1000);
        Dialog password = ShadowDialog.getLatestDialog();
        // The password dialog repeats the amount with two decimals.
        assertTrue(AppHost.withText(password.getWindow().getDecorView(), "100.00") != null);

        // The last digit is wrong, so the check fails, the dialog stays open and the server
        // balance stays at 59750 fen.
        typeTradePassword(password, "135791");
        assertTrue(host.run(activity -> AppHost.shows(activity, "校验失败...请重试"), 1000, 10 * 1000));
        assertTrue(password.isShowing());
        assertEquals(59750, user.balance);
        // Taps grid position 11 six times, once per digit entered, before the right password goes
        // into the same dialog.
        for (int i = 0; i < 6; i++) {
            ((PasswordView) password.findViewById(R.id.pwd_view)).getVirtualKeyboardView().getGridView()
                    .performItemClick(null, 11, 11);
        }
        typeTradePassword(password, TRADE_PASSWORD);
        // The exchange log becomes the failure message, so a missed success screen shows what the
        // server answered.
        assertTrue(String.join("\n", server.exchanges),
                host.run(activity -> activity instanceof CashOutSuccessActivity, 3000, 30 * 1000));
        Activity success = host.current();
        // The success screen shows the 100.00 asked for, the 2.00 fee and the 98.00 that reaches
        // the card.
        assertTrue(AppHost.shows(success, "98.00") && AppHost.shows(success, "2.00") && AppHost.shows(success, "100.00"));
        // 59750 - 10000 = 49750: the whole 100.00 is deducted, fee included, and exactly one
        // cash-out is recorded.
        assertEquals(49750, user.balance);
        assertEquals(1, user.cashOuts.size());

        success.findViewById(R.id.btn_ensure).performClick();
        // Confirming returns to the balance screen, now at 497.50.
        assertTrue(host.run(activity -> activity instanceof BalanceActivity && AppHost.shows(activity, "497.50"), 3000, 30 * 1000));
    }

    @Test
    public void withoutATradePasswordTheCashOutOffersToSetOne() throws Exception {
        // Changed before login, so the profile the app loads reports no trade password.
        user.profile.addProperty("HASPWD", "0");
        // No amount is typed, yet a dialog opens, unlike the empty-amount toast in the first test;
        // its positive button leads to setting a password.
        cashOutScreen(balanceScreen("597.50")).findViewById(R.id.btn_out_cash).performClick();
        host.run(activity -> false, 1000, 10 * 1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.uibase_dialog_positive).performClick();
        assertTrue(host.run(activity -> activity instanceof SetTradePwdActivity, 3000, 30 * 1000));
    }

    @Test
    public void theServerRefusesWhatTheFeeWouldEat() throws Exception {
        Activity cashOut = cashOutScreen(balanceScreen("597.50"));
        // 1.50 yuan is below the 2.00 fee, so a dialog refuses it and no cash-out is recorded.
        AppHost.type(cashOut, R.id.cash_out_et_amt, "1.50");
        cashOut.findViewById(R.id.btn_out_cash).performClick();
        host.run(activity -> false, 1000, 10 * 1000);
        assertEquals("提现金额须大于手续费2.00元",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.uibase_dialog_message)).getText().toString());
        assertEquals(0, user.cashOuts.size());
    }

    @Test
    public void leavingTheFieldWithAnAmountAboveTheBalanceAsksTheServer() throws Exception {
        Activity cashOut = cashOutScreen(balanceScreen("597.50"));
        View amount = cashOut.findViewById(R.id.cash_out_et_amt);
        // Focus must be in the field first, because the check here runs when the field loses focus
        // rather than on a button.
        assertTrue(amount.requestFocus());
        // 30000000 yuan, far above the 597.50 balance.
        AppHost.type(cashOut, R.id.cash_out_et_amt, "30000000");
        amount.clearFocus();
        host.run(activity -> false, 1000, 10 * 1000);
        assertEquals("可提现余额不足",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.uibase_dialog_message)).getText().toString());
        assertEquals(0, user.cashOuts.size());
    }

    @Test
    public void theIncomeStatementListsPaymentsAndCashOutsWithTheirDetail() throws Exception {
        // A 50.00 cash-out recorded before login lowers the balance to 547.50 and becomes the
        // newest statement row.
        cashedOut(user, 5000);

        Activity balance = balanceScreen("547.50");
        // Tapping the amount in the balance screen's title opens the income statement.
        balance.findViewById(R.id.title_tv_amount).performClick();
        assertTrue(host.run(activity -> activity instanceof IncomeStatementActivity && AppHost.shows(activity, "-50.00"),
                3000, 30 * 1000));
        Activity statement = host.current();
        // each with the balance after it; the frozen payment adds nothing to it yet
        assertTrue(AppHost.shows(statement, "余额:547.50") && AppHost.shows(statement, "+99.40")
                && AppHost.shows(statement, "余额:597.50") && AppHost.shows(statement, "+795.20")
                && AppHost.shows(statement, "+498.10") && AppHost.shows(statement, "余额:498.10"));

        // The cash-out row is found by its -50.00 amount and tapped through its clickable
        // container.
        tapRow(statement, "-50.00");
        // Waits for the detail screen to show the succeeded status.
        assertTrue(host.run(activity -> activity instanceof CashOutDetailNewActivity && AppHost.shows(activity, "提现成功"),
                3000, 30 * 1000));
        Activity detail = host.current();
        // The detail shows the 50.00 taken, the 48.00 left after the 2.00 fee, the card by bank
        // and last four digits, and the quick cash-out type.
        assertTrue(AppHost.shows(detail, "-50.00元") && AppHost.shows(detail, "48.00元")
                && AppHost.shows(detail, "中国工商银行 (4455)") && AppHost.shows(detail, "快速提现"));
    }
}
