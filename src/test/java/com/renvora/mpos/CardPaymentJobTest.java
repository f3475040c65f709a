package com.renvora.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.google.gson.JsonObject;
import com.landicorp.android.mpos.newReader.PublicInterface;
import com.nexgo.oaf.apiv2.APIProxy;
import com.nexgo.oaf.key.WorkingKeys;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.businessdeal.BizdealFreezeActivity;
import com.renvora.businessdeal.BizdealSuccessActivity;
import com.renvora.businessdeal.BusinessConfig;
import com.renvora.businessdeal.BusinessdealResultActivity;
import com.renvora.businessdeal.DeliverBean;
import com.renvora.businessdeal.ReadCardActivity;
import com.renvora.businessdeal.ReadCardByNFCActivity;
import com.renvora.businessdeal.OrderConfirmByNFCActivity;
import com.renvora.businessdeal.PassGuardPinBoardDialog;
import com.renvora.businessdeal.enterMoney.EnterMoneyFragmentActivity;
import com.renvora.businessdeal.recepy.RecepyActivity;
import com.renvora.businessdeal.recepy.SendRecepyActivity;
import com.renvora.my.bankcard.CreditCardAuth2Activity;
import com.renvora.thawfund.ThawFromFreeze;
import com.renvora.thawfund.ThawFund1;
import com.renvora.thawfund.ThawFromFreeze2;
import com.renvora.thawfund.ThawFund2;
import com.renvora.location.LocationFix;
import com.renvora.standin.server.Device;
import com.renvora.standin.server.DeviceCommands;
import com.renvora.standin.server.ServerStandIn;
import com.renvora.standin.server.User;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowIsoDep;

import simreader.SimCard;
import simreader.SimContactlessCard;
import simreader.SimKeys;

