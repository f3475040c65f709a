/*
 * Saves four text values, svrinfo, adlist, notelist and trdsvrlist, in a private SharedPreferences
 * file named "ServerData" through one lazily created instance. Each setter commits its value at
 * once, and each getter reads it back from the file, or returns an empty string if it was never
 * saved.
 */
package com.elrinex.mpos.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvora.base.BaseApp;

public class ServerData {

    private static final String PREFS_NAME = "ServerData";

    private static ServerData serverdata = null;

    SharedPreferences settings = BaseApp.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();

    /**
     * The setters also copy their value into fields like this one, but the getters read from
     * storage, so values survive a restart.
     */
    private String svrinfo;

    public String getSvrinfo(){

        return getString("svrinfo");
    }

    public void setSvrinfo(String svrinfo){
        this.svrinfo = svrinfo;
        putCommint("svrinfo",svrinfo);
    }


    private String adlist;

    public String getAdlist() {

        return getString("adlist");
    }

    public void setAdlist(String adlist) {
        this.adlist = adlist;
        putCommint("adlist", adlist);
    }

    private String notelist;

    public String getNotelist() {

        return getString("notelist");
    }

    public void setNotelist(String notelist) {
        this.notelist = notelist;
        putCommint("notelist", notelist);
    }

    private String trdsvrlist;

    public String getTrdsvrlist() {

        return getString("trdsvrlist");
    }

    public void setTrdsvrlist(String trdsvrlist) {
        this.trdsvrlist = trdsvrlist;
        putCommint("trdsvrlist", trdsvrlist);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; BaseApp.mContext must
     * be set before that first call.
     */
    public static synchronized ServerData getInstance() {
        if (serverdata == null) {
            serverdata = new ServerData();
        }
        return serverdata;
    }

    /**
     * Shares one editor across calls and commits synchronously; the setters ignore the returned
     * result.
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
}
