// Stand-in for the Landi mPOS SDK's reader constants (com.landicorp.mpos.readerBase.BasicReaderListeners).
package com.landicorp.mpos.readerBase;

public class BasicReaderListeners {

    /**
     * How the card was read: magnetic stripe, chip, contactless.
     */
    public enum CardType {
        MAG_CARD, IC_CARD, RF_CARD
    }
}
