/*
 * Part of the stand-in for the app's server (see ServerStandIn): card payments on the merchant's
 * reader (rates, fee, order, insurance, the payment itself, the card's freeze flag and the
 * cardholder's identity), their sales slips, the unfreezing of frozen funds and the reader's
 * balance query. Each payment is kept in User.payments; what is settled goes to User.balance.
 *
 * Its rules: the rate list and limits are those of RATES and the *_LIMIT fields; the fee is the
 * channel's percentage of the amount, at least its minimum and at most its cap; the fund-loss
 * insurance, when the payment takes it, is INSURANCE_PER_MILLE of the amount. A payment is
 * checked against its order (amount, not yet paid, limits), the bound reader (serial, MAC with
 * the MAC key the server handed out, see DeviceCommands) and the card's bank, the issuer stand-in
 * (ISSUER_CARDS and ISSUER_BALANCES: the card of the simulated readers' settings, whose PIN it
 * checks: an ISO 9564 block under the PIN key, or for a K100 the phone's entry under AES_STR). A
 * card this merchant has not been paid by before, for LARGE_AMOUNT or more, needs its holder's
 * identity: a magnetic stripe card before the payment (TRADECARD_FREEZE_FLAG 1, the identity by
 * MPOS_CERTIFICATE), a chip card after it: its funds are frozen until UNFREEZE_FUNDS. An approved
 * chip payment on a K200 gets the issuer's data for the card's second authorisation (BIT55), after
 * which the app uploads the card's TC (MPOS_TC_UPLOAD).
 */
package com.renvora.standin.server;

import com.elrinex.mpos.bean.CommandBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import simreader.SimCard;
import simreader.SimKeys;

public final class PaymentCommands {
    /** Channels: code, name, percentage, cap (yuan, 0 none), minimum fee (yuan). */
    static final String[][] RATES = {{"B01", "标准费率", "0.60", "0", "0"}, {"B02", "封顶费率", "0.78", "25", "0"}};
    /** Limits in fen: one payment at most, one day at most, one payment at least. */
    static final long SINGLE_LIMIT = 5000000, DAY_LIMIT = 20000000, SINGLE_MIN = 100;
    /** From this amount (fen) on, a card the merchant has not been paid by before needs its holder's identity. */
    static final long LARGE_AMOUNT = 500000;
    /** The fund-loss insurance a payment may take: per mille of the amount, at least INSURANCE_MIN (fen). */
    static final long INSURANCE_PER_MILLE = 1, INSURANCE_MIN = 100;

    /** Orders of CREATE_ORDER by ORDERID: CUSTOMER_ID, PAYMONEY (fen), STATUS (0 open, 1 paid). */
    private final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    /** Orders whose card holder proved the identity (MPOS_CERTIFICATE): ORDERID -> card number. */
    private final Map<String, String> certified = new ConcurrentHashMap<>();
    /** Identities refused per order (MPOS_CERTIFICATE); from MAX_REFUSALS on the order cannot go on. */
    private final Map<String, Integer> refusals = new ConcurrentHashMap<>();
    static final int MAX_REFUSALS = 3;

    private PaymentCommands() {
    }

    static void register(ServerStandIn server) {
        PaymentCommands commands = new PaymentCommands();
        ISSUER_BALANCES.put(SimCard.pan(), 5000000L); // the issuer's books start with the server
        server.command(CommandBean.GET_RATE_LIST, "GET_RATE_LIST", commands::rateList);
        server.command(CommandBean.TRADE_SHUA_FEE, "TRADE_SHUA_FEE", commands::fee);
        server.command(CommandBean.CREATE_ORDER, "CREATE_ORDER", commands::createOrder);
        server.command(CommandBean.TRADECARD_FREEZE_FLAG, "TRADECARD_FREEZE_FLAG", commands::freezeFlag);
        server.command(CommandBean.MPOS_CONSUME, "MPOS_CONSUME", commands::consume);
        server.command(CommandBean.INSURANCE_QUERY_INFO, "INSURANCE_QUERY_INFO", PaymentCommands::insuranceInfo);
        server.command(CommandBean.MPOS_CERTIFICATE, "MPOS_CERTIFICATE", commands::certificate);
        server.command(CommandBean.SEND_POS_SLIP, "SEND_POS_SLIP", PaymentCommands::sendSlip);
        server.command(CommandBean.MPOS_TC_UPLOAD, "MPOS_TC_UPLOAD", PaymentCommands::tcUpload);
        server.command(CommandBean.TRADE_FEE, "GET_SALE_SLIP", PaymentCommands::saleSlip);
    }

