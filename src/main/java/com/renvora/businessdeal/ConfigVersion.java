/*
 * Holds firmware and application version identifiers for several terminal models as constants,
 * records version strings per key in the private SharedPreferences file ConfigVersion, and offers
 * static checks for update need and test serials. The single instance is created when the class
 * loads. Its settings and editor are taken from BaseApp.mContext at that moment, so the
 * application context must already exist. Reads of an empty or unrecorded key return NEED_UPDATE,
 * so a device with no record is treated as not yet updated.
 */
package com.renvora.businessdeal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.renvora.base.BaseApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 机具固件版本号及本地版本记录
 * 
 */
public class ConfigVersion {
	/**
	 * 版本升级状态标识符
	 */
	public static final String UPDATED = "1", NEED_UPDATE = "0";

	public static final String APP_K102 = "V9CK102180815106";
	public static final String APP_K205S = "9FMPOSS181015901";
	public static final String APP_K102_FILE_NAME = "V9CK102180815106.bin";
	public static final String APP_K205S_FILE_NAME = "9FMPOSS181015901.zip";
	/**
	 * k100的bin key
	 */
	public static final String BIN_K100 = "V600000160129106";
	public static final String BIN_K100T = "V61CR0SS170620012";
	public static final String BIN_K100_NAME = "V600000160129106_encrypted.bin";
	public static final String BIN_K100T_NAME = "V61CR0SS170620012_encrypted.bin";
	/**
	 * k200pro的core key
	 */
	public static final String CORE_200P = "V98CR00S150801108";
	public static final String BIN_200P = "V98MPJLM150818103";
	/**
	 * k200的core key
	 */
	public static final String CORE_200Q = "V9ACR0QS160217205";
	public static final String CORE_NAME = "core.bin", BIN_NAME = "K21App.bin",
			CORE_200GW = "GW170713124";
	/**
	 * k200的bin key
	 */
	public static final String BIN_200Q = "V9AJLZFM160311101";
	public static final String ZIP_200Q = "K200q.bin";
	
	public static final String CORE_200DQ = "V02C0170522010";
	public static final String BIN_200DQ = "V02A0170614012";
	public static final String LD_CORE_NAME = "core.uns", CORE_200LD = "180810010201";

	private static final String PREFS_NAME = "ConfigVersion";
	private static final String TAG = PREFS_NAME;
	SharedPreferences settings = BaseApp.mContext.getSharedPreferences(
			PREFS_NAME, Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = settings.edit();

	private static final ConfigVersion bConfig = new ConfigVersion();

	public boolean putKeyValue(String key, String value) {
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		// The write goes through putCommint, which commits synchronously and returns the commit
		// result.
		return putCommint(key, value);
	}

	public String getValue(String key) {
		if (TextUtils.isEmpty(key)) {
			return NEED_UPDATE;
		}

		return getString(key);
	}

	private ConfigVersion() {
	}

	public static ConfigVersion getInstance() {
		return bConfig;
	}

	/**
	 * 检测是否需要升级
	 * 
	 * @param loVersion
	 *            本地版本
	 * @param poVersion
	 *            机具版本
	 * @return true -- 需要，false--不需要
	 */
	public static boolean isNeedUpdate(String loVersion, String poVersion) {
		if (TextUtils.isEmpty(loVersion) || TextUtils.isEmpty(poVersion)
				|| loVersion.length() < 9 || poVersion.length() < 9) {
			return false;
		}
		// Both versions yield the six characters starting nine from the end. For
		// "ABCDEFG123456789" (length 16) that is substring(7, 13), giving "123456". Strings
		// shorter than nine characters have already returned false.
		String localMM = loVersion.substring(loVersion.length() - 9,
				(loVersion.length() - 9) + 6);
		String posMM = poVersion.substring(poVersion.length() - 9,
				(poVersion.length() - 9) + 6);
		Log.e(TAG + "--localMM", "" + localMM);
		Log.e(TAG + "--posMM", "" + posMM);
		// A terminal version beginning with FFFFF always needs an update, but only once the length
		// check has passed.
		if (poVersion.startsWith("FFFFF")) {
			return true;
		}
		long localTime, posTime;
		try {
			localTime = Long.parseLong(localMM);
			posTime = Long.parseLong(posMM);
		} catch (Exception e) {
			Log.e(TAG + "--isUpdate", e.toString());
			return false;
		}
		// Only a strictly larger local value triggers an update. Equal values, or a slice that is
		// not a number, return false.
		if (localTime > posTime) {
			return true;
		}
		return false;
	}

	private static String[] testPSN = { "K2009999982", "K2002369718",
			"K2002339301", "K2002339302", "K2002339303", "K2002339304",
			"K2002339305", "K2002339306", "K2002339307", "K2002339308",
			"K2002339309", "K2002339310" };

	/**
	 * 检测机具的SN号是否在指定的机具范围内
	 * 
	 * @param PVPSN
	 * @return
	 */
	public static boolean checkPSSN(String PVPSN) {
		// This matches only when PVPSN equals a listed serial exactly.
		for (int i = 0; i < testPSN.length; i++) {
			if (testPSN[i].equals(PVPSN)) {
				return true;
			}
		}
		// A serial not in the list must be K20023, then one character from the class, then four
		// digits. Its last five digits are then checked against two inclusive ranges, 44191 to
		// 44610 and 69718 to 88734. For "K2002344200" the tail 44200 lies in the first range, so
		// it passes.
		Pattern testPattern = Pattern.compile("K20023[4,6,7,8]{1}[0-9]{4}");// 判断字符串是否为K20023加4、6、7、8之一再加4位数字
		Matcher pvMatcher = testPattern.matcher(PVPSN);
		if (pvMatcher.matches()) {
			try {
				Long psn = Long.parseLong(PVPSN.substring(
						PVPSN.length() - 5,
						PVPSN.length()));
				if (checkBorder(psn, "K2002344191", "K2002344610")) {
					return true;
				}
				if (checkBorder(psn, "K2002369718", "K2002388734")) {
					return true;
				}

			} catch (Exception ex) {
				Log.e("checkPSSN", "" + ex.toString());
			}
		}
		return false;
	}

	private static boolean checkBorder(long checkPsn, String minPsn,
			String maxPsn) {
		// Only the last five characters of each bound are compared, so the prefixes of the bounds
		// play no part.
		Long mipsn = Long.parseLong(minPsn.substring(minPsn.length() - 5,
				minPsn.length()));
		Long mapsn = Long.parseLong(maxPsn.substring(maxPsn.length() - 5,
				maxPsn.length()));
		if (checkPsn >= mipsn && checkPsn <= mapsn) {
			return true;
		}
		return false;
	}

	private boolean putCommint(String key, String value) {
		if (editor != null) {
			editor.putString(key, value);
			Log.e(TAG, key + " --> " + value);
			return editor.commit();
		}
		return false;
	}

	private String getString(String key) {
		// An absent key returns NEED_UPDATE rather than the empty default, and a stored value is
		// returned as written.
		if (settings != null && settings.contains(key)) {
			return settings.getString(key, "");
		} else {
			return NEED_UPDATE;
		}
	}

	public static void main(String[] args) {

	}
}
