/*
 * Stores and reads single typed values (String, boolean, int, float, long) in the app's default
 * SharedPreferences, each call fetching that store from the shared static context and then reading
 * one key or writing one key through an editor. Writes use apply(), so a new value is visible to
 * later reads in this process at once while the disk write finishes in the background.
 * clearPreference is the one method that works on a store passed in by the caller rather than on
 * the default store.
 */
package com.renvora.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renvora.base.BaseApp;

public class SpUtils {
    /**
     * Read once when the class is first loaded, so every method uses whatever BaseApp.mContext
     * held at that moment; later changes to that field are not picked up unless this field is
     * reassigned.
     */
    public static Context context = BaseApp.mContext;

    /**
     * 获取保存的Settings
     *
     * @param key      键
     * @param defValue 默认值
     */
    public static String getPrefString(String key, String defValue) {
        return PreferenceManager.getDefaultSharedPreferences(
                context).getString(key, defValue);
    }

    /**
     * 清空Preference
     *
     * @param preferences 存储对象
     */
    public static void clearPreference(SharedPreferences preferences) {
        // Empties the store passed in, which need not be the default store, so the caller decides
        // which preferences are wiped.
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * 保存Settings
     *
     * @param key   键
     * @param value 值
     */
    public static void setPrefString(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(key, value).apply();
    }

    /**
     * 获取保存的boolean值
     *
     * @param key      键
     * @param defValue 默认值
     */
    public static boolean getPrefBoolean(String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(key, defValue);
    }

    /**
     * True when the key exists with any type, which lets callers tell a stored value apart from
     * the default that the getters return for a missing key.
     */
    public static boolean hasKey(String key){
        return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
    }

    public static void setPrefBoolean(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(key, value).apply();
    }

    public static void setPrefInt(String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(key, value).apply();
    }

    public static int getPrefInt(String key, int defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(
                key, defValue);
    }

    public static void setPrefFloat(String key, float value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putFloat(key, value).apply();
    }

    public static float getPrefFloat(String key, float defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getFloat(key, defValue);
    }

    public static void setSettingLong(String key, long value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong(key, value).apply();
    }

    public static long getPrefLong(String key, long defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(
                key, defValue);
    }

}
