/*
 * Part of the stand-in for the app's server (see ServerStandIn): real-name authentication and the
 * settlement card: CHECKBANK_AUTH_CHECKBANK (which bank a card is, and whether it can take
 * cash-outs), NEW_MERM_REG_PIC (the face photo of the liveness check), NEW_MERM_REG (the identity,
 * settlement card and ID photos; the photos again; a new settlement card) and CHECK_PAY_PWD (the
 * trade password check that a change of the settlement card or a cash-out asks first). What it
 * records goes into the profile (REALNAME, IDCARDNO, CARDNO, BANKCODE, BRANCHNAME, ID_FRONT, ID_BACK,
 * BANK_FRONT, USER_STATUS), which the login and NEW_MER_INFO answer; the face photos are kept here.
 * The review is done at once: with a face photo on file and the ID photo's OCR reading the name
 * and number given, the identity passes ("01"); with a face photo but another reading it waits for
 * a person's review ("13"); without a face photo the liveness check is still to do ("12"), and the
 * face photo that comes later decides the same way.
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RealnameCommands {
    private static final String IMAGE_TITLE = "data:image/jpg;base64,";

    /** The face photo of the last liveness check per customer id (a data URI). */
    private final Map<String, String> faces = new ConcurrentHashMap<>();
    /** Whether the OCR of the last ID photos read the name and number given, per customer id. */
    private final Map<String, Boolean> ocrMatches = new ConcurrentHashMap<>();

    private RealnameCommands() {
    }

    static void register(ServerStandIn server) {
        RealnameCommands commands = new RealnameCommands();
        server.command(CommandBean.CHECKBANK_AUTH_CHECKBANK, "CHECKBANK_AUTH_CHECKBANK", RealnameCommands::checkBank);
        server.command(CommandBean.NEW_MERM_REG_PIC, "NEW_MERM_REG_PIC", commands::facePicture);
        server.command(CommandBean.NEW_MERM_REG, "NEW_MERM_REG", commands::register);
        server.command(CommandBean.CHECK_PAY_PWD, "CHECK_PAY_PWD", RealnameCommands::checkPayPassword);
    }

    /**
     * Body {USERMP, CARDNO, USERNAME, IDCARDNO, BANK_PHONE} -> {BRANCHNAME (the bank), CARDTYPE,
     * BANKCODE, SUPPORT: "1" a debit card of a bank it knows, which can take cash-outs, else "0"}.
     */
    static JsonObject checkBank(Command command) throws Refusal {
        MerchantCommands.customer(command);
        String[] bin = CardCommands.bin(command.text("CARDNO"));
        JsonObject reply = new JsonObject();
        reply.addProperty("BRANCHNAME", bin == null ? "" : bin[0]);
        reply.addProperty("BANKCODE", bin == null ? "" : bin[1]);
        reply.addProperty("CARDTYPE", bin == null ? "" : bin[2]);
        reply.addProperty("SUPPORT", bin != null && CardCommands.DEBIT.equals(bin[2]) ? "1" : "0");
        return reply;
    }

    /**
     * Body {USERMP, PIC (data URI of the face photo), TYPE, NAME, ID} -> {MESSAGE}: keeps the photo;
     * a merchant waiting for it ("12") is reviewed ("01" or "13").
     */
    JsonObject facePicture(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        String picture = command.text("PIC");
        if (picture.replaceFirst(IMAGE_TITLE, "").isEmpty()) {
            throw new Refusal("未收到人脸照片");
        }
        String customerId = ServerStandIn.text(user.profile, "CUSTOMER_ID");
        faces.put(customerId, picture);
        if ("12".equals(ServerStandIn.text(user.profile, "USER_STATUS"))) {
            user.profile.addProperty("USER_STATUS", Boolean.TRUE.equals(ocrMatches.get(customerId)) ? "01" : "13");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("MESSAGE", "人脸照片已上传");
        return reply;
    }

    /**
     * Body {USERMP, TYPE, ...}. TYPE 1 {USERNAME, IDCARDNO, CARDNO, OCR_NAME, OCR_ID_NUMBER, ...,
     * ID_FRONT, ID_BACK}: the identity, settlement card and ID photos; TYPE 3: the ID photos again
     * for the identity on file; both -> {CUSTOMER_ID, NAME, USER_STATUS, MESSAGE}. TYPE 2 {CARDNO,
     * BANK_FRONT}, TokenID = the token of a passed CHECK_PAY_PWD: the new settlement card and its
     * photo -> {MESSAGE}.
     */
    JsonObject register(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        String type = command.text("TYPE");
        if ("2".equals(type)) {
            return changeCard(command, user);
        }
        if ("1".equals(type)) {
            if (command.text("USERNAME").isEmpty() || command.text("IDCARDNO").isEmpty()) {
                throw new Refusal("请填写姓名和身份证号");
            }
            settlementCard(user, command.text("CARDNO"));
            user.profile.addProperty("REALNAME", command.text("USERNAME"));
            user.profile.addProperty("IDCARDNO", command.text("IDCARDNO"));
        } else if (!"3".equals(type) || ServerStandIn.text(user.profile, "IDCARDNO").isEmpty()) {
            throw new Refusal("请先提交实名信息");
        }
        if (command.text("ID_FRONT").replaceFirst(IMAGE_TITLE, "").isEmpty()
                || command.text("ID_BACK").replaceFirst(IMAGE_TITLE, "").isEmpty()) {
            throw new Refusal("请上传身份证正反面照片");
        }
        user.profile.addProperty("ID_FRONT", command.text("ID_FRONT"));
        user.profile.addProperty("ID_BACK", command.text("ID_BACK"));
        String customerId = ServerStandIn.text(user.profile, "CUSTOMER_ID");
        String name = ServerStandIn.text(user.profile, "REALNAME");
        boolean matched = name.equals(command.text("OCR_NAME"))
                && ServerStandIn.text(user.profile, "IDCARDNO").equalsIgnoreCase(command.text("OCR_ID_NUMBER"));
        ocrMatches.put(customerId, matched);
        String status;
        String message;
        if (!faces.containsKey(customerId)) {
            status = "12";
            message = "请完成人脸识别";
        } else if (matched) {
            status = "01";
            message = "实名认证已通过";
        } else {
            status = "13";
            message = "资料已提交，请等待审核";
        }
        user.profile.addProperty("USER_STATUS", status);
        JsonObject reply = new JsonObject();
        reply.addProperty("CUSTOMER_ID", customerId);
        reply.addProperty("NAME", name);
        reply.addProperty("USER_STATUS", status);
        reply.addProperty("MESSAGE", message);
        return reply;
    }

    private static JsonObject changeCard(Command command, User user) throws Refusal {
        String token = ServerStandIn.text(command.envelope, "TokenID");
        if (token.isEmpty() || !token.equals(user.payPwdToken)) {
            throw new Refusal("请先验证支付密码");
        }
        settlementCard(user, command.text("CARDNO"));
        user.profile.addProperty("BANK_FRONT", command.text("BANK_FRONT"));
        user.payPwdToken = "";
        JsonObject reply = new JsonObject();
        reply.addProperty("MESSAGE", "提现信息修改成功");
        return reply;
    }

    /** The card becomes the settlement card (CARDNO, BANKCODE, BRANCHNAME); only a debit card it knows can. */
    private static void settlementCard(User user, String cardNo) throws Refusal {
        String[] bin = CardCommands.bin(cardNo);
        if (bin == null || !CardCommands.DEBIT.equals(bin[2])) {
            throw new Refusal("系统暂不支持此卡作为提现卡");
        }
        user.profile.addProperty("CARDNO", cardNo);
        user.profile.addProperty("BRANCHNAME", bin[0]);
        user.profile.addProperty("BANKCODE", bin[1]);
    }

    /**
     * Body {USERMP, PAYPWD (Base64 without padding of the MD5 of the password), DATA_CERTNO,
     * DATA_LENGTH} -> {VERIFY_RESULT: "1" right, "0" wrong; CAMSG}; a right one gets a new token as
     * the reply's TokenID (User.payPwdToken), which the request it unlocks carries and uses up.
     */
    static JsonObject checkPayPassword(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        if (user.tradePassword.isEmpty()) {
            throw new Refusal("您还没有设置支付密码");
        }
        if (SignedPassword.sent(command)) {
            return SignedPassword.checkPayPassword(command, user);
        }
        JsonObject reply = new JsonObject();
        if (!payPassword(user.tradePassword).equals(command.text("PAYPWD"))) {
            reply.addProperty("VERIFY_RESULT", "0");
            reply.addProperty("CAMSG", "支付密码错误");
            return reply;
        }
        user.payPwdToken = command.server.newId(32);
        command.replyTokenId = user.payPwdToken;
        reply.addProperty("VERIFY_RESULT", "1");
        reply.addProperty("CAMSG", "");
        return reply;
    }

    /** The password as CashOutUtil.pswEncode sends it. */
    private static String payPassword(String password) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().withoutPadding().encodeToString(md5);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
