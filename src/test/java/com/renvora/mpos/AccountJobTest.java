/*
 * Drives the app through AppHost against a local server that is started fresh for each test, after
 * the app's stored keys, login and consent are cleared. Each step taps or types, then waits with
 * host.run until the front screen meets a condition. It checks both what the screen shows and what
 * the server recorded: the codes it sent, the users it keeps and the exchanges it logged. The
 * first test registers and restarts, the second resets a password and logs in, and the third shows
 * that weak passwords never reach the server.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.renvora.guide.SplashActivity;
import com.renvora.information.password.ForgetLoginPwdActivity;
import com.renvora.location.LocationFix;
import com.renvora.login.RegisterActivity;
import com.renvora.main.MainFragmentActivity;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.User;
import com.renvora.thirdLogin.LoginWithTitleActivity;
import com.renvora.thirdLogin.ThirdLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Registering an account, and resetting a forgotten login password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobTest {
    /**
     * Eleven digits, the shape the phone checks expect.
     */
    private static final String PHONE = "13912345678";
    /**
     * Eight letters and digits, long enough for the registration rule the last test checks.
     */
    private static final String PASSWORD = "abc12345";
    private static final String NEW_PASSWORD = "xyz67890";

    private ServerStandIn server;
    private AppHost host;

    @BeforeClass
    public static void chooseServerPort() throws Exception {
        // The server port is chosen before any app class loads, as AppHost.serverRoot requires.
        StartApp.chooseServerPort();
    }

    @Before
    public void startServer() throws Exception {
        // The app keeps keys, login and consent in singletons that outlive one test, so each test
        // begins as a first start.
        AppHost.nothingStored();
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        // The count of server exchanges counts as outside activity, so run keeps waiting while
        // replies are still arriving.
        host = new AppHost(new AppHost.Listener() {
        }, () -> server.exchanges.size());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() throws Exception {
        // The app reads its location from what its listener last received, so a fix is handed over
        // before the splash screen starts.
        LocationFix.report(31.23, 121.47, "上海市", "上海市", "上海市黄浦区人民大道200号");
        toChooser();
        host.current().findViewById(R.id.btn_register).performClick();
        assertTrue(host.run(activity -> activity instanceof RegisterActivity, 3000, 30 * 1000));
        Activity register = host.current();
        AppHost.type(register, R.id.phone_num_et, PHONE);
        register.findViewById(R.id.get_vertified_code_btn).performClick();
        assertTrue(host.run(activity -> AppHost.shows(activity, R.string.verticode_sended), 3000, 30 * 1000));
        // The server records each code it sends by phone number. The wrong-code step below types
        // whichever of two fixed codes differs from it.
        String code = server.sentCodes.get(PHONE);

        // a wrong code: the server refuses, the app shows why
        AppHost.type(register, R.id.verification_et, code.equals("000000") ? "111111" : "000000");
        AppHost.type(register, R.id.new_pwd_ed, PASSWORD);
        register.findViewById(R.id.verification_check_btn).performClick();
        assertTrue(host.run(activity -> AppHost.shows(activity, "验证码错误"), 3000, 30 * 1000));
        // A refused code creates no account.
        assertTrue(server.users.isEmpty());

        AppHost.type(register, R.id.verification_et, code);
        register.findViewById(R.id.verification_check_btn).performClick();
        assertTrue("no main screen; the server answered " + server.exchanges,
                host.run(activity -> activity instanceof MainFragmentActivity, 3000, 60 * 1000));
        assertEquals(1, server.users.size());
        assertEquals(PHONE, server.users.get(0).phone);
        assertEquals(PASSWORD, server.users.get(0).password);

        // the next start logs in with the phone number and password the registration stored
        Activity main = host.current();
        // A second start from the splash screen must reach a new main screen by logging in with
        // what the registration stored.
        host.launch(SplashActivity.class);
        assertTrue(host.run(activity -> activity instanceof MainFragmentActivity && activity != main, 3000, 60 * 1000));
        // Counts the logged USER_LOGIN exchanges answered 00: one follows the registration, one
        // this restart.
        assertEquals(2, server.exchanges.stream().filter(line -> line.contains("USER_LOGIN -> 00")).count());
    }

    @Test
    public void resetTheForgottenPasswordWithTheSmsCodeThenLogInWithIt() throws Exception {
        // An existing account holding the old password, which the reset must replace.
        server.users.add(new User("100001", PHONE, PASSWORD));
        LocationFix.report(31.23, 121.47, "上海市", "上海市", "上海市黄浦区人民大道200号");
        toChooser();
        host.current().findViewById(R.id.btn_login_with_pwd).performClick();
        assertTrue(host.run(activity -> activity instanceof LoginWithTitleActivity, 3000, 30 * 1000));
        Activity login = host.current();
        login.findViewById(R.id.btn_reset_pwd).performClick();
        assertTrue(host.run(activity -> activity instanceof ForgetLoginPwdActivity, 3000, 30 * 1000));
        Activity reset = host.current();
        AppHost.type(reset, R.id.phone_ed, PHONE);
        reset.findViewById(R.id.get_vertified_code_btn).performClick();
        assertTrue(host.run(activity -> AppHost.shows(activity, R.string.verticode_sended), 3000, 30 * 1000));
        String code = server.sentCodes.get(PHONE);

        // a wrong code: the server refuses, the app shows why and stays on the first step
        AppHost.type(reset, R.id.verticode_ed, code.equals("000000") ? "111111" : "000000");
        reset.findViewById(R.id.next).performClick();
        assertTrue(host.run(activity -> AppHost.shows(activity, "验证码错误"), 3000, 30 * 1000));
        // The password fields stay hidden until a code is accepted.
        assertEquals(View.GONE, reset.findViewById(R.id.update_pwd).getVisibility());

        AppHost.type(reset, R.id.verticode_ed, code);
        reset.findViewById(R.id.next).performClick();
        assertTrue(host.run(activity -> activity.findViewById(R.id.update_pwd).getVisibility() == View.VISIBLE,
                3000, 30 * 1000));
        // a confirmation that differs: refused, the password stays
        AppHost.type(reset, R.id.new_pwd_ed, NEW_PASSWORD);
        // A confirmation one character longer than the new password.
        AppHost.type(reset, R.id.ensure_pwd_tv, NEW_PASSWORD + "1");
        reset.findViewById(R.id.sure).performClick();
        assertTrue(host.run(activity -> AppHost.shows(activity, R.string.information_ensure_pwd_not_equals_old_pwd),
                3000, 30 * 1000));
        assertEquals(PASSWORD, server.users.get(0).password);

        AppHost.type(reset, R.id.new_pwd_ed, NEW_PASSWORD);
        AppHost.type(reset, R.id.ensure_pwd_tv, NEW_PASSWORD);
        reset.findViewById(R.id.sure).performClick();
        // A successful reset finishes the reset screen, so the login screen below comes back.
        assertTrue(host.run(activity -> activity == login, 3000, 30 * 1000));
        assertEquals(NEW_PASSWORD, server.users.get(0).password);

        // the old password no longer logs in, the new one does
        AppHost.type(login, R.id.et_username, PHONE);
        // Typing the old password first shows that the login now refuses it.
        AppHost.type(login, R.id.et_pwd, PASSWORD);
        login.findViewById(R.id.btn_next).performClick();
        assertTrue(host.run(activity -> AppHost.shows(activity, "密码错误"), 3000, 30 * 1000));
        AppHost.type(login, R.id.et_pwd, NEW_PASSWORD);
        login.findViewById(R.id.btn_next).performClick();
        assertTrue("no main screen; the server answered " + server.exchanges,
                host.run(activity -> activity instanceof MainFragmentActivity, 3000, 60 * 1000));
    }

    @Test
    public void registrationTakesOnlyPasswordsOfEightOrMoreLettersAndDigits() throws Exception {
        host.launch(RegisterActivity.class);
        // The condition never holds, so this only lets the screen settle until the app waits for
        // the user.
        host.run(activity -> false, 1000, 10 * 1000);
        Activity register = host.current();
        AppHost.type(register, R.id.phone_num_et, PHONE);
        AppHost.type(register, R.id.verification_et, "123456");
        // Seven characters with a digit, then eight letters without one: each breaks one half of
        // the rule.
        for (String password : new String[]{"abc1234", "abcdefgh"}) {
            // Waits until the previous warning has gone, so the next check sees a fresh one.
            assertTrue(host.run(activity -> !AppHost.shows(activity, R.string.information_new_pwd_type), 3000, 30 * 1000));
            AppHost.type(register, R.id.new_pwd_ed, password);
            register.findViewById(R.id.verification_check_btn).performClick();
            assertTrue(password, host.run(activity -> AppHost.shows(activity, R.string.information_new_pwd_type), 3000, 30 * 1000));
        }
        // Nothing reached the server: both passwords are refused on the screen itself.
        assertTrue(server.exchanges.toString(), server.exchanges.isEmpty());
    }

    /** From the start to the login chooser, its privacy notice accepted. */
    private void toChooser() throws InterruptedException {
        host.launch(SplashActivity.class);
        assertTrue(host.run(activity -> activity instanceof ThirdLoginActivity, 3000, 60 * 1000));
        Dialog privacy = ShadowDialog.getLatestDialog();
        // Clicked only if the notice is up, so the helper also works when consent was already
        // given.
        if (privacy != null && privacy.isShowing()) {
            privacy.findViewById(R.id.btn_confirm).performClick();
        }
    }

}
