/*
 * Runs the app's first start under Robolectric against a local ServerStandIn and checks what that
 * start leaves behind. The server address is chosen once for the class. Each test then starts a
 * new server, launches SplashActivity through AppHost and waits for ThirdLoginActivity; the host
 * is given the count of the server's recorded exchanges. The checks read the exchange log, the
 * server's sessions and settings, AccountManager, BaseApp and LocationUtil. After each test the
 * server stops and AppHost.nothingStored() resets what the app stored, so the next start is again
 * one with nothing stored.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.prisator.connect.utils.AESUtils;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.user.AccountManager;
import com.google.gson.JsonObject;
import com.renvora.base.BaseApp;
import com.renvora.guide.SplashActivity;
import com.renvora.location.BaiduLocation;
import com.renvora.location.GaodeLocation;
import com.renvora.location.LocationUtil;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.Session;
import com.renvora.thirdLogin.ThirdLoginActivity;
import com.renvora.utils.AppUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The start: a first start with nothing stored ends on the login chooser. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {
    private ServerStandIn server;

    /**
     * Chooses the server address once, before any test here starts the server or launches the app,
     * so both use the same address.
     */
    @BeforeClass
    public static void chooseServerPort() throws Exception {
        StartApp.chooseServerPort();
    }

    @Before
    public void startServer() throws Exception {
        // A new server for each test, so the exchanges and sessions of one test never show up in
        // the next.
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
    }

    @After
    public void stopServer() {
        server.stop();
        // Clears what the app stored, so the next test's start again finds nothing, as the first
        // test asserts at its top.
        AppHost.nothingStored();
    }

    @Test
    public void firstStartReachesTheLoginChooserAfterTheKeyRequestAndTheConfig() throws Exception {
        assertTrue("nothing stored", RuntimeEnvironment.getApplication()
                .getSharedPreferences("user", Context.MODE_PRIVATE).getAll().isEmpty());

        // The listener overrides nothing; the supplier hands the host the number of exchanges so
        // far.
        AppHost host = new AppHost(new AppHost.Listener() {
        }, () -> server.exchanges.size());
        host.launch(SplashActivity.class);
        assertTrue("the login chooser did not come; the server answered " + server.exchanges,
                host.run(activity -> activity instanceof ThirdLoginActivity, 3000, 30 * 1000));

        // notices, then the config, then the key request; no login, as nothing was stored
        List<String> exchanges = server.exchanges;
        // At least three: more requests may follow the three whose order is checked below.
        assertTrue(exchanges.toString(), exchanges.size() >= 3);
        assertTrue(exchanges.get(0), exchanges.get(0).startsWith("GET /app/system_noti.json"));
        assertTrue(exchanges.get(1), exchanges.get(1).startsWith("GET /app/svr_info.json"));
        // The key request comes only after the notices and the config; its logged entry names the
        // app id and the answer 00.
        assertTrue(exchanges.get(2), exchanges.get(2).startsWith("POST /down/transfer/key key request YOUR_PRO_APP_ID -> 00"));
        for (String exchange : exchanges) {
            // An exchange naming LOGIN would show the app tried to log in although no user was
            // stored.
            assertFalse(exchange, exchange.contains("LOGIN"));
        }

        // the app keeps the keys the server handed out for this device
        Session session = server.sessions.get(AESUtils.getInstance().getAPP_ID() + "|" + AppUtils.getUUID());
        // Sessions are keyed by the app id and the device UUID joined by a pipe; null here means
        // none exists under this device's key.
        assertNotNull("no keys for this device: " + server.sessions.keySet(), session);
        // The keys the app keeps must be the very ones the server issued for this device.
        assertEquals(session.appKey, AccountManager.getInstance().getAesAppKey());
        assertEquals(session.sdkKey, AccountManager.getInstance().getAesSdkKey());

        // and the config the server sent
        String creditCardPage = Constants.SERVER_ROOT + "/h5/creditcardapp/index.html";
        // The config must reach both the stored splash JSON and the parsed function data; the URL
        // is built from SERVER_ROOT, so it carries whatever port was chosen.
        assertTrue(AccountManager.getInstance().getSplashSvrJson2(),
                AccountManager.getInstance().getSplashSvrJson2().contains(creditCardPage));
        assertEquals(creditCardPage, BaseApp.getgFunctionData().getDynamaic_task_list().get(0).getUrl());
    }

    @Test
    public void theLocationProviderLeftAfterFailedStartsStops() throws Exception {
        AppHost host = new AppHost(new AppHost.Listener() {
        }, () -> server.exchanges.size());
        host.launch(SplashActivity.class);
        assertTrue(host.run(activity -> activity instanceof ThirdLoginActivity, 3000, 30 * 1000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick(); // privacy: agree
        // no fix here: each tap on a login button starts the location again; after a few starts
        // the app switches to the other provider, after a few more back
        LocationUtil location = LocationUtil.getInstance();
        BaiduLocation baidu = null;
        // At most ten taps; the loop ends once a Baidu provider exists and mLocation no longer
        // refers to it, that is, after the app has switched away from Baidu.
        for (int tap = 0; tap < 10 && (baidu == null || ReflectionHelpers.getField(location, "mLocation") == baidu); tap++) {
            // Lets pending main-thread work finish before each tap.
            shadowOf(Looper.getMainLooper()).idle();
            host.current().findViewById(R.id.btn_login_with_pwd).performClick();
            baidu = ReflectionHelpers.getField(location, "baiduLocation");
        }
        // After the switch the current provider must be the Gaode one.
        assertTrue(ReflectionHelpers.getField(location, "mLocation") instanceof GaodeLocation);
        Object client = ReflectionHelpers.getField(baidu, "mLocationClient");
        // The Baidu client that was left must have stopped; its mStarted flag is read by
        // reflection.
        assertFalse("the provider left still polls", ReflectionHelpers.<Boolean>getField(client, "mStarted"));
    }

    @Test
    public void anAdWithoutADeadlineDoesNotStopTheStart() throws Exception {
        // the config turns an ad on but gives it no deadline: no ad, the start goes on
        JsonObject adver = new JsonObject();
        // enable is the string "1" and no deadline property is added, which is the case under
        // test.
        adver.addProperty("enable", "1");
        adver.addProperty("picurl", "/images/advise/safety.png");
        // The server's config is changed before the launch, so the first svr_info answer already
        // carries the ad.
        server.settings.getAsJsonObject("svr_info").add("adver", adver);

        AppHost host = new AppHost(new AppHost.Listener() {
        }, () -> server.exchanges.size());
        host.launch(SplashActivity.class);
        assertTrue("the login chooser did not come; the server answered " + server.exchanges,
                host.run(activity -> activity instanceof ThirdLoginActivity, 3000, 30 * 1000));
    }
}
