/*
 * Part of the stand-in for the app's server (see ServerStandIn): logging out, USER_LOGOUT.
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonObject;

public final class LogoutCommands {
    /** ret_code of a request whose device is no longer logged in: the app asks the user to log in again. */
    public static final String RET_LOGGED_OUT = "10";

    private LogoutCommands() {
    }

    static void register(ServerStandIn server) {
        server.command(CommandBean.USER_LOGOUT, "USER_LOGOUT", LogoutCommands::userLogout);
    }

    /** Body {USERMP = the customer id} -> {}: ends the login of this device. */
    static JsonObject userLogout(Command command) throws Refusal {
        User user = command.session.user;
        if (user == null) {
            throw new Refusal(RET_LOGGED_OUT, "登录已失效，请重新登录");
        }
        if (!ServerStandIn.text(user.profile, "CUSTOMER_ID").equals(command.text("USERMP"))) {
            throw new Refusal("用户不存在");
        }
        command.session.user = null;
        command.session.tokenId = "";
        return new JsonObject();
    }
}
