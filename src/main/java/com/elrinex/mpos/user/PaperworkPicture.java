/*
 * Keeps identity-check and bank-card picture paths, audit picture paths, status flags, cached
 * numbers and a rejection reason as strings in a private SharedPreferences file named
 * "paperworkpicture". One lazily created instance holds the preferences and a single editor. Every
 * named setter goes through putCommint, which writes and commits at once, and every getter goes
 * through getString, which returns an empty string for a missing key. putImageUrl and getIamgeUrl
 * reach the same file with any key the caller passes.
 */
package com.elrinex.mpos.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvora.base.BaseApp;

public class PaperworkPicture {

    

    /**
     * 人脸识别次数
     */
    private static final String FACE_COUNT = "face_count";

    /**
     * 上送人脸识别审核返回的小头像
     */
    private static final String FACE_DECT_AUIT = "face_detect_auit";
    
    /**
     * 上送人脸识别原图
     */
    private static final String FACE_DECT = "face_detect";

    /**
     *  存储银行卡照片的地方
     */
    private static final String ID_CASH_FRONT = "id_cash_front";
    private static final String BANK_CASH_FRONT = "bank_cash_front";

    /**
     * 存储银行卡上传是不是成功，未保存时读取为空串
     */
    private static final String Is_cash_front_ok = "is_cash_front_ok";

    /**
     * 存储资料审核照片的地方
     */
    private static final String Is_front_ok = "is_front_ok";
    private static final String Is_back_ok = "is_back_ok";
    private static final String USER_NAME = "USER_NAME";


    /**
     * 银行卡信息保存
     */

    private static final String cacheIdNo = "cacheIdNo";
    private static final String cacheCardNo = "cacheCardNo";
    /**
     * Like every entry here, these flags are plain strings; the class gives them no format, so
     * callers must agree on the values they write and compare.
     */
    private static final String cacheIsID_BACK_REC = "cacheIsID_BACK_REC";
    private static final String cacheIsID_FRONT_REC = "cacheIsID_FRONT_REC";
    private static final String cacheIsBANK_FRONT_REC = "cacheIsBANK_FRONT_REC";

    private static final String REASON = "REASON";

    /**
     * 存储审核照片地址
     */
    private static final String ID_FRONT_AUDIT = "ID_FRONT_AUDIT";
    private static final String ID_BACK_AUDIT = "ID_BACK_AUDIT";
    private static final String BANK_FRONT_AUDIT = "BANK_FRONT_AUDIT";
    private static final String HAND_IDCARD_AUDIT = "HAND_IDCARD_AUDIT";

    /**
     * 存储原照片地址
     */
    private static final String ID_FRONT = "ID_FRONT";
    private static final String ID_BACK = "ID_BACK";
    private static final String BANK_FRONT = "BANK_FRONT";
    private static final String HAND_IDCARD = "HAND_IDCARD";

    /**
     * The same key strings, such as "ID_FRONT", also appear in ThawFundPicture, but that class
     * uses its own file, so the entries stay separate.
     */
    private static final String PREFS_NAME = "paperworkpicture";
    /**
     * Set only inside getInstance and never reset.
     */
    private static PaperworkPicture pPicture = null;

    /**
     * These initialisers run when the instance is built, which happens on the first getInstance
     * call, so BaseApp.mContext must already be set by then.
     */
    SharedPreferences settings = BaseApp.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    /**
     * This one editor is reused for every write, so a change staged by any call is saved by the
     * next commit.
     */
    SharedPreferences.Editor editor = settings.edit();

    public void setFACE_COUNT(String value) {
        // The setters drop the boolean from putCommint; a caller that needs to know whether the
        // write reached storage should use putImageUrl.
        putCommint(FACE_COUNT, value);
    }

    public String getFACE_COUNT() {
        return getString(FACE_COUNT);
    }

    public void setFACE_DECT_AUIT(String value) {
        putCommint(FACE_DECT_AUIT, value);
    }

    public String getFACE_DECT_AUIT() {
        return getString(FACE_DECT_AUIT);
    }

    public void setFACE_DECT(String value) {
        putCommint(FACE_DECT, value);
    }

    public String getFACE_DECT() {
        return getString(FACE_DECT);
    }


    public void setID_CASH_FRONT(String value) {
        putCommint(ID_CASH_FRONT, value);
    }

    public void setBANK_CASH_FRONT(String value) {
        putCommint(BANK_CASH_FRONT, value);
    }

    public String getID_CASH_FRONT() {
        return getString(ID_CASH_FRONT);
    }

    public String getBANK_CASH_FRONT() {
        return getString(BANK_CASH_FRONT);
    }

    public void setIs_cash_front_ok(String value) {
        putCommint(Is_cash_front_ok, value);
    }

    public String getIs_cash_front_ok() {
        return getString(Is_cash_front_ok);
    }

