/*
 * Supplies the app and SDK identifiers for requests, and exposes native encrypt and decrypt
 * routines from the loaded library. Each getter calls VolleyHelper.isAppProVer() every time it
 * runs and returns the PRO constant when that is true, else the TEST one. The answer therefore
 * follows the flag at call time, not when the instance was created.
 */
package com.prisator.connect.utils;

import com.renvora.network.volley.VolleyHelper;

/**
 * AES加解密
 */
public class AESUtils {

    static {
        // This runs once, when the class is first initialised, so the native methods are bound
        // before any encrypt or decrypt call. If the library is missing, an UnsatisfiedLinkError
        // stops class initialisation.
        System.loadLibrary("secret");
    }

    private static AESUtils aseUtils = null;

    /** 内部固有参数-接口版本号 */
    public static final String TEST_SDK_VERSION = "1.0";
    public static final String PRO_SDK_VERSION = "1.0.0";
    /** 请求所用的SDK_ID */
    public static final String TEST_SDK_ID = "YOUR_TEST_SDK_ID"; // 测试环境
    public static final String PRO_SDK_ID = "YOUR_PRO_SDK_ID"; // 生产环境

    /** 与SDK_ID对应，请求所用的APP_ID */
    public static final String TEST_APP_ID = "YOUR_TEST_APP_ID"; // 测试环境
    public static final String PRO_APP_ID = "YOUR_PRO_APP_ID"; // 生产环境

    public String getAPP_ID() {
        if (VolleyHelper.isAppProVer()) {
            return PRO_APP_ID;
        }
        return TEST_APP_ID;
    }

    public String getSDK_VERSION() {
        if (VolleyHelper.isAppProVer()) {
            return PRO_SDK_VERSION;
        } else {
            return TEST_SDK_VERSION;
        }
    }

    public String getSDK_ID() {
        if (VolleyHelper.isAppProVer()) {
            return PRO_SDK_ID;
        }
        return TEST_SDK_ID;
    }

    /**
     * Both native methods are static, so they work without getInstance().
     */
    public native static byte[] encrypt(byte[] content, byte[] key);

    public native static byte[] decrypt(byte[] content, byte[] key);  //解密

    /**
     * Creates the shared instance lazily. The method is synchronized on the class, so two threads
     * making the first call at once cannot build two instances.
     */
    public synchronized static AESUtils getInstance() {
        if (aseUtils == null) {
            aseUtils = new AESUtils();
        }
        return aseUtils;
    }
}
