/*
 * Part of the stand-in for the app's server (see ServerStandIn): the user's feedback,
 * FEEDBACK_COMMIT (1630).
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FeedbackCommands {
    /** The feedback received, oldest first, by CUSTOMER_ID. */
    public static final Map<String, List<String>> MESSAGES = new ConcurrentHashMap<>();

    private FeedbackCommands() {
    }

    static void register(ServerStandIn server) {
        server.command(CommandBean.FEEDBACK_COMMIT, "FEEDBACK_COMMIT", FeedbackCommands::feedbackCommit);
    }

    /** Body {USERMP = the customer id, MESSAGE} -> {MESSAGE = the message as received}: it is kept. */
    static JsonObject feedbackCommit(Command command) throws Refusal {
        String customerId = ServerStandIn.text(command.user().profile, "CUSTOMER_ID");
        if (!customerId.equals(command.text("USERMP"))) {
            throw new Refusal("用户不存在");
        }
        MESSAGES.computeIfAbsent(customerId, id -> new CopyOnWriteArrayList<>()).add(command.text("MESSAGE"));
        JsonObject reply = new JsonObject();
        reply.addProperty("MESSAGE", command.text("MESSAGE"));
        return reply;
    }
}