    public void setIs_front_ok(String value) {
        putCommint(Is_front_ok, value);
    }

    public String getIs_front_ok() {
        return getString(Is_front_ok);
    }


    public void setIs_back_ok(String value) {
        putCommint(Is_back_ok, value);
    }

    public String getIs_back_ok() {
        return getString(Is_back_ok);
    }

    public void setUSER_NAME(String value) {
        putCommint(USER_NAME, value);
    }

    public String getUSER_NAME() {
        return getString(USER_NAME);
    }

    public void setCacheIdNo(String value) {
        putCommint(cacheIdNo, value);
    }
    public void setCacheCardNo(String value) {
        putCommint(cacheCardNo, value);
    }
    public void setCacheIsID_BACK_REC(String value) {
        putCommint(cacheIsID_BACK_REC, value);
    }
    public void setCacheIsID_FRONT_REC(String value) {
        putCommint(cacheIsID_FRONT_REC, value);
    }
    public void setCacheIsBANK_FRONT_REC(String value) {
        putCommint(cacheIsBANK_FRONT_REC, value);
    }

    public String getCacheIdNo() {
        return getString(cacheIdNo);
    }
    public String getCacheCardNo() {
        return getString(cacheCardNo);
    }
    public String getCacheIsID_BACK_REC() {
        return getString(cacheIsID_BACK_REC);
    }
    public String getCacheIsID_FRONT_REC() {
        return getString(cacheIsID_FRONT_REC);
    }
    public String getCacheIsBANK_FRONT_REC() {
        return getString(cacheIsBANK_FRONT_REC);
    }

    
    public void setREASON(String value){
    	putCommint(REASON,value);
     }
    public String getREASON() {
        return getString(REASON);
    }
    
    public void setID_FRONT_AUDIT(String value){
    	putCommint(ID_FRONT_AUDIT,value);
     }
    public void setID_BACK_AUDIT(String value){
    	putCommint(ID_BACK_AUDIT,value);
     }
    public void setBANK_FRONT_AUDIT(String value){
    	putCommint(BANK_FRONT_AUDIT,value);
     }
    public void setHAND_IDCARD_AUDIT(String value){
    	putCommint(HAND_IDCARD_AUDIT,value);
     }

    public String getID_FRONT_AUDIT(){
    	return getString(ID_FRONT_AUDIT);
     }
    public String getID_BACK_AUDIT(){
    	return getString(ID_BACK_AUDIT);
     }
    public String getBANK_FRONT_AUDIT(){
    	return getString(BANK_FRONT_AUDIT);
     }
    public String getHAND_IDCARD_AUDIT(){
    	return getString(HAND_IDCARD_AUDIT);
     }

     public String getID_FRONT(){
    	return getString(ID_FRONT);
     }
    public void setID_FRONT(String value){
    	putCommint(ID_FRONT,value);
     }
    public String getID_BACK(){
    	return getString(ID_BACK);
     }
    public void setID_BACK(String value){
    	putCommint(ID_BACK,value);
     }
    public String getBANK_FRONT(){
    	return getString(BANK_FRONT);
     }
    public void setBANK_FRONT(String value){
    	putCommint(BANK_FRONT,value);
     }
    public String getHAND_IDCARD(){
    	return getString(HAND_IDCARD);
     }
    public void setHAND_IDCARD(String value){
    	putCommint(HAND_IDCARD,value);
     }
    /**
     * Private, so getInstance is the only way to get an object.
     */
    private PaperworkPicture() {
    }

    /**
     * Synchronized so that two threads making the first call at once still create only one
     * instance; every later call returns that same object.
     */
    public static synchronized PaperworkPicture getInstance() {
        if (pPicture == null) {
            pPicture = new PaperworkPicture();
        }
        return pPicture;
    }


    /**
     * The key is free-form: passing "ID_FRONT" writes the same entry as setID_FRONT. Returns the
     * result of the commit.
     */
    public boolean putImageUrl(String key, String url) {
        return putCommint(key, url);
    }



    /**
     * Same lookup as the named getters, giving an empty string when the key has never been saved.
     */
    public String getIamgeUrl(String key) {
        return getString(key);
    }


    /**
     * Calls putString and then commit, which writes synchronously on the calling thread and
     * returns true when the write succeeds; a null value removes the key instead of storing it.
     */
    private boolean putCommint(String key, String value) {
        if (editor != null) {
            editor.putString(key, value);
            return editor.commit();
        }
        return false;
    }

    /**
     * Because missing and removed keys both read as an empty string, a caller cannot tell an unset
     * entry from one that was saved as an empty string.
     */
    private String getString(String key) {
        if (settings != null) {
            return settings.getString(key, "");
        }
        return "";
    }
    /**
     * Lets other code open the same preferences file by name.
     */
    public static String getPrefsName() {
        return PREFS_NAME;
    }

}
