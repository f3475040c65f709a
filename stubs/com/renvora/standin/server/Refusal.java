/*
 * Part of the stand-in for the app's server (see ServerStandIn): a request the server refuses,
 * answered with an error ret_code and a message.
 */
package com.renvora.standin.server;

public class Refusal extends Exception {
    public final String retCode;

    public Refusal(String message) {
        this(ServerStandIn.RET_REFUSED, message);
    }

    public Refusal(String retCode, String message) {
        super(message);
        this.retCode = retCode;
    }
}
