/*
 * Part of the stand-in for the app's server (see ServerStandIn): a customer it holds.
 */
package com.renvora.standin.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class User {
    /** The phone number it logs in with (UPDATE_PHONE changes it). */
    public volatile String phone;
    /** The password as the user chose it. */
    public volatile String password;
    /** Base64 of the MD5 of the password when the app sent only that (FIND_PWD of ResetLoginPwd2Activity), else null. */
    public volatile String passwordMd5;
    /** The customer's fields of the login reply (BaseLoginResponse: CUSTOMER_ID, REALNAME, USER_STATUS, ...). */
    public final JsonObject profile = new JsonObject();
    /** The third-party account linked to it: provider (THIRD_APP_TYPE), account there, and access token. */
    public volatile String thirdAppType = "";
    public volatile String thirdAccount = "";
    public volatile String accessToken = "";
    /** The trade (pay) password as set (six digits), "" while none is set; profile HASPWD says "1"/"0" (SecurityCommands). */
    public volatile String tradePassword = "";
    /**
     * The shipping addresses, oldest first (AddressCommands), each as the app reads it: ADDRESS_ID (number),
     * ACCEPT_PERSON, PHONE, PROVINCE, CITY, DISTRICT (region ids of jlacc.db, DISTRICT "" for none), ADDRESS_DETAIL.
     */
    public final java.util.List<JsonObject> addresses = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The account balance in fen: payments add to it, cash-outs take it off (ACCOUNT_DATA / 1668 answer it). */
    public volatile long balance;
    /**
     * The card and QR-code payments taken, oldest first (PaymentCommands): ORDERID, TYPE (card, qr), AMOUNT, FEE,
     * SETTLED (fen), CARDNO, BANKNAME (its bank), POSSN, TIME (yyyyMMddHHmmss), BIT39, RETURNMSG, FUNDSTATE (0 settled, 1 frozen).
     */
    public final java.util.List<JsonObject> payments = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The cash-outs, oldest first (MoneyCommands): ORDERID, AMOUNT, FEE (fen), TIME (yyyyMMddHHmmss), CARDNO, BANKNAME, ORDERTYPE. */
    public final java.util.List<JsonObject> cashOuts = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * The other changes of the balance, oldest first (BillCommands.book: top-ups, repayments, the deposit refund): ORDERID,
     * TYPE and TYPEMSG of their account entry, AMOUNT and CHANGE (fen, what it added), TIME (yyyyMMddHHmmss), CARDNO;
     * a top-up its RETYPE and FACE.
     */
    public final java.util.List<JsonObject> balanceChanges = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** TokenID the last passed CHECK_PAY_PWD handed out, "" when none; the USER_CASH_OUT that carries it uses it up. */
    public volatile String payPwdToken = "";
    /** The service deposit: 0 not paid, 1 paid, 2 refunded (GET_MY_DEPOSIT_INFO 3102 STATUS); when it was paid. */
    public volatile int depositStatus;
    public volatile long depositPaidAt;
    /** VIP membership: valid until (ms, 0 = never a member); whether a free membership is on offer to claim. */
    public volatile long vipUntil;
    public volatile boolean freeVipOffered;
    /** The card reader bound to the customer and the keys handed out to it (DeviceCommands); null while none is bound. */
    public volatile Device device;
    /** The PIN certificates issued to the customer (SIGN_CSR, DeviceCommands), by serial number (upper-case hex, CERT_SN). */
    public final java.util.Map<String, java.security.cert.X509Certificate> certificates = new java.util.concurrent.ConcurrentHashMap<>();

    public User(String customerId, String phone, String password) {
        this.phone = phone;
        this.password = password;
        profile.addProperty("CUSTOMER_ID", customerId);
    }

    /** What USER_LOGIN sends as USERMP: the Base64 of the hex SHA-256 of the phone number. */
    public String loginName() {
        return Base64.getEncoder().encodeToString(hex(digest("SHA-256", phone)).getBytes(StandardCharsets.UTF_8));
    }

    /** What USER_LOGIN sends as USERPWD: the Base64 of the MD5 of the password. */
    public String loginPassword() {
        return passwordMd5 != null ? passwordMd5 : Base64.getEncoder().encodeToString(digest("MD5", password));
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
