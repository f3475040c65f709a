// Stand-in for the Nexgo OAF SDK's state-and-data result (com.nexgo.oaf.key.Result1LLVar): state 0
// for success, and the data the reader returns.
package com.nexgo.oaf.key;

public class Result1LLVar {

    private final int state;
    private final byte[] var;

    public Result1LLVar(int state, byte[] var) {
        this.state = state;
        this.var = var;
    }

    public int getState() {
        return state;
    }

    public byte[] getVar() {
        return var;
    }
}
