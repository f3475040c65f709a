// Stand-in for the Nexgo OAF SDK's card check result (com.nexgo.oaf.card.MagCardInfo): how the card
// was presented (1 swiped, 2 inserted, 4 tapped; 0 none before the timeout) and what the reader
// read from it.
package com.nexgo.oaf.card;

public class MagCardInfo {

    private final int cardType;
    private final String cardNumber;
    private final String expiryDate;
    private final String track2;
    private final String track3;

    public MagCardInfo(int cardType, String cardNumber, String expiryDate, String track2, String track3) {
        this.cardType = cardType;
        this.cardNumber = cardNumber;
        this.expiryDate = expiryDate;
        this.track2 = track2;
        this.track3 = track3;
    }

    public int getCardType() {
        return cardType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    /**
     * YYMM.
     */
    public String getExpiryDate() {
        return expiryDate;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }
}
