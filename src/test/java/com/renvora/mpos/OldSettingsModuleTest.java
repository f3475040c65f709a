/*
 * Each test starts from a merchant logged in by loggedIn and works through one settings screen.
 * One test logs out from SettingActivity and needs ThirdLoginActivity in front plus a USER_LOGOUT
 * exchange answered 00. The other resets the login password with the SMS code the server recorded
 * for the phone, then checks the server holds the new password.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.renvora.information.password.ResetLoginPwd2Activity;
import com.renvora.login.LoginActivity;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.User;
import com.renvora.setting.settingcenter.SettingActivity;
import com.renvora.thirdLogin.ThirdLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The old Mine/settings area: the settings centre logs the merchant out; the login password is reset. */
@RunWith(RobolectricTestRunner.class)
public class OldSettingsModuleTest {
    private ServerStandIn server;
    private AppHost host;

    @BeforeClass
    public static void chooseServerPort() throws Exception {
        StartApp.chooseServerPort();
    }

    @Before
    public void loggedIn() throws Exception {
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        server.users.add(VipJobTest.merchant());
        // This host needs no callbacks, so the listener overrides nothing.
        host = new AppHost(new AppHost.Listener() {
        }, () -> server.exchanges.size());
        AppHost.nothingStored();
        RealnameJobTest.loggedIn(server, host);
    }

    @After
    public void stopServer() {
        server.stop();
        AppHost.nothingStored();
    }

    @Test
    public void theSettingsCentreLogsOut() throws Exception {
        host.start(new Intent(host.current(), SettingActivity.class));
        host.run(activity -> false, 1000, 10 * 1000);
        host.current().findViewById(R.id.login_out).performClick();
        // Logging out is confirmed in a dialog first.
        ShadowDialog.getLatestDialog().findViewById(R.id.uibase_dialog_positive).performClick();
        assertTrue(host.run(activity -> activity instanceof ThirdLoginActivity, 3000, 30 * 1000));
        // The exchange log is the failure message; the logout must have reached the server and
        // been answered 00.
        assertTrue(server.exchanges.toString(),
                server.exchanges.stream().anyMatch(line -> line.contains("1567 USER_LOGOUT -> 00")));
    }

    @Test
    public void theLoginPasswordIsResetWithTheSmsCode() throws Exception {
        host.start(new Intent(host.current(), ResetLoginPwd2Activity.class));
        host.run(activity -> false, 1000, 10 * 1000);
        // The wait ends once the server has recorded a code sent to the merchant's phone, and that
        // code is typed back next.
        Activity reset = ProfileJobTest.tap(host, host.current().findViewById(R.id.setp1_get_vertified_code_btn),
                activity -> server.sentCodes.containsKey(LoginJobTest.PHONE));
        AppHost.type(reset, R.id.setp1_verticode_ed, server.sentCodes.get(LoginJobTest.PHONE));
        // The new-password step shows once the code is accepted.
        ProfileJobTest.tap(host, reset.findViewById(R.id.step1_next), activity -> ProfileJobTest.visible(activity, R.id.update_pwd));
        AppHost.type(reset, R.id.new_pwd_ed, "xyz98765");
        ProfileJobTest.tap(host, reset.findViewById(R.id.sure), activity -> activity instanceof LoginActivity);
        // A User built with the same password gives the expected value, so the check holds however
        // User derives loginPassword from it.
        assertEquals(new User("", "", "xyz98765").loginPassword(), server.users.get(0).loginPassword());
    }
}
