/*
 * Holds transaction and key settings as strings in a private SharedPreferences file named
 * BusinessConfig, reached through one lazily created shared instance. Each setter writes both a
 * field and the matching preference key, using a synchronous commit. Most getters read the
 * preference directly. The blacklist, aid, rid, signTime and getSerInfoTime getters first return
 * the in-memory field when it is non-empty, and otherwise fall back to the stored value.
 * setKeyBody parses a JSON body, stores two of its fields, then saves the whole body.
 */
package com.renvora.businessdeal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elrinex.mpos.tools.AppLogger;
import com.renvora.base.BaseApp;

import org.json.JSONObject;

/**
 * 交易配置参数
 * 交易流程配置参数
 */
public class BusinessConfig {
	// 基本信息
	private String getSerInfoTime = "";// 获取服务端信息的时间
	private String signTime = "";	// 签名时间
	private String aid = "";	// aid
	private String blacklist = "";// 黑名单
	private String rid = "";	// rid
	private String keyBody = "";

	private String lastPos = "";	// 最近接入的设备类型
	// 秘钥信息
	private String TDK = ""; // 密钥下载
	private String TDK_CV = ""; // 密钥下载的校验值
	private String MAK = ""; // MAK密钥
	private String MAK_CV = ""; // MAK密钥校验值
	private String TEK1_base = ""; // 解析IC卡数据的字段
	private String TEK1_CV_base = "";
	private String TEK2_CV_base = "";
	private String TEK2_base = "";
	private String TEK2_TEXT_base = "";
	private String AES_STR = "";
    private String cardType = "1"; //卡类型
	
	// share preference 
	private static final String PREFS_NAME = "BusinessConfig";
 	/**
 	 * The preferences and editor are taken when the instance is built, so BaseApp.mContext must
 	 * already be set before the first getInstance call.
 	 */
 	SharedPreferences settings = BaseApp.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
 	/**
 	 * This one editor is reused by every write.
 	 */
 	SharedPreferences.Editor editor = settings.edit();
	
	/**
	 * 设备最大签名有效期
	 */
	public static final long MAX_SIGN_TIME = 24 * 3600 *1000;
	/**
	 * 获取黑名单和aid，rid的时间
	 */
	public static final long MAX_GET_NOTES_INFO = 3 * 24 * 3600 *1000;
	/** 单例 */
	private static BusinessConfig bConfig = null;
	private BusinessConfig(){
	}

	public String getCardType() {
		// Reads only the stored value, so with nothing stored it returns "" rather than the
		// field's "1".
		return getString("cardType");
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
		putCommint("cardType",cardType);
	}

	public String getMAK() {
		return getString("MAK");
	}
	public void setMAK(String setMAK){
		this.MAK = setMAK;
		putCommint("MAK",setMAK);
	}

	public String getMAK_CV() {
		return getString("MAK_CV");
	}
	public void setMAK_CV(String setMAK_CV){
		this.MAK_CV = setMAK_CV;
		putCommint("MAK_CV",setMAK_CV);
	}

	public String getTDK() {
		return getString("TDK");
	}
	public void setTDK(String setTDK){
		this.TDK = setTDK;
		putCommint("TDK",setTDK);
	}

	public String getTDK_CV() {
		return getString("TDK_CV");
	}
	public void setTDK_CV(String setTDK_CV){
		this.TDK_CV = setTDK_CV;
		putCommint("TDK_CV",setTDK_CV);
	}

	public String getAES_STR() {
		return getString("AES_STR");
	}
	public void setAES_STR(String setAES_STR){
		this.AES_STR = setAES_STR;
		putCommint("AES_STR",setAES_STR);
	}

	public String getTEK1_base() {
		return getString("TEK1_base");
	}
	public void setTEK1_base(String setTEK1_base){
		this.TEK1_base = setTEK1_base;
		putCommint("TEK1_base",setTEK1_base);
	}

	public String getTEK1_CV_base() {
		return getString("TEK1_CV_base");
	}
	public void setTEK1_CV_base(String setTEK1_CV_base){
		this.TEK1_CV_base = setTEK1_CV_base;
		putCommint("TEK1_CV_base",setTEK1_CV_base);
	}
	
	/**
	 * The TEK2 methods store under keys ending in "_base". Renaming these keys would leave values
	 * stored under the old names unread.
	 */
	public String getTEK2_CV() {
		return getString("TEK2_CV_base");
	}
	public void setTEK2_CV(String setTEK2_CV){
		this.TEK2_CV_base = setTEK2_CV;
		putCommint("TEK2_CV_base",setTEK2_CV);
	}
	
