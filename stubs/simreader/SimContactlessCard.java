// Stand-in support, no SDK class: the card of simulated-reader.properties (SimCard) as a
// contactless (qPBOC) bank card answers a terminal over ISO 14443-4 (e.g. a phone's NFC, IsoDep):
// SELECT of the payment directory (PPSE) lists its application (tag 84 of card.icc), SELECT of the
// application gives its PDOL, GET PROCESSING OPTIONS with the PDOL's data gives its chip data
// (card.icc) and the locator of its one record, READ RECORD gives track 2, card number, expiry
// and card sequence number. Other commands get the status words a card gives them.
package simreader;

import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

public final class SimContactlessCard {

    private static final String PPSE = SimKeys.hex("2PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII));
    /** Qualifiers, amount, other amount, country, TVR, currency, date, type, unpredictable number: 33 bytes. */
    private static final String PDOL = "9F66049F02069F03069F1A0295055F2A029A039C019F3704";
    private static final int PDOL_LENGTH = 33;
    /** SFI 1, record 1 to 1, none for offline authentication. */
    private static final String AFL = "08010100";
    private static final String OK = "9000";

    private boolean selected;

    /** The card's answer (data, then status word) to a command APDU. */
    public synchronized byte[] transceive(byte[] apdu) {
        return SimKeys.bytes(answer(SimKeys.hex(apdu).toUpperCase()));
    }

    private String answer(String apdu) {
        String icc = SimCard.setting("card.icc");
        String aid = SimCard.tlvValue(icc, "84");
        if (apdu.startsWith("00A40400") && apdu.length() >= 10) {
            String name = apdu.substring(10, Math.min(apdu.length(), 10 + 2 * Integer.parseInt(apdu.substring(8, 10), 16)));
            selected = name.equalsIgnoreCase(aid);
            if (name.equals(PPSE)) {
                return SimCard.tlv("6F", SimCard.tlv("84", PPSE) + SimCard.tlv("A5", SimCard.tlv("BF0C",
                        SimCard.tlv("61", SimCard.tlv("4F", aid) + SimCard.tlv("87", "01"))))) + OK;
            }
            return selected ? SimCard.tlv("6F", SimCard.tlv("84", aid) + SimCard.tlv("A5", SimCard.tlv("9F38", PDOL))) + OK
                    : "6A82"; // no such file
        }
        if (apdu.startsWith("00A4")) {
            selected = false;
            return "6A82";
        }
        if (apdu.startsWith("80A80000")) {
            if (!selected) {
                return "6985"; // conditions of use not satisfied
            }
            if (!apdu.startsWith(String.format("83%02X", PDOL_LENGTH), 10)) {
                return "6700"; // wrong length
            }
            StringBuilder data = new StringBuilder(SimCard.tlv("94", AFL));
            for (String tag : new String[]{"82", "9F36", "9F26", "9F27", "9F10"}) {
                data.append(SimCard.tlv(tag, SimCard.tlvValue(icc, tag)));
            }
            return SimCard.tlv("77", data.toString()) + OK;
        }
        if (apdu.startsWith("00B2")) {
            if (!selected) {
                return "6985";
            }
            if (!apdu.startsWith("00B2010C")) {
                return "6A83"; // record not found
            }
            String expiry = YearMonth.parse(SimCard.expiry(), DateTimeFormatter.ofPattern("yyMM")).atEndOfMonth()
                    .format(DateTimeFormatter.ofPattern("yyMMdd"));
            return SimCard.tlv("70", SimCard.tlv("57", SimCard.track2Bcd()) + SimCard.tlv("5A", SimCard.panBcd())
                    + SimCard.tlv("5F24", expiry) + SimCard.tlv("5F34", SimCard.seq())) + OK;
        }
        return "6D00"; // instruction not supported
    }
}
