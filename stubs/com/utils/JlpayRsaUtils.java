/*
 * Stand-in for JlpayRsaUtils of the vendor's helper jar (package com.utils): RSA encryption with
 * the server's public key, used for the AES-key request. Written on the JDK from the app's calls.
 * KEY_PUB_PRO and KEY_PUB_TEST are the public key of the RSA pair made for the server stand-in
 * (com.renvora.standin.server.ServerStandIn, which alone holds the private key); that one server
 * answers for both environments.
 */
package com.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class JlpayRsaUtils {

    /** Public key (X.509, Base64) of the production server. */
    public static final String KEY_PUB_PRO = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsRbbuJsyIIQI6vzVSf9HOsS8pCSSVwAVtTHtVSoM2eIbClRD8hM3GRFqBpoOoojaAV04g6LXeGCgqHubTO/X6HsFRmKhAAYIEJVoIqm0irG6B0vT1eUSKMx/Yx0X90U1o3+rwzgwZXc5Cv6ap1Xz0K63Y8CohT3Z5wqXKB/aTi2O7VgcyGsb/UaoDs74VFWFhtECwpNdz6bvjoXKhX0sztmG8f2gdEg9ew7xno0ml8ouiUsqd8n1rjuLlhj0VEOkEZfN/qOp68pNHhsqSDo7SODIoet6P+MVDzpTSwux/2Mp2UmzZvExXle0tlUXFpFqgsJImFlV4vqWmWWc/tfaOQIDAQAB";

    /** Public key (X.509, Base64) of the test server. */
    public static final String KEY_PUB_TEST = KEY_PUB_PRO;

    /**
     * RSA/ECB/PKCS1Padding with the public key, block by block (at most key size - 11 bytes of
     * the UTF-8 data per block), the blocks joined and Base64-encoded.
     *
     * @param data      text to encrypt
     * @param publicKey X.509 public key, Base64
     */
    public static String encryptPub(String data, String publicKey) {
        try {
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] plain = data.getBytes(Charset.forName("UTF-8"));
            int blockSize = (key.getModulus().bitLength() + 7) / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int offset = 0; offset < plain.length; offset += blockSize) {
                out.write(cipher.doFinal(plain, offset, Math.min(blockSize, plain.length - offset)));
            }
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("RSA encryption failed", e);
        }
    }
}
