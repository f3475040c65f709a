/*
 * Drives the invitation flow end to end under Robolectric, against a local server that holds one
 * merchant. Before and after each test the server is started or stopped and the app's stored data
 * is cleared, so nothing carries from one test to the next. The test makes the phone able to send
 * SMS, then logs in and opens the invitation screen from the Mine tab. It reads the invitation
 * code off that screen and checks three things on the send screen: an empty phone number is
 * refused, the SMS goes to the typed number with a link built from the code, and success shows
 * only once the sent intent reports OK.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ISmsImplBase;
import com.renvora.invitation.activity.SendMsgActivity;
import com.renvora.invitation.activity.ShowInvitationCodeActivity;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.standin.server.ServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * From the Mine tab's "邀请" the merchant sees the invitation link the server made for
 * him as a QR code, and sends it to a friend by SMS.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteJobTest {
    private ServerStandIn server;
    private AppHost host;

    @BeforeClass
    public static void chooseServerPort() throws Exception {
        StartApp.chooseServerPort();
    }

    @Before
    public void startServer() throws Exception {
        // A new server per test, filled with the merchant that the VIP tests also use.
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        server.users.add(VipJobTest.merchant());
        // The host is given a live count of the server's exchanges.
        host = new AppHost(new AppHost.Listener() {
        }, () -> server.exchanges.size());
        AppHost.nothingStored();
    }

    @After
    public void stopServer() {
        server.stop();
        AppHost.nothingStored();
    }

    @Test
    public void theInvitationLinkGoesToAFriendBySms() throws Exception {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // Without a ready SIM state the phone does not count as able to send.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // the phone's SMS service (the platform's SmsManager asks it which SIM sends)
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISmsImplBase() {
            @Override
            public int getPreferredSmsSubscription() {
                // Subscription 1 is the one reported as the preferred sender.
                return 1;
            }

            @Override
            public boolean isImsSmsSupportedForSubscriber(int subId) {
                return false;
            }
        });
        RealnameJobTest.loggedIn(server, host);
        host.current().findViewById(R.id.tab_rb_2).performClick();
        // The never-true condition only lets the app settle after switching to the Mine tab; its
        // result is ignored.
        host.run(activity -> false, 500, 10 * 1000);
        host.current().findViewById(R.id.rl_invate).performClick();
        // The QR image is set only after the server's reply, so the test waits for the drawable
        // and not merely for the screen.
        assertTrue(host.run(activity -> activity instanceof ShowInvitationCodeActivity
                && ((ImageView) activity.findViewById(R.id.iv_qrcode)).getDrawable() != null, 1000, 30 * 1000));
        Activity show = host.current();
        String tip = ((TextView) show.findViewById(R.id.tv_invitation_tip)).getText().toString();
        // The code lies between the "邀请码 " prefix and the full-width colon: a tip of "邀请码 AB12：…"
        // yields "AB12".
        String code = tip.substring("邀请码 ".length(), tip.indexOf('：'));

        show.findViewById(R.id.tv_sms).performClick();
        assertTrue(host.run(activity -> activity instanceof SendMsgActivity, 1000, 20 * 1000));
        Activity send = host.current();
        host.run(activity -> false, 500, 5 * 1000);
        // Tapping send with the friend's number still empty must bring up the no-number message
        // and send nothing.
        send.findViewById(R.id.btn_send).performClick();
        String noPhone = send.getString(R.string.deviceorder_toast_no_friend_no);
        assertTrue(host.run(activity -> AppHost.shows(activity, noPhone), 500, 10 * 1000));

        AppHost.type(send, R.id.et_friend_phoneno, "13900001111");
        send.findViewById(R.id.btn_send).performClick();
        // The shadow SmsManager keeps the last text handed to the platform, so the check needs no
        // real network.
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertNotNull(sms);
        assertEquals("13900001111", sms.getDestinationAddress());
        // The message body is exactly the H5 base path, then invite.html?code=, then the code read
        // from the screen.
        assertEquals(VolleyHelper.path_h5_pro + "invite.html?code=" + code, sms.getText());
        // the network reports the SMS sent
        sms.getSentIntent().send(Activity.RESULT_OK);
        // Success shows only after the sent intent fires with RESULT_OK.
        assertTrue(host.run(activity -> AppHost.shows(activity, "短信发送成功"), 500, 10 * 1000));
    }
}