	public String getTEK2() {
		return getString("TEK2_base");
	}
	public void setTEK2(String setTEK2){
		this.TEK2_base = setTEK2;
		putCommint("TEK2_base",setTEK2);
	}
    
    public String getTEK2_TEXT() {
        return getString("TEK2_TEXT_base");
    }
    
    public void setTEK2_TEXT(String setTEK2_TEXT){
        this.TEK2_TEXT_base = setTEK2_TEXT;
        putCommint("TEK2_TEXT_base",setTEK2_TEXT);
    }
	
	public String getLastPos() {
		return getString("lastPos");
	}
    
    public void setLastPos(String setLastPos){
    	this.lastPos = setLastPos;
    	putCommint("lastPos",setLastPos);
        AppLogger.e("setLastPos----->" + setLastPos);
    }
    
    
	public String getBlacklist() {
		// A value set during this process wins over storage. After a restart the field starts
		// empty, so the stored value is read.
		if (!TextUtils.isEmpty(this.blacklist)){
			return blacklist;
		}
		return getString("blacklist");
	}
    
    public void setBlacklist(String setBlacklist){
    	this.blacklist = setBlacklist;
    	putCommint("blacklist", setBlacklist);
    }
    
    public String getGetSerInfoTime() {
    	if (!TextUtils.isEmpty(this.getSerInfoTime)){
    		return this.getSerInfoTime;
    	}
    	// A missing or empty stored time is reported as "0", so parsing it as a number gives zero.
    	if (TextUtils.isEmpty(getString("getSerInfoTime"))){
    		return "0";
    	}
    	return getString("getSerInfoTime");
    }
    
    public void setGetSerInfoTime(String setGetSerInfoTime){
    	this.getSerInfoTime = setGetSerInfoTime;
    	putCommint("getSerInfoTime", setGetSerInfoTime);
        AppLogger.e("setSignTime----->" + setGetSerInfoTime);
    }
    
    public String getSignTime() {
    	if (!TextUtils.isEmpty(this.signTime)){
    		return signTime;
    	}
    	if(TextUtils.isEmpty(getString("signTime"))){
    		return "0";
    	}
    	return getString("signTime");
    }
    
    public void setSignTime(String setSignTime){
    	this.signTime = setSignTime;
    	putCommint("signTime", setSignTime);
        AppLogger.e("setSignTime----->" + setSignTime);
    }
    
    public String getAid() {
    	if (!TextUtils.isEmpty(this.aid)){
    		return aid;
    	}
    	return getString("aid");
    }
    
    public void setAid(String setAid){
    	this.aid = setAid;
    	putCommint("aid", setAid);
    }
    
    public String getRid() {
    	if (!TextUtils.isEmpty(this.rid)){
    		return rid;
    	}
    	return getString("rid");
    }
    
    public void setRid(String setRid){
    	this.rid = setRid;
    	putCommint("rid", setRid);
    }
    
    public String getKeyBody() {
    	return getString("keyBody");
    }

    public boolean setKeyBody(String setKeyBody){
		try {
			// Invalid JSON, including null or empty input, throws here. The catch then returns
			// false before anything is stored.
			JSONObject object = new JSONObject(setKeyBody);
			// optString gives "" for a missing key, so a body without ENC_TEK1 or CV_TEK1 stores
			// "" for that value. Both TEK1 values are committed before keyBody, so they stay
			// written even if the final commit returns false.
			setTEK1_base(object.optString("ENC_TEK1"));
			setTEK1_CV_base(object.optString("CV_TEK1"));
			return putCommint("keyBody", setKeyBody);
		}catch (Exception e){
			return false;
		}
    }
    
    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized BusinessConfig getInstance(){
		if(bConfig == null){
			bConfig = new BusinessConfig();
		}
		return bConfig;
	}

	private boolean putCommint(String key,String value){
       	if (editor != null) {
       		editor.putString(key, value);
       		// commit writes synchronously and returns whether the write succeeded, which
       		// setKeyBody passes on to its caller.
       		return editor.commit();
		}
       	return false;
	}

	private String getString(String key){
       	if (settings != null) {
			// A key that was never written reads as "".
			return settings.getString(key, "");
		}else{
			return "";
		}
	}
}
