/*
 * Part of the stand-in for the app's server (see ServerStandIn): the account query, ACCOUNT_DATA
 * (1668, also sent as QUERY_ACCOUNT_BALANCE to the account-query address by the home header).
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonObject;

public final class AccountQueryCommands {
    private AccountQueryCommands() {
    }

    static void register(ServerStandIn server) {
        server.command(CommandBean.ACCOUNT_DATA, "ACCOUNT_DATA", AccountQueryCommands::accountData);
    }

    /**
     * Body {USERMP} -> {BALANCE, CASH, PROFIT, CURPROFIT}, in fen: the balance, all of it
     * available to cash out; the merchant earns no profit share here, so the profits are 0.
     */
    static JsonObject accountData(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonObject reply = new JsonObject();
        reply.addProperty("BALANCE", String.valueOf(user.balance));
        reply.addProperty("CASH", String.valueOf(user.balance));
        reply.addProperty("PROFIT", "0");
        reply.addProperty("CURPROFIT", "0");
        return reply;
    }
}
