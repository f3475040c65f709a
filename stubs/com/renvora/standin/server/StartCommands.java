/*
 * Part of the stand-in for the app's server (see ServerStandIn): the commands of the start and
 * sign-in: GET_TICKET, USER_LOGIN and THIRD_LOGIN.
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public final class StartCommands {
    private StartCommands() {
    }

    static void register(ServerStandIn server) {
        server.command(CommandBean.GET_TICKET, "GET_TICKET", StartCommands::getTicket);
        server.command(CommandBean.USER_LOGIN, "USER_LOGIN", StartCommands::userLogin);
        server.command(CommandBean.THIRD_LOGIN, "THIRD_LOGIN", StartCommands::thirdLogin);
    }

    /** Body {timestamp} -> {TICKET}: a new ticket for this device. */
    static JsonObject getTicket(Command command) {
        command.session.ticket = command.server.newId(32);
        JsonObject reply = new JsonObject();
        reply.addProperty("TICKET", command.session.ticket);
        return reply;
    }

    /**
     * Body {USERMP, USERPWD, PRODUCE, ROOT_FLAG, LONGITUDE, LATITUDE, ADDRESS} -> the login reply.
     * USERMP is the hashed phone number (loginName), or the customer id (the gesture lock's check).
     */
    static JsonObject userLogin(Command command) throws Refusal {
        for (User user : command.server.users) {
            if (user.loginName().equals(command.text("USERMP"))
                    || ServerStandIn.text(user.profile, "CUSTOMER_ID").equals(command.text("USERMP"))) {
                if (!user.loginPassword().equals(command.text("USERPWD"))) {
                    throw new Refusal("密码错误");
                }
                return loggedIn(command, user);
            }
        }
        throw new Refusal("用户不存在");
    }

    /**
     * Body {TYPE, THIRD_APP_TYPE, THIRD_APP_ID, CODE, CUSTOMER_ID, ACCESS_TOKEN, PRODUCE, ...}.
     * TYPE "2" logs in again with the access token of an earlier third-party login; otherwise the
     * user is the one linked to the account CODE names at that provider. A login no user's link
     * answers goes on to ThirdLoginCommands (accounts linked there, or not linked yet).
     */
    static JsonObject thirdLogin(Command command) throws Refusal {
        String type = command.text("THIRD_APP_TYPE");
        for (User user : command.server.users) {
            boolean match = "2".equals(command.text("TYPE"))
                    ? !user.accessToken.isEmpty() && user.accessToken.equals(command.text("ACCESS_TOKEN"))
                            && ServerStandIn.text(user.profile, "CUSTOMER_ID").equals(command.text("CUSTOMER_ID"))
                    : !user.thirdAccount.isEmpty() && user.thirdAppType.equals(type)
                            && user.thirdAccount.equals(command.text("CODE"));
            if (match) {
                JsonObject reply = loggedIn(command, user);
                reply.addProperty("BIND_STATUS", "1");
                reply.addProperty("THIRD_APP_ACCOUNT", user.thirdAccount);
                reply.addProperty("ACCESS_TOKEN", user.accessToken);
                return reply;
            }
        }
        return ThirdLoginCommands.thirdLogin(command);
    }

    /** Logs the user in on this device: a new TokenID; the reply is the profile plus the version on offer. */
    static JsonObject loggedIn(Command command, User user) {
        command.session.user = user;
        command.session.tokenId = command.server.newId(32);
        JsonObject reply = user.profile.deepCopy();
        for (Map.Entry<String, JsonElement> field : command.server.version().entrySet()) {
            reply.add(field.getKey(), field.getValue());
        }
        return reply;
    }
}
