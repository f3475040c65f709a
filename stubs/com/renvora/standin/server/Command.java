/*
 * Part of the stand-in for the app's server (see ServerStandIn): one decrypted request of the
 * envelope, as a CommandHandler gets it.
 */
package com.renvora.standin.server;

import com.google.gson.JsonObject;

public class Command {
    public final ServerStandIn server;
    /** Keys, ticket and login of the app and device that sent it. */
    public final Session session;
    /** The whole envelope: CommandID, SeqID, NodeType, NodeID, DeviceUUID, ..., TokenID, Body, Sign. */
    public final JsonObject envelope;
    /** Its Body (empty when it has none). */
    public final JsonObject body;
    /**
     * TokenID of the reply when the handler hands one out (a check's token that the request after
     * it carries); null: the session's (Session.tokenId).
     */
    public String replyTokenId;

    Command(ServerStandIn server, Session session, JsonObject envelope, JsonObject body) {
        this.server = server;
        this.session = session;
        this.envelope = envelope;
        this.body = body;
    }

    /** The customer logged in on the device that sent it; refused when nobody is. */
    public User user() throws Refusal {
        User user = session.user;
        if (user == null) {
            throw new Refusal("请先登录");
        }
        return user;
    }

    /** A text field of the Body, "" when absent. */
    public String text(String name) {
        return ServerStandIn.text(body, name);
    }
}
