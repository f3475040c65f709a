/*
 * A base screen class. onCreate hides the title and action bar, styles the status bar, adds the
 * instance to a process-wide static list and fetches the shared HTTP helper, and onDestroy takes
 * it back out of that list. Static helpers search, finish or clear screens in that list by simple
 * class name, and the last entry counts as the top screen. Every setContentView overload binds
 * views with ButterKnife after the layout exists, and onDestroy releases that binding. Touch
 * dispatch for swipe-back, keyboard helpers, one progress dialog per screen and a navigation
 * helper complete the shared behaviour.
 */
package com.renvora.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gyf.barlibrary.ImmersionBar;
import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.tools.AppLogger;
import com.renvora.base.swipeback.SwipeWindowHelper;
import com.renvora.businessdeal.CustomProgressDialog;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.utils.Anti_hijackingUtils;
import com.renvora.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BaseActivity extends FragmentActivity {

	/**
	 * Request code passed with the Bluetooth-enable prompt in startBluetoothForResult, so the
	 * result comes back tagged with it.
	 */
	public static final int ENABLE_BLUETOOTH = 111;

	/**
	 * Live screens in creation order: onCreate appends, while onDestroy and the removal helpers
	 * delete, so the last element is the most recently created screen still registered.
	 */
	public static LinkedList<Activity> mStackList = new LinkedList<Activity>();
	private WindowManager mWm = null;
	private CustomProgressDialog progressDialog = null;

	protected AsyncHttpClientHelper asyClient;

	Unbinder unbinder;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is set, which is why it comes here,
		// ahead of a subclass's setContentView call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LogUtil.e("activity onCreate ==========================" + getClass().getSimpleName());

		ImmersionBar.with(this).statusBarDarkFont(true, .2f).statusBarColor(R.color.transparent).init();
		if (getActionBar() != null) {
			getActionBar().hide();
		}

		// 应用进程内activity堆栈管理列表
		mStackList.add(this);
		asyClient = AsyncHttpClientHelper.getInstance(this.getApplicationContext());

		// mwm初始化
		mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

	}

	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		super.setContentView(layoutResID);
		// Binding after the super call means the view hierarchy already exists; the returned
		// unbinder is released in onDestroy.
		unbinder = ButterKnife.bind(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		unbinder = ButterKnife.bind(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		unbinder = ButterKnife.bind(this);
	}

	public void switchPage() {
	}

	/**
	 * Only supportSlideBack is consulted by dispatchTouchEvent in this class.
	 */
	public boolean canBeSlideBack() {
		return true;
	}

	@Override
	protected void onResume() {
		// The anti-hijacking helper is notified before super here, and onPause passes this screen
		// to it.
		Anti_hijackingUtils.getinstance().onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Runs while focus is still held, since hideSoftKeyBoard needs getCurrentFocus to return a
		// view.
		hideSoftKeyBoard();
		Anti_hijackingUtils.getinstance().onPause(BaseActivity.this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		try {
			// some screens add themselves a second time after onCreate: every entry goes
			mStackList.removeAll(Collections.singleton(BaseActivity.this));
			asyClient = null;
		} catch (Exception ex) {
			AppLogger.e(ex.toString());
		} finally {
			// The finally block makes super.onDestroy run even if the list removal throws, which
			// the framework requires.
			super.onDestroy();
		}
		if (unbinder != null) {
			unbinder.unbind();
		}
	}

	public static void RemoveActivity(Activity activity) {
		// A null argument is ignored; otherwise the screen is finished and only its first list
		// entry is removed.
		if (activity != null) {
			activity.finish();
			mStackList.remove(activity);
		}
	}

	public static Activity GetTopActivity() {
		// Returns null on an empty list, so callers must check; with three screens registered, the
		// one at index 2 is returned.
		if (mStackList.size() <= 0) {
			return null;
		}
		return mStackList.get(mStackList.size() - 1);
	}

	/**
	 * Is there an existing such or Activity
	 * 
	 * @param pzSimID
	 * @return
	 */
	public static boolean hasActivity(String pzSimID) {
		// Matches on getSimpleName only, so same-named classes in different packages both count.
		for (Activity aty : mStackList) {
			if (aty.getClass().getSimpleName().equals(pzSimID)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gives every registered instance with that simple name, in creation order, or an empty list
	 * when none match.
	 */
	public ArrayList<Activity> getActivity(String pzSimID) {
		ArrayList<Activity> list = new ArrayList<>();
		for (Activity aty : mStackList) {
			if (aty.getClass().getSimpleName().equals(pzSimID)) {
				list.add(aty);
			}
		}
		return list;
	}

	/**
	 * This removes all matching Activity
	 * 
	 * @param pzSimID
	 */
	public void RemoveActivity(String pzSimID) {
		if (TextUtils.isEmpty(pzSimID)) {
			return;
		}
		// Matches are collected first and finished in a second loop, because removing from
		// mStackList while iterating it throws ConcurrentModificationException.
		ArrayList<Activity> list = new ArrayList<>();
		for (Activity aty : mStackList) {
			if (pzSimID.equals(aty.getClass().getSimpleName())) {
				list.add(aty);
			}
		}
		for (Activity da : list) {
			da.finish();
			mStackList.remove(da);
		}
	}

	public static void EXIT() {
		// The loop runs over a copy of the list, not mStackList itself.
		ArrayList<Activity> list = new ArrayList<>();
		for (Activity da : mStackList) {
			list.add(da);
		}
		for (Activity da : list) {
			da.finish();
		}
		list.clear();
		// Ends the process right after the finish requests, without removing entries one by one.
		System.exit(0);
	}

	public static void RemoveAll() {
		ArrayList<Activity> list = new ArrayList<>();
		for (Activity da : mStackList) {
			list.add(da);
		}
		for (Activity da : list) {
			da.finish();
			// RemoveActivity finishes the screen and deletes its entry, so mStackList empties as
			// the loop proceeds.
			RemoveActivity(da);
		}
		list.clear();
	}

	/**
	 * 判断应用跑在前台还是后台
	 * 
	 * @return 应用是否跑在前台，否就是跑在后台
	 */
	public boolean isAppOnForeground() {
		// True only when a running process named like the package reports IMPORTANCE_FOREGROUND; a
		// null process list gives false.
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// App是否跑在前台
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	public void toastShort(String msg) {
		// Null or empty text is skipped so no blank toast appears.
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		ToastUtils.showToast(this, msg);
		return;
	}

	public void toastLong(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		ToastUtils.showToast(this, msg);
		return;
	}

	/**
	 * Public with a single View parameter, the signature an XML onClick attribute requires.
	 */
	public void onBack(View v) {
		BaseActivity.this.finish();
	}

	public void onMore(View v) {
	}

	/**
	 * 是否支持右滑返回，子类可重写
	 */
	public boolean supportSlideBack() {
		return true;
	}

	private SwipeWindowHelper mSwipeWindowHelper;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A subclass returning false gets plain dispatch and never creates the swipe helper.
		if (!supportSlideBack()) {
			return super.dispatchTouchEvent(ev);
		}
		if (mSwipeWindowHelper == null) {
			// Created lazily on the first touch, once per screen.
			mSwipeWindowHelper = new SwipeWindowHelper(getWindow());
		}
		// When the swipe helper consumes the event, super is skipped and child views never see
		// that touch.
		return mSwipeWindowHelper.processTouchEvent(ev) || super.dispatchTouchEvent(ev);
	}

	protected void showSoftKeyBoard() {
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, normally the UI thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Shows for the focused view, so a keyboard already open stays open; the 300 ms
				// delay lets the window settle first.
				View focusView = getCurrentFocus();
				if (imm != null && focusView != null) {
					imm.showSoftInput(focusView, 0);
				}
			}
		}, 300);
	}

	protected void hideSoftKeyBoard() {
		// Any exception is swallowed, so onPause cannot fail because of the keyboard.
		try {
			View localView = getCurrentFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if ((localView != null) && (imm != null)) {
				imm.hideSoftInputFromWindow(localView.getWindowToken(), 0);
			}
		} catch (Exception ex) {

		}
	}

	public static void macthBluetoothManageService(Context _context) {
	}

	/**
	 * Static variant for any context; a null EditText or context does nothing.
	 */
	public static void hideSoftKeyBoard(EditText _editText, Context _context) {
		if (null == _editText || null == _context) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(_editText.getWindowToken(), 0);
	}

	public void startBluetoothForResult() {
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(enableBtIntent, ENABLE_BLUETOOTH);
	}

	/***************************************************************************
	 * showProgress
	 * 
	 * @param context
	 */
	public void showProgress(Context context) {
		// Both public overloads go through the private three-argument version; only
		// showCancleProgress asks for setCancelable(true).
		showProgress(null, context);
	}

	public void showProgress(String message, Context context) {
		showProgress(message, context, false);
	}

	public void dismissProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
			Log.e("dismissProgress", ex.toString());
		}
	}

	public void showCancleProgress(Context context) {
		showProgress(null, context, true);
	}

	private void showProgress(String message, Context context, boolean isCanCancle) {
		try {
			// The previous dialog is cancelled before being replaced, so at most one is tracked
			// per screen.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			progressDialog = CustomProgressDialog.createNetworkCustomProgressDialog(context, message);
			if (isCanCancle) {
				progressDialog.setCancelable(true);
			}
			// A finishing screen gets the dialog created but not shown, since showing on a window
			// being torn down can fail.
			if (!BaseActivity.this.isFinishing()) {
				progressDialog.show();
			}
		} catch (Exception ex) {
			Log.e("showProgress", ex.toString());
		}
	}

	/**
	 * Starts destination from source with optional extras, finishes source only when asked and
	 * when it is an Activity, then calls the empty switchPage hook; a failure such as an
	 * unresolvable destination is logged, not thrown.
	 */
	public void forwardTargetActivity(Context source, Class<?> destination, Bundle extras, boolean isFinish) {
		try {
			Intent intent = new Intent();
			intent.setClass(source, destination);
			if (extras != null) {
				intent.putExtras(extras);
			}
			source.startActivity(intent);
			if (isFinish && source instanceof Activity) {
				((Activity) source).finish();
			}
			switchPage();

		} catch (Exception ex) {
			AppLogger.e(ex.toString());
		}
	}

}
