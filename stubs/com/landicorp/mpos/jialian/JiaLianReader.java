// Stand-in for the Landi mPOS SDK's reader (com.landicorp.mpos.jialian.JiaLianReader): a simulated
// Landi reader. The device search goes through the platform's BluetoothAdapter; connecting links
// the simulated reader at the address given. Each reader keeps its own keys (simreader.SimKeys:
// the master key comes encrypted under the reader's public key, which its PKCS#10 request
// carries; the working keys under the master key); the card is the one in the settings
// (simreader.SimCard) and the PIN the one its keypad takes from them. Listener calls are posted to
// the main thread.
package com.landicorp.mpos.jialian;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.landicorp.android.mpos.newReader.MposCardInfo;
import com.landicorp.android.mpos.newReader.MposDeviceInfo;
import com.landicorp.android.mpos.newReader.PublicInterface;
import com.landicorp.mpos.readerBase.BasicReaderListeners;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import simreader.SimCard;
import simreader.SimDiscovery;
import simreader.SimKeys;

public class JiaLianReader {

    private static final String TAG = "LandiReader";
    private static JiaLianReader instance;

    private Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, SimKeys> keysByReader = new HashMap<>();
    private final List<byte[]> aids = new ArrayList<>();
    private final List<byte[]> puks = new ArrayList<>();
    private boolean logEnabled;
    private String readerAddress;
    private PublicInterface.ConnectDeviceListener connectListener;
    private PublicInterface.ReadCardListener readListener;
    private PublicInterface.ReadCardListener chipListener;
    private MposCardInfo chipCard;
    private SimDiscovery discovery;

    private interface Reply<T> {
        void to(T listener);
    }

    private JiaLianReader(Context context) {
        this.context = context;
    }

    public static synchronized JiaLianReader getInstance(Context context) {
        if (instance == null) {
            instance = new JiaLianReader(context == null ? null : context.getApplicationContext());
        } else if (instance.context == null && context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public void setLogCtrl(boolean enable) {
        logEnabled = enable;
    }

    private void log(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }

    public synchronized boolean isConnect() {
        return readerAddress != null;
    }

    private synchronized SimKeys keys() {
        SimKeys keys = keysByReader.get(readerAddress);
        if (keys == null) {
            keys = new SimKeys();
            keysByReader.put(readerAddress, keys);
        }
        return keys;
    }

    public String getLibVersion() {
        return "simulated-1.0";
    }

    /**
     * Searches for timeout seconds; each device found, then the end of the search, goes to the
     * listener.
     */
    public void startSearchDev(int timeout, final CommunicationManagerBase.DeviceSearchListener listener) {
        if (discovery != null) {
            discovery.stop();
        }
        final SimDiscovery search = new SimDiscovery(context, new SimDiscovery.Listener() {
            @Override
            public void onFound(BluetoothDevice device) {
                DeviceInfo info = new DeviceInfo();
                try {
                    info.setName(device.getName());
                } catch (SecurityException e) {
                    log("no permission to read the device name: " + e);
                }
                info.setIdentifier(device.getAddress());
                listener.discoverOneDevice(info);
            }

            @Override
            public void onFinished() {
                listener.discoverComplete();
            }
        });
        discovery = search;
        if (!search.start()) {
            main.post(listener::discoverComplete);
            return;
        }
        main.postDelayed(search::stop, timeout * 1000L);
    }

    public void connectDeviceWithBluetooth(String identifier, final PublicInterface.ConnectDeviceListener listener) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled() || identifier == null
                || !BluetoothAdapter.checkBluetoothAddress(identifier)) {
            main.post(() -> listener.connectFailed("Bluetooth is off or the address is not valid"));
            return;
        }
        synchronized (this) {
            // No Bluetooth connection is opened here. Once the adapter is on and the address is
            // well formed, the address is simply recorded and success is posted, whereas the
            // library opens a link to the device.
            readerAddress = identifier;
            connectListener = listener;
        }
        log("linked " + identifier);
        main.post(listener::connectSuccess);
    }

    public void disconnectLink() {
        final PublicInterface.ConnectDeviceListener listener;
        synchronized (this) {
            if (readerAddress == null) {
                return;
            }
            readerAddress = null;
            readListener = null;
            listener = connectListener;
        }
        if (listener != null) {
            main.post(listener::deviceDisconnect);
        }
    }

    /**
     * Ends the card read in progress; its listener hears nothing more.
     */
    public synchronized void cancelTrade() {
        readListener = null;
    }

