// Stand-in internals, no class of the Nexgo OAF SDK: the simulated Nexgo reader behind APIProxy.
// It answers the app's requests through the callbacks last registered with APIProxy, posted to the
// main thread as the reader's replies over Bluetooth arrive. It serves the reader the link
// stand-ins (com.nexgo.libble, com.nexgo.libbluetooth) have linked, from the org.scf4a events on
// the de.greenrobot EventBus; while none is linked, requests go unanswered (device information
// comes back null). Each reader keeps its own keys (simreader.SimKeys); the card is the one in the
// settings (simreader.SimCard). A K100 or K100S has no keypad: for a chip card it has the phone
// confirm the card number and take the PIN; a K200 takes the PIN on its keypad.
package com.nexgo.oaf.apiv2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nexgo.oaf.card.ApduResult;
import com.nexgo.oaf.card.MagCardInfo;
import com.nexgo.oaf.card.PbocQPBOCProcessAttribute;
import com.nexgo.oaf.card.PowerOnICCardBean;
import com.nexgo.oaf.card.ResultCalculationMAC;
import com.nexgo.oaf.card.StartPbocOptionAttribute;
import com.nexgo.oaf.device.DeviceInfo;
import com.nexgo.oaf.device.MultiLineAttributes;
import com.nexgo.oaf.device.UpdateProgress;
import com.nexgo.oaf.key.Result1LLVar;
import com.nexgo.oaf.key.WorkingKeys;
import com.nexgo.oaf.peripheral.ResultInputPIN;

import org.scf4a.Event;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import simreader.SimCard;
import simreader.SimKeys;

/**
 * A single instance per process handles every request on the caller's thread. Each request checks
 * the link, works out its answer there, and hands it to card, device, key or peripheral. Those
 * post it to the main looper and read the callback field only when the reply runs, so a callback
 * replaced through APIProxy in the meantime gets the reply, and a null one drops it. The reader
 * address, model, pending chip transaction and card timeout are read and changed under the
 * instance lock.
 */
