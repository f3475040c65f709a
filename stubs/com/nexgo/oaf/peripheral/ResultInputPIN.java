// Stand-in for the Nexgo OAF SDK's PIN entry result (com.nexgo.oaf.peripheral.ResultInputPIN):
// result 0 with the encrypted PIN block, -1 no PIN entered, 4 no PIN key (sign in again).
package com.nexgo.oaf.peripheral;

public class ResultInputPIN {

    private final int result;
    private final byte[] data;

    public ResultInputPIN(int result, byte[] data) {
        this.result = result;
        this.data = data;
    }

    public int getResult() {
        return result;
    }

    public byte[] getData() {
        return data;
    }
}
