package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.intsig.idcardscan.sdk.ISCardScanActivity;
import com.renvora.guide.SplashActivity;
import com.renvora.main.MainFragmentActivity;
import com.renvora.my.bankcard.CreditCardAuth1Activity;
import com.renvora.realname.RealnameBase;
import com.renvora.realname.RealnameCardExplainActivity;
import com.renvora.realname.newRealnamPhoto;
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
 * A newly registered merchant goes from the authentication gate through real-name
 * authentication: name, ID number and settlement card, the face check, the ID card's two sides
 * (read by the OCR), and the gate then moves on to the credit card.
 */
@RunWith(RobolectricTestRunner.class)
public class RealnameJobTest {
    /** The name and number of the card that the OCR stand-in reads (idcard.properties). */
    static final String NAME = "张三";
    static final String ID_NUMBER = "110101199001011237";
    static final String DEBIT_CARD = "6222020200112230";
    static final String CREDIT_CARD = "6225751122334455";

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

    /** Starts the app logged in as the stored user; the main screen. */
    static Activity loggedIn(ServerStandIn server, AppHost host) throws InterruptedException {
        LoginJobTest.storeLogin(server, LoginJobTest.PHONE, LoginJobTest.PASSWORD);
        host.launch(SplashActivity.class);
        assertTrue(host.run(activity -> activity instanceof MainFragmentActivity, 3000, 60 * 1000));
        host.run(activity -> false, 1000, 20 * 1000);
        return host.current();
    }

    /** Logs in as the stored user and taps 余额; the gate's dialog sends the user to the first missing step. */
    static void throughTheGate(ServerStandIn server, AppHost host, Class<? extends Activity> step) throws InterruptedException {
        loggedIn(server, host);
        Dialog before = ShadowDialog.getLatestDialog();
        host.current().findViewById(R.id.ll_tab_balance).performClick();
        assertTrue(host.run(activity -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.uibase_dialog_positive) != null, 1000, 20 * 1000));
        ShadowDialog.getLatestDialog().findViewById(R.id.uibase_dialog_positive).performClick();
        assertTrue(step.getName(), host.run(step::isInstance, 1000, 20 * 1000));
    }

    /** On the stand-in's screen, taps the button and takes a photo with the camera app. */
    static void takePhoto(AppHost host, String button) throws InterruptedException {
        AppHost.withText(host.current().getWindow().getDecorView(), button).performClick();
        host.run(activity -> false, 500, 5 * 1000);
        host.returnFromOutside(Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aNewMerchantAuthenticatesAndTheGateMovesOnToTheCreditCard() throws Exception {
        throughTheGate(server, host, RealnameBase.class);
        Activity form = host.current();
        // the cards it takes, explained on a page of the server
        form.findViewById(R.id.realname_info_instruction).performClick();
        assertTrue(host.run(activity -> activity instanceof RealnameCardExplainActivity, 1000, 20 * 1000));
        host.current().finish();
        assertTrue(host.run(activity -> activity == form, 1000, 20 * 1000));
        AppHost.type(form, R.id.realname_base_activity_ed1, NAME);
        AppHost.type(form, R.id.realname_base_activity_ed2, ID_NUMBER);
        // a credit card cannot be the settlement card: the server tells its type
        AppHost.type(form, R.id.realname_base_activity_ed3, CREDIT_CARD);
        form.findViewById(R.id.realname_base_activity_bt1).performClick();
        assertTrue(host.run(activity -> AppHost.shows(activity, "系统暂不支持信用卡作为提现卡"), 1000, 10 * 1000));

        AppHost.type(form, R.id.realname_base_activity_ed3, DEBIT_CARD);
        form.findViewById(R.id.realname_base_activity_bt1).performClick();
        assertTrue(host.run(activity -> activity instanceof MotionLivenessActivity, 1000, 20 * 1000));
        takePhoto(host, "拍照");
        assertTrue(host.run(activity -> activity instanceof newRealnamPhoto, 1000, 20 * 1000));

        Activity photos = host.current();
        photos.findViewById(R.id.id_front_bg).performClick();
        assertTrue(host.run(activity -> activity instanceof ISCardScanActivity, 1000, 20 * 1000));
        takePhoto(host, "拍摄正面");
        assertTrue(host.run(activity -> activity == photos, 1000, 20 * 1000));
        photos.findViewById(R.id.id_back_bg).performClick();
        assertTrue(host.run(activity -> activity instanceof ISCardScanActivity, 1000, 20 * 1000));
        takePhoto(host, "拍摄反面");
        assertTrue(host.run(activity -> activity == photos, 1000, 20 * 1000));
        photos.findViewById(R.id.id_btn_next).performClick();
        assertTrue(host.run(activity -> activity instanceof CreditCardAuth1Activity, 1000, 20 * 1000));

        // the server holds the identity and settlement card; face on file and OCR matching: passed
        assertEquals(NAME, user.profile.get("REALNAME").getAsString());
        assertEquals(ID_NUMBER, user.profile.get("IDCARDNO").getAsString());
        assertEquals(DEBIT_CARD, user.profile.get("CARDNO").getAsString());
        assertEquals("中国工商银行", user.profile.get("BRANCHNAME").getAsString());
        assertEquals("01", user.profile.get("USER_STATUS").getAsString());
        // and the gate, reading it back, goes on to the credit card
        host.current().finish();
        throughTheGate(server, host, CreditCardAuth1Activity.class);
    }

    @Test
    public void aMerchantWhoseFaceCheckIsMissingIsSentToItAndThenOnToTheCreditCard() throws Exception {
        // identity on file, the face photo not yet (12); the ID photos were read by no OCR here
        user.profile.addProperty("USER_STATUS", "12");
        user.profile.addProperty("REALNAME", NAME);
        user.profile.addProperty("IDCARDNO", ID_NUMBER);
        throughTheGate(server, host, MotionLivenessActivity.class);
        takePhoto(host, "拍照");
        // the face on file: a person reviews the rest (13), and the app reads that back
        assertTrue(host.run(activity -> activity instanceof MainFragmentActivity
                && "13".equals(AccountManager.getInstance().bInfo.getUSER_STATUS()), 1000, 20 * 1000));
        assertEquals("13", user.profile.get("USER_STATUS").getAsString());
        throughTheGate(server, host, CreditCardAuth1Activity.class);
    }
}