    /**
     * Null while no reader is linked.
     */
    public MposDeviceInfo getDeviceInfo() {
        if (!isConnect()) {
            return null;
        }
        int battery;
        try {
            battery = Integer.parseInt(SimCard.setting("landi.battery"));
        } catch (NumberFormatException e) {
            battery = 0;
        }
        return new MposDeviceInfo(SimCard.setting("landi.sn"), SimCard.setting("landi.userVer"),
                SimCard.setting("landi.csn"), battery, SimCard.setting("landi.devType"));
    }

    /**
     * The terminal master key, Base64 of its encryption under the reader's public key; the second
     * argument is not used by this reader (the app passes null).
     */
    public boolean loadMasterKey(String key, String checkValue) {
        if (!isConnect() || key == null) {
            return false;
        }
        try {
            return keys().loadMasterKey(0, Base64.decode(key, Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * A working key encrypted under the master key, with its check value.
     */
    public boolean loadKey(PublicInterface.KeyType type, byte[] key, byte[] checkValue) {
        if (!isConnect() || type == null) {
            return false;
        }
        int slot = type == PublicInterface.KeyType.PIN_KEY ? SimKeys.PIN_KEY
                : type == PublicInterface.KeyType.MAC_KEY ? SimKeys.MAC_KEY : SimKeys.TRACK_KEY;
        return keys().loadWorkingKey(slot, 0, key, checkValue) == SimKeys.OK;
    }

    public synchronized boolean addAid(byte[] aid) {
        if (readerAddress == null || aid == null) {
            return false;
        }
        aids.add(aid.clone());
        return true;
    }

    public synchronized boolean addPuk(byte[] puk) {
        if (readerAddress == null || puk == null) {
            return false;
        }
        puks.add(puk.clone());
        return true;
    }

    public synchronized boolean clearAids() {
        aids.clear();
        return readerAddress != null;
    }

    public synchronized boolean clearPuks() {
        puks.clear();
        return readerAddress != null;
    }

    /**
     * MAC over the data with the MAC key; null without one.
     */
    public byte[] calMac(byte[] data) {
        return isConnect() ? keys().mac(data) : null;
    }

    /**
     * The encrypted PIN block (hex) of a PIN for a card number; null without a PIN key.
     */
    public String encClearPin(String pin, String pan) {
        byte[] block = isConnect() ? keys().pinBlock(pin, pan) : null;
        return block == null ? null : SimKeys.hex(block);
    }

    /**
     * Reads only the card number.
     */
    public void getCardNo(int timeout, String title, PublicInterface.ReadCardListener listener) {
        read(listener, timeout, 0, true);
    }

    /**
     * Reads the card for a transaction of the amount given, the cardholder's PIN on the keypad.
     */
    public void readCard(PublicInterface.TradeType tradeType, int amount, int timeout, String tradeName,
                         boolean optionA, boolean optionB, PublicInterface.ReadCardListener listener) {
        read(listener, timeout, amount, false);
    }

    private void read(final PublicInterface.ReadCardListener listener, int timeout, int amount, boolean numberOnly) {
        if (!isConnect()) {
            main.post(listener::failReadCard);
            return;
        }
        synchronized (this) {
            readListener = listener;
        }
        toRead(listener, PublicInterface.ReadCardListener::notifyReadCard);
        String entry = SimCard.entry();
        final BasicReaderListeners.CardType type = SimCard.SWIPE.equals(entry) ? BasicReaderListeners.CardType.MAG_CARD
                : SimCard.INSERT.equals(entry) ? BasicReaderListeners.CardType.IC_CARD
                : SimCard.TAP.equals(entry) ? BasicReaderListeners.CardType.RF_CARD : null;
        if (type == null) {
            main.postDelayed(() -> {
                if (endRead(listener)) {
                    listener.operaTimeOut();
                }
            }, timeout * 1000L);
            return;
        }
        String sn = SimCard.setting("landi.sn");
        if (numberOnly) {
            final MposCardInfo info = new MposCardInfo(type, SimCard.pan(), SimCard.expiry(), null, null, null,
                    null, null, null, sn);
            finishRead(listener, info);
            return;
        }
        SimKeys keys = keys();
        toRead(listener, PublicInterface.ReadCardListener::notifyInputPin);
        if (!keys.hasKey(SimKeys.PIN_KEY)) {
            main.post(() -> {
                if (endRead(listener)) {
                    listener.failReadPin();
                }
            });
            return;
        }
        boolean chip = type != BasicReaderListeners.CardType.MAG_CARD;
        byte[] icc = chip ? SimKeys.bytes(SimCard.iccData(String.format("%012d", amount), 0x00)) : null;
        final MposCardInfo info = new MposCardInfo(type, SimCard.pan(), SimCard.expiry(), null, SimCard.track2(),
                chip ? null : SimCard.track3(), chip ? SimCard.seq() : null, icc,
                keys.pinBlock(SimCard.pin(), SimCard.pan()), sn);
        if (chip) {
            synchronized (this) {
                chipCard = info;
                chipListener = listener;
            }
        }
        finishRead(listener, info);
    }

    private void toRead(final PublicInterface.ReadCardListener listener, final Reply<PublicInterface.ReadCardListener> reply) {
        main.post(() -> {
            boolean current;
            synchronized (this) {
                current = readListener == listener;
            }
            if (current) {
                reply.to(listener);
            }
        });
    }

    private void finishRead(final PublicInterface.ReadCardListener listener, final MposCardInfo info) {
        main.post(() -> {
            if (endRead(listener)) {
                listener.readCardSuccess(info);
            }
        });
    }

    private synchronized boolean endRead(PublicInterface.ReadCardListener listener) {
        if (readListener != listener) {
            return false;
        }
        readListener = null;
        return true;
    }

    /**
     * The card's second GENERATE AC of the last chip read on the issuer's answer: response code
     * "00" approves.
     */
    public void emvSecondIssuance(String responseCode, Object issuerData) {
        final PublicInterface.ReadCardListener listener;
        final MposCardInfo info;
        synchronized (this) {
            listener = chipListener;
            info = chipCard;
            chipListener = null;
            chipCard = null;
        }
        if (listener == null || !isConnect()) {
            return;
        }
        // Only the response code decides the outcome and issuerData is ignored, whereas the
        // library hands the issuer's data to the card for its second GENERATE AC.
        final boolean approved = "00".equals(responseCode);
        main.post(() -> {
            if (approved) {
                listener.emvSecondIssuanceSuccess(info);
            } else {
                listener.emvSecondIssuanceFail(info);
            }
        });
    }

    /**
     * Sends the firmware file to the reader, reporting the percentage sent.
     */
    public void updateFirmware(String path, final PublicInterface.UpdateFirmwareListener listener) {
        File file = path == null ? null : new File(path);
        if (!isConnect() || file == null || !file.isFile()) {
            main.post(() -> listener.onUpdateFirmwareFailed(isConnect() ? "cannot read " + path : "reader not connected"));
            return;
        }
        // The file is only read here to count progress, and no bytes go to any device. Success
        // therefore means just that the file could be read, whereas the library's update transfers
        // the firmware to the reader.
        long size = file.length();
        long sent = 0;
        int last = -1;
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[(int) Math.max(1, Math.min(size / 10 + 1, 64 * 1024))];
            int n;
            while ((n = in.read(buffer)) > 0) {
                sent += n;
                final int percent = (int) (sent * 100 / size);
                if (percent != last) {
                    main.post(() -> listener.onUpdateFirmwarePercent(percent));
                    last = percent;
                }
            }
        } catch (final IOException e) {
            main.post(() -> listener.onUpdateFirmwareFailed(e.toString()));
            return;
        }
        main.post(listener::onUpdateFirmwareSuccess);
    }

    /**
     * The reader's PKCS#10 certification request (Base64 DER, subject CN = its serial number).
     */
    public void getPkcs10(final GetPkcs10Listener listener) {
        if (!isConnect()) {
            main.post(() -> listener.onError(-1, "reader not connected"));
            return;
        }
        try {
            final String request = keys().certificationRequest(SimCard.setting("landi.sn"));
            main.post(() -> listener.onGetPkcs10Success(request));
        } catch (final Exception e) {
            main.post(() -> listener.onError(-2, e.toString()));
        }
    }

    /**
     * MAC over the data with the MAC key (Base64 of its 8 ASCII hex characters) and the reader's RSA
     * signature of the data (Base64).
     */
    public void rsaCalMac(byte[] data, final CalcMacListener_JLP listener) {
        if (!isConnect()) {
            main.post(() -> listener.onError(-1, "reader not connected"));
            return;
        }
        byte[] mac = keys().mac(data);
        if (mac == null) {
            main.post(() -> listener.onError(1, "no MAC key"));
            return;
        }
        try {
            final String macText = Base64.encodeToString(mac, Base64.NO_WRAP);
            final String signature = Base64.encodeToString(keys().sign(data), Base64.NO_WRAP);
            main.post(() -> listener.onCalMacSuccess(macText, signature));
        } catch (final Exception e) {
            main.post(() -> listener.onError(-2, e.toString()));
        }
    }
}
