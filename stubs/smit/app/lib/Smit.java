// Stand-in for the Smit reader SDK's facade (smit.app.lib.Smit): a simulated Smit reader. The scan
// goes through the platform's BluetoothAdapter; connect links the simulated reader at that device.
// Commands (exec) are answered through OnSmitListener.onResponse with the command number and a
// JSON text whose "status" is "00" on success ("01" otherwise). Each reader keeps its own keys
// (simreader.SimKeys: the master key comes encrypted under the reader's public key, the working
// keys under the master key); the card is the one in the settings (simreader.SimCard), the PIN the
// one its keypad takes from them. Listener calls are posted to the main thread.
package smit.app.lib;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import simreader.SimCard;
import simreader.SimDiscovery;
import simreader.SimKeys;

public class Smit {

    /** The command the SDK is running. */
    public static int task;

    private static final String OK = "00";
    private static final String FAILED = "01";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public interface OnSmitListener {
        void onScanFinished(List<BluetoothDevice> devices);

        void onFoundDevice(List<BluetoothDevice> devices, BluetoothDevice device);

        void onDeviceConnected(BluetoothDevice device);

        void onDeviceDisconnect(BluetoothDevice device);

        void onError(int code, String message);

        void onResponse(int taskId, Object result);
    }

    private final Context context;
    private final String initJson;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, SimKeys> keysByReader = new HashMap<>();
    private final List<BluetoothDevice> found = new ArrayList<>();
    private volatile OnSmitListener listener;
    private boolean started;
    private BluetoothDevice device;
    private SimDiscovery discovery;
    private Runnable readTimeout;

    private interface Reply {
        void to(OnSmitListener listener);
    }

    public Smit(Context context, String initJson) {
        this.context = context == null ? null : context.getApplicationContext();
        this.initJson = initJson;
        if (context != null) {
            SmitConstant.packageName = context.getPackageName();
        }
    }

    public void setOnSmitListener(OnSmitListener listener) {
        this.listener = listener;
    }

    private void post(final Reply reply) {
        main.post(() -> {
            OnSmitListener l = listener;
            if (l != null) {
                reply.to(l);
            }
        });
    }

    private void respond(final int command, JSONObject json) {
        final String text = json.toString();
        post(l -> l.onResponse(command, text));
    }

    private static JSONObject status(String status) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public synchronized void start() {
        started = true;
    }

    /**
     * Stops the SDK: the search ends and the reader is let go.
     */
    public void stop() {
        if (discovery != null) {
            discovery.stop();
        }
        disconnect();
        synchronized (this) {
            started = false;
        }
    }

    /**
     * Searches for readers; each one found is reported with the list so far, then the whole list
     * when the search ends. False when the SDK is not started or the search cannot start.
     */
    public boolean scan() {
        synchronized (this) {
            if (!started) {
                return false;
            }
            found.clear();
        }
        if (discovery != null) {
            discovery.stop();
        }
        discovery = new SimDiscovery(context, new SimDiscovery.Listener() {
            @Override
            public void onFound(final BluetoothDevice d) {
                final List<BluetoothDevice> list;
                synchronized (Smit.this) {
                    if (!found.contains(d)) {
                        found.add(d);
                    }
                    list = new ArrayList<>(found);
                }
                post(l -> l.onFoundDevice(list, d));
            }

            @Override
            public void onFinished() {
                final List<BluetoothDevice> list;
                synchronized (Smit.this) {
                    list = new ArrayList<>(found);
                }
                post(l -> l.onScanFinished(list));
            }
        });
        return discovery.start();
    }

