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
    public final String phone;
    /** The password as the user chose it. */
    public volatile String password;
    /** The customer's fields of the login reply (BaseLoginResponse: CUSTOMER_ID, REALNAME, USER_STATUS, ...). */
    public final JsonObject profile = new JsonObject();
    /** The third-party account linked to it: provider (THIRD_APP_TYPE), account there, and access token. */
    public volatile String thirdAppType = "";
    public volatile String thirdAccount = "";
    public volatile String accessToken = "";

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
        return Base64.getEncoder().encodeToString(digest("MD5", password));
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
