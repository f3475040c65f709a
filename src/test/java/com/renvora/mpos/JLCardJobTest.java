package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renvora.guide.SplashActivity;
import com.renvora.information.PersonalInformationActivity;
import com.renvora.jlcard.JLCardInfoActivity;
import com.renvora.jlcard.JLCardMainActivity;
import com.renvora.jlcard.JLCardOpenAccountActivity;
import com.renvora.jlcard.JLCardStatementActivity;
import com.renvora.jlcard.JLCardStatementDetailActivity;
import com.renvora.jlcard.JLCardTradeInActivity;
import com.renvora.jlcard.JLCardTradeInResultActivity;
import com.renvora.jlcard.JLCardTradeOutActivity;
import com.renvora.location.LocationFix;
import com.renvora.main.MainFragmentActivity;
import com.renvora.my.bankcard.BankcardAdd1Activity;
import com.renvora.my.bankcard.BankcardAdd2Activity;
import com.renvora.my.bankcard.VertifyPhoneCodeActivity;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.User;
import com.renvora.view.keybord.PopEnterTradePassword;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the Mine tab's settings (PersonalInformationActivity, 钱包) open the JL
 * e-account with a debit card and the SMS code, then transfer money in and out with the trade
 * password and read the statement.
 */
@RunWith(RobolectricTestRunner.class)
public class JLCardJobTest {
    private static final String DEBIT_CARD = "6214830250858031";
    private static final String CREDIT_CARD = "6225751234567893";
    private static final String BANK_PHONE = "13987654321";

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
        user = new User("100001", LoginJobTest.PHONE, LoginJobTest.PASSWORD);
        user.profile.addProperty("REALNAME", "张三");
        user.profile.addProperty("HASPWD", "1");
        user.tradePassword = "135790";
        server.users.add(user);
        host = new AppHost(new AppHost.Listener() {
        }, () -> server.exchanges.size());
        AppHost.nothingStored();
    }

    @After
    public void stopServer() {
        server.stop();
        AppHost.nothingStored();
    }

    private boolean runTo(Class<? extends Activity> screen) throws InterruptedException {
        return host.run(screen::isInstance, 3000, 30 * 1000);
    }

    private void tap(int id) {
        View view = host.current().findViewById(id);
        assertTrue(view.isEnabled());
        view.performClick();
    }

    /** The text of a label of the screen in front, once the app is quiet. */
    private String text(int id) throws InterruptedException {
        host.run(activity -> false, 500, 10 * 1000);
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    /** Back to the settings screen (its wallet row showing the account so masked), and 钱包 again. */
    private void backToTheWallet(String masked) throws InterruptedException {
        while (!(host.current() instanceof PersonalInformationActivity)) {
            host.current().finish();
            host.run(activity -> activity instanceof PersonalInformationActivity, 1000, 10 * 1000);
        }
        if (masked != null) {
            assertEquals(masked, text(R.id.tv_jlcard_welath));
        }
        tap(R.id.rl_jl_wealth);
        assertTrue(runTo(JLCardMainActivity.class));
    }

    /** Amount typed on the transfer screen, the button, the trade password: the result screen. */
    private void transfer(String amount) throws InterruptedException {
        AppHost.type(host.current(), R.id.cash_out_et_amt, amount);
        tap(R.id.btn_out_cash);
        assertTrue(host.run(activity -> ShadowDialog.getLatestDialog() instanceof PopEnterTradePassword
                && ShadowDialog.getLatestDialog().isShowing(), 1000, 10 * 1000));
        MoneyJobTest.typeTradePassword(ShadowDialog.getLatestDialog(), "135790");
        assertTrue(server.exchanges.toString(), runTo(JLCardTradeInResultActivity.class));
    }

    @Test
    public void openTheEAccountThenTransferInAndOutAndReadTheStatement() throws Exception {
        LoginJobTest.storeLogin(server, LoginJobTest.PHONE, LoginJobTest.PASSWORD);
        LocationFix.report(39.9, 116.4, "北京市", "北京市", "北京市东城区");
        host.launch(SplashActivity.class);
        assertTrue(host.run(activity -> activity instanceof MainFragmentActivity, 3000, 60 * 1000));
        tap(R.id.tab_rb_2);
        host.run(activity -> false, 1000, 10 * 1000);
        // no e-account for a customer the server has not cleared for one (IS_EBANK_WHITE): no 钱包 row
        tap(R.id.im_settings);
        assertTrue(runTo(PersonalInformationActivity.class));
        host.run(activity -> false, 1000, 10 * 1000);
        assertEquals(View.GONE, host.current().findViewById(R.id.rl_jl_wealth).getVisibility());
        host.current().finish();
        assertTrue(runTo(MainFragmentActivity.class));
        user.profile.addProperty("IS_EBANK_WHITE", "1");
        tap(R.id.im_settings);
        assertTrue(runTo(PersonalInformationActivity.class));
        host.run(activity -> false, 1000, 10 * 1000);
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.tv_jlcard_opeen_account).getVisibility());

        // the agreement, the debit card (a credit card is refused), the phone, the code
        tap(R.id.rl_jl_wealth);
        assertTrue(runTo(JLCardOpenAccountActivity.class));
        tap(R.id.open_info);
        assertTrue(runTo(JLCardInfoActivity.class));
        assertEquals("百信钱包服务协议", text(R.id.title));
        host.current().finish();
        assertTrue(runTo(JLCardOpenAccountActivity.class));
        tap(R.id.next);
        assertTrue(runTo(BankcardAdd1Activity.class));
        assertEquals("张三", text(R.id.bank_card_add1_tv1));
        AppHost.type(host.current(), R.id.bank_card_add1_ed1, CREDIT_CARD);
        tap(R.id.bank_card_add1_btn1);
        assertTrue(host.run(activity -> AppHost.shows(activity, "请使用储蓄卡"), 3000, 30 * 1000));
        AppHost.type(host.current(), R.id.bank_card_add1_ed1, DEBIT_CARD);
        tap(R.id.bank_card_add1_btn1);
        assertTrue(runTo(BankcardAdd2Activity.class));
        assertEquals("招商银行", text(R.id.bank_card_add2_tv1));
        AppHost.type(host.current(), R.id.et_phone, BANK_PHONE);
        tap(R.id.bank_card_add2_btn1);
        assertTrue(runTo(VertifyPhoneCodeActivity.class));
        host.run(activity -> false, 1000, 10 * 1000);
        AppHost.type(host.current(), R.id.verification_et, server.sentCodes.get(BANK_PHONE));
        tap(R.id.btn_confirm);
        assertTrue(runTo(JLCardMainActivity.class));
        String account = text(R.id.tv_cardno).replace(" ", "");
        assertEquals(19, account.length());

        // 100 yuan in from the bound card
        tap(R.id.rl_in);
        assertTrue(runTo(JLCardTradeInActivity.class));
        assertEquals("招商银行  (8031)", text(R.id.cash_out_tv_bank_name));
        // an amount typed over with a lone ".": the button asks for the amount again
        AppHost.type(host.current(), R.id.cash_out_et_amt, "300");
        AppHost.type(host.current(), R.id.cash_out_et_amt, ".");
        tap(R.id.btn_out_cash);
        assertTrue(host.current().findViewById(R.id.btn_out_cash).isEnabled());
        // 300 typed, the password popup closed unused: the amount typed next is the one that goes in
        AppHost.type(host.current(), R.id.cash_out_et_amt, "300");
        tap(R.id.btn_out_cash);
        ShadowDialog.getLatestDialog().dismiss();
        transfer("100");
        assertEquals("转入成功", text(R.id.tv_type));
        assertEquals("100.00元", text(R.id.tv_amount));

        // the wallet row now shows the account; the balance; more than it cannot go out; 40 yuan out
        backToTheWallet(account.substring(0, 3) + "************" + account.substring(15));
        assertEquals("100.00元", text(R.id.tv_balance));
        tap(R.id.rl_out);
        assertTrue(runTo(JLCardTradeOutActivity.class));
        AppHost.type(host.current(), R.id.cash_out_et_amt, "150");
        assertEquals("输入金额不得大于可提金额", text(R.id.tv_noti));
        assertFalse(host.current().findViewById(R.id.btn_out_cash).isEnabled());
        // 全部 on a device whose locale writes a decimal comma: the whole balance, as an amount the field reads
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            tap(R.id.cash_out_all);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("100.00", text(R.id.cash_out_et_amt));
        transfer("40");
        assertEquals("转出成功", text(R.id.tv_type));
        assertEquals("40.00元", text(R.id.tv_amount));

        // the balance and the statement, newest first
        backToTheWallet(null);
        assertEquals("60.00元", text(R.id.tv_balance));
        tap(R.id.title_tv_amount);
        assertTrue(runTo(JLCardStatementActivity.class));
        host.run(activity -> false, 1000, 10 * 1000);
        ExpandableListView list = host.current().findViewById(R.id.income_statement_iphonetreeview);
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        View newest = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("40.00元", ((TextView) newest.findViewById(R.id.tv_amount_left_amount)).getText().toString());
        newest.performClick();
        assertTrue(runTo(JLCardStatementDetailActivity.class));
        assertEquals("-40.00元", text(R.id.tv_amount));
        assertEquals("转出成功", text(R.id.tv_type));
    }
}
