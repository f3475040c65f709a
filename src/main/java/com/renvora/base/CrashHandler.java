/*
 * Acts as the process-wide handler for uncaught exceptions, keeping whatever default handler
 * existed when it was built. On a non-null crash it first copies the account's root URL into the
 * HTTP helper when one is set, then passes the crash on to the earlier handler, or kills the
 * process when there was none.
 */
package com.renvora.base;

import android.app.Application;
import android.text.TextUtils;

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.myDevice.LogUtils.LogUtil;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	public static final String TAG = "CatchExcep";
	Application application;

	/**
	 * Whatever default is installed at construction time is captured here, so the earlier handler
	 * is the one in place before this instance is registered.
	 */
	public CrashHandler(Application application) {
		// 获取系统默认的UncaughtException处理器
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		this.application = application;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false only for a null throwable, so both branches hand the crash
		// to a non-null earlier handler.
		if (!handleException(ex) && mDefaultHandler != null) {
			// 如果用户没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			LogUtil.e("uncaughtException", "---uncaughtException----");
			if (mDefaultHandler != null) {
				mDefaultHandler.uncaughtException(thread, ex);
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			}
		}

	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}

		// An empty or null root URL leaves the helper's init URL unchanged.
		if (!TextUtils.isEmpty(AccountManager.getInstance().getRootUrl())) {
			AsyncHttpClientHelper.setInitUrl(AccountManager.getInstance()
					.getRootUrl());
			LogUtil.e("handleException", "---InitUrl----");
		}
		return true;
	}
}