    /** Body {USERMP, TYPE} -> {SINGLELIMIT, DAYLIMIT, SINGLEMIN, RATELIST [{CHANNELCODE, CHANNELNAME, CHANNELVALUE, CHANNELRATECEIL, RATEBELOW}]}. */
    JsonObject rateList(Command command) throws Refusal {
        MerchantCommands.customer(command);
        JsonObject reply = new JsonObject();
        reply.addProperty("SINGLELIMIT", String.valueOf(SINGLE_LIMIT));
        reply.addProperty("DAYLIMIT", String.valueOf(DAY_LIMIT));
        reply.addProperty("SINGLEMIN", String.valueOf(SINGLE_MIN));
        JsonArray list = new JsonArray();
        for (String[] rate : RATES) {
            JsonObject channel = new JsonObject();
            channel.addProperty("CHANNELCODE", rate[0]);
            channel.addProperty("CHANNELNAME", rate[1]);
            channel.addProperty("CHANNELVALUE", rate[2]);
            channel.addProperty("CHANNELRATECEIL", rate[3]);
            channel.addProperty("RATEBELOW", rate[4]);
            list.add(channel);
        }
        reply.add("RATELIST", list);
        return reply;
    }

    /** Body {USERMP, MICROTYPE, RATEID, AMOUNT (fen)} -> {FEE (fen)}. */
    JsonObject fee(Command command) throws Refusal {
        MerchantCommands.customer(command);
        JsonObject reply = new JsonObject();
        reply.addProperty("FEE", String.valueOf(fee(command.text("RATEID"), fen(command.text("AMOUNT")))));
        return reply;
    }

    /** The channel's fee of an amount (fen). */
    static long fee(String rateId, long amount) throws Refusal {
        for (String[] rate : RATES) {
            if (rate[0].equals(rateId)) {
                long fee = Math.round(amount * Double.parseDouble(rate[2]) / 100);
                long cap = Math.round(Double.parseDouble(rate[3]) * 100);
                fee = Math.max(fee, Math.round(Double.parseDouble(rate[4]) * 100));
                return cap > 0 ? Math.min(fee, cap) : fee;
            }
        }
        throw new Refusal("费率不存在");
    }

    /** Body {USERMP, amount (fen), PROVINCEINFO, CITYINFO} -> {RETCODE, RETMSG, FEE (fen), PAYFEE (the amount insured)}. */
    static JsonObject insuranceInfo(Command command) throws Refusal {
        MerchantCommands.customer(command);
        long amount = fen(command.text("amount"));
        JsonObject reply = new JsonObject();
        reply.addProperty("RETCODE", amount > 0 ? "00" : "01");
        reply.addProperty("RETMSG", amount > 0 ? "成功" : "金额有误");
        reply.addProperty("FEE", String.valueOf(insurance(amount)));
        reply.addProperty("PAYFEE", String.valueOf(amount));
        return reply;
    }

    static long insurance(long amount) {
        return Math.max(INSURANCE_MIN, amount * INSURANCE_PER_MILLE / 1000);
    }

