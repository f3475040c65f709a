/*
 * Static app-wide helpers. When the class loads, it registers default SmartRefreshLayout headers
 * and footers. It reads the version code, version name and label of this package from
 * PackageManager, and runs login in the background. loginFromBackground first fetches the two AES
 * keys through getAesKeyAndLogin if either stored key is empty; that request's success callback
 * stores the keys and calls loginFromBackground again. Otherwise it goes straight to login, which
 * uses a stored access token (command 1905) or hashed username and password. login saves the reply
 * with setLoginData, then opens MainFragmentActivity or falls back to ThirdLoginActivity. The
 * static mContext and the single progressDialog are shared by all of these methods.
 */
package com.renvora.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.prisator.connect.utils.AESUtils;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.businessdeal.CustomProgressDialog;
import com.renvora.invitation.utils.DateUtil;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.location.LocationUtil;
import com.renvora.main.MainFragmentActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyForAesCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.thirdLogin.LoginWithTitleActivity;
import com.renvora.thirdLogin.ThirdLoginActivity;
import com.renvora.thirdLogin.bean.ThirdLoginRequest;
import com.renvora.thirdLogin.bean.ThirdLoginResponse;
import com.utils.JlpayRsaUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class AppUtils {
	/**
	 * getAppId matches a stored third app type against these keys with String.equals, so the type
	 * must equal one of them exactly, case included, or getAppId returns null.
	 */
	private static final String THIRD_TYPE_WEIXIN = "weixin";
	private static final String THIRD_TYPE_ALIPAY = "alipay";
	private static final String THIRD_TYPE_QQ = "qq";
	private static final String THIRD_TYPE_WEIBO = "weibo";

	static {
		//设置全局默认配置（优先级最低，会被其他设置覆盖）
		SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
			// The library calls this for each layout that gets no header of its own, so the colors
			// below are set on that layout just before the header is built.
			@Override
			public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
				//全局设置主题颜色
				layout.setPrimaryColorsId(R.color.transparent, R.color.common_tv_gray);
				return new ClassicsHeader(context);//指定为经典Header，默认是 贝塞尔雷达Header
			}
		});

		//设置全局的Footer构建器
		SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
			@Override
			public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
				//指定为经典Footer，默认是 BallPulseFooter
				return new ClassicsFooter(context).setDrawableSize(20).setAccentColorId(R.color.common_tv_gray);
			}
		});
	}

	public static final boolean USER_THRID_LOGIN_OPEN = true;
	/**
	 * getContext fills this lazily from BaseApp.getInstance(). getVersionCode, gotoLogin and both
	 * login success callbacks read the field directly, so they rely on it having been set first.
	 */
	private static Context mContext;

	public static Context getContext() {
		if (mContext == null) mContext = BaseApp.getInstance();
		return mContext;
	}

	/**
	 * Overwrites any context that getContext or an earlier call stored; the last call wins.
	 */
	public static void initWhenStartApp(Context context) {
		mContext = context;

	}

	/**
	 * Calling getContext() first also makes sure mContext is set before it is read directly below.
	 * Any exception leaves the result at 0.
	 */
	public static int getVersionCode() {
		String currentVersion = getContext().getPackageName();
		int currentVersionCode = 0;
		try {
			currentVersionCode = mContext.getPackageManager()
									 .getPackageInfo(currentVersion,
												 PackageManager.GET_CONFIGURATIONS)
									 .versionCode;
		} catch (Exception e) {

		}
		return currentVersionCode;
	}

	/**
	 * Returns "" when the package lookup throws NameNotFoundException.
	 */
	public static String getVersionName() {
		String versionName = "";
		try {
			PackageInfo packInfo = getContext().getPackageManager().getPackageInfo(
					getContext().getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return versionName;
	}

	public static String getAppName() {
		String appName = "";
		try {
			PackageManager packageManager = getContext().getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
					getContext().getPackageName(), 0);
			appName = (String) packageManager.getApplicationLabel(applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {

		}
		return appName;
	}

	public static String getUUID() {
		return DeviceIdHelp.newInstance().getDeviceId();
	}


	/**
	 * Only one dialog is tracked. showProgress cancels the previous one before creating a new one,
	 * and dismissProgress dismisses the current one but keeps the reference.
	 */
	private static CustomProgressDialog progressDialog;


	/**
	 * Login needs both the AES app key and the AES SDK key. For example, if the app key is stored
	 * but the SDK key is empty, the keys are requested first, and login resumes from that
	 * request's success callback.
	 */
	public static void loginFromBackground(String userName, String pwd, final Context context, boolean withProgress, boolean goToMainFragment) {
		if (withProgress) {
			showProgress(context);
		}
		if (TextUtils.isEmpty(AccountManager.getInstance().getAesAppKey()) || TextUtils.isEmpty(AccountManager.getInstance().getAesSdkKey())) {
			getAesKeyAndLogin(context, true, null, userName, pwd, withProgress, goToMainFragment);
		} else {
			login(userName, pwd, context, withProgress, goToMainFragment);
		}
	}


	/**
	 * Opens ThirdLoginActivity and clears the activity stack, unless the top activity's simple
	 * class name already equals ThirdLoginActivity's. With no top activity it always opens.
	 */
	private static void toLoginPage(Context context) {
		Activity topActivity = BaseActivity.GetTopActivity();
		if (topActivity == null || topActivity.getClass() != null && !topActivity.getClass().getSimpleName().equals(ThirdLoginActivity.class.getSimpleName())) {
			Intent intent = new Intent(context, ThirdLoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			BaseActivity.RemoveAll();
		}
	}

	/**
	 * Builds a JSON body with the device id, SDK version, SDK id and a timestamp, passes it
	 * through JlpayRsaUtils.encryptPub, and wraps it with the app id for
	 * VolleyHelper.addAesKeyTask. The handler is notified only when the keys arrive.
	 */
	public static void getAesKeyAndLogin(final Context context, boolean goToTheLoginActivity, final Handler handler, final String userName, final String pwd, final boolean withProgress, final boolean goToMainFragment) {
		JSONObject body = new JSONObject();
		try {
			body.put("device_uuid", AppUtils.getUUID());
			body.put("sdk_version", AESUtils.getInstance().getSDK_VERSION());
			body.put("sdk_id", AESUtils.getInstance().getSDK_ID());
			// The timestamp is formatted by DateUtil.dateToString from the current time.
			body.put("timestamp", DateUtil.dateToString(new Date()));
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		String encryptedBody;
		// VolleyHelper.isAppProVer() chooses between the production key and the test key for
		// encryptPub.
		if (VolleyHelper.isAppProVer()) {
			encryptedBody = JlpayRsaUtils.encryptPub(body.toString(), JlpayRsaUtils.KEY_PUB_PRO);
		} else {
			encryptedBody = JlpayRsaUtils.encryptPub(body.toString(), JlpayRsaUtils.KEY_PUB_TEST);
		}
		// The outer envelope carries app_id as is, and the encrypted body under "context".
		JSONObject json = new JSONObject();
		try {
			json.put("app_id", AESUtils.getInstance().getAPP_ID());
			json.put("context", encryptedBody);
		} catch (JSONException e) {

		}
		// Copied into a final local so the anonymous callback can read it.
		final boolean isLogin = goToTheLoginActivity;
		VolleyHelper.getInstance().addAesKeyTask(json, new VolleyForAesCallBack() {
			@Override
			public void onResponse_Error(String errcode, String errmsg) {
				dismissProgress();
				ToastUtils.showToast(context, errmsg);
				// Only when login was requested does an error clear the stored password and open
				// the login page; otherwise it only dismisses the dialog and shows a toast.
				if (isLogin) {
					AccountManager.getInstance().setUserPwd("");
					toLoginPage(context);
				}
			}

			@Override
			public void onResponse_Body(String appkey, String sdkkey) throws JSONException {
				AccountManager.getInstance().setAesSdkKey(sdkkey);
				AccountManager.getInstance().setAesAppKey(appkey);
				// Both keys are stored before re-entering loginFromBackground, so its key check
				// passes as long as the server returned non-empty keys. With withProgress,
				// showProgress runs again and replaces the current dialog.
				if (isLogin) {
					loginFromBackground(userName, pwd, context, withProgress, goToMainFragment);
				}
				if (handler != null) {
					// Sends message what=3, arg1=0, arg2=0 after 10 ms, whether or not login was
					// requested.
					handler.sendMessageDelayed(handler.obtainMessage(3, 0, 0), 10);
				}
			}
		});
	}


	/**
	 * @param userName
	 * @param pwd
	 * @param withProgress    是否现实dialog
	 * @param goToMainFragment 是否跳转到主页,比如只需登陆不需跳转到主页,传xxName, xxPwd和false
	 */
	private static void login(final String userName, final String pwd, final Context context, final boolean withProgress, final boolean goToMainFragment) {
		// Captured before any request, so both callbacks compare against the activity that was on
		// top when login started, not when the reply arrives.
		Activity topActivity = BaseActivity.GetTopActivity();
		String access_token = AccountManager.getInstance().getBussinessInfo().getAccessToken();
		// isLoginedThirdApp already checks that the same token is non-empty, so this branch runs
		// exactly when a stored access token exists.
		if (isLoginedThirdApp() && !TextUtils.isEmpty(access_token)) {
			String thirdAppType = AccountManager.getInstance().getBussinessInfo().getThirdAppType();
			ThirdLoginRequest thirdLoginRequest = new ThirdLoginRequest();
			// TYPE "2" and PRODUCE "LSP" are fixed. CODE is sent below without being set in this
			// method.
			thirdLoginRequest.setTYPE("2");
			thirdLoginRequest.setTHIRD_APP_ID(getAppId(thirdAppType));
			thirdLoginRequest.setTHIRD_APP_TYPE(thirdAppType);
			thirdLoginRequest.setACCESS_TOKEN(access_token);
			thirdLoginRequest.setCUSTOMER_ID(AccountManager.getInstance().getCustomerId());
			thirdLoginRequest.setPRODUCE("LSP");
			JSONObject content0 = new JSONObject();
			try {
				content0.put("TYPE", thirdLoginRequest.getTYPE());
				content0.put("THIRD_APP_TYPE", thirdLoginRequest.getTHIRD_APP_TYPE());
				content0.put("THIRD_APP_ID", thirdLoginRequest.getTHIRD_APP_ID());
				content0.put("CODE", thirdLoginRequest.getCODE());
				content0.put("CUSTOMER_ID", thirdLoginRequest.getCUSTOMER_ID());
				content0.put("ACCESS_TOKEN", thirdLoginRequest.getACCESS_TOKEN());
				content0.put("PRODUCE", thirdLoginRequest.getPRODUCE());
				// Location values are read from LocationUtil at the moment the request is built.
				content0.put("LONGITUDE", LocationUtil.getLongtitude());
				content0.put("LATITUDE", LocationUtil.getLatitude());
				content0.put("ADDRESS", LocationUtil.getCity());
			} catch (JSONException e) {
				AppLogger.e(e.toString());
			}

			// WebJsonHelper.webJson wraps the content with command number 1905.
			JSONObject json = WebJsonHelper.webJson(1905, content0);
			if (withProgress) {
				showProgress(context);
			}
			VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {

				@Override
				public void onResponse_Error(String errcode, String errmsg) {
					// The toast appears only when a dialog was requested; the login-page redirect
					// and the dismiss happen either way.
					if (withProgress) ToastUtils.showToast(context, errmsg);
					if (topActivity != null && !(topActivity.getClass()== null) && !topActivity.getClass().getSimpleName().equals(ThirdLoginActivity.class.getSimpleName())) {
						Intent intent = new Intent(context, ThirdLoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						BaseActivity.RemoveAll();
					}
					dismissProgress();
				}

				@Override
				public void onResponse_Body(int errcode, String errmsg, JSONObject body) throws JSONException {
					dismissProgress();
					try {
						AccountManager.getInstance().setUserName(userName);
						AccountManager.getInstance().setUserPwd(pwd);
						// Stores the profile fields and returns the update info that is passed on
						// to the main screen.
						JSONObject jsonStr = setLoginData(body);
						if (goToMainFragment ){
							BaseActivity.macthBluetoothManageService(mContext);
							ThirdLoginResponse thirdLoginResponse = GsonUtils.toBean(body.toString(), ThirdLoginResponse.class);
							// The access token from the reply replaces the stored one only on this
							// path, when goToMainFragment is true.
							AccountManager.getInstance().getBussinessInfo().setAccessToken(thirdLoginResponse.getACCESS_TOKEN());
							Intent intent = new Intent(context, MainFragmentActivity.class);
							if (!TextUtils.isEmpty(jsonStr.toString())) {
								intent.putExtra("APPISUPDATE", jsonStr.toString());
							}
							AppLogger.i("TAG", "JSONSTR______" + jsonStr.toString());
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							BaseActivity.RemoveAll();
						}
					} catch (Exception e) {
						// Any exception while handling a successful reply clears the stored
						// password and sends the user to the login page, unless ThirdLoginActivity
						// is already on top.
						AccountManager.getInstance().setUserPwd("");
						if (!topActivity.getClass().getSimpleName().equals(ThirdLoginActivity.class.getSimpleName())) {
							Intent intent = new Intent(context, ThirdLoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							BaseActivity.RemoveAll();
						}
					}
					dismissProgress();
				}
			});
		} else if (topActivity != null && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)) {
			// Password login needs a top activity and a non-empty username and password; if either
			// is missing, control ends in the final else, which opens the login page.
			if (withProgress) {
				showProgress(context);
			}
			String hashedUserName = "";
			try {
				// The username is hashed with SHA-256 and then converted by Util.strToBaseString.
				// If that throws, the login page is opened.
				hashedUserName = Util.strToBaseString(SHA256Util.getSHA256StrJava(userName.toString()));
			} catch (Exception e) {
				Intent intent = new Intent(context, ThirdLoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				BaseActivity.RemoveAll();
			}

			// The password goes through Util.MD5str2Base64, the product code is "LSP", and the
			// request is wrapped with CommandBean.USER_LOGIN.
			JSONObject content = WebJsonHelper.loginJson(hashedUserName, Util.MD5str2Base64(pwd), "LSP");
			JSONObject json = WebJsonHelper.webJson(CommandBean.USER_LOGIN, content);
			VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {

				@Override
				public void onResponse_Error(String errcode, String errmsg) {
					ToastUtils.showToast(context, errmsg);
					Class atcivityClass = topActivity.getClass();
					// In this branch the top activity is compared with LoginWithTitleActivity,
					// while ThirdLoginActivity is the page that gets opened.
					if (atcivityClass != null && !atcivityClass.getSimpleName().equals(LoginWithTitleActivity.class.getSimpleName())) {
						Intent intent = new Intent(context, ThirdLoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						BaseActivity.RemoveAll();
					}
					// The dialog is dismissed only when this call showed it.
					if (withProgress) {
						dismissProgress();
					}
				}

				@Override
				public void onResponse_Body(int errcode, String errmsg, JSONObject body) throws JSONException {
					try {
						AccountManager.getInstance().setUserName(userName);
						AccountManager.getInstance().setUserPwd(pwd);
						JSONObject jsonStr = setLoginData(body);
						if (goToMainFragment) {
							BaseActivity.macthBluetoothManageService(mContext);
							Intent intent = new Intent(context, MainFragmentActivity.class);
							if (!TextUtils.isEmpty(jsonStr.toString())) {
								intent.putExtra("APPISUPDATE", jsonStr.toString());
							}
							AppLogger.i("TAG", "JSONSTR______" + jsonStr.toString());
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							BaseActivity.RemoveAll();
						}
					} catch (Exception e) {
						AccountManager.getInstance().setUserPwd("");
						if (!topActivity.getClass().getSimpleName().equals(LoginWithTitleActivity.class.getSimpleName())) {
							Intent intent = new Intent(context, ThirdLoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							BaseActivity.RemoveAll();
						}
					}
					if (withProgress) {
						dismissProgress();
					}
				}
			});
		} else {
			// Neither a stored token nor usable credentials with a top activity are available, so
			// the user goes straight to the login page.
			Intent intent = new Intent(context, ThirdLoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			BaseActivity.RemoveAll();
		}
	}


	/**
	 * Returns null for an unknown type. A null type makes the String switch throw
	 * NullPointerException.
	 */
	private static String getAppId(String thirdAppType) {
		switch (thirdAppType) {
			case THIRD_TYPE_WEIXIN:
				return "YOUR_WEIXIN_APP_ID";
			case THIRD_TYPE_ALIPAY:
				return "YOUR_ALIPAY_APP_ID";
			case THIRD_TYPE_QQ:
				return "YOUR_QQ_APP_ID";
			case THIRD_TYPE_WEIBO:
				return "YOUR_WEIBO_APP_ID";
		}
		return null;
	}


	private static boolean isLoginedThirdApp() {

		// True exactly when the stored access token is neither null nor empty.
		return !TextUtils.isEmpty(AccountManager.getInstance().getBussinessInfo().getAccessToken());

	}

	/**
	 * Copies profile fields from the reply into AccountManager's bInfo. optString turns any
	 * missing key into "". Some keys are renamed on the way: USERIMG becomes HEADPHOTO, REALNAME
	 * becomes USERNAME, and HASPWD becomes ISHAVETRADEPWD. It also sets the refresh flag, the
	 * not-first flag and the privacy-shown preference.
	 */
	public static JSONObject setLoginData(JSONObject body) {
		BaseApp.IS_REFRESH_ACCOUNT = true;
		AccountManager.getInstance().bInfo.setCUSTOMER_ID(body.optString("CUSTOMER_ID"));
		AccountManager.getInstance().bInfo.setMERNO(body.optString("MERNO"));
		AccountManager.getInstance().bInfo.setPOSSN(body.optString("POSSN"));
		AccountManager.getInstance().bInfo.setEMAIL(body.optString("EMAIL"));
		AccountManager.getInstance().bInfo.setUSER_STATUS(body.optString("USER_STATUS"));
		AccountManager.getInstance().bInfo.setTERMNO(body.optString("TERMNO"));
		AccountManager.getInstance().bInfo.setINVITECODE(body.optString("INVITECODE"));
		AccountManager.getInstance().bInfo.setNICKNAME(body.optString("NICKNAME"));
		AccountManager.getInstance().bInfo.setHEADPHOTO(body.optString("USERIMG"));
		AccountManager.getInstance().bInfo.setUSERNAME(body.optString("REALNAME"));
		AccountManager.getInstance().bInfo.setISHAVETRADEPWD(body.optString("HASPWD"));
		AccountManager.getInstance().bInfo.setLEVEL(body.optString("LEVEL"));
		AccountManager.getInstance().bInfo.setLEVELNAME(body.optString("LEVELNAME"));
		AccountManager.getInstance().bInfo.setCARDSTATUS(body.optString("CARD_STATUS"));
		AccountManager.getInstance().bInfo.setIsQuick(body.optString("ISQUICK"));
		AccountManager.getInstance().bInfo.setIsThirdAppReg(body.optString("IS_THIRDAPP_REG"));
		AccountManager.getInstance().bInfo.setPRONAME(body.optString("PRONAME"));
		AccountManager.getInstance().bInfo.setCNAME(body.optString("CNAME"));
		AccountManager.getInstance().bInfo.setDISNAME(body.optString("DISNAME"));

		AccountManager.getInstance().setFirst(false);
		SpUtils.setPrefBoolean("HAS_SHOW_PROVACY", true);


		// The seven update keys are copied into a new object. For example, a reply with VERID "5"
		// and no URL gives {"VERID":"5",…,"URL":""}, which login sends as the APPISUPDATE extra.
		String versionid = body.optString("VERID");
		String versionName = body.optString("VERNAME");
		String versionInactivebody = body.optString("VERREMARK");
		String os = body.optString("SYSTEM");
		String isMustUpdate = body.optString("FORCEUPT");
		String upgradeUrl = body.optString("URL");
		String size = body.optString("SIZE");

		try {
			JSONObject jsonStr = new JSONObject();
			jsonStr.put("VERID", versionid);
			jsonStr.put("VERNAME", versionName);
			jsonStr.put("VERREMARK", versionInactivebody);
			jsonStr.put("SYSTEM", os);
			jsonStr.put("FORCEUPT", isMustUpdate);
			jsonStr.put("URL", upgradeUrl);
			jsonStr.put("SIZE", size);
			return jsonStr;
		} catch (JSONException e) {
			AppLogger.e(e.getMessage());
		}
		return null;
	}

	public static void showProgress(Context context) {
		showProgress(null, context);
	}

	/**
	 * The one-argument overload passes a null message. The dialog cannot be closed by touch or the
	 * back key, so it stays up until dismissProgress. Any exception while showing it is only
	 * logged.
	 */
	public static void showProgress(String msg, Context context) {
		try {
			if (progressDialog != null)
				progressDialog.cancel();
			progressDialog = new CustomProgressDialog(context, msg);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		} catch (Exception e) {
			Log.e("MyAsyncHttpHandler", e.toString());
		}
	}

	/**
	 * The reference is not cleared, so a later showProgress cancels this same dialog again before
	 * replacing it.
	 */
	public static void dismissProgress() {

		try {
			if (progressDialog != null)
				progressDialog.dismiss();

		} catch (Exception e) {
			Log.e("MyAsyncHttpHandler", e.toString());
		}
	}

	/**
	 * Uses the stored context directly, so the intent needs FLAG_ACTIVITY_NEW_TASK, which Android
	 * requires when an activity is started from a non-Activity context. The stack is cleared after
	 * the login page starts.
	 */
	public static void gotoLogin() {
		Intent intent = new Intent(mContext, ThirdLoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		BaseActivity.RemoveAll();
	}
}
