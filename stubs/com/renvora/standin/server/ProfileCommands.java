/*
 * Part of the stand-in for the app's server (see ServerStandIn): the customer's own settings:
 * SUPPLY_INFORMATION (nickname, profile picture, e-mail address, and the first trade password,
 * which SecurityCommands sets), GET_IDENTCODE_UPDATE_PHONE and UPDATE_PHONE (a new phone number).
 * What they store is in user.profile under the names the login reply hands the app (NICKNAME,
 * USERIMG, EMAIL) and in User.phone; the requests that need the account's phone number proven
 * carry the token CHK_IDENTCODE handed out (ServerStandIn.checkedPhones) as their TokenID.
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonObject;

public final class ProfileCommands {
    private ProfileCommands() {
    }

    static void register(ServerStandIn server) {
        server.command(CommandBean.SUPPLY_INFORMATION, "SUPPLY_INFORMATION", ProfileCommands::supplyInformation);
        server.command(CommandBean.GET_IDENTCODE_UPDATE_PHONE, "GET_IDENTCODE_UPDATE_PHONE", ProfileCommands::newPhoneCode);
        server.command(CommandBean.UPDATE_PHONE, "UPDATE_PHONE", ProfileCommands::updatePhone);
    }

    /**
     * Body {USERMP = the customer id} and one of: NICKNAME; USERIMG (the picture as a data URI);
     * EMAIL with EMAILCAPTCHA (the code sent to that address), TokenID = the token of the phone
     * code; PAYPWD (the first trade password, see SecurityCommands) -> {MESSAGE}.
     */
    static JsonObject supplyInformation(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonObject reply = new JsonObject();
        if (command.body.has("PAYPWD")) {
            return SecurityCommands.setTradePassword(command, user);
        } else if (command.body.has("EMAIL")) {
            String token = provenToken(command, user);
            AccountCommands.useCode(command.server, command.text("EMAIL"), command.text("EMAILCAPTCHA"));
            command.server.checkedPhones.remove(token);
            user.profile.addProperty("EMAIL", command.text("EMAIL"));
            reply.addProperty("MESSAGE", "邮箱绑定成功");
        } else if (command.body.has("NICKNAME")) {
            user.profile.addProperty("NICKNAME", command.text("NICKNAME"));
            reply.addProperty("MESSAGE", "昵称设置成功");
        } else if (command.body.has("USERIMG")) {
            user.profile.addProperty("USERIMG", command.text("USERIMG"));
            reply.addProperty("MESSAGE", "头像上传成功");
        } else {
            throw new Refusal("没有要修改的信息");
        }
        return reply;
    }

    /** Body {USERMP = the new phone number, IDENTTYPE} -> {MESSAGE}: a code to a number no customer holds. */
    static JsonObject newPhoneCode(Command command) throws Refusal {
        String phone = command.text("USERMP");
        if (phone.isEmpty()) {
            throw new Refusal("手机号不能为空");
        }
        refuseTaken(command.server, phone);
        command.server.sendCode(phone, false);
        JsonObject reply = new JsonObject();
        reply.addProperty("MESSAGE", "验证码已发送，请注意查收");
        return reply;
    }

    /**
     * TokenID = the token of the code sent to the current number; Body {USERMP = the customer id,
     * NEWPHONE, NEWPHONECAPTCHA = the code sent to it} -> {MESSAGE}: the customer logs in with
     * the new number from now on.
     */
    static JsonObject updatePhone(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        String token = provenToken(command, user);
        String phone = command.text("NEWPHONE");
        refuseTaken(command.server, phone);
        AccountCommands.useCode(command.server, phone, command.text("NEWPHONECAPTCHA"));
        command.server.checkedPhones.remove(token);
        user.phone = phone;
        JsonObject reply = new JsonObject();
        reply.addProperty("MESSAGE", "手机号修改成功");
        return reply;
    }

    /** The request's TokenID, when CHK_IDENTCODE handed it out for the customer's phone number; else a refusal. */
    static String provenToken(Command command, User user) throws Refusal {
        String token = ServerStandIn.text(command.envelope, "TokenID");
        if (!user.phone.equals(command.server.checkedPhones.get(token))) {
            throw new Refusal("验证已失效，请重新获取验证码");
        }
        return token;
    }

    private static void refuseTaken(ServerStandIn server, String phone) throws Refusal {
        for (User known : server.users) {
            if (known.phone.equals(phone)) {
                throw new Refusal("该手机号已注册");
            }
        }
    }
}
