package com.renvora.businessdeal;

import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.ByteUtils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The POS MAC of the UnionPay ECB algorithm, keyed with the MAC working key (MAK).
 */
public class ECBTool {

    /**
     * 1. data is padded with 0x00 to whole 8-byte blocks and all blocks are XORed into one;
     * 2. that block is written as 16 upper-case hex characters;
     * 3. the first 8 characters are encrypted with the key, the result XORed with the last 8
     * characters and encrypted again;
     * 4. the MAC is the first 8 hex characters of that last block, as ASCII bytes.
     * The key is 8 bytes (DES) or 16/24 bytes (triple DES). Returns null for a bad key or data.
     */
    public static byte[] umMacEcb(byte[] data, byte[] key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            byte[] block = new byte[8];
            for (int i = 0; i < data.length; i++) {
                block[i % 8] ^= data[i];
            }
            Charset ascii = Charset.forName("US-ASCII");
            byte[] hex = ByteUtils.bcd2Str(block).getBytes(ascii);
            byte[] left = new byte[8];
            System.arraycopy(hex, 0, left, 0, 8);
            byte[] enc = encrypt(left, key);
            for (int i = 0; i < 8; i++) {
                enc[i] ^= hex[8 + i];
            }
            byte[] mac = encrypt(enc, key);
            return ByteUtils.bcd2Str(mac).substring(0, 8).getBytes(ascii);
        } catch (Exception e) {
            AppLogger.e("ECBTool", e.toString());
            return null;
        }
    }

    private static byte[] encrypt(byte[] block, byte[] key) throws Exception {
        Cipher cipher;
        if (key.length == 8) {
            cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
        } else if (key.length == 16 || key.length == 24) {
            byte[] k = new byte[24];
            System.arraycopy(key, 0, k, 0, key.length);
            if (key.length == 16) {
                System.arraycopy(key, 0, k, 16, 8);
            }
            cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
        } else {
            throw new IllegalArgumentException("MAC key must be 8, 16 or 24 bytes, not " + key.length);
        }
        return cipher.doFinal(block);
    }
}
