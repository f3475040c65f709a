/*
 * Stores a name, phone number, ID number, order ID, an IDNEED value and three picture paths as
 * strings in a private SharedPreferences file named "thawfundpicture". A single lazily created
 * instance routes the named accessors and the free-key putImageUrl and getIamgeUrl through
 * putCommint and getString, which commit at once and read missing keys as an empty string. clear()
 * wipes the whole file.
 */
package com.elrinex.mpos.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvora.base.BaseApp;

public class ThawFundPicture {

    /**
     * 身份证件号码
     */
    private static final String ID_NUMBERS = "ID_NUMBER";

    /**
     * 姓名
     */
    private static final String NAME = "NAME";

    /**
     * 手机号
     */
    private static final String PHONE = "PHONE";

    /**
     * 订单号
     */
    private static final String ORDERID = "ORDERID";

    /**
     * 保存身份证等
     */
    private static final String IDNEED = "IDNEED";

    /**
     * 存储资料原照片地址
     */
    private static final String ID_FRONT = "ID_FRONT";
    private static final String ID_BACK = "ID_BACK";
    private static final String BANK_FRONT = "BANK_FRONT";

    private static final String PREFS_NAME = "thawfundpicture";

    private static ThawFundPicture pPicture = null;
    /**
     * Runs on the first getInstance call, which needs BaseApp.mContext to be set already.
     */
    SharedPreferences settings = BaseApp.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    public String getIdNeed() {
        return getString(IDNEED);
    }

    public void setIdNeed(String value) {
        putCommint(IDNEED, value);
    }

    public String getOrderID() {
        return getString(ORDERID);
    }

    public void setOrderID(String value) {
        putCommint(ORDERID, value);
    }

    public String getName() {
        return getString(NAME);
    }

    public void setName(String value) {
        putCommint(NAME, value);
    }

    public String getPhone() {
        return getString(PHONE);
    }

    public void setIDNumber(String value) {
        putCommint(ID_NUMBERS, value);
    }

    public String getIDNumber() {
        return getString(ID_NUMBERS);
    }

    public void setPhone(String value) {
        putCommint(PHONE, value);
    }

    public String getID_FRONT() {
        return getString(ID_FRONT);
    }

    public void setID_FRONT(String value) {
        putCommint(ID_FRONT, value);
    }

    public String getID_BACK() {
        return getString(ID_BACK);
    }

    public void setID_BACK(String value) {
        putCommint(ID_BACK, value);
    }

    public String getBANK_FRONT() {
        return getString(BANK_FRONT);
    }

    public void setBANK_FRONT(String value) {
        putCommint(BANK_FRONT, value);
    }

    private ThawFundPicture() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ThawFundPicture getInstance() {
        if (pPicture == null) {
            pPicture = new ThawFundPicture();
        }
        return pPicture;
    }


    /**
     * Any key works here, including the named constants' values; the boolean is the commit result.
     */
    public boolean putImageUrl(String key, String url) {
        return putCommint(key, url);
    }


    public String getIamgeUrl(String key) {
        return getString(key);
    }


    /**
     * A null value removes the key, so its getter then returns an empty string.
     */
    private boolean putCommint(String key, String value) {
        if (editor != null) {
            editor.putString(key, value);
            return editor.commit();
        }
        return false;
    }

    private String getString(String key) {
        if (settings != null) {
            return settings.getString(key, "");
        }
        return "";
    }

    /**
     * Removes every entry in this file only and commits synchronously, ignoring the result;
     * afterwards every getter returns an empty string until it is set again.
     */
    public void clear() {
        editor.clear().commit();
    }
    public static String getPrefsName() {
        return PREFS_NAME;
    }

}
