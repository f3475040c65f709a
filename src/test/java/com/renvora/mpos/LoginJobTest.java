/*
 * Runs the app's login paths against a server started for each test with one user whose phone
 * number and password are the constants. Each test seeds what the device would hold through
 * AccountManager, launches the splash screen through AppHost, lets the app run until the wanted
 * screen is current, and then checks the screen and the server's exchange log, whose lines read
 * like "5001 GET_TICKET -> 00". The helpers storeKeys, storeLogin and assertHomeTabShows are
 * static because LogoutJobTest and MainScreenJobTest call them too. Stored data is cleared before
 * and after every test, so a test starts with nothing stored unless it seeds data itself.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.prisator.connect.utils.AESUtils;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.businessdeal.CustomProgressDialog;
import com.renvora.guide.SplashActivity;
import com.renvora.home.HomePageFragment2;
import com.renvora.location.LocationFix;
import com.renvora.login.LoginActivity;
import com.renvora.main.MainFragmentActivity;
import com.renvora.mpos.wxpay.MD5Util;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.Session;
import com.renvora.standin.server.User;
import com.renvora.thirdLogin.LoginWithTitleActivity;
import com.renvora.thirdLogin.ThirdLoginActivity;
import com.renvora.utils.AppUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start logs in with what the device stored; the user logs in with phone number
 * and password, on the chooser's login screen or on the older one a forced logout opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    /**
     * Shared with the other job tests: the server's user and storeLogin both take these values, so
     * the stored login and the server's record always match unless a test passes something else.
     */
    static final String PHONE = "13812345678";
    static final String PASSWORD = "abc12345";

    private ServerStandIn server;
    private User user;
    private AppHost host;

    @BeforeClass
    public static void chooseServerPort() throws Exception {
        // Runs once per class, before any @Before method starts a server on AppHost.serverRoot().
        StartApp.chooseServerPort();
    }

    @Before
    public void startServer() throws Exception {
        // Each test gets a new server with empty users, sessions and exchanges, and the server
        // logs to standard output.
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        user = new User("100001", PHONE, PASSWORD);
        server.users.add(user);
        // The listener overrides nothing here, and the second argument gives the host the number
        // of exchanges the server has logged so far.
        host = new AppHost(new AppHost.Listener() {
        }, () -> server.exchanges.size());
        // A test that seeds nothing starts like a fresh install: no keys and no stored login.
        AppHost.nothingStored();
    }

    @After
    public void stopServer() {
        server.stop();
        AppHost.nothingStored();
    }

    /** A device that has been to the server before: the keys the server gave it. */
    static Session storeKeys(ServerStandIn server) {
        // Registers a session for this app id and device UUID with two new ids from the server as
        // its keys, then puts the same keys into AccountManager, so the app and the server share
        // keys before the app sends any request.
        Session session = new Session(AESUtils.getInstance().getAPP_ID(), AppUtils.getUUID(),
                server.newId(16), server.newId(16));
        server.sessions.put(session.id(), session);
        AccountManager.getInstance().setAesAppKey(session.appKey);
        AccountManager.getInstance().setAesSdkKey(session.sdkKey);
        return session;
    }

    /** A device that logged in before: its keys, and the login the app stored then. */
    static Session storeLogin(ServerStandIn server, String phone, String password) {
        Session session = storeKeys(server);
        AccountManager.getInstance().setUserName(phone);
        // The app stores the password as its UTF-8 MD5 digest, so the seeded value is hashed the
        // same way. Passing a different password here is how the wrong-password test gets a stored
        // login that the server turns down.
        AccountManager.getInstance().setUserPwd(MD5Util.MD5Encode(password, "utf-8"));
        return session;
    }

    static void assertHomeTabShows(Activity main) {
        // Passes if any fragment in the support manager is a HomePageFragment2 and is visible; the
        // fragment list becomes the failure message.
        List<Fragment> fragments = ((FragmentActivity) main).getSupportFragmentManager().getFragments();
        assertTrue(fragments.toString(), fragments.stream()
                .anyMatch(fragment -> fragment instanceof HomePageFragment2 && fragment.isVisible()));
    }

    private String answered() {
        // Joins every exchange, one per line, so a contains check searches the whole log and a
        // failure message shows it.
        return String.join("\n", server.exchanges);
    }

    @Test
    public void theStartLogsInWithTheStoredPhoneNumberAndPassword() throws Exception {
        Session session = storeLogin(server, PHONE, PASSWORD);

        host.launch(SplashActivity.class);
        // run keeps the app going until the predicate holds and returns whether it did; the
        // failure message carries the exchanges for diagnosis.
        assertTrue("no main screen; the server answered " + server.exchanges,
                host.run(activity -> activity instanceof MainFragmentActivity, 3000, 60 * 1000));
        assertHomeTabShows(host.current());
        // The seeded session now points at this exact user object, so the login went through the
        // stored keys and not a new session.
        assertSame(user, session.user);
        // The start first requests a ticket (5001), then logs in with the stored phone number and
        // digest (1904); both answers must be 00.
        assertTrue(answered(), answered().contains("5001 GET_TICKET -> 00"));
        assertTrue(answered(), answered().contains("1904 USER_LOGIN -> 00"));
        // what the home tab asks of the deposit, member and account servers reaches the server's
        // commands (MainScreenJobTest), and the main screen stays
        host.run(activity -> false, 3000, 30 * 1000);
        assertTrue(host.current() instanceof MainFragmentActivity);
        for (String command : new String[]{"/mpos/deposit 3102 GET_MY_DEPOSIT_INFO -> 00", "/mpos/member 3100 VIP_QUERY_VIP_INFO -> 00",
                "/mpos/account/query 1668 ACCOUNT_DATA -> 00"}) {
            assertTrue(command + " in " + answered(), answered().contains(command));
        }
    }

    @Test
    public void theStartLogsInWithAStoredThirdPartyToken() throws Exception {
        // The server's user carries a third-party type, account and token. The device stores only
        // keys plus a customer id, type and token that match, so the start logs in through 1905
        // THIRD_LOGIN.
        user.thirdAppType = "weixin";
        user.thirdAccount = "wx-account-1";
        user.accessToken = "token-1";
        Session session = storeKeys(server);
        AccountManager.getInstance().getBussinessInfo().setCUSTOMER_ID("100001");
        AccountManager.getInstance().getBussinessInfo().setThirdAppType("weixin");
        AccountManager.getInstance().getBussinessInfo().setAccessToken("token-1");

        host.launch(SplashActivity.class);
        assertTrue("no main screen; the server answered " + server.exchanges,
                host.run(activity -> activity instanceof MainFragmentActivity, 3000, 60 * 1000));
        assertTrue(answered(), answered().contains("1905 THIRD_LOGIN -> 00"));
        assertSame(user, session.user);
    }

    @Test
    public void aWrongStoredPasswordEndsOnTheLoginChooser() throws Exception {
        // The stored digest comes from a password one character off, so the server answers 1904
        // with 01, the session stays without a user, and the app falls back to the chooser.
        Session session = storeLogin(server, PHONE, "abc12346");

        host.launch(SplashActivity.class);
        assertTrue(host.run(activity -> activity instanceof ThirdLoginActivity, 3000, 60 * 1000));
        assertTrue(answered(), answered().contains("1904 USER_LOGIN -> 01 密码错误"));
        assertNull(session.user);
    }

    @Test
    public void typedPhoneNumberAndPasswordLogIn() throws Exception {
        LocationFix.report(31.23, 121.47, "上海市", "上海市", "上海市黄浦区人民大道200号");
        host.launch(SplashActivity.class);
        assertTrue(host.run(activity -> activity instanceof ThirdLoginActivity, 3000, 60 * 1000));
        // The chooser shows the privacy notice on arrival; declining it and then tapping password
        // login must bring up a new notice dialog instead of the login screen.
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.btn_cancel).performClick(); // privacy: not now
        host.current().findViewById(R.id.btn_login_with_pwd).performClick();
        assertTrue("the privacy notice is asked again", ShadowDialog.getLatestDialog() != notice);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick(); // privacy: agree
        // Idling the main looper finishes the current turn, so the next click counts as a separate
        // tap and is not ignored.
        shadowOf(Looper.getMainLooper()).idle(); // a later tap: the buttons take one tap per main-thread turn
        host.current().findViewById(R.id.btn_login_with_pwd).performClick();
        assertTrue(host.run(activity -> activity instanceof LoginWithTitleActivity, 3000, 30 * 1000));

        Activity login = host.current();
        // Marks the log so the invalid-number attempt can be shown to send nothing.
        int from = server.exchanges.size();
        ((EditText) login.findViewById(R.id.et_username)).setText("1381234567");
        ((EditText) login.findViewById(R.id.et_pwd)).setText(PASSWORD);
        login.findViewById(R.id.btn_next).performClick();
        // the app's toast (CToast) is a view over the screen's content
        assertTrue(host.run(activity -> activity.findViewById(android.R.id.message) != null, 1000, 10 * 1000));
        assertEquals("手机号不合法", ((TextView) login.findViewById(android.R.id.message)).getText().toString());
        // The ten-digit number is rejected in the app, so the exchange count is unchanged.
        assertEquals(from, server.exchanges.size());

        ((EditText) login.findViewById(R.id.et_username)).setText(PHONE);
        login.findViewById(R.id.btn_next).performClick();
        assertTrue("no main screen; the server answered " + server.exchanges,
                host.run(activity -> activity instanceof MainFragmentActivity, 3000, 60 * 1000));
        assertHomeTabShows(host.current());
        assertEquals(PHONE, AccountManager.getInstance().getUserName());
    }

    @Test
    public void typedPhoneNumberAndPasswordLogInWhenTheKeysAreMissing() throws Exception {
        LocationFix.report(31.23, 121.47, "上海市", "上海市", "上海市黄浦区人民大道200号");
        host.launch(SplashActivity.class);
        assertTrue(host.run(activity -> activity instanceof ThirdLoginActivity, 3000, 60 * 1000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick(); // privacy: agree
        shadowOf(Looper.getMainLooper()).idle();
        host.current().findViewById(R.id.btn_login_with_pwd).performClick();
        assertTrue(host.run(activity -> activity instanceof LoginWithTitleActivity, 3000, 30 * 1000));

        // With an empty app key at the moment of the tap, the test still expects the login to
        // reach the main screen and leave no CustomProgressDialog showing.
        AccountManager.getInstance().setAesAppKey(""); // as after a start whose key request failed
        Activity login = host.current();
        ((EditText) login.findViewById(R.id.et_username)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(PASSWORD);
        login.findViewById(R.id.btn_next).performClick();
        assertTrue("no main screen; the server answered " + server.exchanges,
                host.run(activity -> activity instanceof MainFragmentActivity, 3000, 60 * 1000));
        assertEquals(PHONE, AccountManager.getInstance().getUserName());
        // Checks every dialog shown during the test, because a progress dialog from any step must
        // be dismissed by the end.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("the login's progress stays up", dialog instanceof CustomProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void afterAForcedLogoutTheOlderLoginScreenLogsInAgain() throws Exception {
        Session session = storeLogin(server, PHONE, PASSWORD);
        host.launch(SplashActivity.class);
        assertTrue(host.run(activity -> activity instanceof MainFragmentActivity, 3000, 60 * 1000));

        // Clearing the session's user makes the server answer the logout with 10. The app then
        // shows its expired-login dialog, and confirming that dialog opens the older
        // LoginActivity.
        session.user = null; // the server ended this device's login
        LogoutJobTest.logOut(host);
        host.run(activity -> false, 1000, 10 * 1000);
        assertTrue(answered(), answered().contains("1567 USER_LOGOUT -> 10"));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.uibase_dialog_message);
        assertEquals("登录已失效，请重新登录", message.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.uibase_dialog_positive).performClick();
        assertTrue(host.run(activity -> activity instanceof LoginActivity, 3000, 30 * 1000));

        Activity login = host.current();
        // The older screen fills in the stored phone number; only the password is typed.
        assertEquals(PHONE, ((EditText) login.findViewById(R.id.user_name)).getText().toString());
        ((EditText) login.findViewById(R.id.user_pwd)).setText(PASSWORD);
        // The key is emptied after the screen opens and before the tap, so this login must work
        // without the stored app key.
        AccountManager.getInstance().setAesAppKey(""); // as after a change of the server on this screen
        login.findViewById(R.id.login).performClick();
        assertTrue("no main screen; the server answered " + server.exchanges,
                host.run(activity -> activity instanceof MainFragmentActivity, 3000, 60 * 1000));
        // Looks up the same session id: the new login attached the user to the device's existing
        // session.
        assertSame(user, server.sessions.get(session.id()).user); // the device's session, keyed again
    }
}
