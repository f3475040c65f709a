package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.bluetooth.DialogActivity;
import com.renvora.businessdeal.BusinessConfig;
import com.renvora.businessdeal.MposUpdateActivity;
import com.renvora.businessdeal.enterMoney.EnterMoneyFragmentActivity;
import com.renvora.information.PersonalInformationActivity;
import com.renvora.location.LocationFix;
import com.renvora.main.MainFragmentActivity;
import com.renvora.myDevice.activity.BindDeviceActivity;
import com.renvora.myDevice.activity.ScanningActivity;
import com.renvora.myDevice.activity.SearchBindActivity;
import com.renvora.myDevice.activity.ShowDeviceActivity;
import com.renvora.myDevice.activity.UnbindDeviceActivity;
import com.renvora.standin.server.Device;
import com.renvora.standin.server.DeviceCommands;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.User;
import com.renvora.zxing.camera.CameraManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.scf4a.ConnSession;

import simreader.SimKeys;

/**
 * The merchant binds a card reader (the gate's step after the credit card): scans the
 * reader's QR code, the app finds and links the reader over Bluetooth, the server binds its serial
 * and hands out its keys, which the reader loads; each reader kind takes its own way. Then the
 * bound reader's screen (its firmware check, the unbind request) and its firmware update.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobTest {
    private ServerStandIn server;
    private User user;
    private AppHost host;
    private final Set<BluetoothDevice> paired = new HashSet<>();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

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
        server.users.add(user);
        host = new AppHost(new AppHost.Listener() {
        }, () -> server.exchanges.size());
        AppHost.nothingStored();
        shadowOf(adapter).setEnabled(true);
        // the phone is on silent: the scanner vibrates instead of beeping
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    @After
    public void stopServer() {
        // the reader is switched off and the app's process ends
        BluetoothManageService.disConnect();
        shadowOf(Looper.getMainLooper()).idle();
        host.stopServices();
        server.stop();
        AppHost.nothingStored();
    }

    /** The reader, switched on near the phone, answers to its serial; paired: in the phone's paired devices. */
    private BluetoothDevice reader(String serial, String mac, boolean pair) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(serial);
        if (pair) {
            paired.add(device);
            shadowOf(adapter).setBondedDevices(new HashSet<>(paired));
        }
        return device;
    }

    private void startLoggedIn() throws InterruptedException {
        RealnameJobTest.loggedIn(server, host);
        LocationFix.report(31.23, 121.47, "上海市", "上海市", "上海市黄浦区南京东路1号");
    }

    /** The dialog in front with this message, once the app shows it. */
    private Dialog dialog(String message) throws InterruptedException {
        assertTrue(message, host.run(activity -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog == null ? null : dialog.findViewById(R.id.uibase_dialog_message);
            return dialog.isShowing() && text != null && message.contentEquals(text.getText());
        }, 1000, 30 * 1000));
        return ShadowDialog.getLatestDialog();
    }

    /** From the main screen with no reader bound: 余额, the gate's "去绑定", the binding screen's scan button: the scanner. */
    private void scannerFromTheGate() throws InterruptedException {
        host.current().findViewById(R.id.ll_tab_balance).performClick();
        dialog("您还未绑定设备").findViewById(R.id.uibase_dialog_positive).performClick();
        assertTrue(host.run(activity -> activity instanceof BindDeviceActivity, 1000, 20 * 1000));
        host.current().findViewById(R.id.uibase_btn_scan_bind).performClick();
        assertTrue(host.run(activity -> activity instanceof ScanningActivity, 1000, 20 * 1000));
    }

    /** The camera, held over the QR code of text: the preview surface is up and the next frame shows the code. */
    static void scan(AppHost host, String text) throws Exception {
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

    private boolean answered(String command) {
        return server.exchanges.stream().anyMatch(line -> line.contains(command + " -> 00"));
    }

    /** Scans the reader's code and waits until the binding screen closed with the reader bound. */
    private void bind(String code, String serial) throws Exception {
        scan(host, code);
        bound(serial);
    }

    private void bound(String serial) throws InterruptedException {
        assertTrue(String.join("\n", server.exchanges), host.run(activity -> !(activity instanceof ScanningActivity)
                && serial.equals(AccountManager.getInstance().bInfo.getPOSSN()), 3000, 60 * 1000));
        assertEquals(serial, user.device.serial);
        assertEquals(serial, user.profile.get("POSSN").getAsString());
    }

    /** 刷卡收款 with the reader linked, an amount, and the keyboard's key (NFC or the reader) that takes the card. */
    private void amount(int key) throws InterruptedException {
        host.current().findViewById(R.id.ll_tab_swiping).performClick();
        assertTrue(host.run(activity -> activity instanceof EnterMoneyFragmentActivity
                && ConnSession.getInstance().isConnected() && answered("GET_RATE_LIST"), 1000, 20 * 1000));
        AppHost.type(host.current(), R.id.enter_money_et, "100.00");
        ((TextView) host.current().findViewById(R.id.enter_money_et)).onEditorAction(key);
    }

    /** The reader signed in: it took the working keys the server handed out under the master key it got. */
    private void signedIn(String serial) throws InterruptedException {
        assertTrue(String.join("\n", server.exchanges),
                host.run(activity -> serial.equals(BusinessConfig.getInstance().getLastPos()), 3000, 60 * 1000));
        Device device = user.device;
        assertNotNull(device.tmk);
        assertNotNull(device.macKey);
    }

    /**
     * A K200G (Smit) bound from the gate before the deposit is paid (the binding screen opens the
     * deposit order first): master key under the reader's public key, then its sign-in. A serial the
     * server never issued is refused.
     */
    @Test
    public void aK200GBindsFromTheGateAndSignsIn() throws Exception {
        reader("GW1700000001", "00:11:22:33:44:01", true);
        reader("K2009999999", "00:11:22:33:44:09", true);
        startLoggedIn();
        scannerFromTheGate();
        scan(host, "K2009999999");
        dialog(host.current().getString(R.string.mydevice_tip_device_not_exist))
                .findViewById(R.id.uibase_dialog_positive).performClick();
        assertTrue(answered("DEPOSIT_CREATE_ORDER_ID"));

        bind("http://m.example.com/pos?d=GW1700000001", "GW1700000001");
        signedIn("GW1700000001");
    }

    /**
     * A K200LD (Landi): its PKCS#10 request for the master key, then its sign-in. A code that is no
     * reader's serial is refused by the app; the user leaves the scanner and comes back.
     */
    @Test
    public void aK200LDBindsFromTheGateAndSignsIn() throws Exception {
        user.depositStatus = 1;
        reader("LD1800000001", "00:11:22:33:44:02", true);
        startLoggedIn();
        scannerFromTheGate();
        scan(host, "ABC123");
        dialog(host.current().getString(R.string.device_id_error)).findViewById(R.id.uibase_dialog_positive).performClick();
        host.current().finish();
        assertTrue(host.run(activity -> activity instanceof MainFragmentActivity, 1000, 20 * 1000));
        scannerFromTheGate();
        bind("LD1800000001", "LD1800000001");
        signedIn("LD1800000001");
    }

    /**
     * A K100 (BLE, found by the phone's search): the server hands out its master key TEK1 first,
     * which the reader loads under its factory key; then it is bound. Its customer's phone NFC signs
     * in with its serial (the keys the app keeps; the reader's own sign-in: CardPaymentJobTest).
     */
    @Test
    public void aK100IsFoundLoadsItsMasterKeyAndBinds() throws Exception {
        user.depositStatus = 1;
        BluetoothDevice k100 = reader("K1001800001", "00:11:22:33:44:03", false);
        startLoggedIn();
        scannerFromTheGate();
        scan(host, "K1001800001");
        assertTrue(host.run(activity -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 1000, 20 * 1000));
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            callback.onLeScan(k100, -50, new byte[0]);
        }
        bound("K1001800001");
        assertTrue(answered("K100"));
        assertNotNull(user.device.tmk);
        assertEquals("1", user.profile.get("ISQUICK").getAsString());

        // the phone's NFC: 刷卡收款, the amount, the keyboard's NFC key; the phone signs in with the K100's serial
        amount(Keyboard.KEYCODE_MODE_CHANGE);
        assertTrue(String.join("\n", server.exchanges), host.run(activity -> "NFCK1001800001".equals(BusinessConfig.getInstance().getLastPos()), 3000, 30 * 1000));
        assertEquals(SimKeys.hex(user.device.macKey), BusinessConfig.getInstance().getMAK());
        assertEquals(user.device.pinDataKey, BusinessConfig.getInstance().getAES_STR());
    }

    /**
     * A K200 (Nexgo, classic Bluetooth) must be paired by hand first; then it binds and gets its
     * master key. The firmware it runs is one the app updates: from 刷卡收款 the update screen
     * sends the firmware file to the reader. At the first card payment it signs in.
     */
    @Test
    public void aK200IsPairedByHandBindsUpdatesItsFirmwareAndSignsIn() throws Exception {
        user.depositStatus = 1;
        startLoggedIn();
        scannerFromTheGate();
        scan(host, "K2002344200");
        assertTrue(host.run(activity -> activity instanceof DialogActivity, 1000, 20 * 1000));
        assertTrue(AppHost.shows(host.current(), "设备K2002344200需要手动配对，密码123456,请您前往配对,然后重新扫描!"));
        reader("K2002344200", "00:11:22:33:44:04", true);
        host.current().findViewById(R.id.positiveButton).performClick();
        assertTrue(host.run(activity -> activity instanceof ScanningActivity, 1000, 20 * 1000));
        bind("K2002344200", "K2002344200");
        assertTrue(String.join("\n", server.exchanges), host.run(activity -> answered("REQUEST_PK_TMK"), 3000, 30 * 1000));
        assertNotNull(user.device.tmk);

        host.run(activity -> activity instanceof MainFragmentActivity, 1000, 20 * 1000);
        host.current().findViewById(R.id.ll_tab_swiping).performClick();
        // the app's folder on the phone's storage is not there yet: the update makes it for the firmware file
        assertFalse(new File(Constants.local_file).exists());
        dialog("检测到可更新的POS机固件程序，是否前往更新？").findViewById(R.id.uibase_dialog_positive).performClick();
        assertTrue(host.run(activity -> activity instanceof MposUpdateActivity, 1000, 20 * 1000));
        dialog("升级成功，请等待POS机重新开机！").findViewById(R.id.uibase_dialog_positive).performClick();

        // its sign-in, at the first card payment: working keys under its master key, then the chip card parameters
        assertTrue(host.run(activity -> activity instanceof MainFragmentActivity, 1000, 20 * 1000));
        amount(Keyboard.KEYCODE_CANCEL);
        signedIn("K2002344200");
        assertTrue(host.run(activity -> server.exchanges.stream().filter(line -> line.contains("UPDATE_ICPARAM -> 00")).count() == 2,
                1000, 20 * 1000));
    }

    /** Mine tab, settings, 设备: the bound reader's screen. */
    private Activity readerScreen() throws InterruptedException {
        host.current().findViewById(R.id.tab_rb_2).performClick();
        host.run(activity -> false, 1000, 10 * 1000);
        host.current().findViewById(R.id.im_settings).performClick();
        assertTrue(host.run(activity -> activity instanceof PersonalInformationActivity, 3000, 30 * 1000));
        host.current().findViewById(R.id.layout_device).performClick();
        assertTrue(host.run(activity -> activity instanceof ShowDeviceActivity, 1000, 20 * 1000));
        return host.current();
    }

    /**
     * The bound reader from the Mine tab (linked by the home tab's 刷卡收款): its serial, the firmware
     * check (up to date), and the unbind request with its checks.
     */
    @Test
    public void theBoundReaderIsShownCheckedAndAnUnbindRequested() throws Exception {
        user.depositStatus = 1;
        DeviceCommands.bind(user, "K2002344201");
        reader("K2002344201", "00:11:22:33:44:05", true);
        startLoggedIn();
        host.current().findViewById(R.id.ll_tab_swiping).performClick();
        assertTrue(host.run(activity -> ConnSession.getInstance().isConnected(), 1000, 20 * 1000));
        Activity show = readerScreen();
        assertEquals("K2002344201", ((TextView) show.findViewById(R.id.tv_machineno)).getText().toString());
        show.findViewById(R.id.btn_test_update).performClick();
        dialog("已是最新固件版本，无需升级").findViewById(R.id.uibase_dialog_positive).performClick();
        // the device search screen, left without binding another reader: the bound one stays
        host.start(new Intent(show, SearchBindActivity.class));
        assertTrue(host.run(activity -> activity instanceof SearchBindActivity, 1000, 20 * 1000));
        host.current().finish();
        assertTrue(host.run(activity -> activity == show, 1000, 20 * 1000));
        assertEquals("K2002344201", AccountManager.getInstance().bInfo.getPOSSN());

        show.findViewById(R.id.btn_unbind).performClick();
        assertTrue(host.run(activity -> activity instanceof UnbindDeviceActivity, 1000, 20 * 1000));
        Activity unbind = host.current();
        unbind.findViewById(R.id.btn_unbind).performClick();
        assertTrue(AppHost.shows(unbind, "请选择解绑原因"));
        unbind.findViewById(R.id.tv_unbind_reason).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_pop_oK).performClick();
        unbind.findViewById(R.id.btn_unbind).performClick();
        assertTrue(AppHost.shows(unbind, "请输入联系方式"));
        AppHost.type(unbind, R.id.edt_phone, "1390000");
        unbind.findViewById(R.id.btn_unbind).performClick();
        assertTrue(AppHost.shows(unbind, "请输入正确的手机号码"));
        AppHost.type(unbind, R.id.edt_phone, "13900001111");
        unbind.findViewById(R.id.btn_unbind).performClick();
        assertTrue(host.run(activity -> activity instanceof ShowDeviceActivity, 1000, 20 * 1000));
        assertTrue(AppHost.shows(unbind, "资料提交成功，请等待审核"));
        assertTrue(answered("/mpos/device/unbind -1"));
    }
}
