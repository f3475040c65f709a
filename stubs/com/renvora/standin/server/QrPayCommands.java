/*
 * Part of the stand-in for the app's server (see ServerStandIn): the QR-code payment, where the
 * merchant scans the payment code the customer's wallet shows (SECOND_CODE_PAY, 1612). The wallets
 * it stands in for: a payment code is 18 digits, 10-15 first for WeChat Pay, 25-30 for Alipay, and
 * pays once. The fee is RATE_PER_10000 of the amount; the payment goes to User.payments (TYPE qr)
 * and its settled amount to User.balance.
 */
package com.renvora.standin.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class QrPayCommands {
    /** The key both sides sign the code and amount with (the app's ScanBarcodePayActivity). */
    static final String SIGN_KEY = "SCANPAY_SIGN_KEY_PLACEHOLDER";
    static final long RATE_PER_10000 = 38;

    /** Payment codes used up. */
    private final Set<String> usedCodes = ConcurrentHashMap.newKeySet();

    private QrPayCommands() {
    }

    static void register(ServerStandIn server) {
        server.command(1612, "SECOND_CODE_PAY", new QrPayCommands()::pay);
    }

    /**
     * Body {USERMP, AUTH_CODE and AMOUNT (fen), each Base64, POS_SN, LONGITUDE, LATITUDE, ADDR,
     * ADDRESS_DETAIL, TIMESTAMP, SUBJECT}, Sign = Base64 of the upper-case hex SHA-256 of
     * "USERMP|code|amount|key" -> {STATUS "0" paid / "1" refused, RET_MSG, AMOUNT, FEE (fen), ORDER_ID}.
     */
    JsonObject pay(Command command) throws Refusal {
        User user = MerchantCommands.customer(command);
        String code = PaymentCommands.decode(command.text("AUTH_CODE"));
        String amountText = PaymentCommands.decode(command.text("AMOUNT"));
        String signed = ServerStandIn.text(user.profile, "CUSTOMER_ID") + "|" + code + "|" + amountText + "|" + SIGN_KEY;
        if (!ServerStandIn.text(command.envelope, "Sign").equals(Base64.getEncoder().encodeToString(
                sha256Hex(signed).toUpperCase().getBytes(StandardCharsets.UTF_8)))) {
            throw new Refusal("签名错误");
        }
        long amount = PaymentCommands.fen(amountText);
        JsonObject reply = new JsonObject();
        String problem = !code.matches("(1[0-5]|2[5-9]|30)\\d{16}") ? "付款码无效，请顾客刷新付款码"
                : usedCodes.contains(code) ? "付款码已使用，请顾客刷新付款码" : amount <= 0 ? "金额有误" : null;
        if (problem != null) {
            reply.addProperty("STATUS", "1");
            reply.addProperty("RET_MSG", problem);
            return reply;
        }
        usedCodes.add(code);
        long fee = Math.round(amount * RATE_PER_10000 / 10000.0);
        String orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + command.server.newId(6).toUpperCase();
        JsonObject payment = new JsonObject();
        payment.addProperty("ORDERID", orderId);
        payment.addProperty("TYPE", "qr");
        payment.addProperty("AMOUNT", amount);
        payment.addProperty("FEE", fee);
        payment.addProperty("INSURANCE", 0);
        payment.addProperty("SETTLED", amount - fee);
        payment.addProperty("CARDNO", "");
        payment.addProperty("WALLET", code.startsWith("1") ? "微信" : "支付宝");
        payment.addProperty("POSSN", command.text("POS_SN"));
        payment.addProperty("TIME", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        payment.addProperty("BIT39", "00");
        payment.addProperty("RETURNMSG", "交易成功");
        payment.addProperty("FUNDSTATE", "0");
        user.payments.add(payment);
        user.balance += amount - fee;
        reply.addProperty("STATUS", "0");
        reply.addProperty("RET_MSG", "交易成功");
        reply.addProperty("AMOUNT", String.valueOf(amount));
        reply.addProperty("FEE", String.valueOf(fee));
        reply.addProperty("ORDER_ID", orderId);
        return reply;
    }

    private static String sha256Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
