/*
 * Saves, reads and deletes a 3x3 gesture pattern in the private SharedPreferences file
 * "gestureLock", storing each cell as one byte equal to row*3+column. Each key is built from a
 * fixed prefix and the current AccountManager user name, so every account keeps its own pattern
 * and its own "allow tip" flag. writeGestureLock encodes through patternToString, and
 * readGestureLock decodes through stringToPattern. changePhoneNum moves both entries from keys
 * built on the old number to keys built on the new one.
 */
package com.renvora.gestureLock.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.gestureLock.view.LockPatternView;
import com.renvora.myDevice.LogUtils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 为用户生成手势密码相关的工具类
 * 
 *
 */
@SuppressWarnings("deprecation")
public class LockPatternUtils {
	private static final String TAG = LockPatternUtils.class.getSimpleName();

	private static final String FILE_GESTURE_LOCK = "gestureLock";
	private static final String KEY_GESTURE_LOCK = "gesturelock";
	
	//是否允许弹出设置手势密码提示
	private static final String KEY_ALLOW_TIP = "allow_tip";

	/**
	 * 将字符串表示的Pattern对象解析成{@link LockPatternView.Cell}列表对象 
	 */
	public static List<LockPatternView.Cell> stringToPattern(String string) {
		List<LockPatternView.Cell> result = new ArrayList<LockPatternView.Cell>();

		// A null string throws here, so callers must filter it first, as readGestureLock does. The
		// bytes come from the platform default charset.
		final byte[] bytes = string.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			byte b = bytes[i];
			// Each byte is split back into a row and a column: byte 7 gives row 7/3=2 and column
			// 7%3=1.
			result.add(LockPatternView.Cell.of(b / 3, b % 3));
		}
		return result;
	}
	
	/**
	 * 将制定Pattern转换成字符串
	 */
	public static String patternToString(List<LockPatternView.Cell> pattern) {
		// A null pattern is stored as an empty string, and readGestureLock turns that back into
		// null.
		if (pattern == null) {
			return "";
		}
		final int patternSize = pattern.size();

		byte[] res = new byte[patternSize];
		for (int i = 0; i < patternSize; i++) {
			LockPatternView.Cell cell = pattern.get(i);
			// On a 3x3 grid this gives values 0 to 8, so each cell fits in one byte: cell (1,2)
			// becomes 1*3+2=5.
			res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		return new String(res);
	}
	

	/*
	 *保存当前用户设置的手势密码
	 *  @param pattern 要保存的Pattern
	 *  @param context 上下文
	 */
	public static void writeGestureLock(List<LockPatternView.Cell> pattern, Context context) {
		//获取键值对
		String key = getKeyGestureLock();
		//写手势密码
		context.getSharedPreferences(FILE_GESTURE_LOCK, Context.MODE_PRIVATE)
				.edit().putString(key, patternToString(pattern)).commit();
	}
	
	//从预设文件中读取密码
	public static List<LockPatternView.Cell> readGestureLock(Context context) {
		//获取键值对
		String key = getKeyGestureLock();
		//读取手势密码
		String string = context.getSharedPreferences(FILE_GESTURE_LOCK, Context.MODE_PRIVATE).getString(key, null);
		
		// A missing or empty entry yields null rather than an empty list, so callers must check
		// for null.
		if (string == null || "".equals(string))
			return null;

		//解析手势密码
		return stringToPattern(string);
	}

	/**
	 * 删除手势密码
	 * @param context 上下文
	 */
	public static void removeGestureLock(Context context) {
		//获取键值对
		String key = getKeyGestureLock();
		//删除手势密码
		context.getSharedPreferences(FILE_GESTURE_LOCK,
				Context.MODE_PRIVATE).edit().remove(key).commit();
	}

	/**
	 * 判断手势密码是否已经设置
	 * @param context
	 * @return 如果判断手势密码已经设置返回true，没有则返回false
	 */
	public static boolean hasSetGesture(Context context) {
		//获取键值对
		String key = getKeyGestureLock();
		//判断手势密码连线是否设置
		return context.getSharedPreferences(FILE_GESTURE_LOCK, Context.MODE_PRIVATE).getString(key, null) != null;
	}

    public static void setAllowTip(Context context, boolean allow){
        context.getSharedPreferences(FILE_GESTURE_LOCK, Context.MODE_PRIVATE).edit().putBoolean(getKeyAllowTip(), allow).commit();
    }

    public static boolean getAllowTip(Context context){
        // Defaults to true when no flag has been written for the current user.
        return context.getSharedPreferences(FILE_GESTURE_LOCK, Context.MODE_PRIVATE).getBoolean(getKeyAllowTip(), true);
    }

	//获取键值对
	private static String getKeyGestureLock() {
		// The key is built at call time, so it follows whichever user AccountManager reports at
		// that moment, giving "gesturelock-<userName>".
		return KEY_GESTURE_LOCK + "-" + AccountManager.getInstance().getUserName();
	}

	private static String getKeyAllowTip() {
		return KEY_ALLOW_TIP + "-" + AccountManager.getInstance().getUserName();
	}

	/**
	 * 更换手机号时，把旧手机号的提示设置和手势密码迁移到新手机号
	 * @param context
	 * @param oldPhone
	 * @param newPhone
	 */
	public static void changePhoneNum(Context context, String oldPhone, String newPhone) {

		LogUtil.d(TAG, "修改手机号...旧手机号：" + oldPhone + "，新手机号：" + newPhone);

		String keyOld = KEY_GESTURE_LOCK + "-" + oldPhone;
		SharedPreferences sharedPreferences = context.getSharedPreferences(FILE_GESTURE_LOCK, Context.MODE_PRIVATE);

		// 设置新手机号允许弹出设置手势密码的tip
		String allowTipKeyNew = KEY_ALLOW_TIP + "-" + newPhone;
		String allowTipKeyOld = KEY_ALLOW_TIP + "-" + oldPhone;
		// The old flag, or true if it is absent, is copied before it is removed, so the tip
		// setting moves even when no pattern exists.
		sharedPreferences.edit().putBoolean(allowTipKeyNew, sharedPreferences.getBoolean(allowTipKeyOld, true)).commit();
		sharedPreferences.edit().remove(allowTipKeyOld).commit();

		//读取手势密码
		String patternString = sharedPreferences.getString(keyOld, null);
		
		// Returning here still leaves the tip flag already moved by the lines above.
		if (TextUtils.isEmpty(patternString)) {
			LogUtil.d(TAG, "旧手机号没有设置手势密码，无需做变更...");
			return;
		} else {
			LogUtil.d(TAG, "旧手机号设置了手势密码...");
		}

		LogUtil.d(TAG, "设置新手机号的手势密码...");
		String keyNew = KEY_GESTURE_LOCK + "-" + newPhone;
		// The new key is written before the old key is removed, so the pattern is never missing
		// between the two commits.
		sharedPreferences.edit().putString(keyNew, patternString).commit();

		sharedPreferences.edit().remove(keyOld).commit();

	}
}
