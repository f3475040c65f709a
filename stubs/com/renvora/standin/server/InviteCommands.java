/*
 * Part of the stand-in for the app's server (see ServerStandIn): inviting friends, INVITE_URL
 * (1680). Each customer has an invitation code (made at the first request, a new one on TYPE 1);
 * the invitation link is the web page invite.html on this server with that code.
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonObject;
import com.renvora.network.volley.VolleyHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class InviteCommands {
    /** The invitation code of each customer, by CUSTOMER_ID. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();

    private InviteCommands() {
    }

    static void register(ServerStandIn server) {
        server.command(CommandBean.INVITE_URL, "INVITE_URL", new InviteCommands()::inviteUrl);
    }

    /**
     * Body {USERMP, TYPE 1 for a new code} -> {INVIDEURL and URL: the invitation link (the app
     * shares and sends the first, encodes the second in the QR code), CODE_CONTENT: the tip under it}.
     */
    JsonObject inviteUrl(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        String customerId = ServerStandIn.text(user.profile, "CUSTOMER_ID");
        String code = "1".equals(command.text("TYPE")) ? null : codes.get(customerId);
        if (code == null) {
            code = command.server.newId(8).toUpperCase();
            codes.put(customerId, code);
        }
        String link = VolleyHelper.path_h5_pro + "invite.html?code=" + code;
        JsonObject reply = new JsonObject();
        reply.addProperty("INVIDEURL", link);
        reply.addProperty("URL", link);
        reply.addProperty("CODE_CONTENT", "邀请码 " + code + "：好友扫码即可注册");
        return reply;
    }
}
