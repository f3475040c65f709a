/*
 * Caches a list of ADBean ads in SharedPreferences and rebuilds the list from it. setADInfo stores
 * the count under TOTAL_NUMBER in the main "adinfo" file, and each ad's five string fields in a
 * file of its own: adinfo0, adinfo1 and so on. getADInfo reads the count back and walks the same
 * files. The private per-ad helpers read and write whichever file the static CURRENT_PREFS_NAME
 * names at call time, so each loop must set it before touching an ad.
 */
package com.elrinex.mpos.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvora.base.BaseApp;
import com.renvora.bean.ADBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告信息缓存
 **/
public class ADInfo {
    /**
     * Main file, which holds only TOTAL_NUMBER. PREFS_NAME is a compile-time constant, so it can
     * be used here even though it is declared below.
     */
    SharedPreferences settings = BaseApp.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    private static final String PREFS_NAME = "adinfo";
    // 每条广告存放在各自的缓存文件 adinfo0、adinfo1 ... 中
    private static String CURRENT_PREFS_NAME = PREFS_NAME;

    /**
     * The list must not be null. Each put commits synchronously, so storing n ads costs 1 + 5n
     * commits. Files for indices at or above the new size keep their old contents, but getADInfo
     * never reads them because it stops at TOTAL_NUMBER.
     */
    public void setADInfo(List<ADBean> list) {
        putMainString("TOTAL_NUMBER", "" + list.size());
        for (int i = 0; i < list.size(); i++) {
            // Must be set before the setters below, since putCurrentString opens the file this
            // names; for example, i = 2 writes into adinfo2.
            CURRENT_PREFS_NAME = PREFS_NAME + i;
            setID(list.get(i).getId());
            // String concatenation turns a null address into the text "null", which getADInfo then
            // returns unchanged instead of "-1".
            setADDRESS("" + list.get(i).getAddress());
            setSMALLIMG(list.get(i).getSmallImg());
            setBIGIMG(list.get(i).getBigImg());
            setTAG(list.get(i).getTag());
        }
    }

    public List<ADBean> getADInfo() {
        List<ADBean> adList = new ArrayList<>();
        String num = getMainString("TOTAL_NUMBER");
        if (!TextUtils.isEmpty(num)) {
            // TOTAL_NUMBER is only ever written from list.size(), so it parses as a non-negative
            // count. When no count is stored, the method returns an empty list.
            int total = Integer.parseInt(num);
            for (int i = 0; i < total; i++) {
                CURRENT_PREFS_NAME = PREFS_NAME + i;
                ADBean ad = new ADBean();
                String smallimg = getSMALLIMG();
                String bigimg = getBIGIMG();
                // An ad whose stored address is empty or absent comes back with the address "-1".
                if (TextUtils.isEmpty(getADDRESS()))
                    ad.setAddress("-1");
                else
                    ad.setAddress(getADDRESS());
                ad.setBigImg(bigimg);
                ad.setSmallImg(smallimg);
                ad.setId(getID());
                ad.setTag(getTAG());
                adList.add(ad);
            }
        }
        return adList;
    }

    private String getSMALLIMG() {
        return getCurrentString("SMALLIMG");
    }

    private void setSMALLIMG(String img) {
        putCurrentString("SMALLIMG", img);
    }

    private String getBIGIMG() {
        return getCurrentString("BIGIMG");
    }

    private void setBIGIMG(String img) {
        putCurrentString("BIGIMG", img);
    }

    /**
     * The ID, TAG and ADDRESS fields only hold the last value read; every call rereads the file.
     */
    private String getID() {
        ID = getCurrentString("ID");
        return ID;
    }

    private void setID(String ID) {
        putCurrentString("ID", ID);
    }

    private String ID;

    private String getADDRESS() {
        ADDRESS = getCurrentString("ADDRESS");
        return ADDRESS;
    }

    private String TAG;

    private String getTAG() {
        TAG = getCurrentString("TAG");
        return TAG;
    }

    private void setTAG(String TAG) {
        putCurrentString("TAG", TAG);
    }

    private void setADDRESS(String ADDRESS) {
        putCurrentString("ADDRESS", ADDRESS);
    }

    private String ADDRESS;

    private String SMALLIMG;
    private String BIGIMG;
    private static ADInfo pPicture;

    /**
     * Created lazily, with one instance per process; the lock makes concurrent first calls share
     * the same instance.
     */
    public static synchronized ADInfo getInstance() {
        if (pPicture == null) {
            pPicture = new ADInfo();
        }
        return pPicture;
    }

    /**
     * Opens the file named by CURRENT_PREFS_NAME at the time of the call, commits at once and
     * returns the commit's success flag.
     */
    private boolean putCurrentString(String key, String value) {
        SharedPreferences mSharedPreferences = BaseApp.mContext.getSharedPreferences(CURRENT_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        if (edit != null) {
            edit.putString(key, value);
            return edit.commit();
        }
        return false;
    }

    /**
     * Returns "" for an absent key, so a missing file and an empty value look the same to callers.
     */
    private String getCurrentString(String key) {
        SharedPreferences mSharedPreferences = BaseApp.mContext.getSharedPreferences(CURRENT_PREFS_NAME, Context.MODE_PRIVATE);
        mSharedPreferences.edit();
        if (mSharedPreferences != null)
            return mSharedPreferences.getString(key, "");
        return "";
    }

    private boolean putMainString(String key, String value) {
        if (editor != null) {
            editor.putString(key, value);
            return editor.commit();
        }
        return false;
    }

    private String getMainString(String key) {
        if (settings != null) {
            return settings.getString(key, "");
        }
        return "";
    }

    /**
     * 缓存名称
     *
     * @return String
     */
    private static String getPrefsName() {
        return PREFS_NAME;
    }

    private ADInfo() {
    }

}
