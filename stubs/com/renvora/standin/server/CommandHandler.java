/*
 * Part of the stand-in for the app's server (see ServerStandIn): the handler of one command of the
 * encrypted envelope, registered under its CommandBean id with ServerStandIn.command.
 */
package com.renvora.standin.server;

import com.google.gson.JsonObject;

public interface CommandHandler {
    /**
     * Computes the reply of one request from it and the server's state.
     *
     * @return the Body of the reply (ret_code "00")
     * @throws Refusal to answer with an error ret_code and message
     */
    JsonObject handle(Command command) throws Refusal;
}
