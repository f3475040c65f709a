/*
 * Part of the stand-in for the app's server (see ServerStandIn): the trade (pay) password and the
 * third-party accounts linked to a customer. The trade password is set by SUPPLY_INFORMATION
 * (PAYPWD, see ProfileCommands) and reset by FIND_PAY_PWD, both after the customer's phone code
 * and ID card number were checked (CHK_IDENTCODE's token); it is kept in User.tradePassword and
 * told to the app by the login reply's HASPWD. payPasswordMatches checks a PAYPWD as the app sends
 * it for a payment. THIRD_LOGIN_QUERY, THIRD_LOGINED_BIND and THIRD_LOGIN_UNBIND list, link and
 * unlink the accounts of ThirdLoginCommands.
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public final class SecurityCommands {
    private SecurityCommands() {
    }

    static void register(ServerStandIn server) {
        server.command(CommandBean.FIND_PAY_PWD, "FIND_PAY_PWD", SecurityCommands::findPayPwd);
        server.command(CommandBean.THIRD_LOGIN_QUERY, "THIRD_LOGIN_QUERY", SecurityCommands::thirdQuery);
        server.command(CommandBean.THIRD_LOGINED_BIND, "THIRD_LOGINED_BIND", SecurityCommands::thirdBind);
        server.command(CommandBean.THIRD_LOGIN_UNBIND, "THIRD_LOGIN_UNBIND", SecurityCommands::thirdUnbind);
    }

    /**
     * Whether PAYPWD, as the app sends it to check the trade password (CashOutUtil.pswEncode:
     * Base64 of the MD5 of the password, padding left off), is the customer's trade password.
     */
    public static boolean payPasswordMatches(User user, String payPwd) {
        if (user.tradePassword.isEmpty()) {
            return false;
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(user.tradePassword.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().withoutPadding().encodeToString(md5).equals(payPwd.replace("=", ""));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * SUPPLY_INFORMATION with TokenID = the token of the ID card check; Body {USERMP, PAYPWD =
     * Base64(AES(app key, password)), DATA_CERTNO, DATA_LENGTH, VERIFYNUM} -> {CAMSG "00", MESSAGE}.
     */
    static JsonObject setTradePassword(Command command, User user) throws Refusal {
        String token = ProfileCommands.provenToken(command, user);
        String password = AccountCommands.decrypt(command, "PAYPWD");
        command.server.checkedPhones.remove(token);
        user.tradePassword = password;
        user.profile.addProperty("HASPWD", "1");
        JsonObject reply = new JsonObject();
        reply.addProperty("CAMSG", "00");
        reply.addProperty("MESSAGE", "交易密码设置成功");
        return reply;
    }

    /**
     * TokenID = the token of the ID card check; Body {USERMP, NEWPAYPWD = Base64(AES(app key,
     * password)), DATA_CERTNO, DATA_LENGTH, VERIFYNUM} -> {VERIFY_RESULT "1", CAMSG "00", MESSAGE}.
     */
    static JsonObject findPayPwd(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        String token = ProfileCommands.provenToken(command, user);
        String password = AccountCommands.decrypt(command, "NEWPAYPWD");
        command.server.checkedPhones.remove(token);
        user.tradePassword = password;
        user.profile.addProperty("HASPWD", "1");
        JsonObject reply = new JsonObject();
        reply.addProperty("VERIFY_RESULT", "1");
        reply.addProperty("CAMSG", "00");
        reply.addProperty("MESSAGE", "交易密码重置成功");
        return reply;
    }

    /** Body {USERMP = the customer id} -> {THIRD_APP_TYPE}: the providers linked to it, as "weixin,qq". */
    static JsonObject thirdQuery(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonObject reply = new JsonObject();
        reply.addProperty("THIRD_APP_TYPE", String.join(",", ThirdLoginCommands.providersOf(command.server, user)));
        return reply;
    }

    /**
     * Body {USERMP, THIRD_APP_TYPE, THIRD_APP_ID, CODE} -> {}: links the account the provider's
     * sign-in names (as THIRD_LOGIN reads CODE) to the logged-in customer, if it is linked to no
     * one and the customer has no account of that provider linked.
     */
    static JsonObject thirdBind(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        String appType = command.text("THIRD_APP_TYPE");
        String account = ThirdLoginCommands.accountOf(command.text("CODE"));
        if (account.isEmpty()) {
            throw new Refusal("授权失败，请重新授权");
        }
        if (ThirdLoginCommands.providersOf(command.server, user).contains(appType)) {
            throw new Refusal("已绑定该类型的账号");
        }
        ThirdLoginCommands.ThirdAccount third = ThirdLoginCommands.find(command.server, appType, account);
        if (third == null) {
            third = new ThirdLoginCommands.ThirdAccount(appType, command.text("THIRD_APP_ID"), account,
                    command.server.newId(32));
            command.server.thirdAccounts.add(third);
        } else if (!third.customerId.isEmpty()) {
            throw new Refusal("该账号已关联其他用户");
        }
        third.customerId = ServerStandIn.text(user.profile, "CUSTOMER_ID");
        return new JsonObject();
    }

    /** Body {USERMP, THIRD_APP_TYPE, THIRD_APP_ID} -> {}: the customer's account of that provider is linked no more. */
    static JsonObject thirdUnbind(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        String appType = command.text("THIRD_APP_TYPE");
        if (!ThirdLoginCommands.providersOf(command.server, user).contains(appType)) {
            throw new Refusal("未绑定该账号");
        }
        String customerId = ServerStandIn.text(user.profile, "CUSTOMER_ID");
        for (ThirdLoginCommands.ThirdAccount third : command.server.thirdAccounts) {
            if (third.appType.equals(appType) && third.customerId.equals(customerId)) {
                third.customerId = "";
            }
        }
        if (user.thirdAppType.equals(appType)) {
            user.thirdAppType = "";
            user.thirdAccount = "";
            user.accessToken = "";
        }
        return new JsonObject();
    }
}
