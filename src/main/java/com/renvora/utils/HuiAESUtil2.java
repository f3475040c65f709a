/*
 * Encrypts and decrypts bytes with AES in CBC mode with PKCS7 padding through the Bouncy Castle
 * provider, using a key and IV that the caller supplies. encryptOfDiyIV and decryptOfDiyIV both
 * call init first, which pads the key and rebuilds the shared static key and cipher. Each then
 * sets that cipher to one direction and runs doFinal, and the synchronized modifier keeps two
 * calls from interleaving on those fields. decryptData expects Base64 text for all three inputs,
 * while encryptData takes plain strings and returns Base64 ciphertext.
 */
package com.renvora.utils;

import java.security.Key;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Base64;

public class HuiAESUtil2 {
    
    private static Key key;
    private static Cipher cipher;
    
    private static final String KEY_ALGORITHM = "AES";
    
    private static final String ALGORITHM_STR = "AES/CBC/PKCS7Padding";
    
    
    
    private static void init(byte[] keyBytes) {
        /*
         * 由于密钥每16字节一组，因此需要补齐16位数  
         * 因此对于不是16位的密钥来说 需要使用0补全  
         */
        //第一步，计算需要补位的数量
        if (keyBytes.length % 16 != 0) {
            // Rounds the key length up to the next multiple of 16. For example, a 20-byte key
            // gives num1 = 1 and num2 = 1, so keyBytes2 is 32 bytes and its last 12 bytes stay
            // zero. A key whose length is already a multiple of 16 skips this block unchanged.
            int num1 = keyBytes.length / 16;
            int num2 = keyBytes.length % 16 != 0 ? 1 : 0;
            byte[] keyBytes2 = new byte[(num1 + num2) * 16];
            //使用0补齐
            Arrays.fill(keyBytes2, (byte) 0);
            System.arraycopy(keyBytes, 0, keyBytes2, 0, keyBytes.length);
            keyBytes = keyBytes2;
        }
        
        //初始化  
        Security.addProvider(new BouncyCastleProvider());
        //转化成JAVA的密钥格式
        key = new SecretKeySpec(keyBytes, KEY_ALGORITHM);
        // The name "BC" ties the cipher to the provider registered above. If the lookup throws,
        // the exception is only printed and cipher keeps whatever the previous call assigned.
        try {
            //初始化cipher
            cipher = Cipher.getInstance(ALGORITHM_STR, "BC");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @功能 : 使用自定义的IV向量进行加密
     * @param content 要加密的内容
     * @param keyBytes  加密用的密钥
     * @param iv   自定义的iv向量
     * @return 加密后的数据，失败时为null
     */
    public static synchronized byte[] encryptOfDiyIV(byte[] content, byte[] keyBytes, byte[] iv) {
        byte[] encryptedText = null;
        init(keyBytes);
        try {
            //加密
            //ENCRYPT_MODE,为加密，DECRYPT_MODE为解密。
            //加密模式和解码模式的iv必须一致
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            // Any failure here, such as a wrong IV length or an unsupported key length, is printed
            // and leaves encryptedText null, which is what the caller receives.
            encryptedText = cipher.doFinal(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedText;
    }
    
    /**
     * @功能 : 根据给定的IV进行反向解码
     * @return 解密后的数据，失败时为null
     */
    private static synchronized byte[] decryptOfDiyIV(byte[] encryptData, byte[] keyBytes, byte[] iv) {
        byte[] decryptedText = null;
        init(keyBytes);
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            decryptedText = cipher.doFinal(encryptData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedText;
    }
    
    /**
     * @功能 : 进行解码 
     * @param encryptData 加密的数据
     * @param key  认证的密钥
     * @param iv   加密的iv
     */
    public static String decryptData(String encryptData, String key, String iv) {
        return new String(decryptOfDiyIV(Base64.decode(encryptData), Base64.decode(key), Base64.decode(iv)));
    }
    
    /**
     * @功能 : 进行加密
     * @param encryptData 要加密的数据
     * @param key  认证的密钥
     * @param iv   加密的iv
     */
    public static String encryptData(String encryptData, String key, String iv) {
        // Encoding each string to Base64 and decoding it again below gives back the same bytes. So
        // the key, IV and content reach encryptOfDiyIV as the strings' default-charset bytes, and
        // only the ciphertext stays Base64 in the result.
        key = new String(Base64.encode(key.getBytes()));
        iv = new String(Base64.encode(iv.getBytes()));
        encryptData = new String(Base64.encode(encryptData.getBytes()));
        return new String(Base64.encode(encryptOfDiyIV(Base64.decode(encryptData), Base64.decode(key), Base64.decode(iv))));
    }
    
    /**
     * Encrypts content with the plain key and IV strings, then decrypts the Base64 result. The key
     * and IV are Base64-encoded for that second call because decryptData decodes all three of its
     * inputs.
     */
    public static void main(String[] args) {
    
        String key = "";
        String iv = "";
        String content = "";
        //秘钥串
        System.out.println("" + key);
        //加密之后的字符串
        String encryptData = HuiAESUtil2.encryptData(content, key, iv);
        System.out.println("" + encryptData);
        //解码
        String decryptResult = HuiAESUtil2.decryptData(encryptData, new String(Base64.encode(key.getBytes())), new String(Base64.encode(iv.getBytes())));
        System.out.println("" + decryptResult);
    }
}
