// Stand-in for the Landi mPOS SDK's card read result
// (com.landicorp.android.mpos.newReader.MposCardInfo).
package com.landicorp.android.mpos.newReader;

import com.landicorp.mpos.readerBase.BasicReaderListeners;

public class MposCardInfo {

    private final BasicReaderListeners.CardType cardType;
    private final String account;
    private final String cardExpDate;
    private final String track1Data;
    private final String track2Data;
    private final String track3Data;
    private final String icCardSeqNumber;
    private final byte[] icTag55Data;
    private final byte[] encrypPin;
    private final String tusn;

    public MposCardInfo(BasicReaderListeners.CardType cardType, String account, String cardExpDate, String track1Data,
                        String track2Data, String track3Data, String icCardSeqNumber, byte[] icTag55Data,
                        byte[] encrypPin, String tusn) {
        this.cardType = cardType;
        this.account = account;
        this.cardExpDate = cardExpDate;
        this.track1Data = track1Data;
        this.track2Data = track2Data;
        this.track3Data = track3Data;
        this.icCardSeqNumber = icCardSeqNumber;
        this.icTag55Data = icTag55Data;
        this.encrypPin = encrypPin;
        this.tusn = tusn;
    }

    public BasicReaderListeners.CardType getCardType() {
        return cardType;
    }

    public String getAccount() {
        return account;
    }

    /**
     * YYMM.
     */
    public String getCardExpDate() {
        return cardExpDate;
    }

    public String getTrack1Data() {
        return track1Data;
    }

    public String getTrack2Data() {
        return track2Data;
    }

    public String getTrack3Data() {
        return track3Data;
    }

    public String getIcCardSeqNumber() {
        return icCardSeqNumber;
    }

    /**
     * The chip data (TLV) for field 55; null for a swiped card.
     */
    public byte[] getIcTag55Data() {
        return icTag55Data;
    }

    /**
     * The PIN block encrypted with the PIN key; null when no PIN was entered.
     */
    public byte[] getEncrypPin() {
        return encrypPin;
    }

    /**
     * The terminal's unique serial number.
     */
    public String getTusn() {
        return tusn;
    }

    /**
     * The encrypted form of the serial number: this reader sends none.
     */
    public String getTusnEnc() {
        return null;
    }
}
