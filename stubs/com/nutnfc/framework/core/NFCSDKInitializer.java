// Stand-in for the NutNFC SDK's entry point (com.nutnfc.framework.core.NFCSDKInitializer): reads a
// bank card held to the phone over the platform's NFC (IsoDep), as a contactless (qPBOC) terminal
// does: SELECT of the payment directory (PPSE) tells a bank card from a transit card; once the app
// has the PIN, SELECT of the card's application, GET PROCESSING OPTIONS with the terminal data its
// PDOL asks for, and READ RECORD of each record in its AFL give the card number, track 2, card
// sequence number and the chip data for field 55.
package com.nutnfc.framework.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Build;
import android.util.Log;

import com.nutnfc.card.bean.BankCard;
import com.nutnfc.card.bean.TrafficCard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NFCSDKInitializer {

    private static final String TAG = "NFCSDK";
    /** Bank card mode of setCurrentType. */
    private static final int TYPE_BANK_CARD = 1;

    public static ExecutorService executorService = Executors.newSingleThreadExecutor();

    private static final byte[] SELECT_PPSE = bytes("00A404000E325041592E5359532E444446303100");
    private static final byte[] SELECT_PURSE = bytes("00A40000021001");
    /** The field 55 tags, in the order they are sent. */
    private static final String[] FIELD55 = {"9F26", "9F27", "9F10", "9F37", "9F36", "95", "9A", "9C", "9F02",
            "5F2A", "82", "9F1A", "9F03", "9F33", "9F34", "9F35", "9F1E", "84", "9F09", "9F41", "9F63"};

    private static NFCSDKInitializer instance;

    private final SecureRandom random = new SecureRandom();
    private Activity activity;
    private NfcAdapter adapter;
    private PendingIntent pendingIntent;
    private volatile NFCSwipeControllerListener listener;
    private volatile int currentType;
    private volatile IsoDep transfer;
    private volatile byte[] aid;

    public static synchronized NFCSDKInitializer GetInstance() {
        if (instance == null) {
            instance = new NFCSDKInitializer();
        }
        return instance;
    }

    /**
     * Prepares the foreground dispatch of NFC tags to this activity (it gets them in onNewIntent).
     */
    public void initNFCIntent(Activity activity) {
        this.activity = activity;
        adapter = NfcAdapter.getDefaultAdapter(activity);
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(activity, 0, intent,
                Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
    }

    public void setNFCSwipeControllerListener(NFCSwipeControllerListener listener) {
        this.listener = listener;
    }

    /**
     * Starts waiting for a card of this type (TYPE_BANK_CARD).
     */
    public void setCurrentType(int type) {
        currentType = type;
    }

    /**
     * Throws IllegalStateException when the phone has no NFC.
     */
    public void enableForegroundDispatch() {
        if (adapter == null) {
            throw new IllegalStateException("this phone has no NFC");
        }
        adapter.enableForegroundDispatch(activity, pendingIntent,
                new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)},
                new String[][]{{IsoDep.class.getName()}});
    }

    public void disableForegroundDispatch() {
        if (adapter == null) {
            throw new IllegalStateException("this phone has no NFC");
        }
        adapter.disableForegroundDispatch(activity);
    }

    /**
     * The channel to the card being read; null when none is.
     */
    public IsoDep getTransfer() {
        return transfer;
    }

    /**
     * A card held to the phone (run it off the main thread): a bank card is reported to wait for the
     * PIN, a transit card is reported and let go.
     */
    public void runTag(Tag tag) {
        NFCSwipeControllerListener l = listener;
        if (l == null || currentType != TYPE_BANK_CARD) {
            return;
        }
        close();
        IsoDep iso = tag == null ? null : IsoDep.get(tag);
        if (iso == null) {
            l.getReturnErrorMessage("未识别到银行卡，请重新贴卡");
            return;
        }
        try {
            iso.connect();
            transfer = iso;
            byte[] fci = iso.transceive(SELECT_PPSE);
            String cardAid = ok(fci) ? tags(data(fci)).get("4F") : null;
            if (cardAid != null) {
                aid = bytes(cardAid);
                l.onResultBankNoInputPwd(new BankCard());
                return;
            }
            boolean purse = ok(iso.transceive(SELECT_PURSE));
            close();
            if (purse) {
                l.onResultTraficInfo(new TrafficCard());
            } else {
                l.getReturnErrorMessage("不支持的卡片");
            }
        } catch (IOException e) {
            Log.w(TAG, "card read failed: " + e);
            close();
            l.getReturnErrorMessage("读卡失败，请重新贴卡");
        }
    }

    /**
     * The cardholder has entered the PIN (the app keeps it for the online request): the bank card's
     * data is read and reported, and the card let go.
     */
    public void inputpwd(String pwd) {
        executorService.execute(() -> {
            NFCSwipeControllerListener l = listener;
            IsoDep iso = transfer;
            byte[] application = aid;
            if (l == null) {
                close();
                return;
            }
            if (iso == null || application == null) {
                l.getReturnErrorMessage("卡片已离开，请重新贴卡");
                return;
            }
            try {
                Hashtable<String, String> result = readBankCard(iso, application);
                close();
                l.onResultBankWithInputPwd(result);
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "card read failed: " + e);
                close();
                l.getReturnErrorMessage("读卡失败，请重新贴卡");
            }
        });
    }

    private void close() {
        IsoDep iso = transfer;
        transfer = null;
        aid = null;
        if (iso != null) {
            try {
                iso.close();
            } catch (IOException e) {
                Log.w(TAG, "close: " + e);
            }
        }
    }

    private Hashtable<String, String> readBankCard(IsoDep iso, byte[] application) throws IOException {
        byte[] select = concat(bytes("00A40400"), new byte[]{(byte) application.length}, application, new byte[]{0});
        byte[] fci = iso.transceive(select);
        if (!ok(fci)) {
            throw new IOException("application not selected: " + hex(fci));
        }
        Map<String, String> card = new LinkedHashMap<>(tags(data(fci)));
        Map<String, String> terminal = terminalData();
        byte[] pdolData = dolData(card.get("9F38"), terminal);
        byte[] gpo = concat(bytes("80A80000"), new byte[]{(byte) (pdolData.length + 2), (byte) 0x83,
                (byte) pdolData.length}, pdolData, new byte[]{0});
        byte[] options = iso.transceive(gpo);
        if (!ok(options)) {
            throw new IOException("processing options refused: " + hex(options));
        }
        byte[] body = data(options);
        if (body.length > 2 && body[0] == (byte) 0x80) {
            int len = body[1] & 0xFF;
            card.put("82", hex(Arrays.copyOfRange(body, 2, 4)));
            card.put("94", hex(Arrays.copyOfRange(body, 4, 2 + len)));
        } else {
            card.putAll(tags(body));
        }
        String afl = card.get("94");
        if (afl != null) {
            byte[] entries = bytes(afl);
            for (int i = 0; i + 3 < entries.length; i += 4) {
                int sfi = (entries[i] & 0xFF) >> 3;
                for (int record = entries[i + 1] & 0xFF; record <= (entries[i + 2] & 0xFF); record++) {
                    byte[] reply = iso.transceive(new byte[]{0x00, (byte) 0xB2, (byte) record, (byte) ((sfi << 3) | 4), 0x00});
                    if (ok(reply)) {
                        for (Map.Entry<String, String> e : tags(data(reply)).entrySet()) {
                            if (!card.containsKey(e.getKey())) {
                                card.put(e.getKey(), e.getValue());
                            }
                        }
                    }
                }
            }
        }
        Hashtable<String, String> result = new Hashtable<>();
        String track2 = card.get("57");
        String account = card.get("5A");
        if (account == null && track2 != null && track2.toUpperCase(Locale.ROOT).indexOf('D') > 0) {
            account = track2.substring(0, track2.toUpperCase(Locale.ROOT).indexOf('D'));
        }
        if (account == null) {
            throw new IOException("no card number on the card");
        }
        result.put("account", account.toUpperCase(Locale.ROOT).replace("F", ""));
        if (track2 != null) {
            result.put("track2", trimF(track2.toLowerCase(Locale.ROOT)));
        }
        if (card.containsKey("5F34")) {
            result.put("icnumber", card.get("5F34"));
        }
        StringBuilder field55 = new StringBuilder();
        for (String t : FIELD55) {
            String value = card.containsKey(t) ? card.get(t) : terminal.get(t);
            if (value != null) {
                field55.append(t).append(String.format("%02X", value.length() / 2)).append(value);
            }
        }
        result.put("dcdata", field55.toString());
        return result;
    }

    /**
     * The terminal's data for the card: qualifiers (9F66: contactless, online PIN), amounts (none is
     * known to this SDK), country and currency code 156, date, transaction type, unpredictable number.
     */
    private Map<String, String> terminalData() {
        byte[] unpredictable = new byte[4];
        random.nextBytes(unpredictable);
        Map<String, String> t = new LinkedHashMap<>();
        t.put("9F66", "26000000");
        t.put("9F02", "000000000000");
        t.put("9F03", "000000000000");
        t.put("9F1A", "0156");
        t.put("95", "0000000000");
        t.put("5F2A", "0156");
        t.put("9A", new SimpleDateFormat("yyMMdd", Locale.ROOT).format(new Date()));
        t.put("9C", "00");
        t.put("9F37", hex(unpredictable));
        return t;
    }

    /**
     * The data a DOL (tag and length pairs) asks for, each value cut or zero-padded to its length.
     */
    private static byte[] dolData(String dol, Map<String, String> terminal) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (dol == null) {
            return out.toByteArray();
        }
        byte[] d = bytes(dol);
        int i = 0;
        while (i < d.length) {
            int start = i;
            if ((d[i++] & 0x1F) == 0x1F) {
                while (i < d.length && (d[i++] & 0x80) != 0) {
                    // further tag bytes
                }
            }
            if (i >= d.length) {
                break;
            }
            String tag = hex(Arrays.copyOfRange(d, start, i));
            int len = d[i++] & 0xFF;
            byte[] value = new byte[len];
            String known = terminal.get(tag);
            if (known != null) {
                byte[] v = bytes(known);
                System.arraycopy(v, 0, value, 0, Math.min(len, v.length));
            }
            out.write(value, 0, len);
        }
        return out.toByteArray();
    }

    /**
     * The primitive TLVs of BER data (tag in upper-case hex to value hex), the inside of constructed
     * ones (templates) included; the first of a repeated tag is kept.
     */
    private static Map<String, String> tags(byte[] data) {
        Map<String, String> out = new LinkedHashMap<>();
        collect(data, 0, data.length, out);
        return out;
    }

    private static void collect(byte[] d, int from, int to, Map<String, String> out) {
        int i = from;
        while (i < to) {
            if (d[i] == 0x00 || d[i] == (byte) 0xFF) {
                i++;
                continue;
            }
            int start = i;
            boolean constructed = (d[i] & 0x20) != 0;
            if ((d[i++] & 0x1F) == 0x1F) {
                while (i < to && (d[i++] & 0x80) != 0) {
                    // further tag bytes
                }
            }
            if (i >= to) {
                return;
            }
            String tag = hex(Arrays.copyOfRange(d, start, i));
            int len = d[i++] & 0xFF;
            if (len > 0x80) {
                int n = len - 0x80;
                len = 0;
                for (int k = 0; k < n && i < to; k++) {
                    len = (len << 8) | (d[i++] & 0xFF);
                }
            }
            int end = Math.min(i + len, to);
            if (constructed) {
                collect(d, i, end, out);
            } else if (!out.containsKey(tag)) {
                out.put(tag, hex(Arrays.copyOfRange(d, i, end)));
            }
            i = end;
        }
    }

    private static boolean ok(byte[] reply) {
        return reply != null && reply.length >= 2 && reply[reply.length - 2] == (byte) 0x90 && reply[reply.length - 1] == 0x00;
    }

    private static byte[] data(byte[] reply) {
        return Arrays.copyOf(reply, reply.length - 2);
    }

    private static String trimF(String s) {
        return s.endsWith("f") ? s.substring(0, s.length() - 1) : s;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    private static byte[] bytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
