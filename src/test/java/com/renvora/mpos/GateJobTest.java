package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.renvora.balance.BalanceActivity;
import com.renvora.main.MainFragmentActivity;
import com.renvora.my.bankcard.CreditCardAuth1Activity;
import com.renvora.myDevice.activity.BindDeviceActivity;
import com.renvora.realname.PayDespoitAuthActivity;
import com.renvora.realname.RealnameBase;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.User;
import com.sensetime.liveness.motion.MotionLivenessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The authentication gate in front of the money buttons (here the home tab's 余额): it asks the
 * server for the merchant's record (NEW_MER_INFO) and sends the user to the first step the record
 * is missing: real name, face check, credit card, device, deposit, or tells that the review runs; a
 * merchant with every step done goes straight on.
 */
@RunWith(RobolectricTestRunner.class)
public class GateJobTest {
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

    /** Taps 余额 while the server's record has that USER_STATUS; the gate's dialog. */
    private Dialog tapBalance(String userStatus) throws InterruptedException {
        user.profile.addProperty("USER_STATUS", userStatus);
        Dialog before = ShadowDialog.getLatestDialog();
        host.current().findViewById(R.id.ll_tab_balance).performClick();
        host.run(activity -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.uibase_dialog_message) != null, 1000, 20 * 1000);
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog's message and button lead to the step's screen; then back to the main screen. */
    private void leadsTo(Dialog dialog, String message, Class<? extends Activity> step) throws InterruptedException {
        assertEquals(message, ((TextView) dialog.findViewById(R.id.uibase_dialog_message)).getText().toString());
        dialog.findViewById(R.id.uibase_dialog_positive).performClick();
        assertTrue(step.getName(), host.run(step::isInstance, 1000, 20 * 1000));
        host.current().finish();
        assertTrue(host.run(activity -> activity instanceof MainFragmentActivity, 1000, 20 * 1000));
    }

    @Test
    public void realNameThenFaceCheckThenCreditCard() throws Exception {
        RealnameJobTest.loggedIn(server, host);
        String notYet = host.current().getString(R.string.not_auth_yet);
        leadsTo(tapBalance(""), notYet, RealnameBase.class);
        leadsTo(tapBalance("12"), notYet, MotionLivenessActivity.class);
        // real name and face done (01), no credit card authenticated (the login's CARD_STATUS)
        leadsTo(tapBalance("01"), notYet, CreditCardAuth1Activity.class);
    }

    @Test
    public void deviceThenDepositThenReviewThenStraightOn() throws Exception {
        user.profile.addProperty("CARD_STATUS", "1");
        RealnameJobTest.loggedIn(server, host);
        leadsTo(tapBalance("01"), "您还未绑定设备", BindDeviceActivity.class);
        user.profile.addProperty("POSSN", "K2002344200");
        leadsTo(tapBalance("01"), "您还未交纳服务保证金", PayDespoitAuthActivity.class);

        // the deposit paid (the home tab reads it when it opens), the review runs: the last step
        user.depositStatus = 1;
        user.depositPaidAt = System.currentTimeMillis();
        user.profile.addProperty("USER_STATUS", "13");
        RealnameJobTest.loggedIn(server, host);
        Dialog review = tapBalance("13");
        assertEquals("认证信息审核中，请等待！", ((TextView) review.findViewById(R.id.uibase_dialog_message)).getText().toString());
        review.findViewById(R.id.uibase_dialog_positive).performClick();

        // reviewed: the next tap refreshes the record and shows no dialog; from then on straight on
        user.profile.addProperty("USER_STATUS", "01");
        host.current().findViewById(R.id.ll_tab_balance).performClick();
        host.run(activity -> false, 1000, 20 * 1000);
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(host.current() instanceof MainFragmentActivity
                && (latest == review || latest.findViewById(R.id.uibase_dialog_message) == null));
        host.current().findViewById(R.id.ll_tab_balance).performClick();
        assertTrue(host.run(activity -> activity instanceof BalanceActivity, 1000, 20 * 1000));
    }
}
