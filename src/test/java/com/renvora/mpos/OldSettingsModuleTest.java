package com.renvora.mpos;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.renvora.standin.server.ServerStandIn;
import com.renvora.setting.settingcenter.SettingActivity;
import com.renvora.thirdLogin.ThirdLoginActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issue 26, the old Mine/settings area: the settings centre logs the merchant out. */
@RunWith(RobolectricTestRunner.class)
public class OldSettingsModuleTest {
    private ServerStandIn server;

    @BeforeClass
    public static void chooseServerPort() throws Exception {
        StartApp.chooseServerPort();
    }

    @After
    public void stopServer() {
        server.stop();
        AppHost.nothingStored();
    }

    @Test
    public void theSettingsCentreLogsOut() throws Exception {
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        server.users.add(VipJobTest.merchant());
        AppHost host = new AppHost(new AppHost.Listener() {
        }, () -> server.exchanges.size());
        AppHost.nothingStored();
        RealnameJobTest.loggedIn(server, host);

        host.start(new Intent(host.current(), SettingActivity.class));
        host.run(activity -> false, 1000, 10 * 1000);
        host.current().findViewById(R.id.login_out).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.uibase_dialog_positive).performClick();
        assertTrue(host.run(activity -> activity instanceof ThirdLoginActivity, 3000, 30 * 1000));
        assertTrue(server.exchanges.toString(),
                server.exchanges.stream().anyMatch(line -> line.contains("1567 USER_LOGOUT -> 00")));
    }
}
