/*
 * Wraps the "statues" SharedPreferences file. It offers string getters and setters for the fixed
 * keys START, END, SUCCESS and DATE, a count stored under the logged-in username, and a per-user
 * boolean bind-card-tip flag. Setters write at once with commit, and getters read the file again
 * each time, so the fields only echo the last value read or written. setSettings swaps in another
 * SharedPreferences. With null, writes do nothing and return false, and reads return "" (true for
 * the tip flag).
 */
package com.renvora.businessdeal.enterMoney;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseApp;

public class ShapreUtils {
	private static final String PREFS_NAME = "statues";

	/**
	 * These fields are never read back on their own; every getter overwrites its field from the
	 * preferences first.
	 */
	private String COUNT = "";
	private String DATE = "";
	private String isSuccess;
	private String current_second = "";
	private String end_second = "";
	
	public void setCurrent_second(String current_second) {
		this.current_second = current_second;
		putCommint("START", current_second);
	}

	public void setEnd_second(String end_second) {
		this.end_second = end_second;
		putCommint("END", end_second);
	}

	public String getCurrent_second() {
		this.current_second =  getString("START");
		return current_second;
	}

	public String getEnd_second() {
		 this.end_second =  getString("END");
		return end_second;
	}

	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
		putCommint("SUCCESS", isSuccess);
	}

	public String getIsSuccess() {
		isSuccess= getString("SUCCESS");
		return isSuccess;
	}

	/**
	 * Field initializers run when each instance is built, so BaseApp.mContext must be set before
	 * any ShapreUtils is created.
	 */
	SharedPreferences settings = BaseApp.mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = settings.edit();

	public void setSettings(SharedPreferences settings) {
		// Reads and writes both use the replacement.
		this.settings = settings;
		// The editor is rebuilt from the new settings so that reads and writes go to the same
		// file.
		this.editor = settings != null ? settings.edit() : null;
	}

	/**
	 * 保存当前日期
	 */
	public void setDATE(String date) {
		this.DATE = date;
		putCommint("DATE", date);
	}
	public String getDATE(){
		this.DATE =getString("DATE");;
		return DATE;
	}
	
	/**
	 * 获取验证次数
	 */
	public String getCOUNT() {
		// The key is the username itself, so each account has its own count; for example, user
		// "u1" reads key "u1".
		COUNT = getString(AccountManager.getInstance().bInfo.getUSERNAME());
		return COUNT;
	}

	public void setCOUNT(String cOUNT) {
		COUNT = cOUNT;
		putCommint(AccountManager.getInstance().bInfo.getUSERNAME(), cOUNT);
	}

	/**
	 * commit writes synchronously and returns whether the write succeeded; the result is false
	 * when there is no editor.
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
	 * 清除组件
	 */
	public void clear() {
		// Removes every key in the file, including all users' counts and tip flags.
		editor.clear().commit();
	}

	/**
	 * 绑卡提示的存储键
	 */
	private String getTipBindCardKey(String username){
		// Builds a per-user key, for example "u1" becomes "u1_bind_card_tip".
		return username + "_bind_card_tip";
	}

	/**
	 * 设置是否已经提示过绑卡
	 */
	public boolean putTipBindCard(String username, boolean isTipped) {
		if (editor != null) {
			editor.putBoolean(getTipBindCardKey(username), isTipped);
			return editor.commit();
		}
		return false;
	}

	/**
	 * 获取是否已经提示过绑卡
	 */
	public boolean gettTipBindCard(String username) {
		if (settings != null) {
			// A user with no stored flag, or no settings at all, reads as true.
			return settings.getBoolean(getTipBindCardKey(username), true);
		}
		return true;
	}

}