    /** Body {USERMP, PAYMONEY (fen, 12 digits), MICROMER, LATITUDE, LONGITUDE} -> {ORDERID}. */
    JsonObject createOrder(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        long amount = fen(command.text("PAYMONEY"));
        if (amount <= 0) {
            throw new Refusal("金额有误");
        }
        // 16 characters: the K100 reader takes the order number as its 16-byte random data
        String orderId = new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + command.server.newId(4).toUpperCase();
        JsonObject order = new JsonObject();
        order.addProperty("CUSTOMER_ID", ServerStandIn.text(user.profile, "CUSTOMER_ID"));
        order.addProperty("PAYMONEY", amount);
        order.addProperty("STATUS", "0");
        orders.put(orderId, order);
        JsonObject reply = new JsonObject();
        reply.addProperty("ORDERID", orderId);
        return reply;
    }

    /**
     * Body {USERMP, ORDERID, CARDNO (Base64 of the card number)} -> {FLAG}: 1 when the order is
     * large and the card new to the merchant (its holder's identity is asked first), else 0.
     */
    JsonObject freezeFlag(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonObject order = order(user, command.text("ORDERID"));
        String card = decode(command.text("CARDNO"));
        JsonObject reply = new JsonObject();
        reply.addProperty("FLAG", needsIdentity(user, card, order.get("PAYMONEY").getAsLong())
                && !card.equals(certified.get(command.text("ORDERID"))) ? "1" : "0");
        return reply;
    }

