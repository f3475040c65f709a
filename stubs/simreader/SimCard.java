// Stand-in support, no SDK class: shared by the card-reader stand-ins (com.nexgo, com.landicorp,
// smit.app.lib). The card a cardholder presents to a simulated reader, and the settings each
// reader reports, read from simulated-reader.properties beside this class (a class-path resource).
package simreader;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public final class SimCard {

    public static final String SWIPE = "swipe";
    public static final String INSERT = "insert";
    public static final String TAP = "tap";

    private static final String RESOURCE = "/simreader/simulated-reader.properties";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static Properties settings;

    private SimCard() {
    }

    /**
     * One value of the settings file, trimmed; "" when it is not there.
     */
    public static synchronized String setting(String key) {
        if (settings == null) {
            Properties p = new Properties();
            try (InputStream in = SimCard.class.getResourceAsStream(RESOURCE)) {
                if (in == null) {
                    throw new IllegalStateException(RESOURCE + " is not on the class path");
                }
                p.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + RESOURCE, e);
            }
            settings = p;
        }
        return settings.getProperty(key, "").trim();
    }

    /** How the cardholder presents the card instead of the settings' card.entry; null: as they say. */
    private static volatile String presented;

    /**
     * How the card is presented: SWIPE, INSERT or TAP.
     */
    public static String entry() {
        return presented != null ? presented : setting("card.entry");
    }

    /**
     * The cardholder presents the card this way (SWIPE, INSERT or TAP) from now on, e.g. swipes it
     * instead of inserting it; null: as the settings say again.
     */
    public static void present(String entry) {
        presented = entry;
    }

    public static String pan() {
        return setting("card.pan");
    }

    /**
     * Expiry date, YYMM.
     */
    public static String expiry() {
        return setting("card.expiry");
    }

    /**
     * Track 2 as the magnetic stripe holds it ('=' between card number and expiry).
     */
    public static String track2() {
        return setting("card.track2");
    }

    public static String track3() {
        return setting("card.track3");
    }

    /**
     * Card sequence number, one hex byte ("01").
     */
    public static String seq() {
        return setting("card.seq");
    }

    /**
     * The PIN the cardholder keys in; "" for none.
     */
    public static String pin() {
        return setting("card.pin");
    }

    /**
     * Card number as the chip holds it (tag 5A): BCD digits, an odd count padded with 'f'.
     */
    public static String panBcd() {
        return padF(pan());
    }

    /**
     * Track 2 as the chip holds it (tag 57): BCD digits, 'd' for the separator, padded with 'f'.
     */
    public static String track2Bcd() {
        return padF(track2().replace('=', 'd').toLowerCase());
    }

    /**
     * The chip data of one transaction: the card's own data from the settings, then the data the
     * reader adds for it: amount (9F02, 12 digits), other amount (9F03), date (9A), transaction
     * type (9C), unpredictable number (9F37), currency and country code (5F2A, 9F1A: 156) and
     * terminal verification results (95).
     */
    public static String iccData(String amount, int tradeType) {
        String date = new SimpleDateFormat("yyMMdd").format(new Date());
        byte[] unpredictable = new byte[4];
        RANDOM.nextBytes(unpredictable);
        StringBuilder sb = new StringBuilder(setting("card.icc").toLowerCase());
        sb.append(tlv("9f02", leftZeros(amount, 12)));
        sb.append(tlv("9f03", "000000000000"));
        sb.append(tlv("9a", date));
        sb.append(tlv("9c", String.format("%02x", tradeType & 0xFF)));
        sb.append(tlv("9f37", SimKeys.hex(unpredictable).toLowerCase()));
        sb.append(tlv("5f2a", "0156"));
        sb.append(tlv("9f1a", "0156"));
        sb.append(tlv("95", "0000000000"));
        return sb.toString();
    }

    /**
     * The value of the first occurrence of a tag in hex TLV data; null when it is not there.
     */
    public static String tlvValue(String data, String tag) {
        int i = 0;
        try {
            while (i + 4 <= data.length()) {
                int t = i + 2;
                if ((Integer.parseInt(data.substring(i, i + 2), 16) & 0x1F) == 0x1F) {
                    t += 2;
                }
                String current = data.substring(i, t);
                int len = Integer.parseInt(data.substring(t, t + 2), 16);
                int v = t + 2;
                if (len > 0x80) {
                    int n = (len - 0x80) * 2;
                    len = Integer.parseInt(data.substring(v, v + n), 16);
                    v += n;
                }
                int end = v + len * 2;
                if (current.equalsIgnoreCase(tag)) {
                    return data.substring(v, Math.min(end, data.length()));
                }
                i = end;
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }

    /**
     * One TLV in hex: tag, length byte (long form above 127 bytes), value.
     */
    public static String tlv(String tag, String valueHex) {
        int len = valueHex.length() / 2;
        String l = len < 0x80 ? String.format("%02x", len)
                : len < 0x100 ? String.format("81%02x", len) : String.format("82%04x", len);
        return tag + l + valueHex;
    }

    private static String padF(String digits) {
        return digits.length() % 2 == 0 ? digits : digits + "f";
    }

    private static String leftZeros(String s, int length) {
        StringBuilder sb = new StringBuilder(s == null ? "" : s);
        while (sb.length() < length) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
}
