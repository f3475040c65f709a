/*
 * Part of the stand-in for the app's server (see ServerStandIn): the trade password as the screens
 * with the CA certificate send it (CaManager.signData): no PAYPWD, but the envelope's Sign is the
 * signature (SHA1withRSA, Base64) of the MD5 (hex) of the typed password, made with the key of the
 * PIN certificate that DATA_CERTNO names (issued by SIGN_CSR, User.certificates).
 */
package com.renvora.standin.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;

final class SignedPassword {

    private SignedPassword() {
    }

    /** Whether the request carries the password this way (a Sign and no PAYPWD). */
    static boolean sent(Command command) {
        return command.text("PAYPWD").isEmpty() && !ServerStandIn.text(command.envelope, "Sign").isEmpty();
    }

    /** The user's certificate that DATA_CERTNO names, or null when none was issued to him. */
    static X509Certificate certificate(Command command, User user) {
        return user.certificates.get(command.text("DATA_CERTNO").toUpperCase());
    }

    /** Whether the envelope's Sign, by that certificate, is over the MD5 (hex) of the user's trade password. */
    static boolean matches(Command command, User user, X509Certificate certificate) {
        if (user.tradePassword.isEmpty()) {
            return false;
        }
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(user.tradePassword.getBytes(StandardCharsets.UTF_8))) {
                md5.append(String.format("%02x", b & 0xff));
            }
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(certificate);
            signature.update(md5.toString().getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(ServerStandIn.text(command.envelope, "Sign")));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /** Refused unless the signed password is the user's trade password. */
    static void check(Command command, User user) throws Refusal {
        X509Certificate certificate = certificate(command, user);
        if (certificate == null) {
            throw new Refusal("证书无效，请重试");
        }
        if (!matches(command, user, certificate)) {
            throw new Refusal("支付密码错误");
        }
    }

    /**
     * CHECK_PAY_PWD sent this way -> {VERIFY_RESULT "1", CAMSG "00"} with a new token as the reply's
     * TokenID (User.payPwdToken); an unknown certificate -> {CAMSG "01"}, on which the app applies for
     * a new one; a wrong password is refused.
     */
    static JsonObject checkPayPassword(Command command, User user) throws Refusal {
        JsonObject reply = new JsonObject();
        X509Certificate certificate = certificate(command, user);
        if (certificate == null) {
            reply.addProperty("CAMSG", "01");
            return reply;
        }
        if (!matches(command, user, certificate)) {
            throw new Refusal("支付密码错误");
        }
        user.payPwdToken = command.server.newId(32);
        command.replyTokenId = user.payPwdToken;
        reply.addProperty("VERIFY_RESULT", "1");
        reply.addProperty("CAMSG", "00");
        return reply;
    }
}