    /**
     * The payment (MPOS_CONSUME): Body = the reader's trade data {USERMP, POSSN, ORDERID, RATEID,
     * BIT2 card number, BIT4 amount, BIT14, BIT22, BIT35/36 tracks, BIT52 PIN block, BIT55 chip
     * data (Base64 each), BIT64 Base64 of the MAC, PAYMONEY, SIGNPIC, ...}, Sign = Base64 of the
     * MAC's input "BIT2|BIT4|BIT35|BIT36|BIT52|". -> {BIT39 "00" paid, else the refusal code,
     * RETURNMSG, FEE (fen), FUNDSTATE 0 settled / 1 frozen, FLAG 1 when the card paid here before,
     * BIT55 the issuer's data for a chip card on a K200}.
     */
    JsonObject consume(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        String orderId = command.text("ORDERID");
        JsonObject order = order(user, orderId);
        String card = decode(command.text("BIT2"));
        long amount = fen(decode(command.text("BIT4")));
        JsonObject reply = new JsonObject();
        String code = check(command, user, order, card, amount);
        long fee = "00".equals(code) ? fee(command.text("RATEID"), amount) : 0;
        long insurance = "00".equals(code) && "1".equals(command.text("INSFLAG")) ? insurance(amount) : 0;
        boolean known = paidBefore(user, card);
        boolean frozen = "00".equals(code) && needsIdentity(user, card, amount) && !card.equals(certified.get(orderId));
        reply.addProperty("BIT39", code);
        reply.addProperty("RETURNMSG", message(code));
        JsonObject payment = new JsonObject();
        payment.addProperty("ORDERID", orderId);
        payment.addProperty("TYPE", "card");
        payment.addProperty("AMOUNT", amount);
        payment.addProperty("FEE", fee);
        payment.addProperty("INSURANCE", insurance);
        payment.addProperty("SETTLED", amount - fee - insurance);
        payment.addProperty("CARDNO", card);
        payment.addProperty("BANKNAME", ISSUER_CARDS.containsKey(card) ? ISSUER_NAME : "");
        payment.addProperty("POSSN", command.text("POSSN"));
        payment.addProperty("TIME", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        payment.addProperty("BIT39", code);
        payment.addProperty("RETURNMSG", message(code));
        payment.addProperty("SIGNPIC", command.text("SIGNPIC"));
        if ("00".equals(code)) {
            order.addProperty("STATUS", "1");
            payment.addProperty("FUNDSTATE", frozen ? "1" : "0");
            if (!frozen) {
                user.balance += amount - fee - insurance;
            }
            reply.addProperty("FEE", String.valueOf(fee));
            reply.addProperty("FUNDSTATE", frozen ? "1" : "0");
            reply.addProperty("FLAG", known ? "1" : "0");
            // only the K200's confirmation screen hands it to the reader and hears back (not the K200G / K200LD)
            String arqc = SimCard.tlvValue(decode(command.text("BIT55")), "9f26");
            if (arqc != null && user.device.serial.startsWith("K200")) {
                reply.addProperty("BIT55", issuerData(arqc));
            }
        }
        user.payments.add(payment);
        return reply;
    }

    /** The issuer's key for its answers to the card's cryptogram (test value). */
    static final byte[] ISSUER_KEY = SimKeys.bytes("4A6B2C8D0E1F3A5B7C9D1E2F4A6B8C0D");

    /**
     * The issuer's authentication data for the card's second authorisation (Base64 of TLV 91): the
     * ARPC (the card's ARQC XOR the response code "00", under ISSUER_KEY) and that response code.
     */
    static String issuerData(String arqc) {
        byte[] block = SimKeys.bytes(arqc);
        block[0] ^= 0x30;
        block[1] ^= 0x30;
        return base64(SimKeys.bytes("910A" + SimKeys.hex(SimKeys.tdes(ISSUER_KEY, block, true)) + "3030"));
    }

    /**
     * The card holder's identity for an order whose card is flagged (MPOS_CERTIFICATE): Body
     * {USERMP, BIT2, ORDERID, NAME, SIGNPIC (photo), OCR, IDCARD} -> {FLAG 1 accepted / 0 refused,
     * MESSAGE, AUDITNUM 1 when refused MAX_REFUSALS times}.
     */
    JsonObject certificate(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        String orderId = command.text("ORDERID");
        order(user, orderId);
        JsonObject reply = new JsonObject();
        String problem = identityProblem(command.text("NAME"), command.text("IDCARD"), command.text("SIGNPIC"));
        if (problem == null) {
            certified.put(orderId, decode(command.text("BIT2")));
            reply.addProperty("FLAG", "1");
            reply.addProperty("MESSAGE", "认证成功");
        } else {
            int refused = refusals.merge(orderId, 1, Integer::sum);
            reply.addProperty("FLAG", "0");
            reply.addProperty("MESSAGE", problem);
            reply.addProperty("AUDITNUM", refused >= MAX_REFUSALS ? "1" : "0");
        }
        return reply;
    }

    /** Why a card holder's identity is refused (name, ID number with its check digit, photo), or null. */
    static String identityProblem(String name, String idCard, String photo) {
        if (name.trim().isEmpty()) {
            return "姓名不能为空";
        }
        if (!validIdCard(idCard)) {
            return "身份证号码有误";
        }
        if (photo.replaceFirst("^data:image/[a-z]+;base64,", "").isEmpty()) {
            return "证件照片不能为空";
        }
        return null;
    }

    /** An 18-digit resident ID number with its ISO 7064 check character, or a 15-digit one. */
    static boolean validIdCard(String id) {
        if (id.matches("\\d{15}")) {
            return true;
        }
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    /**
     * The sales slip of a payment (GET_SALE_SLIP, 1822 with ORDER_ID): Body {USERMP, ORDER_ID} ->
     * {RET_CODE, RET_MSG, MERCH_NAME, MERCH_NO, TERM_NO, CARD_ISSUER, CARD_NO (masked), ORDER_ID,
     * TRANS_TIME, AMOUNT (fen), SIGN_PIC (Base64 of the signature image)}.
     */
    public static JsonObject saleSlip(Command command) throws Refusal {
        if (command.body.has("TXAMT")) {
            return ProfitCommands.tradeFee(command); // 1822 as TRADE_FEE (the old cash-out screen)
        }
        User user = MerchantCommands.customer(command);
        JsonObject payment = payment(user, command.text("ORDER_ID"));
        if (payment == null || !"00".equals(ServerStandIn.text(payment, "BIT39"))) {
            throw new Refusal("签购单不存在");
        }
        String card = ServerStandIn.text(payment, "CARDNO");
        String time = ServerStandIn.text(payment, "TIME");
        JsonObject reply = new JsonObject();
        reply.addProperty("RET_CODE", "00");
        reply.addProperty("RET_MSG", "成功");
        reply.addProperty("MERCH_NAME", ServerStandIn.text(user.profile, "REALNAME"));
        reply.addProperty("MERCH_NO", ServerStandIn.text(user.profile, "CUSTOMER_ID"));
        reply.addProperty("TERM_NO", user.device == null ? "" : user.device.termNo);
        reply.addProperty("CARD_ISSUER", ISSUER_NAME);
        reply.addProperty("CARD_NO", card.length() > 10 ? card.substring(0, 6) + "******" + card.substring(card.length() - 4) : card);
        reply.addProperty("ORDER_ID", ServerStandIn.text(payment, "ORDERID"));
        reply.addProperty("TRANS_TIME", time.length() == 14 ? time.substring(0, 4) + "-" + time.substring(4, 6) + "-"
                + time.substring(6, 8) + " " + time.substring(8, 10) + ":" + time.substring(10, 12) + ":"
                + time.substring(12) : time);
        reply.addProperty("AMOUNT", ServerStandIn.text(payment, "AMOUNT"));
        reply.addProperty("SIGN_PIC", ServerStandIn.text(payment, "SIGNPIC").replaceFirst("^data:image/[a-z]+;base64,", ""));
        return reply;
    }

    /**
     * Sends the sales slip of a payment by SMS (the stand-in's SMS gateway: the log): Body {USERMP,
     * MOBILE, ORDERID} -> {MESSAGE}.
     */
    static JsonObject sendSlip(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonObject payment = payment(user, command.text("ORDERID"));
        if (payment == null || !"00".equals(ServerStandIn.text(payment, "BIT39"))) {
            throw new Refusal("签购单不存在");
        }
        String amount = String.format("%.2f", Long.parseLong(ServerStandIn.text(payment, "AMOUNT")) / 100.0);
        command.server.sendMessage(command.text("MOBILE"), "【签购单】商户" + ServerStandIn.text(user.profile, "REALNAME")
                + " 订单" + ServerStandIn.text(payment, "ORDERID") + " 消费RMB" + amount + " " + ServerStandIn.text(payment, "TIME"));
        JsonObject reply = new JsonObject();
        reply.addProperty("MESSAGE", "签购单已发送");
        return reply;
    }

    /**
     * The chip's transaction certificate of a paid chip-card payment (MPOS_TC_UPLOAD): Body {USERMP,
     * POSSN, ORDERID, BIT2, BIT4, BIT22, BIT23, BIT62, BIT64, TC} -> {}; kept with the payment as TC.
     */
    static JsonObject tcUpload(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonObject payment = payment(user, command.text("ORDERID"));
        if (payment == null || !"00".equals(ServerStandIn.text(payment, "BIT39"))) {
            throw new Refusal("交易不存在");
        }
        if (!ServerStandIn.text(payment, "CARDNO").equals(decode(command.text("BIT2")))) {
            throw new Refusal("卡号与交易不符");
        }
        payment.addProperty("TC", command.text("TC"));
        return new JsonObject();
    }

    /**
     * Unfreezes the funds of a frozen payment once its card holder's identity is given
     * (UNFREEZE_FUNDS, 1636 with ORDERID): Body {USERMP, BIT2, ORDERID, NAME, SIGNPIC, IDCARD,
     * MOBILE, IDCARD_FRONT, IDCARD_BACK} -> {MESSAGE}; the settled amount goes to the balance.
     */
    public static JsonObject unfreeze(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        JsonObject payment = payment(user, command.text("ORDERID"));
        if (payment == null || !"1".equals(ServerStandIn.text(payment, "FUNDSTATE"))) {
            throw new Refusal("该笔交易无冻结资金");
        }
        if (!ServerStandIn.text(payment, "CARDNO").equals(decode(command.text("BIT2")))) {
            throw new Refusal("卡号与交易不符");
        }
        String problem = identityProblem(command.text("NAME"), command.text("IDCARD"), command.text("SIGNPIC"));
        if (problem != null) {
            throw new Refusal(problem);
        }
        payment.addProperty("FUNDSTATE", "0");
        user.balance += payment.get("SETTLED").getAsLong();
        JsonObject reply = new JsonObject();
        reply.addProperty("MESSAGE", "解冻成功，资金已入账");
        return reply;
    }

    /** The response code of a payment: 00 approved, else what the bank or the platform refuses. */
    private String check(Command command, User user, JsonObject order, String card, long amount) {
        if (!"0".equals(ServerStandIn.text(order, "STATUS"))) {
            return "94"; // duplicate
        }
        if (amount != order.get("PAYMONEY").getAsLong()) {
            return "13"; // amount not the order's
        }
        if (amount < SINGLE_MIN || amount > SINGLE_LIMIT || paidToday(user) + amount > DAY_LIMIT) {
            return "61"; // over the limits of the rate list
        }
        return charge(command, user, card, amount);
    }

    /**
     * The charge of the card at its bank: the checks of readerCheck, then its funds; 00 approved
     * and the amount taken off its balance, else the refusal code. The VIP, deposit and loan
     * repayment payments (VipCommands, DepositCommands, LoanCommands) are charged so too.
     */
    static String charge(Command command, User user, String card, long amount) {
        String code = readerCheck(command, user, card);
        if ("00".equals(code) && ISSUER_BALANCES.get(card) < amount) {
            return "51"; // not enough money on the card
        }
        if ("00".equals(code)) {
            ISSUER_BALANCES.merge(card, -amount, Long::sum);
        }
        return code;
    }

    /**
     * The balance query on the reader (MPOS_QUERY, 1603 with the reader's trade data, which
     * CardCommands hands on): Body as MPOS_CONSUME without an order -> {BIT39, RETURNMSG, AMT (fen)}.
     */
    public static JsonObject mposQuery(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        String card = decode(command.text("BIT2"));
        String code = readerCheck(command, user, card);
        JsonObject reply = new JsonObject();
        reply.addProperty("BIT39", code);
        reply.addProperty("RETURNMSG", "00".equals(code) ? "查询成功" : message(code));
        if ("00".equals(code)) {
            reply.addProperty("AMT", String.valueOf(ISSUER_BALANCES.get(card)));
        }
        return reply;
    }

    /**
     * The checks of the card data the bound reader sent (reader, MAC, card, PIN): 00 approved, else
     * the refusal code.
     */
    static String readerCheck(Command command, User user, String card) {
        Device device = user.device;
        if (device == null || !device.serial.equals(command.text("POSSN"))) {
            return "03"; // not this merchant's reader
        }
        String macText = card + "|" + decode(command.text("BIT4")) + "|" + decode(command.text("BIT35")) + "|"
                + decode(command.text("BIT36")) + "|" + decode(command.text("BIT52")) + "|";
        SimKeys keys = keys(device);
        byte[] mac = keys.mac(macText.getBytes(StandardCharsets.UTF_8));
        if (mac == null || !command.text("BIT64").equals(base64(mac))) {
            return "L1"; // MAC
        }
        if (!ISSUER_CARDS.containsKey(card)) {
            return "14"; // no such card
        }
        String pin = ISSUER_CARDS.get(card);
        String pinBlock = decode(command.text("BIT52"));
        if (device.isK100()) {
            // a K100 has no keypad: the phone took the PIN, AES under the sign-in's AES_STR (pinDataKey)
            return pin.equals(pinBlock.isEmpty() ? "" : aesText(device.pinDataKey, pinBlock)) ? "00" : "55";
        }
        byte[] expected = keys.pinBlock(pin, card);
        if (pin.isEmpty() ? !pinBlock.isEmpty() : expected == null || !SimKeys.hex(expected).equalsIgnoreCase(pinBlock)) {
            return "55"; // PIN
        }
        return "00";
    }

    /**
     * What the bound reader computes with the keys the server handed out (the readers' own crypto,
     * simreader.SimKeys): its working keys loaded as under the factory transport key.
     */
    private static SimKeys keys(Device device) {
        SimKeys keys = new SimKeys();
        byte[] transport = SimKeys.bytes(SimCard.setting("reader.transportKey"));
        byte[][] clear = {device.pinKey, device.macKey, device.trackKey};
        int[] types = {SimKeys.PIN_KEY, SimKeys.MAC_KEY, SimKeys.TRACK_KEY};
        for (int i = 0; i < clear.length; i++) {
            if (clear[i] != null) {
                keys.loadWorkingKey(types[i], 0, SimKeys.tdes(transport, clear[i], true), SimKeys.checkValue(clear[i]));
            }
        }
        return keys;
    }

    /** Hex AES/ECB/PKCS5Padding cipher text under a hex key, as text; null when it does not decrypt. */
    private static String aesText(String hexKey, String hexCipher) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(SimKeys.bytes(hexKey), "AES"));
            return new String(cipher.doFinal(SimKeys.bytes(hexCipher)), StandardCharsets.UTF_8);
        } catch (java.security.GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    /** The issuer stand-in: its name, the cards it issued and their PINs (the card of the simulated readers). */
    static final String ISSUER_NAME = "模拟发卡银行";
    static final Map<String, String> ISSUER_CARDS = new ConcurrentHashMap<>();

    /** The balance of each of those cards (fen); a payment takes its amount off. */
    public static final Map<String, Long> ISSUER_BALANCES = new ConcurrentHashMap<>();

    static {
        ISSUER_CARDS.put(SimCard.pan(), SimCard.pin());
    }

    static String message(String code) {
        switch (code) {
            case "00": return "交易成功";
            case "94": return "重复交易";
            case "13": return "交易金额与订单不符";
            case "03": return "无效商户（设备未绑定）";
            case "L1": return "MAC校验错，请重新签到";
            case "14": return "无效卡号";
            case "55": return "密码错误";
            case "51": return "余额不足";
            case "61": return "超出交易限额";
            default: return "交易失败";
        }
    }

    private boolean needsIdentity(User user, String card, long amount) {
        return amount >= LARGE_AMOUNT && !paidBefore(user, card);
    }

    /** What the merchant's card payments took today (fen). */
    private static long paidToday(User user) {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        long sum = 0;
        for (JsonObject payment : user.payments) {
            if ("card".equals(ServerStandIn.text(payment, "TYPE")) && "00".equals(ServerStandIn.text(payment, "BIT39"))
                    && ServerStandIn.text(payment, "TIME").startsWith(today)) {
                sum += payment.get("AMOUNT").getAsLong();
            }
        }
        return sum;
    }

    private static boolean paidBefore(User user, String card) {
        for (JsonObject payment : user.payments) {
            if ("00".equals(ServerStandIn.text(payment, "BIT39")) && card.equals(ServerStandIn.text(payment, "CARDNO"))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject order(User user, String orderId) throws Refusal {
        JsonObject order = orders.get(orderId);
        if (order == null || !ServerStandIn.text(user.profile, "CUSTOMER_ID").equals(ServerStandIn.text(order, "CUSTOMER_ID"))) {
            throw new Refusal("订单不存在");
        }
        return order;
    }

    /** The payment of an order, or null. */
    static JsonObject payment(User user, String orderId) {
        for (JsonObject payment : user.payments) {
            if (orderId.equals(ServerStandIn.text(payment, "ORDERID"))) {
                return payment;
            }
        }
        return null;
    }

    static long fen(String digits) {
        try {
            return Long.parseLong(digits.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String decode(String base64) {
        try {
            return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
