/*
 * Drives a merchant's QR payment end to end against a local server: setup starts the server with
 * one merchant, and the test walks from the main screen to the amount screen, checks the amount
 * limits, then scans the same payment code twice. Toasts land in a shared list that the assertions
 * print on failure. The server's exchange log and the user's payments and balance are read back to
 * check what reached the server. The scanner helper needs the amount screen to be in front.
 */
package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvora.businessdeal.barcodepay.BarcodePayActivity;
import com.renvora.businessdeal.barcodepay.BarcodePayFailActivity;
import com.renvora.businessdeal.barcodepay.BarcodePaySuccessActivity;
import com.renvora.businessdeal.barcodepay.ScanBarcodePayActivity;
import com.renvora.location.LocationFix;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.User;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The merchant takes a QR-code payment: the home tab's 扫码 tile through the gate, the
 * amount, then the camera reads the payment code the customer's wallet shows; the server takes the
 * payment from the wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class QrPaymentJobTest {
    private ServerStandIn server;
    private User user;
    private AppHost host;
    /**
     * Every toast the app shows, in order; the assertions print this list so a failure shows what
     * the app said.
     */
    private final List<String> toasts = new ArrayList<>();

    @BeforeClass
    public static void chooseServerPort() throws Exception {
        // Done once for the class, before any test's server is started in startServer.
        StartApp.chooseServerPort();
    }

    @Before
    public void startServer() throws Exception {
        // A fresh server for each test, logging to standard output; the merchant is added to its
        // users right after.
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        user = VipJobTest.merchant();
        server.users.add(user);
        // The host reports each toast to the list, and it is given the server's exchange count on
        // demand.
        host = new AppHost(new AppHost.Listener() {
            @Override
            public void onToast(CharSequence text) {
                toasts.add(text.toString());
            }
        }, () -> server.exchanges.size());
        // Clears whatever the app has stored, here before each test and again in stopServer after
        // it.
        AppHost.nothingStored();
        // the phone plays the scanner's beep, whatever the sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void stopServer() {
        server.stop();
        AppHost.nothingStored();
    }

    /** From the start to the scanner, for an amount. */
    private void scanner(String amount) throws InterruptedException {
        // Needs the amount screen in front: the amount is entered on that screen, and then the
        // host waits for the scanner, failing with the toasts collected so far.
        Activity screen = host.current();
        CardPaymentJobTest.enterAmount(screen, amount);
        assertTrue(toasts.toString(), host.run(activity -> activity instanceof ScanBarcodePayActivity, 3000, 30 * 1000));
    }

    @Test
    public void aWalletPaymentCodePaysOnceAndTheAmountIsChecked() throws Exception {
        // The test starts from the main screen, and a location fix in Shanghai is reported before
        // the payment tile is tapped.
        MoneyJobTest.mainScreen(server, host);
        LocationFix.report(31.23, 121.47, "上海市", "上海市", "上海市黄浦区南京东路1号");
        host.current().findViewById(R.id.ll_tab_cash_out).performClick();
        assertTrue(host.run(activity -> activity instanceof BarcodePayActivity, 3000, 30 * 1000));

        // Five is below the minimum of ten that the toast names. The condition that never holds
        // just lets the app run for up to the given time, so the toast can arrive.
        CardPaymentJobTest.enterAmount(host.current(), "5");
        host.run(activity -> false, 1000, 10 * 1000);
        assertTrue(toasts.toString(), toasts.contains("扫码金额不能小于10元"));
        // no decimals after the maximum: "1000." is cut back to "1000"
        AppHost.type(host.current(), R.id.enter_money_et, "1000.");
        assertEquals("1000", ((TextView) host.current().findViewById(R.id.enter_money_et)).getText().toString());

        // The amount 100 is accepted. The wallet's code is scanned, and the success screen is
        // awaited; on failure the server exchanges are printed.
        scanner("100");
        DeviceJobTest.scan(host, "134567890123456789");
        assertTrue(String.join("\n", server.exchanges), host.run(activity -> activity instanceof BarcodePaySuccessActivity, 3000, 60 * 1000));
        // The server keeps amounts in hundredths, so the 100 typed is stored as 10000; 9962 equals
        // 10000 minus 38, the 0.38元 fee shown beside +100.00.
        JsonObject payment = user.payments.get(0);
        assertEquals("qr", payment.get("TYPE").getAsString());
        assertEquals(10000, payment.get("AMOUNT").getAsLong());
        assertEquals(9962, user.balance);
        assertTrue(AppHost.shows(host.current(), "+100.00") && AppHost.shows(host.current(), "0.38元"));

        // the same code again: the wallet has used it up
        host.current().finish();
        // Closing the success screen returns to the amount screen, which is the precondition of
        // scanner.
        assertTrue(host.run(activity -> activity instanceof BarcodePayActivity, 3000, 30 * 1000));
        scanner("100");
        DeviceJobTest.scan(host, "134567890123456789");
        // The same code now ends on the fail screen with the used-code message, and the server
        // still holds a single payment.
        assertTrue(host.run(activity -> activity instanceof BarcodePayFailActivity, 3000, 60 * 1000));
        assertTrue(AppHost.shows(host.current(), "付款码已使用，请顾客刷新付款码"));
        assertEquals(1, user.payments.size());
    }
}
