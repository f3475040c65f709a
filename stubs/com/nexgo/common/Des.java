// Stand-in for the Nexgo SDK's DES helper (com.nexgo.common.Des): triple DES encryption.
package com.nexgo.common;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Des {

    /**
     * Triple DES (ECB, no padding) encryption of data, a multiple of 8 bytes, with a 16-byte key
     * (K1K2K1) or a 24-byte key.
     */
    public static byte[] trides_crypt(byte[] key, byte[] data) {
        byte[] k = new byte[24];
        System.arraycopy(key, 0, k, 0, Math.min(key.length, 24));
        if (key.length == 16) {
            System.arraycopy(key, 0, k, 16, 8);
        }
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