/**
 * The merchant takes card payments on the reader it bound (K200, K200G,
 * K200LD), from the home tab's "刷卡收款" through the gate: amount and rate, the reader reads the
 * card of the simulated readers' settings and takes its PIN, the cardholder signs, the server
 * checks (MAC, PIN, order) and records the payment; the sales slip is viewed and sent by SMS; a
 * large payment from a new card is frozen until the cardholder's identity unfreezes it; the
 * reader's balance query. A K100 user's phone reads the card itself over its NFC.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the unfreeze screen shows the ID photo from its file
public class CardPaymentJobTest {
    static final String READER_MAC = "00:11:22:33:44:55";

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
        server.users.add(user);
        host = new AppHost(new AppHost.Listener() {
            @Override
            public void onToast(CharSequence text) {
                toasts.add(text.toString());
            }
        }, () -> server.exchanges.size());
        AppHost.nothingStored();
    }

    @After
    public void stopServer() {
        // the app ends: its reader link goes down with it
        BluetoothManageService.disConnect();
        shadowOf(Looper.getMainLooper()).idle();
        host.stopServices();
        SimCard.present(null);
        server.stop();
        AppHost.nothingStored();
    }

    /**
     * The state binding leaves: the reader bound to the merchant and paired with the
     * phone, with the keys the server handed out at its sign-in today.
     */
    static Device readerBound(User user, String serial) {
        Device device = DeviceCommands.bind(user, serial);
        device.tmk = SimKeys.bytes(SimCard.setting("reader.transportKey"));
        device.pinKey = newKey();
        device.macKey = newKey();
        device.trackKey = newKey();
        BusinessConfig.getInstance().setSignTime(String.valueOf(System.currentTimeMillis()));
        paired(serial);
        return device;
    }

    /** The reader paired with the phone (Bluetooth on, the reader among the bonded devices). */
    static void paired(String serial) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice reader = adapter.getRemoteDevice(READER_MAC);
        shadowOf(reader).setName(serial);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(reader)));
    }

    private static byte[] newKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return key;
    }

    /** The linked reader's key memory after that sign-in: the working keys under its master key, as each kind loads them. */
    static void readerKeys(Device device) throws JSONException {
        byte[][] clear = {device.pinKey, device.macKey, device.trackKey};
        WorkingKeys.WorkingKey[] nexgo = new WorkingKeys.WorkingKey[3];
        PublicInterface.KeyType[] landi = {PublicInterface.KeyType.PIN_KEY, PublicInterface.KeyType.MAC_KEY, PublicInterface.KeyType.TDK_KEY};
        for (int i = 0; i < 3; i++) {
            byte[] encrypted = SimKeys.tdes(device.tmk, clear[i], true);
            byte[] checkValue = SimKeys.checkValue(clear[i]);
            if (device.serial.startsWith("GW")) {
                AccountManager.getInstance().getSmit().exec(8760, new JSONObject().put("key_type", i + 1).put("tmk_index", 0)
                        .put("wkey", SimKeys.hex(encrypted)).put("wkey_checksum", SimKeys.hex(checkValue)).toString());
            } else if (device.serial.startsWith("LD")) {
                AccountManager.getInstance().getJiaLianReader().loadKey(landi[i], encrypted, checkValue);
            } else {
                nexgo[i] = new WorkingKeys.WorkingKey(i + 1, 0, encrypted, checkValue);
            }
        }
        if (nexgo[0] != null) {
            APIProxy.getKey(null).requestUpdateWorkingKey(0, 3, nexgo);
        }
    }

    /** The cardholder keys the card's PIN in on the phone's secure PIN board and confirms. */
    private static void keyInPin() {
        Dialog pinBoard = ShadowDialog.getLatestDialog();
        View keys = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (char digit : SimCard.pin().toCharArray()) {
            AppHost.withText(keys, String.valueOf(digit)).performClick();
        }
        pinBoard.findViewById(R.id.btn_pass_guard_ok).performClick();
    }

    /** Start with the stored login, the home tab's "刷卡收款", and the amount screen with the reader linked. */
    private Activity amountScreen() throws InterruptedException {
        MoneyJobTest.mainScreen(server, host);
        LocationFix.report(31.23, 121.47, "上海市", "上海市", "上海市黄浦区南京东路1号");
        host.current().findViewById(R.id.ll_tab_swiping).performClick();
        host.run(activity -> activity instanceof EnterMoneyFragmentActivity, 1000, 20 * 1000);
        if (!(host.current() instanceof EnterMoneyFragmentActivity)) {
            // a reader whose firmware the app updates: the first tap links it, the second offers the update, declined
            host.current().findViewById(R.id.ll_tab_swiping).performClick();
            host.run(activity -> false, 500, 5 * 1000);
            ShadowDialog.getLatestDialog().findViewById(R.id.uibase_dialog_negative).performClick();
        }
        assertTrue(String.join("\n", server.exchanges) + toasts, host.run(activity -> activity instanceof EnterMoneyFragmentActivity
                && BluetoothManageService.isOnline() && server.exchanges.stream().anyMatch(line -> line.contains("GET_RATE_LIST -> 00")),
                3000, 30 * 1000));
        return host.current();
    }

    /** The merchant keys in the amount on the number keyboard and presses its "完成" key. */
    static void enterAmount(Activity screen, String amount) {
        AppHost.type(screen, R.id.enter_money_et, amount);
        ((TextView) screen.findViewById(R.id.enter_money_et)).onEditorAction(Keyboard.KEYCODE_CANCEL);
    }

    /** On the confirmation screen the cardholder signs on the pad and the merchant submits; the result screen follows. */
    private void signed(Class<? extends Activity> result) throws InterruptedException {
        assertTrue(String.join("\n", server.exchanges) + toasts,
                host.run(activity -> activity instanceof OrderConfirmByNFCActivity, 3000, 60 * 1000));
        signAndSubmit(host.current());
        assertTrue(String.join("\n", server.exchanges) + toasts, host.run(result::isInstance, 3000, 60 * 1000));
    }

    /** The cardholder signs on the pad and the merchant submits. */
    static void signAndSubmit(Activity confirm) {
        View pad = confirm.findViewById(R.id.DrawView);
        // the screen as the phone shows it, then the finger on the pad
        pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 80, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 120, 90, 0));
        confirm.findViewById(R.id.save_btn).performClick();
    }

    @Test
    public void aChipCardPaysOnTheK200ReaderAndItsSlipIsSent() throws Exception {
        Device device = readerBound(user, "K2002344200");
        Activity amount = amountScreen();
        readerKeys(device);

        enterAmount(amount, "");
        host.run(activity -> false, 1000, 10 * 1000);
        assertTrue(toasts.toString(), toasts.contains("金额不得为空"));

        enterAmount(amount, "100.00");
        signed(BizdealSuccessActivity.class);

        JsonObject payment = user.payments.get(0);
        assertEquals("00", payment.get("BIT39").getAsString());
        assertEquals(10000, payment.get("AMOUNT").getAsLong());
        assertEquals(SimCard.pan(), payment.get("CARDNO").getAsString());
        // fee 0.60%, the fund-loss insurance (offered and ticked) 1.00: 98.40 credited
        assertEquals(9840, payment.get("SETTLED").getAsLong());
        assertEquals(9840, user.balance);
        assertTrue(AppHost.shows(host.current(), "+98.40") || AppHost.shows(host.current(), "+98.4"));

        // the sales slip of the payment, sent by SMS
        host.current().findViewById(R.id.btn_deal_ticket).performClick();
        assertTrue(host.run(activity -> activity instanceof RecepyActivity, 3000, 30 * 1000));
        assertTrue(host.run(activity -> AppHost.shows(activity, "RMB100.00"), 3000, 30 * 1000));
        host.current().findViewById(R.id.title_tv_amount).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_sms).performClick();
        assertTrue(host.run(activity -> activity instanceof SendRecepyActivity, 3000, 30 * 1000));
        Activity send = host.current();
        AppHost.type(send, R.id.phone_ed, "13900001111");
        send.findViewById(R.id.send_msg).performClick();
        host.run(activity -> false, 2000, 20 * 1000);
        assertTrue(server.sentMessages.toString(), server.sentMessages.stream()
                .anyMatch(sms -> sms.startsWith("13900001111: ") && sms.contains(payment.get("ORDERID").getAsString())));
        // the chip's second authorisation with the issuer's data (BIT55) gave the card's TC, uploaded
        assertTrue(payment.get("TC").getAsString().toLowerCase().endsWith(SimCard.tlvValue(SimCard.setting("card.icc"), "9f26").toLowerCase()));

        // the card's balance on the reader, by the balance screen's own starter; the payment took 100.00 off
        ReadCardActivity.startReadCardActivityBalance(host.current(), "31.23", "121.47");
        assertTrue(String.join("\n", server.exchanges), host.run(activity -> activity instanceof BusinessdealResultActivity, 3000, 60 * 1000));
        assertTrue(AppHost.shows(host.current(), "余额:49900.00 元"));

        // the credit card authentication by reading the card (its button is hidden; its starter)
        ReadCardActivity.startReadCardActivityTakeCardNum(host.current(), CreditCardAuth2Activity.class);
        assertTrue(String.join("\n", server.exchanges), host.run(activity -> activity instanceof CreditCardAuth2Activity, 3000, 60 * 1000));
        assertTrue(server.exchanges.stream().anyMatch(line -> line.contains("1863 SWIPE_AUTH -> 00")));
    }

    @Test
    public void aLargePaymentOnTheK200GReaderIsFrozenUntilTheCardholderIsIdentified() throws Exception {
        Device device = readerBound(user, "GW1700000001");
        Activity amount = amountScreen();
        readerKeys(device);
        enterAmount(amount, "6000.00");
        signed(BizdealFreezeActivity.class);
        JsonObject payment = user.payments.get(0);
        assertEquals("1", payment.get("FUNDSTATE").getAsString());
        assertEquals(0, user.balance);

        // the cardholder's identity and ID photo unfreeze the funds
        host.current().findViewById(R.id.tv_thraw).performClick();
        assertTrue(host.run(activity -> activity instanceof ThawFromFreeze, 3000, 30 * 1000));
        Activity identity = host.current();
        AppHost.type(identity, R.id.realname_base_activity_ed1, "李四");
        AppHost.type(identity, R.id.realname_base_activity_ed3, "13900001111");
        AppHost.type(identity, R.id.realname_base_activity_ed2, "110105194912310021");
        identity.findViewById(R.id.realname_base_activity_bt1).performClick();
        host.run(activity -> false, 500, 5 * 1000);
        assertTrue(toasts.toString(), toasts.contains("您输入的证件号码有误，请重新输入"));
        AppHost.type(identity, R.id.realname_base_activity_ed2, "11010519491231002X");
        identity.findViewById(R.id.realname_base_activity_bt1).performClick();
        assertTrue(host.run(activity -> activity instanceof ThawFromFreeze2, 3000, 30 * 1000));
        Activity photos = host.current();
        photos.findViewById(R.id.realname_photo_activity_iv3).performClick();
        cameraTakesAPhoto();
        photos.findViewById(R.id.realname_photo_activity_bt1).performClick();
        assertTrue(host.run(activity -> "0".equals(payment.get("FUNDSTATE").getAsString()), 1000, 30 * 1000));
        assertEquals(payment.get("SETTLED").getAsLong(), user.balance);
    }

    @Test
    public void aLargePaymentByASwipedCardAsksTheCardholdersIdentityFirst() throws Exception {
        Device device = readerBound(user, "K2002344200");
        Activity amount = amountScreen();
        readerKeys(device);
        SimCard.present(SimCard.SWIPE); // the cardholder swipes the card instead of inserting it
        enterAmount(amount, "6000.00");
        assertTrue(String.join("\n", server.exchanges) + toasts,
                host.run(activity -> activity instanceof OrderConfirmByNFCActivity, 3000, 60 * 1000));
        signAndSubmit(host.current());
        // a magnetic-stripe card new to the merchant: its holder's identity (ThawFund1) before the payment
        assertTrue(String.join("\n", server.exchanges), host.run(activity -> activity instanceof ThawFund1, 3000, 30 * 1000));
        Activity identity = host.current();
        AppHost.type(identity, R.id.realname_base_activity_ed1, "李四");
        AppHost.type(identity, R.id.realname_base_activity_ed2, "11010519491231002X");
        // the app's photo folder, kept from the first test's (per-test) storage: this test's own
        com.elrinex.mpos.tools.Constants.local_file = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/down/";
        identity.findViewById(R.id.realname_photo_activity_iv3).performClick();
        host.run(activity -> false, 500, 5 * 1000);
        android.net.Uri output = host.openedOutside().getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // the camera app writes its photo where the app asked
        try (java.io.OutputStream photo = identity.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        host.returnFromOutside(Activity.RESULT_OK, null);
        identity.findViewById(R.id.realname_base_activity_bt1).performClick();
        assertTrue(String.join("\n", server.exchanges) + toasts, host.run(BizdealSuccessActivity.class::isInstance, 3000, 60 * 1000));
        JsonObject payment = user.payments.get(0);
        assertEquals("0", payment.get("FUNDSTATE").getAsString()); // identified first: not frozen
        assertEquals(payment.get("SETTLED").getAsLong(), user.balance);
    }

    @Test
    public void theOlderIdentityScreenTakesTheBankCardPhotoFromTheCamera() throws Exception {
        RealnameJobTest.loggedIn(server, host);
        DeliverBean order = new DeliverBean();
        order.setOrder_no("O0001");
        order.setCard_no(SimCard.pan());
        order.setIsInquire(true);
        host.start(new Intent(host.current(), ThawFund2.class).putExtra("DeliverBean", order));
        assertTrue(host.run(activity -> activity instanceof ThawFund2, 1000, 20 * 1000));
        Activity photos = host.current();
        com.elrinex.mpos.tools.Constants.local_file = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/down/";
        photos.findViewById(R.id.realname_photo_activity_iv3).performClick();
        cameraTakesAPhoto();
        photos.findViewById(R.id.realname_photo_activity_bt1).performClick();
        assertTrue(host.run(activity -> server.exchanges.stream().anyMatch(line -> line.contains("MPOS_CERTIFICATE")), 1000, 20 * 1000));
    }

    /** The camera app that a tap opened writes its photo where the app asked and returns no data. */
    private void cameraTakesAPhoto() throws Exception {
        host.run(activity -> false, 500, 5 * 1000);
        android.net.Uri output = host.openedOutside().getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        Files.write(Paths.get(output.getPath()), photo.toByteArray());
        host.returnFromOutside(Activity.RESULT_OK, null);
    }

    @Test
    public void theCappedRatePaysOnTheK200LDReader() throws Exception {
        Device device = readerBound(user, "LD1800000001");
        Activity amount = amountScreen();
        readerKeys(device);
        // the rate list: the second channel, 0.78% capped at 25 yuan
        amount.findViewById(R.id.msg_tv).performClick();
        ListView rates = ShadowDialog.getLatestDialog().findViewById(R.id.rates_lst);
        shadowOf(rates).performItemClick(1);
        enterAmount(amount, "4000.00");
        signed(BizdealSuccessActivity.class);
        JsonObject payment = user.payments.get(0);
        assertEquals(2500, payment.get("FEE").getAsLong());
        assertEquals(400000 - 2500 - 400, user.balance);
    }

    @Test
    public void aK100ReaderSignsInAndThePhoneTakesThePin() throws Exception {
        DeviceCommands.bind(user, "K1001800001");
        paired("K1001800001");
        BusinessConfig.getInstance().setSignTime("0"); // not signed in yet: the payment signs it in first
        Activity amount = amountScreen();
        enterAmount(amount, "100.00");
        // a K100 has no keypad: the phone's secure PIN board takes the card's PIN
        assertTrue(String.join("\n", server.exchanges) + toasts, host.run(activity -> ShadowDialog.getLatestDialog()
                instanceof PassGuardPinBoardDialog && ShadowDialog.getLatestDialog().isShowing(), 3000, 60 * 1000));
        keyInPin();
        signed(BizdealSuccessActivity.class);
        assertEquals("00", user.payments.get(0).get("BIT39").getAsString());
    }

    /**
     * The phone's NFC under Robolectric: the IsoDep the app gets for a tag it was handed passes each
     * command to the card held to the phone and gives back its answer; with none held the tag is lost.
     */
    @Implements(IsoDep.class)
    public static class PhoneNfc extends ShadowIsoDep {
        static volatile SimContactlessCard held;

        @Implementation
        @Override
        protected byte[] transceive(byte[] command) throws IOException {
            SimContactlessCard card = held;
            if (card == null) {
                throw new TagLostException();
            }
            return card.transceive(command);
        }
    }

    @Test
    @Config(shadows = PhoneNfc.class)
    public void aK100UsersPhoneReadsTheCardOverNfc() throws Exception {
        DeviceCommands.bind(user, "K1001800001").tmk = newKey(); // the master key TEK1 it got at its binding
        paired("K1001800001");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true); // the phone has NFC
        Activity amount = amountScreen();
        AppHost.type(amount, R.id.enter_money_et, "500.00");
        ((TextView) amount.findViewById(R.id.enter_money_et)).onEditorAction(Keyboard.KEYCODE_MODE_CHANGE); // the NFC key
        // the phone signs in with the K100's serial and waits for a card
        assertTrue(String.join("\n", server.exchanges) + toasts, host.run(activity -> activity instanceof ReadCardByNFCActivity
                && AppHost.shows(activity, "手机正在等待云闪付刷卡"), 3000, 60 * 1000));

        // the cardholder holds the card to the phone: its NFC hands the tag to the screen that asked for it
        PhoneNfc.held = new SimContactlessCard();
        Tag tag = Tag.createMockTag(new byte[]{0x08, 0x12, 0x34, 0x56}, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0);
        shadowOf(NfcAdapter.getDefaultAdapter(host.current())).getIntent().send(host.current(), 0,
                new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
        assertTrue(String.join("\n", server.exchanges) + toasts, host.run(activity -> ShadowDialog.getLatestDialog()
                instanceof PassGuardPinBoardDialog && ShadowDialog.getLatestDialog().isShowing(), 3000, 60 * 1000));
        keyInPin();
        signed(BizdealSuccessActivity.class);
        JsonObject payment = user.payments.get(0);
        assertEquals("00", payment.get("BIT39").getAsString());
        assertEquals(SimCard.pan(), payment.get("CARDNO").getAsString());
        assertEquals(50000, payment.get("AMOUNT").getAsLong());
        // the PIN certificate the phone asked for first holds a 2048-bit key
        assertTrue(!user.certificates.isEmpty() && user.certificates.values().stream().allMatch(certificate ->
                ((java.security.interfaces.RSAPublicKey) certificate.getPublicKey()).getModulus().bitLength() == 2048));
    }
}
