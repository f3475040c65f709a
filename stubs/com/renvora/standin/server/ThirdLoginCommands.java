/*
 * Part of the stand-in for the app's server (see ServerStandIn): the commands of signing in and up
 * with a third-party account (WeChat, QQ, Alipay, Weibo): THIRD_LOGIN_SIGN (the Alipay auth info
 * signed by the server), THIRD_LOGIN of a sign-in no customer is linked to yet (StartCommands
 * hands it on), THIRD_LOGIN_BIND (linking it: by ID card, by phone number and password, or by
 * another provider already linked), THIRD_LOGIN_REGIST (a new customer from ID card, debit card
 * and phone) and UPGRADE_LSP_CUSTOMER (a customer of another product taken over on linking).
 * The providers cannot be asked here, so the account a sign-in names is read from what the app
 * sends: the "id" of the JSON QQ and Weibo hand over, else the authorization code itself.
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class ThirdLoginCommands {
    /** The product of this app (PRODUCE); a customer whose profile names another one is that product's. */
    static final String PRODUCE = "LSP";

    /**
     * Card BINs this server knows (its stand-in for a bank card BIN table): prefix and card type.
     * Cards of other BINs are not taken as settlement cards.
     */
    private static final String[][] CARD_BINS = {
            {"622202", "借记卡"}, {"621700", "借记卡"}, {"622848", "借记卡"},
            {"625", "信用卡"}, {"4", "信用卡"}, {"5", "信用卡"},
    };

    /** The key this server signs the Alipay auth info with (made once, on the first request). */
    private static PrivateKey signKey;

    /**
     * An account at a provider that signed in here: its provider (THIRD_APP_TYPE), the app id
     * there, the account, the access token handed out for it, and the customer it is linked to
     * ("" while unbound). While unbound it also keeps what its linking has proven so far.
     */
    public static class ThirdAccount {
        public final String appType;
        public final String appId;
        public final String account;
        public final String accessToken;
        public volatile String customerId = "";
        /** The customer its ID card names, and the name and number given (BIND_TYPE 1). */
        volatile String certCustomerId = "";
        volatile String certName = "";
        volatile String certNo = "";
        /** The customer of another product whose password it gave (BIND_TYPE 2 answered "5"). */
        volatile String upgradeCustomerId = "";

        public ThirdAccount(String appType, String appId, String account, String accessToken) {
            this.appType = appType;
            this.appId = appId;
            this.account = account;
            this.accessToken = accessToken;
        }
    }

    private ThirdLoginCommands() {
    }

    static void register(ServerStandIn server) {
        server.command(CommandBean.THIRD_LOGIN_SIGN, "THIRD_LOGIN_SIGN", ThirdLoginCommands::sign);
        server.command(CommandBean.THIRD_LOGIN_BIND, "THIRD_LOGIN_BIND", ThirdLoginCommands::bind);
        server.command(CommandBean.THIRD_LOGIN_REGIST, "THIRD_LOGIN_REGIST", ThirdLoginCommands::regist);
        server.command(CommandBean.UPGRADE_LSP_CUSTOMER, "UPGRADE_LSP_CUSTOMER", ThirdLoginCommands::upgrade);
    }

    /**
     * Body {THIRD_APP_TYPE, THIRD_APP_ID, SIGN_DATA} -> {DATA, SIGN, SIGN_METHOD}: SIGN_DATA
     * ("key=value&...", values URL-encoded) signed as its sign_type says (RSA2: SHA256withRSA,
     * RSA: SHA1withRSA) over its pairs in key order with the values decoded; DATA is SIGN_DATA
     * with "&sign=" and the URL-encoded signature appended.
     */
    static JsonObject sign(Command command) throws Refusal {
        String data = command.text("SIGN_DATA");
        Map<String, String> pairs = new TreeMap<>();
        for (String pair : data.split("&")) {
            int separator = pair.indexOf('=');
            if (separator > 0) {
                pairs.put(pair.substring(0, separator), decode(pair.substring(separator + 1)));
            }
        }
        if (!"alipay".equals(command.text("THIRD_APP_TYPE"))) {
            throw new Refusal("不支持的签名类型");
        }
        if (pairs.isEmpty() || !command.text("THIRD_APP_ID").equals(pairs.get("app_id"))) {
            throw new Refusal("签名数据有误");
        }
        String method = "RSA".equals(pairs.get("sign_type")) ? "RSA" : "RSA2";
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            content.append(content.length() == 0 ? "" : "&").append(pair.getKey()).append('=').append(pair.getValue());
        }
        String sign;
        try {
            Signature signature = Signature.getInstance("RSA".equals(method) ? "SHA1withRSA" : "SHA256withRSA");
            signature.initSign(signKey());
            signature.update(content.toString().getBytes(StandardCharsets.UTF_8));
            sign = Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("DATA", data + "&sign=" + encode(sign));
        reply.addProperty("SIGN", sign);
        reply.addProperty("SIGN_METHOD", method);
        return reply;
    }

    /**
     * THIRD_LOGIN that StartCommands found no customer for. TYPE "2" (again with an access token
     * and CUSTOMER_ID): the customer any account with that token is linked to. Otherwise a new
     * sign-in: the customer its account is linked to, or, while it is linked to none, BIND_STATUS
     * "0" with the account and its access token for the linking that follows.
     */
    static JsonObject thirdLogin(Command command) throws Refusal {
        ThirdAccount third = null;
        if ("2".equals(command.text("TYPE"))) {
            for (ThirdAccount known : command.server.thirdAccounts) {
                if (known.accessToken.equals(command.text("ACCESS_TOKEN"))
                        && known.customerId.equals(command.text("CUSTOMER_ID")) && !known.customerId.isEmpty()) {
                    third = known;
                }
            }
            if (third == null) {
                throw new Refusal("用户不存在");
            }
        } else {
            String account = accountOf(command.text("CODE"));
            if (account.isEmpty()) {
                throw new Refusal("授权失败，请重新授权");
            }
            third = find(command.server, command.text("THIRD_APP_TYPE"), account);
            if (third == null) {
                third = new ThirdAccount(command.text("THIRD_APP_TYPE"), command.text("THIRD_APP_ID"), account,
                        command.server.newId(32));
                command.server.thirdAccounts.add(third);
            }
        }
        JsonObject reply;
        if (third.customerId.isEmpty()) {
            reply = new JsonObject();
            reply.addProperty("BIND_STATUS", "0");
        } else {
            reply = StartCommands.loggedIn(command, customer(command.server, third.customerId));
            reply.addProperty("BIND_STATUS", "1");
        }
        reply.addProperty("THIRD_APP_ACCOUNT", third.account);
        reply.addProperty("ACCESS_TOKEN", third.accessToken);
        return reply;
    }

    /**
     * Body {THIRD_APP_TYPE, THIRD_APP_ID, THIRD_APP_ACCOUNT, BIND_TYPE, ACCESS_TOKEN, PRODUCE, ...}
     * links the account THIRD_LOGIN answered "0" for. BIND_TYPE "1" {CERT_NAME, CERT_NO}: no
     * customer holds that ID card: BIND_RESULT "4" (register); one does: how it can prove to be
     * that customer: "1" its phone number and password, "2" those or a provider linked to it
     * (FOURTH_APP_TYPE), "0" a provider only. BIND_TYPE "2" {CUSTOMER_ID, USERMP, USERPWD} and "3"
     * {CUSTOMER_ID, FOURTH_APP_TYPE, FOURTH_APP_ID, FOURTH_CODE} prove it: "3" linked and logged
     * in; "5" (by password) for a customer of another product, who may be taken over
     * (ENABLE_UPGRADE, UPGRADE_MSG).
     */
    static JsonObject bind(Command command) throws Refusal {
        ThirdAccount third = signedIn(command);
        JsonObject reply = new JsonObject();
        String bindType = command.text("BIND_TYPE");
        if ("1".equals(bindType)) {
            String certNo = command.text("CERT_NO").toUpperCase();
            String certName = command.text("CERT_NAME");
            if (certNo.isEmpty() || certName.isEmpty()) {
                throw new Refusal("请输入姓名和身份证号");
            }
            User user = null;
            for (User known : command.server.users) {
                if (certNo.equalsIgnoreCase(ServerStandIn.text(known.profile, "CERT_NO"))) {
                    user = known;
                }
            }
            third.certName = certName;
            third.certNo = certNo;
            third.certCustomerId = "";
            if (user == null) {
                reply.addProperty("BIND_RESULT", "4");
                return reply;
            }
            if (!certName.equals(nameOf(user))) {
                throw new Refusal("姓名与身份证号不符");
            }
            String customerId = ServerStandIn.text(user.profile, "CUSTOMER_ID");
            List<String> providers = providersOf(command.server, user);
            boolean hasPassword = user.password != null && !user.password.isEmpty();
            if (!hasPassword && providers.isEmpty()) {
                throw new Refusal("该身份证已注册，无法关联");
            }
            third.certCustomerId = customerId;
            reply.addProperty("BIND_RESULT", providers.isEmpty() ? "1" : hasPassword ? "2" : "0");
            reply.addProperty("CUSTOMER_ID", customerId);
            reply.addProperty("FOURTH_APP_TYPE", String.join(",", providers));
            return reply;
        }
        if (third.certCustomerId.isEmpty() || !third.certCustomerId.equals(command.text("CUSTOMER_ID"))) {
            throw new Refusal("请先验证身份信息");
        }
        User user = customer(command.server, third.certCustomerId);
        if ("2".equals(bindType)) {
            if (!user.loginName().equals(command.text("USERMP"))) {
                throw new Refusal("账号与身份信息不符");
            }
            if (!user.loginPassword().equals(command.text("USERPWD"))) {
                throw new Refusal("密码错误");
            }
            String produce = ServerStandIn.text(user.profile, "PRODUCE");
            if (!produce.isEmpty() && !produce.equals(command.text("PRODUCE"))) {
                third.upgradeCustomerId = third.certCustomerId;
                reply.addProperty("BIND_RESULT", "5");
                reply.addProperty("CUSTOMER_ID", third.certCustomerId);
                reply.addProperty("ENABLE_UPGRADE", "1");
                reply.addProperty("UPGRADE_MSG", "该账号尚未开通本产品，升级后即可关联登录");
                return reply;
            }
        } else if ("3".equals(bindType)) {
            ThirdAccount fourth = find(command.server, command.text("FOURTH_APP_TYPE"), accountOf(command.text("FOURTH_CODE")));
            if (fourth == null || !fourth.customerId.equals(third.certCustomerId)) {
                throw new Refusal("该账号未关联此用户");
            }
        } else {
            throw new Refusal("关联方式有误");
        }
        reply = link(command, third, user);
        reply.addProperty("BIND_RESULT", "3");
        return reply;
    }

    /**
     * Body {IDCARDNO, USERNAME, CARDNO, BANK_PHONE, THIRD_APP_TYPE, THIRD_APP_ID, THIRD_APP_ACCOUNT,
     * PRODUCE, ...}: a new customer for the account whose ID card no customer holds (BIND_RESULT
     * "4"), settling to the debit card, logging in with the phone number; linked and logged in.
     * CARDTYPE and SUPPORT tell the card: a credit card or a card of an unknown BIN registers
     * nobody.
     */
    static JsonObject regist(Command command) throws Refusal {
        ThirdAccount third = find(command.server, command.text("THIRD_APP_TYPE"), command.text("THIRD_APP_ACCOUNT"));
        if (third == null || !third.customerId.isEmpty()) {
            throw new Refusal("授权已失效，请重新授权");
        }
        String certNo = command.text("IDCARDNO").toUpperCase();
        if (third.certNo.isEmpty() || !third.certCustomerId.isEmpty() || !third.certNo.equals(certNo)
                || !third.certName.equals(command.text("USERNAME"))) {
            throw new Refusal("请先验证身份信息");
        }
        String phone = command.text("BANK_PHONE");
        for (User known : command.server.users) {
            if (known.phone.equals(phone)) {
                throw new Refusal("该手机号已注册");
            }
            if (certNo.equalsIgnoreCase(ServerStandIn.text(known.profile, "CERT_NO"))) {
                throw new Refusal("该身份证已注册");
            }
        }
        String cardNo = command.text("CARDNO");
        String cardType = "";
        for (String[] bin : CARD_BINS) {
            if (cardType.isEmpty() && cardNo.startsWith(bin[0])) {
                cardType = bin[1];
            }
        }
        boolean support = "借记卡".equals(cardType);
        JsonObject reply = new JsonObject();
        if (support) {
            User user = new User(command.server.newCustomerId(), phone, "");
            user.profile.addProperty("REALNAME", third.certName);
            user.profile.addProperty("CERT_NAME", third.certName);
            user.profile.addProperty("CERT_NO", certNo);
            user.profile.addProperty("CARD_NO", cardNo);
            user.profile.addProperty("IS_THIRDAPP_REG", "1");
            user.profile.addProperty("HASPWD", "0");
            command.server.users.add(user);
            reply = link(command, third, user);
        }
        reply.addProperty("CARDTYPE", cardType);
        reply.addProperty("SUPPORT", support ? "1" : "0");
        return reply;
    }

    /**
     * Body {CUSTOMER_ID, PRODUCE, THIRD_APP_TYPE, THIRD_APP_ID, THIRD_APP_ACCOUNT, ACCESS_TOKEN, ...}:
     * the customer of another product whose password the account gave becomes a customer of this
     * product; linked and logged in.
     */
    static JsonObject upgrade(Command command) throws Refusal {
        ThirdAccount third = signedIn(command);
        if (third.upgradeCustomerId.isEmpty() || !third.upgradeCustomerId.equals(command.text("CUSTOMER_ID"))) {
            throw new Refusal("请先验证账号密码");
        }
        User user = customer(command.server, third.upgradeCustomerId);
        user.profile.addProperty("PRODUCE", command.text("PRODUCE"));
        return link(command, third, user);
    }

    /** The unbound account the request names, with its access token; else a refusal. */
    private static ThirdAccount signedIn(Command command) throws Refusal {
        ThirdAccount third = find(command.server, command.text("THIRD_APP_TYPE"), command.text("THIRD_APP_ACCOUNT"));
        if (third == null || !third.accessToken.equals(command.text("ACCESS_TOKEN"))) {
            throw new Refusal("授权已失效，请重新授权");
        }
        if (!third.customerId.isEmpty()) {
            throw new Refusal("该账号已关联");
        }
        return third;
    }

    /** Links the account to the customer and logs the customer in: the login reply with ACCESS_TOKEN. */
    private static JsonObject link(Command command, ThirdAccount third, User user) {
        third.customerId = ServerStandIn.text(user.profile, "CUSTOMER_ID");
        user.thirdAppType = third.appType;
        user.thirdAccount = third.account;
        user.accessToken = third.accessToken;
        JsonObject reply = StartCommands.loggedIn(command, user);
        reply.addProperty("ACCESS_TOKEN", third.accessToken);
        return reply;
    }

    static ThirdAccount find(ServerStandIn server, String appType, String account) {
        for (ThirdAccount known : server.thirdAccounts) {
            if (known.appType.equals(appType) && known.account.equals(account)) {
                return known;
            }
        }
        return null;
    }

    private static User customer(ServerStandIn server, String customerId) throws Refusal {
        for (User user : server.users) {
            if (ServerStandIn.text(user.profile, "CUSTOMER_ID").equals(customerId)) {
                return user;
            }
        }
        throw new Refusal("用户不存在");
    }

    /** The providers linked to the customer, in the order they were linked. */
    static List<String> providersOf(ServerStandIn server, User user) {
        Set<String> providers = new LinkedHashSet<>();
        if (!user.thirdAppType.isEmpty()) {
            providers.add(user.thirdAppType);
        }
        String customerId = ServerStandIn.text(user.profile, "CUSTOMER_ID");
        for (ThirdAccount known : server.thirdAccounts) {
            if (known.customerId.equals(customerId)) {
                providers.add(known.appType);
            }
        }
        return new ArrayList<>(providers);
    }

    private static String nameOf(User user) {
        String name = ServerStandIn.text(user.profile, "CERT_NAME");
        return name.isEmpty() ? ServerStandIn.text(user.profile, "REALNAME") : name;
    }

    /** The account a sign-in names: the "id" of a JSON code (QQ, Weibo), else the code itself. */
    static String accountOf(String code) {
        if (code.startsWith("{")) {
            try {
                return ServerStandIn.text(JsonParser.parseString(code).getAsJsonObject(), "id");
            } catch (RuntimeException e) {
                return "";
            }
        }
        return code;
    }

    static synchronized PrivateKey signKey() throws GeneralSecurityException {
        if (signKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            signKey = generator.generateKeyPair().getPrivate();
        }
        return signKey;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
