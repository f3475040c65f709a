/*
 * Part of the stand-in for the app's server (see ServerStandIn): verification codes, registering
 * and the forgotten login password: GET_IDENTCODE, CHK_IDENTCODE, USER_REGISTER and FIND_PWD.
 * A code is "sent" by the stand-in's SMS gateway (ServerStandIn.sendCode: written to its log and
 * kept for the phone number) and used up by the command it proves.
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

public final class AccountCommands {
    /** The phone number each token of CHK_IDENTCODE proved, until FIND_PWD uses it. */
    private final Map<String, String> checkedPhones = new ConcurrentHashMap<>();

    private AccountCommands() {
    }

    static void register(ServerStandIn server) {
        AccountCommands commands = new AccountCommands();
        server.command(CommandBean.GET_IDENTCODE, "GET_IDENTCODE", commands::getIdentCode);
        server.command(CommandBean.CHK_IDENTCODE, "CHK_IDENTCODE", commands::checkIdentCode);
        server.command(CommandBean.USER_REGISTER, "USER_REGISTER", commands::userRegister);
        server.command(CommandBean.FIND_PWD, "FIND_PWD", commands::findPwd);
    }

    /** Body {USERMP = the phone number, IDENTTYPE: "1" by SMS, "3" by a voice call} -> {MESSAGE}. */
    JsonObject getIdentCode(Command command) throws Refusal {
        String phone = command.text("USERMP");
        if (phone.isEmpty()) {
            throw new Refusal("手机号不能为空");
        }
        boolean voice = "3".equals(command.text("IDENTTYPE"));
        command.server.sendCode(phone, voice);
        JsonObject reply = new JsonObject();
        reply.addProperty("MESSAGE", voice ? "语音验证码已拨出，请注意接听" : "验证码已发送，请注意查收");
        return reply;
    }

    /**
     * Body {USERMP = the phone number, IDENTTYPE, VERIFYNUM} -> {}; the reply's TokenID is a new
     * token that proves the number to the request that follows (FIND_PWD).
     */
    JsonObject checkIdentCode(Command command) throws Refusal {
        String phone = command.text("USERMP");
        useCode(command.server, phone, command.text("VERIFYNUM"));
        String token = command.server.newId(32);
        checkedPhones.put(token, phone);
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
     * NEWPWD = Base64(AES(app key, password))} -> {MESSAGE}: the customer of the number the token
     * proved takes the new password.
     */
    JsonObject findPwd(Command command) throws Refusal {
        String phone = checkedPhones.remove(ServerStandIn.text(command.envelope, "TokenID"));
        if (phone == null) {
            throw new Refusal("验证已失效，请重新获取验证码");
        }
        for (User user : command.server.users) {
            if (user.phone.equals(phone)) {
                if (!user.loginName().equals(command.text("USERMP"))) {
                    throw new Refusal("手机号与验证的手机号不符");
                }
                user.password = decrypt(command, "NEWPWD");
                JsonObject reply = new JsonObject();
                reply.addProperty("MESSAGE", "密码修改成功");
                return reply;
            }
        }
        throw new Refusal("用户不存在");
    }

    /** Uses up the code last sent to the phone number; a wrong one is refused and stays valid. */
    private static void useCode(ServerStandIn server, String phone, String code) throws Refusal {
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
    private static String decrypt(Command command, String field) throws Refusal {
        try {
            byte[] plain = ServerStandIn.aes(Cipher.DECRYPT_MODE, command.session.appKey,
                    Base64.getDecoder().decode(command.text(field)));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new Refusal("密码格式有误");
        }
    }
}
