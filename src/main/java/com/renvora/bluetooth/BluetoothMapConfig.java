/*
 * Wraps one private preferences file as an eagerly built singleton that stores string key-value
 * pairs. initConfig must run once with a Context before use. Until then settings and editor are
 * null, so putKeyValue returns false and getValue returns "" without touching storage.
 */
package com.renvora.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class BluetoothMapConfig {

    public static final String CONNECTTYPE = "CONNECT_TYPE";
    public static final String CONNECTTYPE_BLE = "CONNECT_TYPE_BLE";
    public static final String CONNECTTYPE_SPP = "CONNECT_TYPE_SPP";
    private static final String TAG = "BluetoothMapConfig";
    private static final String PREFS_NAME = "BluetoothMapConfig";
    /**
     * 私有单例对象
     **/
    private final static BluetoothMapConfig bConfig = new BluetoothMapConfig();
    /**
     * One editor is reused for every write, and each write commits right away.
     */
    SharedPreferences.Editor editor;
    SharedPreferences settings;
    private boolean isInit = false;

    private BluetoothMapConfig() {}

    public static BluetoothMapConfig getInstance() {
        return bConfig;
    }

    /**
     * Only the first call binds the preferences; later calls, even with another Context, are
     * ignored.
     */
    public void initConfig(Context context) {
        if (isInit == false) {
            settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            editor = settings.edit();
            isInit = true;
        }
    }

    /**
     * 存储数据到sp
     */
    private boolean putCommint(String key, String value) {
        boolean result = false;
        if (editor != null) {
            editor.putString(key, value);
            // Every stored pair is logged at error level, with the value included.
            Log.e(TAG, key + " --> " + value);
            // commit writes synchronously and returns whether the save succeeded; putKeyValue
            // passes that result back.
            result = editor.commit();
        }
        return result;
    }

    /**
     * 从sp取出相应key 的字符串
     */
    private String getString(String key) {
        String result = "";
        if (settings != null) {
            // An absent key and a key stored as "" both come back as "", so callers cannot tell
            // them apart.
            boolean hasValue = settings.contains(key);
            if (hasValue) {
                result = settings.getString(key, "");
            }
        }
        return result;
    }

    public boolean putKeyValue(String key, String value) {
        boolean result = false;
        // Null or empty keys are refused with false before they reach the editor.
        if (TextUtils.isEmpty(key)) {
            return result;
        }
        result = putCommint(key, value);
        return result;
    }

    public String getValue(String key) {
        String result = "";
        if (TextUtils.isEmpty(key)) {
            return result;
        }
        result = getString(key);
        return result;
    }

    public boolean isInit() {
        return isInit;
    }

}