    public void connect(final BluetoothDevice target) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        synchronized (this) {
            if (!started || target == null || adapter == null || !adapter.isEnabled()) {
                post(l -> l.onError(-1, "cannot connect: SDK not started, no device or Bluetooth off"));
                return;
            }
            device = target;
        }
        post(l -> l.onDeviceConnected(target));
    }

    public void disconnect() {
        final BluetoothDevice gone;
        synchronized (this) {
            gone = device;
            device = null;
            endRead();
        }
        if (gone != null) {
            post(l -> l.onDeviceDisconnect(gone));
        }
    }

    public synchronized boolean getConnect() {
        return device != null;
    }

    private synchronized SimKeys keys() {
        String address = device.getAddress();
        SimKeys keys = keysByReader.get(address);
        if (keys == null) {
            keys = new SimKeys();
            keysByReader.put(address, keys);
        }
        return keys;
    }

    /**
     * Asks for the permissions a Bluetooth search needs, showing the message first when the user has
     * refused before.
     */
    public void requestBtPermission(Activity activity, int requestCode, String message) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        List<String> wanted = new ArrayList<>();
        wanted.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        wanted.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT >= 31) {
            wanted.add(Manifest.permission.BLUETOOTH_SCAN);
            wanted.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        List<String> missing = new ArrayList<>();
        boolean explain = false;
        for (String permission : wanted) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                explain |= activity.shouldShowRequestPermissionRationale(permission);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        if (explain && message != null) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    /**
     * Loads the working keys, each 40 hex digits: the key encrypted under the master key (32) and its
     * check value (8). Answered as command 8760.
     */
    public void updateWorkingKey(String mak, String tdk, String pik) {
        task = 8760;
        if (!getConnect()) {
            post(l -> l.onError(8760, "reader not connected"));
            return;
        }
        boolean ok = loadKey(SimKeys.PIN_KEY, pik) && loadKey(SimKeys.MAC_KEY, mak) && loadKey(SimKeys.TRACK_KEY, tdk);
        respond(8760, status(ok ? OK : FAILED));
    }

    private boolean loadKey(int type, String keyAndCheck) {
        if (keyAndCheck == null || keyAndCheck.length() != 40) {
            return false;
        }
        try {
            return keys().loadWorkingKey(type, 0, SimKeys.bytes(keyAndCheck.substring(0, 32)),
                    SimKeys.bytes(keyAndCheck.substring(32))) == SimKeys.OK;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Runs a command with its JSON parameters (may be null): 2561 the reader's public key, 8807 load
     * the master key, 8760 load one working key, 8787 firmware information, 8803 read the card, 8756
     * PIN entry, 8759 MAC, 8786 reset, 8776 the card's second authorization, 16400 firmware update.
     */
    public void exec(int command, String json) {
        task = command;
        if (!getConnect()) {
            post(l -> l.onError(command, "reader not connected"));
            return;
        }
        JSONObject params;
        try {
            params = json == null ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            post(l -> l.onError(command, "parameters are not JSON: " + e.getMessage()));
            return;
        }
        try {
            switch (command) {
                case 2561:
                    respond(command, status(OK).put("pub_cert", SimKeys.hex(keys().publicKey())));
                    break;
                case 8807:
                    respond(command, status(loadMasterKey(params) ? OK : FAILED));
                    break;
                case 8760:
                    respond(command, status(loadWorkingKey(params) ? OK : FAILED));
                    break;
                case 8787:
                    respond(command, status(OK).put("sw_version", SimCard.setting("smit.swVersion")));
                    break;
                case 8803:
                    readCard(params);
                    break;
                case 8756:
                    respond(command, pin(params.optString("pan")));
                    break;
                case 8759:
                    respond(command, mac(params.optString("block_data")));
                    break;
                case 8786:
                    synchronized (this) {
                        endRead();
                    }
                    respond(command, status(OK));
                    break;
                case 8776:
                    respond(command, status(secondAuthorize(params.optString("data")) ? OK : FAILED));
                    break;
                case 16400:
                    updateFirmware(params.optString("file"));
                    break;
                default:
                    post(l -> l.onError(command, "unknown command"));
                    break;
            }
        } catch (JSONException e) {
            post(l -> l.onError(command, e.toString()));
        }
    }

    /**
     * encrypt_type 2: the key, Base64, is encrypted under the reader's public key.
     */
    private boolean loadMasterKey(JSONObject params) {
        if (params.optInt("encrypt_type") != 2) {
            return false;
        }
        try {
            return keys().loadMasterKey(params.optInt("index"), Base64.decode(params.optString("mainKey"), Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * key_type 1 PIN, 2 MAC, 3 track key, hex, encrypted under the master key tmk_index.
     */
    private boolean loadWorkingKey(JSONObject params) {
        try {
            return keys().loadWorkingKey(params.optInt("key_type"), params.optInt("tmk_index"),
                    SimKeys.bytes(params.optString("wkey")), SimKeys.bytes(params.optString("wkey_checksum"))) == SimKeys.OK;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The card as the settings present it: PAN, track2, track3 (encrypted with the track key when
     * is_encrypt is 1), card_tag (1 swiped, 2 chip, 4 contactless), and for a chip its data
     * (field_data, TLV hex) and card_seq_No. Nothing is presented within the timeout when the
     * settings name no known way.
     */
    private void readCard(JSONObject params) throws JSONException {
        String entry = SimCard.entry();
        String tag = SimCard.SWIPE.equals(entry) ? "1" : SimCard.INSERT.equals(entry) ? "2"
                : SimCard.TAP.equals(entry) ? "4" : null;
        synchronized (this) {
            endRead();
            if (tag == null) {
                final Runnable timedOut = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (Smit.this) {
                            if (readTimeout != this) {
                                return;
                            }
                            readTimeout = null;
                        }
                        respond(8803, status(FAILED));
                    }
                };
                readTimeout = timedOut;
                main.postDelayed(timedOut, params.optInt("timeout", 60) * 1000L);
                return;
            }
        }
        boolean chip = !"1".equals(tag);
        String track3 = chip ? "" : SimCard.track3();
        String track2;
        if (params.optInt("is_encrypt") == 1) {
            track2 = keys().encryptTrack(SimCard.track2Bcd());
            if (track2 == null) {
                respond(8803, status(FAILED));
                return;
            }
            track3 = track3.isEmpty() ? "" : keys().encryptTrack(track3.replace('=', 'd'));
        } else {
            track2 = SimCard.track2();
        }
        JSONObject result = status(OK).put("PAN", SimCard.pan()).put("track2", track2).put("track3", track3)
                .put("card_tag", tag);
        if (chip) {
            result.put("field_data", SimCard.iccData(amountFen(params.optString("amount")),
                    params.optInt("trade_type") == 34 ? 0x31 : 0x00).toUpperCase());
            result.put("card_seq_No", SimCard.seq());
        }
        respond(8803, result);
    }

    private void endRead() {
        if (readTimeout != null) {
            main.removeCallbacks(readTimeout);
            readTimeout = null;
        }
    }

    /**
     * "12.34" yuan as 12 digits in fen.
     */
    private static String amountFen(String yuan) {
        long fen;
        try {
            fen = new java.math.BigDecimal(yuan).movePointRight(2).longValue();
        } catch (NumberFormatException e) {
            fen = 0;
        }
        return String.format("%012d", fen);
    }

    /**
     * The cardholder keys in the settings' PIN: its length and the encrypted PIN block (hex); length
     * 0 for none; status 01 without a PIN key.
     */
    private JSONObject pin(String pan) throws JSONException {
        SimKeys keys = keys();
        if (!keys.hasKey(SimKeys.PIN_KEY)) {
            return status(FAILED);
        }
        String pin = SimCard.pin();
        byte[] block = keys.pinBlock(pin, pan);
        return status(OK).put("psw_len", pin.length()).put("pin_block", block == null ? "" : SimKeys.hex(block));
    }

    /**
     * MAC over the block data with the MAC key (its 8 hex characters) and the reader's RSA
     * signature of the data (sign_MAC, hex); status 01 without a MAC key.
     */
    private JSONObject mac(String data) throws JSONException {
        byte[] bytes = data.getBytes(UTF8);
        byte[] mac = keys().mac(bytes);
        if (mac == null) {
            return status(FAILED);
        }
        try {
            return status(OK).put("MAC", new String(mac, Charset.forName("US-ASCII")))
                    .put("sign_MAC", SimKeys.hex(keys().sign(bytes)));
        } catch (java.security.GeneralSecurityException e) {
            return status(FAILED);
        }
    }

    /**
     * The issuer's answer (TLV hex) approves when its authorization response code 8A is "00".
     */
    private boolean secondAuthorize(String data) {
        if (data == null || !data.matches("([0-9A-Fa-f]{2})+")) {
            return false;
        }
        return "3030".equalsIgnoreCase(SimCard.tlvValue(data, "8a"));
    }

    /**
     * Sends the firmware (hex text) to the reader: progress reports (16401, "schedule" percent) and
     * then the result (16400).
     */
    private void updateFirmware(String file) throws JSONException {
        if (file == null || file.isEmpty()) {
            respond(16400, status(FAILED));
            return;
        }
        int chunk = Math.max(1, file.length() / 10);
        for (int sent = chunk; ; sent += chunk) {
            int percent = (int) (Math.min(sent, file.length()) * 100L / file.length());
            respond(16401, status(OK).put("schedule", String.valueOf(percent)));
            if (sent >= file.length()) {
                break;
            }
        }
        respond(16400, status(OK));
    }
}
