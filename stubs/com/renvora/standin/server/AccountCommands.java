/*
 * Part of the stand-in for the app's server (see ServerStandIn): verification codes, registering
 * and the forgotten login password: GET_IDENTCODE, CHK_IDENTCODE, USER_REGISTER and FIND_PWD.
 * A code is "sent" by the stand-in's SMS gateway (ServerStandIn.sendCode: written to its log and
 * kept for the phone number, or the e-mail address) and used up by the command it proves. Where
 * a logged-in screen names the customer by its id (USERMP or CUSTOMER_ID), the number is that
 * customer's.
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;

public final class AccountCommands {
    private AccountCommands() {
    }

    static void register(ServerStandIn server) {
        AccountCommands commands = new AccountCommands();
        server.command(CommandBean.GET_IDENTCODE, "GET_IDENTCODE", commands::getIdentCode);
        server.command(CommandBean.CHK_IDENTCODE, "CHK_IDENTCODE", commands::checkIdentCode);
        server.command(CommandBean.USER_REGISTER, "USER_REGISTER", commands::userRegister);
        server.command(CommandBean.FIND_PWD, "FIND_PWD", commands::findPwd);
    }

    /**
     * Body {USERMP = the phone number (or CUSTOMER_ID), IDENTTYPE: "1" by SMS, "3" by a voice call,
     * "2" to the e-mail address EMAIL} -> {MESSAGE}.
     */
    JsonObject getIdentCode(Command command) throws Refusal {
        String phone = "2".equals(command.text("IDENTTYPE")) ? command.text("EMAIL") : phoneOf(command);
        if (phone.isEmpty()) {
            throw new Refusal("2".equals(command.text("IDENTTYPE")) ? "邮箱不能为空" : "手机号不能为空");
        }
        boolean voice = "3".equals(command.text("IDENTTYPE"));
        command.server.sendCode(phone, voice);
        JsonObject reply = new JsonObject();
        reply.addProperty("MESSAGE", voice ? "语音验证码已拨出，请注意接听" : "验证码已发送，请注意查收");
        return reply;
    }

    /**
     * Body {USERMP = the phone number (or customer id), IDENTTYPE, VERIFYNUM} -> {}; the reply's
     * TokenID is a new token that proves the number to the request that follows (FIND_PWD, and the
     * profile's and trade password's requests). VERIFYNUM is the code sent to the number, or with
     * IDENTTYPE "2"/"02" to EMAIL; with IDENTTYPE "3" it is the customer's ID card number.
     */
    JsonObject checkIdentCode(Command command) throws Refusal {
        String phone = phoneOf(command);
        String type = command.text("IDENTTYPE");
        if ("3".equals(type)) {
            User user = null;
            for (User known : command.server.users) {
                if (known.phone.equals(phone)) {
                    user = known;
                }
            }
            String certNo = user == null ? "" : ServerStandIn.text(user.profile, "IDCARDNO");
            if (user != null && certNo.isEmpty()) {
                certNo = ServerStandIn.text(user.profile, "CERT_NO");
            }
            if (certNo.isEmpty() || !certNo.equalsIgnoreCase(command.text("VERIFYNUM"))) {
                throw new Refusal("证件号码与实名信息不符");
            }
        } else {
            useCode(command.server, "2".equals(type) || "02".equals(type) ? command.text("EMAIL") : phone,
                    command.text("VERIFYNUM"));
        }
        String token = command.server.newId(32);
        command.server.checkedPhones.put(token, phone);
        command.replyTokenId = token;
        return new JsonObject();
    }

    /**
     * Body {USERMP = the phone number, USERPWD = Base64(AES(app key, password)), CAPTCHA, PRODUCE,
     * LONGITUDE, LATITUDE, ADDRESS} -> {MESSAGE}: a new customer of that number and password.
     */
    JsonObject userRegister(Command command) throws Refusal {
        String phone = command.text("USERMP");
        useCode(command.server, phone, command.text("CAPTCHA"));
        for (User known : command.server.users) {
            if (known.phone.equals(phone)) {
                throw new Refusal("该手机号已注册");
            }
        }
        User user = new User(command.server.newCustomerId(), phone, decrypt(command, "USERPWD"));
        user.profile.addProperty("PRODUCE", command.text("PRODUCE"));
        command.server.users.add(user);
        JsonObject reply = new JsonObject();
        reply.addProperty("MESSAGE", "注册成功");
        return reply;
    }

    /**
     * TokenID = the token of CHK_IDENTCODE; Body {USERMP = Base64(hex SHA-256 of the phone number),
     * NEWPWD = Base64(AES(app key, password))}, or as ResetLoginPwd2Activity sends it {USERMP = the
     * phone number, NEWPWD = Base64(MD5 of the password)} -> {MESSAGE}: the customer of the number
     * the token proved takes the new password.
     */
    JsonObject findPwd(Command command) throws Refusal {
        String phone = command.server.checkedPhones.remove(ServerStandIn.text(command.envelope, "TokenID"));
        if (phone == null) {
            throw new Refusal("验证已失效，请重新获取验证码");
        }
        for (User user : command.server.users) {
            if (user.phone.equals(phone)) {
                if (user.phone.equals(command.text("USERMP"))) {
                    user.passwordMd5 = command.text("NEWPWD");
                } else if (!user.loginName().equals(command.text("USERMP"))) {
                    throw new Refusal("手机号与验证的手机号不符");
                } else {
                    user.password = decrypt(command, "NEWPWD");
                    user.passwordMd5 = null;
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("MESSAGE", "密码修改成功");
                return reply;
            }
        }
        throw new Refusal("用户不存在");
    }

    /**
     * The phone number the Body names: USERMP, else CUSTOMER_ID, else (none named) the logged-in
     * customer's; a customer id stands for its customer's number.
     */
    static String phoneOf(Command command) {
        String named = command.text("USERMP").isEmpty() ? command.text("CUSTOMER_ID") : command.text("USERMP");
        if (named.isEmpty() && command.session.user != null) {
            return command.session.user.phone;
        }
        for (User user : command.server.users) {
            if (ServerStandIn.text(user.profile, "CUSTOMER_ID").equals(named)) {
                return user.phone;
            }
        }
        return named;
    }

    /** Uses up the code last sent to the phone number; a wrong one is refused and stays valid. */
    static void useCode(ServerStandIn server, String phone, String code) throws Refusal {
        String sent = server.sentCodes.get(phone);
        if (sent == null) {
            throw new Refusal("请先获取验证码");
        }
        if (!sent.equals(code)) {
            throw new Refusal("验证码错误");
        }
        server.sentCodes.remove(phone);
    }

    /** A field the app encrypted with the app key of this device (AESUtils), as text. */
    static String decrypt(Command command, String field) throws Refusal {
        try {
            byte[] plain = ServerStandIn.aes(Cipher.DECRYPT_MODE, command.session.appKey,
                    Base64.getDecoder().decode(command.text(field)));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new Refusal("密码格式有误");
        }
    }
}
