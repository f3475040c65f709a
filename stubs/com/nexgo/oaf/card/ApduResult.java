// Stand-in for the Nexgo OAF SDK's APDU reply (com.nexgo.oaf.card.ApduResult): the card's response
// data with its status word.
package com.nexgo.oaf.card;

public class ApduResult {

    private final byte[] respondData;

    public ApduResult(byte[] respondData) {
        this.respondData = respondData;
    }

    public byte[] getRespondData() {
        return respondData;
    }
}
