/*
 * Part of the stand-in for the app's server (see ServerStandIn): the merchant's record as the
 * authentication gate and the screens after it read it: NEW_MER_INFO.
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonObject;

public final class MerchantCommands {
    /** The fields of NEW_MER_INFO that are the profile's fields of the same name. */
    private static final String[] PROFILE_FIELDS = {"USER_STATUS", "POSSN", "IDCARDNO", "EMAIL", "CARDNO",
            "BRANCHNAME", "BANKCODE", "ID_FRONT", "ID_BACK", "HAND_IDCARD", "BANK_FRONT", "ID_FRONT_AUDIT",
            "ID_BACK_AUDIT", "HAND_IDCARD_AUDIT", "BANK_FRONT_AUDIT", "REASON"};

    private MerchantCommands() {
    }

    static void register(ServerStandIn server) {
        server.command(CommandBean.NEW_MER_INFO, "NEW_MER_INFO", MerchantCommands::merchantInfo);
    }

    /** The logged-in customer, who must be the one the Body's USERMP (the customer id) names. */
    static User customer(Command command) throws Refusal {
        User user = command.user();
        if (!ServerStandIn.text(user.profile, "CUSTOMER_ID").equals(command.text("USERMP"))) {
            throw new Refusal("用户不存在");
        }
        return user;
    }

    /**
     * Body {USERMP, TYPE} -> the merchant's record: USERID (the customer id), USERNAME (the real
     * name), USER_STATUS, POSSN, IDCARDNO, the settlement card and the identity pictures with their
     * audit results, as the profile holds them ("" for what it does not hold yet), and BANKNAME, the
     * settlement card's bank by its BIN (CardCommands).
     */
    static JsonObject merchantInfo(Command command) throws Refusal {
        User user = customer(command);
        JsonObject reply = new JsonObject();
        reply.addProperty("USERID", ServerStandIn.text(user.profile, "CUSTOMER_ID"));
        reply.addProperty("USERNAME", ServerStandIn.text(user.profile, "REALNAME"));
        for (String field : PROFILE_FIELDS) {
            reply.addProperty(field, ServerStandIn.text(user.profile, field));
        }
        String[] bank = CardCommands.bin(ServerStandIn.text(user.profile, "CARDNO"));
        reply.addProperty("BANKNAME", bank == null ? "" : bank[0]);
        return reply;
    }
}
