// Stand-in for the Nexgo OAF SDK's MAC result (com.nexgo.oaf.card.ResultCalculationMAC): state (0
// done, 2 no MAC key: sign in again), the MAC and the text it covers.
package com.nexgo.oaf.card;

public class ResultCalculationMAC {

    private final int state;
    private final byte[] mac;
    private final byte[] text;

    public ResultCalculationMAC(int state, byte[] mac, byte[] text) {
        this.state = state;
        this.mac = mac;
        this.text = text;
    }

    public int getState() {
        return state;
    }

    public byte[] getMac() {
        return mac;
    }

    public byte[] getText() {
        return text;
    }
}
