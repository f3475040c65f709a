// Stand-in for the Nexgo OAF SDK's chip power-on result (com.nexgo.oaf.card.PowerOnICCardBean):
// state 0 powered on, 2 card read failed, 3 power-on failed.
package com.nexgo.oaf.card;

public class PowerOnICCardBean {

    private final int state;

    public PowerOnICCardBean(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