public class SimulatedReader implements RequestCardInterface, RequestDeviceInterface, RequestKeyInterface,
        RequestPeripheralInterface {

    private static final String TAG = "NexgoReader";
    /** Chip transaction result without card data: DF75 = 02, declined. */
    private static final byte[] DECLINED = {0x00, 0x00, 0x00, 0x04, (byte) 0xDF, 0x75, 0x01, 0x02};
    private static SimulatedReader instance;

    volatile CallBackCardInterface cardCallback;
    volatile CallBackDeviceInterface deviceCallback;
    volatile CallBackKeyInterface keyCallback;
    volatile CallBackPeripheralInterface peripheralCallback;
    volatile BlueToothOperateListener bluetoothListener;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, SimKeys> keysByReader = new HashMap<>();
    private final List<byte[]> aids = new ArrayList<>();
    private final List<byte[]> caPublicKeys = new ArrayList<>();
    private String readerAddress;
    private Event.ConnectMachine machine;
    private Runnable cardTimeout;
    private ChipTransaction pending;

    private interface Reply<T> {
        void to(T callback);
    }

    /**
     * A chip transaction of a reader without keypad, waiting for the phone: step 1 the card number
     * confirmation, step 2 the PIN.
     */
    private static final class ChipTransaction {
        final boolean contactless;
        final String tlv;
        int step = 1;

        ChipTransaction(boolean contactless, String tlv) {
            this.contactless = contactless;
            this.tlv = tlv;
        }
    }

    static synchronized SimulatedReader get() {
        if (instance == null) {
            instance = new SimulatedReader();
            // Ahead of the app's own subscribers, so the reader is linked before they act on it.
            EventBus.getDefault().register(instance, 100);
        }
        return instance;
    }

    private SimulatedReader() {
    }

    public void onEventMainThread(Event.BTConnected connected) {
        synchronized (this) {
            readerAddress = connected.getDevAddr();
            machine = connected.getConnectMachine();
        }
        BlueToothOperateListener listener = bluetoothListener;
        if (listener != null) {
            listener.onReceiveDeviceConnected(connected);
        }
    }

    public void onEventMainThread(Event.Disconnected disconnected) {
        synchronized (this) {
            readerAddress = null;
            endTransaction();
        }
        BlueToothOperateListener listener = bluetoothListener;
        if (listener != null) {
            listener.onReceiveDeviceDisConnected(disconnected);
        }
    }

    public void onEventMainThread(Event.BackScanResult result) {
        BlueToothOperateListener listener = bluetoothListener;
        if (listener != null) {
            listener.onReceiveDiscoveredDevice(result.getDevice());
        }
    }

    private synchronized boolean linked() {
        return readerAddress != null;
    }

    /**
     * Keys are kept per reader address for the life of the process, so relinking the same reader
     * finds the keys loaded before, while a new address starts with an empty SimKeys.
     */
    private synchronized SimKeys keys() {
        SimKeys keys = keysByReader.get(readerAddress);
        if (keys == null) {
            keys = new SimKeys();
            keysByReader.put(readerAddress, keys);
        }
        return keys;
    }

    private synchronized boolean hasKeypad() {
        return machine != Event.ConnectMachine.K100 && machine != Event.ConnectMachine.K100S;
    }

    private void endTransaction() {
        if (cardTimeout != null) {
            main.removeCallbacks(cardTimeout);
            cardTimeout = null;
        }
        pending = null;
    }

    private void card(final Reply<CallBackCardInterface> reply) {
        main.post(() -> {
            CallBackCardInterface callback = cardCallback;
            if (callback != null) {
                reply.to(callback);
            }
        });
    }

    private void device(final Reply<CallBackDeviceInterface> reply) {
        main.post(() -> {
            CallBackDeviceInterface callback = deviceCallback;
            if (callback != null) {
                reply.to(callback);
            }
        });
    }

    private void key(final Reply<CallBackKeyInterface> reply) {
        main.post(() -> {
            CallBackKeyInterface callback = keyCallback;
            if (callback != null) {
                reply.to(callback);
            }
        });
    }

    private void peripheral(final Reply<CallBackPeripheralInterface> reply) {
        main.post(() -> {
            CallBackPeripheralInterface callback = peripheralCallback;
            if (callback != null) {
                reply.to(callback);
            }
        });
    }

    /******************** device ********************/

    @Override
    public void requestDeviceInfo() {
        final DeviceInfo info = linked() ? new DeviceInfo(SimCard.setting("nexgo.sn"),
                SimCard.setting("nexgo.appVersion"), SimCard.setting("nexgo.firmwareVersion"),
                SimCard.setting("nexgo.bootVersion")) : null;
        device(callback -> callback.onReceiveDeviceInfo(info));
    }

    @Override
    public void onRequestBatteryState() {
        if (!linked()) {
            return;
        }
        device(callback -> callback.onReceiveBatteryState(0));
    }

    @Override
    public void onShowMultiLine(MultiLineAttributes attributes) {
        if (!linked()) {
            return;
        }
        if (attributes != null && attributes.getLines() != null) {
            for (MultiLineAttributes.MultiLineAttribute line : attributes.getLines()) {
                Log.i(TAG, "display line " + line.getLine() + ": " + line.getText());
            }
        }
        device(callback -> callback.onReceiveShowMultiLine(true));
    }

    @Override
    public void onUpdateCore(String path, int type) {
        if (!linked()) {
            return;
        }
        final int result = update(path);
        device(callback -> callback.onReceiveUpdateCore(result));
    }

    @Override
    public void onUpdatePosAppAndFirmware(String path) {
        if (!linked()) {
            return;
        }
        final int result = update(path);
        device(callback -> callback.onReceiveUpdatePosAppAndFirmware(result));
    }

    /**
     * Sends the file to the reader, reporting the percentage sent; 0 when all of it went, -1 when
     * it cannot be read (a report with state 1).
     */
    private int update(String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            progress(1, 0);
            return -1;
        }
        long size = file.length();
        long sent = 0;
        int last = -1;
        try (InputStream in = new FileInputStream(file)) {
            // Reads about a tenth of the file at a time, capped at 64 KiB and at least one byte; a
            // 1,000-byte file is read in 101-byte chunks, reporting 10, 20, … 90 and then 100
            // percent.
            byte[] buffer = new byte[(int) Math.max(1, Math.min(size / 10 + 1, 64 * 1024))];
            int n;
            while ((n = in.read(buffer)) > 0) {
                sent += n;
                int percent = (int) (sent * 100 / size);
                if (percent != last) {
                    progress(0, percent);
                    last = percent;
                }
            }
        } catch (IOException e) {
            progress(1, Math.max(last, 0));
            return -1;
        }
        // An empty file never enters the loop, which also keeps sent * 100 / size from dividing by
        // zero, so its only report is 100 here.
        if (last != 100) {
            progress(0, 100);
        }
        return 0;
    }

    private void progress(int state, int percent) {
        final UpdateProgress progress = new UpdateProgress();
        progress.setState(state);
        progress.setProgress(percent);
        device(callback -> callback.onReceiveProcess(progress));
    }

    /******************** card ********************/

    @Override
    public void requestReset() {
        synchronized (this) {
            endTransaction();
        }
        if (!linked()) {
            return;
        }
        card(CallBackCardInterface::onReceiveReset);
    }

    @Override
    public void requestCheckCard(int cardTypes, int timeout, int arg3, int arg4) {
        requestCheckCard(cardTypes, timeout, arg3, arg4, null);
    }

    /**
     * The card as the settings present it, if this check takes that way (bit 1 swipe, 2 insert, 4
     * tap); otherwise nothing is read before the timeout, and card type 0 comes back then.
     */
    @Override
    public void requestCheckCard(int cardTypes, int timeout, int arg3, int arg4, byte[] randomData) {
        if (!linked()) {
            return;
        }
        final int type = entryType();
        synchronized (this) {
            endTransaction();
            // The entry in the settings is not among the accepted ways (or none is set, type 0),
            // so only the timeout answers.
            if ((cardTypes & type) == 0) {
                final Runnable timedOut = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (SimulatedReader.this) {
                            // A later check, reset, close or disconnect replaces or clears
                            // cardTimeout, so a runnable that was already superseded reports
                            // nothing.
                            if (cardTimeout != this) {
                                return;
                            }
                            cardTimeout = null;
                        }
                        CallBackCardInterface callback = cardCallback;
                        if (callback != null) {
                            callback.onReceiveCheckCard(new MagCardInfo(0, "", "", "", ""));
                        }
                    }
                };
                cardTimeout = timedOut;
                main.postDelayed(timedOut, timeout * 1000L);
                return;
            }
        }
        boolean swiped = type == 1;
        final MagCardInfo info = new MagCardInfo(type, SimCard.pan(), SimCard.expiry(),
                swiped ? SimCard.track2() : "", swiped ? SimCard.track3() : "");
        card(callback -> callback.onReceiveCheckCard(info));
    }

    private static int entryType() {
        String entry = SimCard.entry();
        if (SimCard.SWIPE.equals(entry)) {
            return 1;
        } else if (SimCard.INSERT.equals(entry)) {
            return 2;
        } else if (SimCard.TAP.equals(entry)) {
            return 4;
        }
        return 0;
    }

    @Override
    public void requestCloseCheckCard(int arg) {
        synchronized (this) {
            endTransaction();
        }
        if (!linked()) {
            return;
        }
        card(callback -> callback.onReceiveCloseCheckCard(0));
    }

    @Override
    public void requestPowerOnIcc(int slot, int arg2, int arg3) {
        if (!linked()) {
            return;
        }
        // Status 0 only when the card is presented by insert; any other entry gets 3.
        final PowerOnICCardBean bean = new PowerOnICCardBean(entryType() == 2 ? 0 : 3);
        card(callback -> callback.onReceivePower(bean));
    }

    /**
     * The simulated chip holds only its payment application, which the chip transaction uses: a
     * SELECT finds no such file (6A82), other commands are not supported (6D00).
     */
    @Override
    public void requestSendApdu(int slot, byte[] apdu, int length) {
        if (!linked()) {
            return;
        }
        // Byte 1 of a command APDU is its INS, and A4 is SELECT.
        boolean select = apdu != null && apdu.length > 1 && apdu[1] == (byte) 0xA4;
        final ApduResult result = new ApduResult(select ? new byte[]{0x6A, (byte) 0x82} : new byte[]{0x6D, 0x00});
        card(callback -> callback.onReceiveSendApdu(result));
    }

    @Override
    public void requestPbocStartOption(StartPbocOptionAttribute attribute) {
        startChip(false, attribute == null ? "" : attribute.getAuthAccount(),
                attribute == null ? 0 : attribute.getTradeType());
    }

    @Override
    public void requestPbocStartQPBOCOption(PbocQPBOCProcessAttribute attribute) {
        startChip(true, attribute == null ? "" : attribute.getAuthAccount(),
                attribute == null ? 0 : attribute.getTradeType());
    }

    /**
     * The chip transaction up to the online request. Its result: the chip's track 2, then TLV data
     * (the chip data, card number 5A, card sequence number 5F34, track 2 57, DF75 = 03: go online),
     * each part after a two-byte BCD length. A reader with a keypad takes the PIN and adds the
     * encrypted PIN block as DF36 (all F: no PIN; no PIN key: declined); a reader without one has
     * the phone confirm the card number and take the PIN first. Declined too when the card is not
     * presented that way.
     */
    private void startChip(boolean contactless, String amount, int tradeType) {
        if (!linked()) {
            return;
        }
        // A contact transaction needs the card inserted (type 2), a contactless one tapped (type
        // 4).
        if (entryType() != (contactless ? 4 : 2)) {
            chipResult(contactless, DECLINED);
            return;
        }
        String tlv = SimCard.iccData(amount, tradeType) + SimCard.tlv("5a", SimCard.panBcd())
                + SimCard.tlv("5f34", SimCard.seq()) + SimCard.tlv("57", SimCard.track2Bcd())
                + SimCard.tlv("df75", "03");
        if (!hasKeypad()) {
            synchronized (this) {
                endTransaction();
                // Replaces any earlier pending transaction; onSetConfirmCardNoResponse moves it
                // from step 1 to 2 and onCardHolderInputPinResult finishes it.
                pending = new ChipTransaction(contactless, tlv);
            }
            final String masked = mask(SimCard.pan());
            card(callback -> callback.onConfirmCardNo(masked));
            return;
        }
        SimKeys keys = keys();
        if (!keys.hasKey(SimKeys.PIN_KEY)) {
            chipResult(contactless, DECLINED);
            return;
        }
        byte[] block = keys.pinBlock(SimCard.pin(), SimCard.pan());
        tlv += SimCard.tlv("df36", block == null ? "ffffffffffffffff" : SimKeys.hex(block).toLowerCase());
        chipResult(contactless, chipData(tlv));
    }

    private void chipResult(final boolean contactless, final byte[] data) {
        card(callback -> {
            if (contactless) {
                callback.onReceivePbocStartQPBOCOption(data);
            } else {
                callback.onReceivePbocStartOption(data);
            }
        });
    }

    private static byte[] chipData(String tlv) {
        byte[] track = SimKeys.bytes(SimCard.track2Bcd());
        byte[] data = SimKeys.bytes(tlv);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(bcdLength(track.length), 0, 2);
        out.write(track, 0, track.length);
        out.write(bcdLength(data.length), 0, 2);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    private static byte[] bcdLength(int length) {
        // Writes the length as four decimal digits, e.g. 19 gives "0019", which SimKeys.bytes
        // turns into the two length bytes.
        return SimKeys.bytes(String.format("%04d", length));
    }

    private static String mask(String pan) {
        // Keeps the first six and last four digits, e.g. 1234567890123456 becomes
        // 123456******3456; ten digits or fewer come back unmasked.
        if (pan.length() <= 10) {
            return pan;
        }
        StringBuilder sb = new StringBuilder(pan.substring(0, 6));
        for (int i = 6; i < pan.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(pan.substring(pan.length() - 4)).toString();
    }

    @Override
    public void onSetConfirmCardNoResponse(boolean confirmed) {
        final ChipTransaction transaction;
        synchronized (this) {
            transaction = pending;
            // A response with no pending transaction, or at the wrong step, is ignored, so a
            // repeated or late confirmation cannot answer twice.
            if (transaction == null || transaction.step != 1) {
                return;
            }
            if (confirmed) {
                transaction.step = 2;
            } else {
                pending = null;
            }
        }
        if (!confirmed) {
            chipResult(transaction.contactless, DECLINED);
            return;
        }
        card(callback -> callback.onCardHolderInputPin(true, 3));
    }

    @Override
    public void onCardHolderInputPinResult(boolean entered, boolean noPin) {
        final ChipTransaction transaction;
        synchronized (this) {
            transaction = pending;
            if (transaction == null || transaction.step != 2) {
                return;
            }
            pending = null;
        }
        chipResult(transaction.contactless, entered ? chipData(transaction.tlv) : DECLINED);
    }

    /**
     * The card's second GENERATE AC on the issuer's answer (8A, "3030" approves): DF75 01 approved
     * or 02 declined, with the card's cryptogram 9F26.
     */
    @Override
    public void requestPbocSecondAuthorize(byte[] data) {
        if (!linked()) {
            return;
        }
        String response = data == null ? null : SimCard.tlvValue(SimKeys.hex(data), "8a");
        boolean approved = "3030".equalsIgnoreCase(response);
        String cryptogram = SimCard.tlvValue(SimCard.setting("card.icc"), "9f26");
        final byte[] result = SimKeys.bytes(SimCard.tlv("df75", approved ? "01" : "02")
                + SimCard.tlv("9f26", cryptogram == null ? "" : cryptogram));
        card(callback -> callback.onReceivePbocSecondAuthorize(result));
    }

    @Override
    public void requestPbocEndOption(int arg) {
        synchronized (this) {
            endTransaction();
        }
    }

    /**
     * MAC over the data with the MAC key; state 2 without one.
     */
    @Override
    public void requestCalculationMAC(int arg1, int arg2, int arg3, byte[] data) {
        if (!linked()) {
            return;
        }
        byte[] mac = keys().mac(data);
        final ResultCalculationMAC result = mac == null ? new ResultCalculationMAC(2, null, null)
                : new ResultCalculationMAC(0, mac, data);
        card(callback -> callback.onReceiveCalculationMAC(result));
    }

    /******************** keys ********************/

    @Override
    public void requestUpdateMasterKey(int index, int mode, byte[] key) {
        if (!linked()) {
            return;
        }
        final int result = keys().loadMasterKey(index, key) ? 0 : 1;
        key(callback -> callback.onReceiveUpdateMasterKey(result));
    }

    @Override
    public void requestUpdateEncMasterKey(int index, int underIndex, int arg3, int arg4, byte[] key, byte[] checkValue) {
        if (!linked()) {
            return;
        }
        final int result = keys().loadMasterKey(index, underIndex, key, checkValue) ? 0 : 1;
        key(callback -> callback.onReceiveUpdateMasterKey(result));
    }

    /**
     * Result 0, 1 for a missing key, 2 with no master key in the slot, 3 when a check value does not
     * match.
     */
    @Override
    public void requestUpdateWorkingKey(int masterIndex, int count, WorkingKeys.WorkingKey[] workingKeys) {
        if (!linked()) {
            return;
        }
        SimKeys keys = keys();
        int result = workingKeys == null ? 1 : 0;
        // Stops at the first key that fails and loads no more than the array holds, even if count
        // is larger; a count of zero or less loads nothing and answers 0.
        for (int i = 0; result == 0 && i < Math.min(count, workingKeys.length); i++) {
            WorkingKeys.WorkingKey key = workingKeys[i];
            result = key == null ? 1 : keys.loadWorkingKey(key.getType(), masterIndex, key.getKey(), key.getCheckValue());
        }
        final int answer = result;
        key(callback -> callback.onReceiveUpdateWorkingKey(answer));
    }

    @Override
    public void requestSetPKCertificate(int mode, byte[] data) {
        if (!linked()) {
            return;
        }
        final Result1LLVar result;
        if (mode == 1) {
            result = new Result1LLVar(0, keys().publicKey());
        } else if (mode == 0 && data != null && data.length > 0) {
            keys().setPlatformKey(data);
            result = new Result1LLVar(0, new byte[0]);
        } else {
            result = new Result1LLVar(1, new byte[0]);
        }
        key(callback -> callback.onReceiveSetPKCertificate(result));
    }

    @Override
    public void requestPbocSetAID(int mode, byte[] aid) {
        if (!linked()) {
            return;
        }
        synchronized (this) {
            if (aid != null) {
                aids.add(aid.clone());
            }
        }
        final Result1LLVar result = new Result1LLVar(aid == null ? 1 : 0, new byte[0]);
        key(callback -> callback.onReceivePbocSetAID(result));
    }

    @Override
    public void requestPbocSetPublicKey(int mode, byte[] publicKey) {
        if (!linked()) {
            return;
        }
        synchronized (this) {
            if (publicKey != null) {
                caPublicKeys.add(publicKey.clone());
            }
        }
        final Result1LLVar result = new Result1LLVar(publicKey == null ? 1 : 0, new byte[0]);
        key(callback -> callback.onReceivePbocSetPublicKey(result));
    }

    /******************** peripheral ********************/

    /**
     * The cardholder keys in the settings' PIN: result 0 with the encrypted PIN block, -1 for none,
     * 4 without a PIN key.
     */
    @Override
    public void requestAppointInputPIN(int timeout, int arg2, int arg3, int arg4, int arg5, byte[] cardNumber) {
        if (!linked()) {
            return;
        }
        SimKeys keys = keys();
        // The card number comes as ASCII digits; surrounding spaces are dropped before the PIN
        // block is built.
        String pan = cardNumber == null ? "" : new String(cardNumber, Charset.forName("US-ASCII")).trim();
        final ResultInputPIN result;
        if (!keys.hasKey(SimKeys.PIN_KEY)) {
            result = new ResultInputPIN(4, null);
        } else if (SimCard.pin().isEmpty()) {
            result = new ResultInputPIN(-1, null);
        } else {
            result = new ResultInputPIN(0, keys.pinBlock(SimCard.pin(), pan));
        }
        peripheral(callback -> callback.onReceiveAppointInputPIN(result));
    }
}
