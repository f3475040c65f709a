package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.inputmethodservice.Keyboard;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renvora.businessdeal.barcodepay.BarcodePayActivity;
import com.renvora.businessdeal.barcodepay.BarcodePayFailActivity;
import com.renvora.businessdeal.barcodepay.BarcodePaySuccessActivity;
import com.renvora.businessdeal.barcodepay.ScanBarcodePayActivity;
import com.renvora.guide.SplashActivity;
import com.renvora.location.LocationFix;
import com.renvora.main.MainFragmentActivity;
import com.renvora.standin.server.DeviceCommands;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.User;
import com.renvora.zxing.camera.CameraManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Job 10: the merchant takes a QR-code payment: the home tab's 扫码 tile through the gate, the
 * amount, then the camera reads the payment code the customer's wallet shows; the server takes the
 * payment from the wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class QrPaymentJobTest {
    private ServerStandIn server;
    private User user;
    private AppHost host;
    private final List<String> toasts = new ArrayList<>();

    @BeforeClass
    public static void chooseServerPort() throws Exception {
        StartApp.chooseServerPort();
    }

    @Before
    public void startServer() throws Exception {
        server = new ServerStandIn(AppHost.serverRoot(), System.out).start();
        user = new User("100001", LoginJobTest.PHONE, LoginJobTest.PASSWORD);
        user.profile.addProperty("REALNAME", "张三");
        user.profile.addProperty("USER_STATUS", "01");
        user.profile.addProperty("CARD_STATUS", "1");
        user.depositStatus = 1;
        DeviceCommands.bind(user, "K2002344200");
        server.users.add(user);
        host = new AppHost(new AppHost.Listener() {
            @Override
            public void onToast(CharSequence text) {
                toasts.add(text.toString());
            }
        }, () -> server.exchanges.size());
        AppHost.nothingStored();
        // the phone plays the scanner's beep, whatever the sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void stopServer() {
        server.stop();
        AppHost.nothingStored();
    }

    /** The amount on the number keyboard and its "完成" key. */
    private static void enterAmount(Activity screen, String amount) {
        AppHost.type(screen, R.id.enter_money_et, amount);
        ((TextView) screen.findViewById(R.id.enter_money_et)).onEditorAction(Keyboard.KEYCODE_CANCEL);
    }

    /** The camera, held over the payment code: the preview surface is up and the next frame shows the code. */
    private void scan(String text) throws Exception {
        SurfaceView surface = host.current().findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        host.run(activity -> false, 500, 5 * 1000);
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** From the start to the scanner, for an amount. */
    private void scanner(String amount) throws InterruptedException {
        Activity screen = host.current();
        enterAmount(screen, amount);
        assertTrue(toasts.toString(), host.run(activity -> activity instanceof ScanBarcodePayActivity, 3000, 30 * 1000));
    }

    @Test
    public void aWalletPaymentCodePaysOnceAndTheAmountIsChecked() throws Exception {
        LoginJobTest.storeLogin(server, LoginJobTest.PHONE, LoginJobTest.PASSWORD);
        host.launch(SplashActivity.class);
        assertTrue(host.run(activity -> activity instanceof MainFragmentActivity, 3000, 60 * 1000));
        host.run(activity -> false, 2000, 20 * 1000);
        LocationFix.report(31.23, 121.47, "上海市", "上海市", "上海市黄浦区南京东路1号");
        host.current().findViewById(R.id.ll_tab_cash_out).performClick();
        assertTrue(host.run(activity -> activity instanceof BarcodePayActivity, 3000, 30 * 1000));

        enterAmount(host.current(), "5");
        host.run(activity -> false, 1000, 10 * 1000);
        assertTrue(toasts.toString(), toasts.contains("扫码金额不能小于10元"));

        scanner("100");
        scan("134567890123456789");
        assertTrue(String.join("\n", server.exchanges), host.run(activity -> activity instanceof BarcodePaySuccessActivity, 3000, 60 * 1000));
        JsonObject payment = user.payments.get(0);
        assertEquals("qr", payment.get("TYPE").getAsString());
        assertEquals(10000, payment.get("AMOUNT").getAsLong());
        assertEquals(9962, user.balance);
        assertTrue(AppHost.shows(host.current(), "+100.00") && AppHost.shows(host.current(), "0.38元"));

        // the same code again: the wallet has used it up
        host.current().finish();
        assertTrue(host.run(activity -> activity instanceof BarcodePayActivity, 3000, 30 * 1000));
        scanner("100");
        scan("134567890123456789");
        assertTrue(host.run(activity -> activity instanceof BarcodePayFailActivity, 3000, 60 * 1000));
        assertTrue(AppHost.shows(host.current(), "付款码已使用，请顾客刷新付款码"));
        assertEquals(1, user.payments.size());
    }
}
