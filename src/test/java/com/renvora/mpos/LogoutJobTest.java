/*
 * Logs in from stored data, logs out through the Mine tab and settings, and checks that the server
 * saw a successful logout and the session lost its user. A second splash launch must then land on
 * a new chooser without sending any login request. Setup seeds and clears stored data the same way
 * LoginJobTest does, reusing its storeLogin and constants. LoginJobTest's forced-logout test also
 * calls logOut, which needs the main screen to be current.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renvora.guide.SplashActivity;
import com.renvora.information.PersonalInformationActivity;
import com.renvora.main.MainFragmentActivity;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.Session;
import com.renvora.standin.server.User;
import com.renvora.thirdLogin.ThirdLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Log out from the personal information screen; the next start stays on the login chooser. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {
    private ServerStandIn server;

    @BeforeClass
    public static void chooseServerPort() throws Exception {
        StartApp.chooseServerPort();
    }

    @Before
    public void startServer() throws Exception {
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        // Same id, phone and password as LoginJobTest's user, so storeLogin's values log in.
        server.users.add(new User("100001", LoginJobTest.PHONE, LoginJobTest.PASSWORD));
        AppHost.nothingStored();
    }

    @After
    public void stopServer() {
        server.stop();
        AppHost.nothingStored();
    }

    /** From the main screen: Mine tab, settings, "log out", and confirm. */
    static void logOut(AppHost host) throws InterruptedException {
        // tab_rb_2 switches to the Mine tab; the idle run lets it settle before the settings icon
        // is tapped.
        host.current().findViewById(R.id.tab_rb_2).performClick();
        host.run(activity -> false, 1000, 10 * 1000);
        host.current().findViewById(R.id.im_settings).performClick();
        assertTrue(host.run(activity -> activity instanceof PersonalInformationActivity, 3000, 30 * 1000));
        host.current().findViewById(R.id.login_out).performClick();
        // Confirms the logout dialog and returns without waiting; each caller waits for the
        // outcome it expects.
        ShadowDialog.getLatestDialog().findViewById(R.id.uibase_dialog_positive).performClick();
    }

    @Test
    public void logoutReturnsToTheChooserAndTheNextStartStaysThere() throws Exception {
        Session session = LoginJobTest.storeLogin(server, LoginJobTest.PHONE, LoginJobTest.PASSWORD);
        AppHost host = new AppHost(new AppHost.Listener() {
        }, () -> server.exchanges.size());
        host.launch(SplashActivity.class);
        assertTrue(host.run(activity -> activity instanceof MainFragmentActivity, 3000, 60 * 1000));

        logOut(host);
        assertTrue(host.run(activity -> activity instanceof ThirdLoginActivity, 3000, 30 * 1000));
        assertTrue(server.exchanges.toString(),
                server.exchanges.stream().anyMatch(line -> line.contains("1567 USER_LOGOUT -> 00")));
        assertNull(session.user);

        Activity chooser = host.current();
        // Marks the log so only the second start's exchanges are checked.
        int from = server.exchanges.size();
        host.launch(SplashActivity.class);
        // The chooser must be a new instance, so the second launch really went through the splash
        // screen again.
        assertTrue(host.run(activity -> activity instanceof ThirdLoginActivity && activity != chooser, 3000, 60 * 1000));
        String next = String.join("\n", server.exchanges.subList(from, server.exchanges.size()));
        // No exchange containing LOGIN after the second start means the logout left no stored
        // login to replay; USER_LOGOUT does not match.
        assertFalse(next, next.contains("LOGIN"));
    }
}
