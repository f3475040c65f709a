/*
 * Walks a logged-in merchant through credit-card repayment against a local server. It opens the
 * card list, adds a card whose bank name the app fills in from the number, and repays 100 from a
 * balance of 100000 hundredths. The merchant gets a trade password and HASPWD 1 before login.
 * typePassword drives the password dialog's own keyboard and is shared as a static helper. The
 * test checks the server's exchange log, the user's balance and the texts on the screens.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.renvora.repaycreditcard.AddyCreditCardActivity;
import com.renvora.repaycreditcard.RepayActivity;
import com.renvora.repaycreditcard.RepayCreditCardListActivity;
import com.renvora.repaycreditcard.RepayFinishActivity;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.User;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The credit-card repayment module: the list of repayment cards, a card added (its bank
 * looked up by its number), and a repayment to it from the balance, confirmed by the trade password
 * signed with the PIN certificate.
 */
@RunWith(RobolectricTestRunner.class)
public class RepayCreditCardModuleTest {
    /**
     * A credit card number; once the bank lookup answers, the add screen must show 招商银行 for it.
     */
    private static final String CARD = "6225751122334455";
    private ServerStandIn server;

    @BeforeClass
    public static void chooseServerPort() throws Exception {
        StartApp.chooseServerPort();
    }

    @After
    public void stopServer() {
        // The server is started inside the test rather than in a @Before, and it is stopped here;
        // stored app data is cleared afterwards.
        server.stop();
        AppHost.nothingStored();
    }

    @Test
    public void aCardIsAddedAndRepaidFromTheBalance() throws Exception {
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        User user = VipJobTest.merchant();
        // These set the trade password that the dialog is later checked against, and mark a trade
        // password as set in the profile. The balance is in hundredths.
        user.tradePassword = "123456";
        user.profile.addProperty("HASPWD", "1");
        user.balance = 100000;
        server.users.add(user);
        // The toasts collected here are appended to the failure message of the final wait.
        List<String> toasts = new ArrayList<>();
        AppHost host = new AppHost(new AppHost.Listener() {
            @Override
            public void onToast(CharSequence text) {
                toasts.add(text.toString());
            }
        }, () -> server.exchanges.size());
        AppHost.nothingStored();
        // Logs in through the splash screen and waits for the main screen; the repay list is then
        // started from that screen directly.
        RealnameJobTest.loggedIn(server, host);

        host.start(new Intent(host.current(), RepayCreditCardListActivity.class));
        // The list counts as loaded once the log shows CREDIT_CARD_LIST answered with 00.
        assertTrue(host.run(activity -> activity instanceof RepayCreditCardListActivity
                && server.exchanges.stream().anyMatch(line -> line.contains("CREDIT_CARD_LIST -> 00")), 1000, 20 * 1000));
        host.current().findViewById(R.id.addCards).performClick();
        assertTrue(host.run(activity -> activity instanceof AddyCreditCardActivity, 1000, 20 * 1000));
        Activity add = host.current();
        AppHost.type(add, R.id.edit_cardnum, CARD);
        // The bank name field is filled only after the number is typed, so the test waits for 招商银行
        // instead of reading the field at once.
        assertTrue(host.run(activity -> "招商银行".contentEquals(((TextView) add.findViewById(R.id.edit_cardname)).getText()),
                1000, 20 * 1000));
        // Submitting without a name is refused with a name prompt, and the form stays open.
        add.findViewById(R.id.OkButton).performClick();
        assertTrue(host.run(activity -> AppHost.shows(activity, "请您输入您的姓名"), 300, 5 * 1000));
        AppHost.type(add, R.id.edit_name, "张三");
        add.findViewById(R.id.toggbutton).performClick(); // the reminder off and on again: day 1 stays
        add.findViewById(R.id.toggbutton).performClick();
        add.findViewById(R.id.OkButton).performClick();
        // Saving returns to the list, which must then hold exactly one card.
        assertTrue(host.run(activity -> activity instanceof RepayCreditCardListActivity
                && ((ListView) activity.findViewById(R.id.mlistview)).getCount() == 1, 1000, 20 * 1000));

        ListView cards = host.current().findViewById(R.id.mlistview);
        // getView(0, null, cards) builds the first row afresh from the adapter, so its reminder
        // text can be read without the list being laid out.
        assertEquals("每月1日提醒还款", ((TextView) cards.getAdapter().getView(0, null, cards).findViewById(R.id.tv_repay_day)).getText().toString());
        cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
        assertTrue(host.run(activity -> activity instanceof RepayActivity, 1000, 20 * 1000));
        // Lets the repay screen settle before the amount is typed.
        host.run(activity -> false, 1000, 5 * 1000);
        Activity repay = host.current();
        AppHost.type(repay, R.id.edit_money, "100");
        ((CheckBox) repay.findViewById(R.id.fuwu_book_cb)).setChecked(true);
        // With the amount typed and the agreement box ticked, this button must bring up a showing
        // dialog, which is the trade-password dialog.
        repay.findViewById(R.id.verification_check_btn).performClick();
        assertTrue(host.run(activity -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(),
                500, 10 * 1000));
        typePassword(host, ShadowDialog.getLatestDialog(), user.tradePassword);
        assertTrue(String.join("\n", server.exchanges) + toasts,
                host.run(activity -> activity instanceof RepayFinishActivity, 1000, 30 * 1000));
        // The 100 typed takes 10000 hundredths off the balance: 100000 - 10000 = 90000.
        assertEquals(100000 - 10000, user.balance);
        assertTrue(((TextView) host.current().findViewById(R.id.repaystatus)).getText().toString().startsWith("还款成功"));
    }

    /** In the trade-password dialog, the user taps the field, types the password on its keyboard and taps OK. */
    static void typePassword(AppHost host, Dialog password, String tradePassword) throws InterruptedException {
        // A press and release at (5, 5) inside the field brings up its keyboard as a popup window.
        // The pause lets the popup show before the latest popup window is looked up.
        View field = password.findViewById(R.id.passguardedit1);
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        host.run(activity -> false, 300, 3 * 1000);
        View keys = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Each digit is typed by tapping the popup's view with that text, so the password can only
        // hold characters the keyboard shows.
        for (char digit : tradePassword.toCharArray()) {
            AppHost.withText(keys, String.valueOf(digit)).performClick();
        }
        // OK sends the password; the caller then waits for the result screen.
        password.findViewById(R.id.btn_pass_guard_ok).performClick();
    }
}
