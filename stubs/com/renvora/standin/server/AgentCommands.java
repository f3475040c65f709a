/*
 * Part of the stand-in for the app's server (see ServerStandIn): applying to become an agent,
 * BECOME_AGENT (2002).
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AgentCommands {
    /** The last application of each customer, by CUSTOMER_ID: agentNumber (machines wanted) and remark. */
    public static final Map<String, JsonObject> APPLICATIONS = new ConcurrentHashMap<>();

    private AgentCommands() {
    }

    static void register(ServerStandIn server) {
        server.command(CommandBean.BECOME_AGENT, "BECOME_AGENT", AgentCommands::becomeAgent);
    }

    /** Body {USERMP = the customer id, agentNumber, remark} -> {status, msg}: the application is kept. */
    static JsonObject becomeAgent(Command command) throws Refusal {
        String customerId = ServerStandIn.text(command.user().profile, "CUSTOMER_ID");
        if (!customerId.equals(command.text("USERMP"))) {
            throw new Refusal("用户不存在");
        }
        JsonObject application = new JsonObject();
        application.addProperty("agentNumber", command.text("agentNumber"));
        application.addProperty("remark", command.text("remark"));
        APPLICATIONS.put(customerId, application);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "1");
        reply.addProperty("msg", "您的代理申请（" + command.text("agentNumber") + "）已提交，我们会尽快与您联系");
        return reply;
    }
}
