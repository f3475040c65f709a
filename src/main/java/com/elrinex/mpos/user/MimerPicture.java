/*
 * Stores string values, mostly image URLs, in the SharedPreferences file named by PREFS_NAME
 * through one process-wide instance. The four MIMER_* accessors and the generic
 * putImageUrl/getIamgeUrl pair all go through the same settings and editor. Reads return "" for
 * missing keys, and writes commit synchronously.
 */
package com.elrinex.mpos.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvora.base.BaseApp;

/**
 *     个人图片信息
 */
public class MimerPicture{

    /**
     * Initialized when the instance is created, so BaseApp.mContext must be set before the first
     * getInstance call.
     */
    SharedPreferences settings = BaseApp.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    public String getMIMER_DOOR() {
        return getString("MIMER_DOOR");
    }

    public void setMIMER_DOOR(String MIMER_DOOR) {
        putCommint("MIMER_DOOR",MIMER_DOOR);
    }

    public String getMIMER_ROOM() {
        return getString("MIMER_ROOM");
    }

    public void setMIMER_ROOM(String MIMER_ROOM) {
        putCommint("MIMER_ROOM",MIMER_ROOM);
    }
    public String getMIMER_TABLE() {
        return getString("MIMER_TABLE");
    }

    public void setMIMER_TABLE(String MIMER_TABLE) {
        putCommint("MIMER_TABLE",MIMER_TABLE);
    }
    public String getMIMER_LICENSE() {
        return getString("MIMER_LICENSE");
    }

    public void setMIMER_LICENSE(String MIMER_LICENSE) {
        putCommint("MIMER_LICENSE",MIMER_LICENSE);
    }
    private static final String PREFS_NAME = "paperworkpicture";
    private static MimerPicture pPicture;
    public static synchronized MimerPicture getInstance() {
        if (pPicture == null) {
            pPicture = new MimerPicture();
        }
        return pPicture;
    }
    /**
     * Accepts any key, including the fixed MIMER_* names, so it can overwrite the values those
     * setters stored.
     */
    public boolean putImageUrl(String key,String value){
        return  putCommint(key,value);
    }
    public String getIamgeUrl(String key){
        return  getString(key);
    }

    /**
     * Commits synchronously and returns whether the write reached storage; it returns false only
     * when no editor exists or the commit fails.
     */
    private boolean putCommint(String key,String scoles){
        if(editor != null){
            editor.putString(key,scoles);
            return editor.commit();
        }
        return false;
    }
    private String getString(String key){
        if(settings!=null){
            return  settings.getString(key,"");
        }
        return  "";
    }

    /**
     * 缓存名称
     * @return String
     */
    public static String getPrefsName(){
        return PREFS_NAME;
    }
    private MimerPicture(){
    }

}
