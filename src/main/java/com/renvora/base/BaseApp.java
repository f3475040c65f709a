/*
 * Application subclass that doubles as a process-wide holder of static helpers and state. onCreate
 * initialises the sharing SDKs, the assets database, the HTTP client and logging, and registers
 * for foreground changes so the time spent in the background can be measured. Static methods offer
 * one shared progress dialog, a connectivity check, and notice and function-entry data parsed
 * lazily from JSON stored in AccountManager. Background login is a chain: fetch AES keys if either
 * is missing, then a ticket if needed, then the login request, whose reply setLoginData stores
 * before the main screen opens; failures lead to LoginActivity.
 */
package com.renvora.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prisator.connect.utils.AESUtils;
import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.AssetsDatabaseManager;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.moxie.client.manager.MoxieSDK;
import com.renvora.base.swipeback.ActivityLifecycleHelper;
import com.renvora.businessdeal.CustomProgressDialog;
import com.renvora.businessdeal.enterMoney.ShapreUtils;
import com.renvora.guide.GsonNotesDataBean;
import com.renvora.guide.GsonSvrDataBean;
import com.renvora.invitation.utils.DateUtil;
import com.renvora.login.LoginActivity;
import com.renvora.main.MainFragmentActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyCallBackString;
import com.renvora.network.volley.VolleyForAesCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.AppUtils;
import com.renvora.utils.BuglyUtils;
import com.renvora.utils.SHA256Util;
import com.renvora.utils.SpUtils;
import com.renvora.utils.TicketHelper;
import com.renvora.utils.ToastUtils;
import com.renvora.view.CustomDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.utils.JlpayRsaUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApp extends Application implements AppForegroundStateManager.OnAppForegroundStateChangeListener {
    /**
     * Sent as the app type field of the login request built in login.
     */
    public static final String APP_TYPE = "LSP";
    public static final String ACTION_LOCATION_FAIL = "location_fail";
    private static final int UPDATA_NONEED = 0;
    private static final int UPDATA_CLIENT = 1;
    private static final int GET_UNDATAINFO_ERROR = 2;
    private static final int SDCARD_NOMOUNTED = 3;
    private static final int DOWN_ERROR = 4;
    /**
     * Set to the application in onCreate; static helpers such as isAbleUserSystemCamer read it, so
     * they only work after onCreate has run.
     */
    public static Context mContext;
    /**
     * Assigned in the constructor rather than in onCreate, so getInstance already returns the
     * object inside attachBaseContext and in anything the framework runs before onCreate.
     */
    private static BaseApp mainApp;
    //加快记账订单号
    public static String DEPOSIT_ORDER_NO = "";
    public static String VIP_ORDER_NO = "";//VIP升级

    /**
     * Set to true by setLoginData each time a login reply is stored.
     */
    public static boolean IS_REFRESH_ACCOUNT = false;//账户信息是否有更新
    private static final String TAG = BaseApp.class.getSimpleName();
    public static IWXAPI msgApi;//微信分享
    public static Tencent mTencent;//QQ登录、分享
    public static AsyncHttpClientHelper asyClient;
    /**
     * Updated by onAppForegroundStateChange and read through getAppOnforgroundState.
     */
    private AppForegroundStateManager.AppForegroundState isAppOnforground = AppForegroundStateManager.AppForegroundState.IN_FOREGROUND;//APP在前台还是在后台，默认在前台

    public static AssetsDatabaseManager Assets_Manager;

    public static boolean LOGIN_OUT = false;

    public BaseApp() {
        super();
        mainApp = this;
    }


    public static BaseApp getInstance() {
        return mainApp;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, so that classes kept in secondary dex
        // files can be loaded by everything that follows.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MoxieSDK.init(this);
        initWXAPI();
        initQQAPI();
        AppForegroundStateManager.getInstance().addListener(this);
        // mContext must be assigned before the next step, which passes it to
        // AssetsDatabaseManager.initManager.
        mContext = this;
        // 打开本地SQL数据库
        AssetsDatabaseManager.initManager(mContext);
        // getManager is only called after initManager has been given a context.
        Assets_Manager = AssetsDatabaseManager.getManager();
        asyClient = AsyncHttpClientHelper.getInstance(getApplicationContext());
        // spUtils holds the timestamps that onAppForegroundStateChange writes and reads.
        spUtils = new ShapreUtils();
        //初始化LOG管理文件
        LogUtil.init();
        registerActivityLifecycleCallbacks(ActivityLifecycleHelper.build());
        BuglyUtils.init(this);
        AppUtils.initWhenStartApp(this);
        // Runs last; on Android P and later it works through reflection, see closeAndroidPDialog.
        closeAndroidPDialog();
    }

    /**
     * Reads versionName of this package from PackageManager; any failure is logged and "1.0.0" is
     * returned instead. It goes through getInstance, so the application must already have been
     * constructed.
     */
    public static String getVersionStr() {
        String versionName;
        BaseApp ctx = BaseApp.getInstance();
        String pName = ctx.getPackageName(); // 取得包名
        try {
            PackageManager pm = ctx.getPackageManager(); // 取得PackageManager
            PackageInfo pInfo = pm.getPackageInfo(pName,
                    PackageManager.GET_CONFIGURATIONS); // 取得PackageInfo
            versionName = pInfo.versionName;
        } catch (Exception e) {
            AppLogger.e(e.toString());
            versionName = "1.0.0";
        }
        return versionName;

    }

    /**
     * Same lookup as getVersionStr but returns versionCode, falling back to 0 on failure.
     */
    public static int getVersionCode() {
        int versionCode;
        BaseApp ctx = BaseApp.getInstance();
        String pName = ctx.getPackageName(); // 取得包名
        try {
            PackageManager pm = ctx.getPackageManager(); // 取得PackageManager
            PackageInfo pInfo = pm.getPackageInfo(pName,
                    PackageManager.GET_CONFIGURATIONS); // 取得PackageInfo
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
            AppLogger.e(e.toString());
            versionCode = 0;
        }
        return versionCode;
    }


    //初始化微信的api
    private void initWXAPI() {
        // The WeChat API object is created without an app id and then registered with one;
        // onTerminate unregisters it.
        msgApi = WXAPIFactory.createWXAPI(BaseApp.this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    //初始化QQ的API
    private void initQQAPI() {
        if (TextUtils.isEmpty("YOUR_QQ_APP_ID"))
            return;
        // Creates the Tencent instance only once, so repeated calls keep the first one.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        }
    }

    /**
     * Stores a wall-clock timestamp in spUtils on each transition: going to the background writes
     * current_second, coming back writes end_second. When both are present, deTime becomes end
     * minus start, the milliseconds spent in the background; e.g. background at 1,000,000 and
     * foreground at 1,045,000 gives deTime 45,000. Both values persist in spUtils, so the
     * subtraction also runs on the background transition, where it pairs the new start with the
     * previous end.
     */
    @Override
    public void onAppForegroundStateChange(AppForegroundStateManager.AppForegroundState newState) {
        isAppOnforground = newState;
        if (AppForegroundStateManager.AppForegroundState.NOT_IN_FOREGROUND == newState) {
            String current_second = String.valueOf(System.currentTimeMillis());
            AppLogger.d("JAMY", "Foreground" + current_second);
            spUtils.setCurrent_second(current_second);
        } else if (AppForegroundStateManager.AppForegroundState.IN_FOREGROUND == newState) {
            String end_second = String.valueOf(System.currentTimeMillis());
            spUtils.setEnd_second(end_second);
            AppLogger.d("JAMY", "Background" + end_second);
        }
        String foreground_second = spUtils.getCurrent_second();
        String background_second = spUtils.getEnd_second();
        AppLogger.d("JAMY", "Foreground" + foreground_second + "Background" + background_second);
        if (!TextUtils.isEmpty(foreground_second) && !TextUtils.isEmpty(background_second)) {
            // Long.parseLong would throw on a non-numeric value; this method writes both values
            // from System.currentTimeMillis.
            deTime = Long.parseLong(background_second) - Long.parseLong(foreground_second);
            AppLogger.d("JAMY", "" + deTime);
        }
    }


    /**
     * Milliseconds between the last background and foreground timestamps, computed in
     * onAppForegroundStateChange; stays 0 until both timestamps exist.
     */
    long deTime;//默认为零
    private ShapreUtils spUtils;

    public AppForegroundStateManager.AppForegroundState getAppOnforgroundState() {
        return isAppOnforground;
    }


    //判断设备是否有系统相机
    public static boolean isAbleUserSystemCamer() {
        // Reads mContext, so it is only valid after onCreate. FEATURE_CAMERA reports a rear-facing
        // camera.
        PackageManager pm = mContext.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }


    /**
     * Android calls onTerminate only in emulated process environments, so this cleanup does not
     * run when a real device kills the process.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        if (msgApi != null) {
            msgApi.unregisterApp();
        }
        if (mTencent != null) {
            mTencent = null;
        }
    }


    /**
     * 显示进度条
     */
    public static void showProgress(Context context) {
        // Delegates with a null message.
        showProgress(null, context);
    }

    /**
     * Keeps one static dialog for the whole app: any dialog still referenced is cancelled before a
     * new one is built with the given context, so screens calling this share a single indicator.
     * The dialog ignores back presses and outside touches, so dismissProgress is the way to close
     * it. Exceptions while creating or showing it are only logged.
     */
    public static void showProgress(String msg, Context context) {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            progressDialog = new CustomProgressDialog(context, msg);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            Log.e("MyAsyncHttpHandler", e.toString());
        }
    }

    /**
     * 关闭进度条
     */
    public static void dismissProgress() {
        // Dismisses the dialog but keeps the reference; the next showProgress cancels it again
        // before replacing it. Exceptions are logged and swallowed.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e("MyAsyncHttpHandler", e.toString());
        }
    }

    /**
     * Shared by every caller of showProgress and dismissProgress, whatever context they pass.
     */
    private static CustomProgressDialog progressDialog = null;

    /**
     * 检查网络
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true at the first network reported as CONNECTED, and false when there is no
        // ConnectivityManager, no network list or no connected entry.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] allNetworkInfos = connectivityManager.getAllNetworkInfo();
            if (allNetworkInfos != null) {
                for (int i = 0; i < allNetworkInfos.length; i++) {
                    if (allNetworkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    private static GsonNotesDataBean gSvrData = null;

    /**
     * 获取公告
     */
    public static GsonNotesDataBean getgSvrData() {
        // Lazy cache: the first non-empty splash JSON from AccountManager is parsed once and
        // reused, so later changes to the stored JSON are not seen. When the JSON is empty, null
        // is returned and nothing is cached, so the next call tries again.
        if (gSvrData != null) {
            return gSvrData;
        }
        String notesJson = AccountManager.getInstance().getSplashJson();
        if (TextUtils.isEmpty(notesJson)) {
            return null;
        }
        gSvrData = new Gson().fromJson(notesJson, new TypeToken<GsonNotesDataBean>() {
        }.getType());
        return gSvrData;
    }


    private static GsonSvrDataBean gFunctionData = null;

    public static void setFunctionData(GsonSvrDataBean gFunctionData) {
        // A null argument is ignored, so the cached value cannot be cleared through this setter.
        if (gFunctionData == null) {
            return;
        }
        BaseApp.gFunctionData = gFunctionData;
    }


    /**
     * 获取功能入口设置
     */
    public static GsonSvrDataBean getgFunctionData() {

        // Same caching as getgSvrData, reading the function-entry JSON; a value set through
        // setFunctionData takes priority over the stored JSON.
        if (gFunctionData != null) {
            return gFunctionData;
        }
        String notesJson = AccountManager.getInstance().getSplashSvrJson();
        if (TextUtils.isEmpty(notesJson)) {
            return null;
        }
        gFunctionData = new Gson().fromJson(notesJson, new TypeToken<GsonSvrDataBean>() {
        }.getType());
        return gFunctionData;
    }


    /**
     * Entry point of the login chain. Without both AES keys it first fetches them through
     * getAesKeyAndLogin, whose success calls this method again with the same arguments, now taking
     * the else branch. With keys present, a ticket is requested first unless
     * TicketHelper.isInCorrect() returns true; if getting the ticket fails the user is sent to the
     * login screen and shown the message.
     */
    public static void loginFromBackground(final String userName, final String pwd,
                                           final Context activityContext, final boolean isWithProgress, final boolean isToMainFragment) {
        if (TextUtils.isEmpty(AccountManager.getInstance().getAesAppKey()) ||
                TextUtils.isEmpty(AccountManager.getInstance().getAesSdkKey())) {
            getAesKeyAndLogin(activityContext, true, null, userName, pwd, isWithProgress, isToMainFragment);
        } else {
            if (!TicketHelper.getInstance().isInCorrect()) {
                TicketHelper.getInstance().getTicket(new TicketHelper.TicketCallback() {
                    @Override
                    public void onGetTicket() {
                        login(userName, pwd, activityContext, isWithProgress, isToMainFragment);
                    }

                    @Override
                    public void onGetTicketError(String msg) {
                        toLoginActivity(activityContext);
                        toast(msg);
                    }
                });
            } else {
                login(userName, pwd, activityContext, isWithProgress, isToMainFragment);
            }
        }
    }

    /**
     * Does nothing when LoginActivity is already on top. FLAG_ACTIVITY_NEW_TASK is needed because
     * the context may be the application rather than an Activity; BaseActivity.RemoveAll is called
     * after the new activity is started.
     */
    public static void toLoginActivity(Context mContext) {
        Activity topAct = BaseActivity.GetTopActivity();
        String NowActName = topAct == null ? "" : topAct.getClass().getSimpleName();
        if (!NowActName.equals(LoginActivity.class.getSimpleName())) {
            Intent i = new Intent(mContext, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(i);
            BaseActivity.RemoveAll();
        }
    }

    /**
     * Sends the login request. It needs a current top activity and non-empty credentials;
     * otherwise it redirects to the login screen without sending anything. The user name is hashed
     * with SHA-256 and encoded, the password goes through Util.MD5str2Base64, and both are wrapped
     * with CommandBean.USER_LOGIN and APP_TYPE before VolleyHelper sends them as an SSL task.
     */
    private static void login(final String userName, final String pwd,
                              final Context activityContext, final boolean isWithProgress, final boolean isToMainFragment) {
        final Activity topActivity = BaseActivity.GetTopActivity();
        if (topActivity == null || TextUtils.isEmpty(userName)
                || TextUtils.isEmpty(pwd)) {
            toLoginActivity(activityContext);
            return;
        }

        // When shown here, the dialog is dismissed at the end of both the success and the error
        // callback.
        if (isWithProgress) {
            showProgress(activityContext);
        }

        String username = "";
        try {
            username = Util.strToBaseString(SHA256Util.getSHA256StrJava(userName.toString()));//Base64加密
        } catch (Exception e) {
            Intent intent = new Intent(activityContext, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityContext.startActivity(intent);
            BaseActivity.RemoveAll();
        }
        String paramJson = Util.MD5str2Base64(pwd);

        JSONObject obj = WebJsonHelper.webJson(CommandBean.USER_LOGIN, WebJsonHelper.loginJson(username, paramJson, APP_TYPE));
        VolleyHelper.getInstance().addSSLTask(obj, new VolleyCallBack() {
            @Override
            public void onResponse_Body(int what, String description, JSONObject data) throws JSONException {
                try {
                    // The unhashed user name and password, not the encoded values sent above, are
                    // stored in AccountManager.
                    AccountManager.getInstance().setUserName(userName);
                    AccountManager.getInstance().setUserPwd(pwd);
                    JSONObject appJson = setLoginData(data);
                    // A successful login opens MainFragmentActivity only when isToMainFragment is
                    // set; otherwise the data is stored and the current screen stays. APPISUPDATE
                    // carries the version JSON built by setLoginData.
                    if (isToMainFragment) {
                        BaseActivity.macthBluetoothManageService(mContext);
                        Intent intent = new Intent(activityContext, MainFragmentActivity.class);
                        if (!TextUtils.isEmpty(appJson.toString())) {
                            intent.putExtra("APPISUPDATE", appJson.toString());
                        }
                        AppLogger.i("TAG", "JSONSTR______" + appJson.toString());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activityContext.startActivity(intent);
                        BaseActivity.RemoveAll();
                    }
                } catch (Exception e) {
                    // Any exception while storing the reply or starting the main screen clears the
                    // saved password and returns to the login screen, unless the top activity
                    // captured before the request was already LoginActivity.
                    AccountManager.getInstance().setUserPwd("");
                    String now = topActivity.getClass().getSimpleName();
                    if (!now.equals(LoginActivity.class.getSimpleName())) {
                        Intent intent = new Intent(activityContext, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activityContext.startActivity(intent);
                        BaseActivity.RemoveAll();
                    }
                }
                if (isWithProgress) {
                    dismissProgress();
                }
            }

            @Override
            public void onResponse_Error(String error_code, String error_description) {
                ToastUtils.showToast(activityContext, error_description);
                // Compares against the top activity captured before the request, not the one on
                // top now.
                Class topClass = topActivity.getClass();
                if (topClass != null && !topClass.getSimpleName().equals(LoginActivity.class.getSimpleName())) {
                    Intent intent = new Intent(activityContext, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activityContext.startActivity(intent);
                    BaseActivity.RemoveAll();
                }
                if (isWithProgress) {
                    dismissProgress();
                }
            }
        });

    }

    public static void getAesKeyAndLogin(final Context context, final boolean isLogin, final Handler mHandler,
                                         final String userName, final String pwd, final boolean isWithProgress, final boolean isToMainFragment) {
        // Builds the key request: device id, SDK version, SDK id and a timestamp go into JSON,
        // which is RSA-encrypted with the production or the test public key, chosen by
        // VolleyHelper.isAppProVer().
        JSONObject jsonOBj = new JSONObject();
        try {
            jsonOBj.put("device_uuid", AppUtils.getUUID());
            jsonOBj.put("sdk_version", AESUtils.getInstance().getSDK_VERSION());
            jsonOBj.put("sdk_id", AESUtils.getInstance().getSDK_ID());
            jsonOBj.put("timestamp", DateUtil.dateToString(new Date()));
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        String strRSA;
        if (VolleyHelper.isAppProVer()) {
            strRSA = JlpayRsaUtils.encryptPub(jsonOBj.toString(), JlpayRsaUtils.KEY_PUB_PRO);
        } else {
            strRSA = JlpayRsaUtils.encryptPub(jsonOBj.toString(), JlpayRsaUtils.KEY_PUB_TEST);
        }
        // The encrypted text travels as context next to the plain app_id.
        JSONObject jo2 = new JSONObject();
        try {
            jo2.put("app_id", AESUtils.getInstance().getAPP_ID());
            jo2.put("context", strRSA);
        } catch (JSONException e) {
        }

        // On error the message is toasted and, for a login, the saved password is cleared and the
        // login screen opened unless it is already on top. On success both keys are stored first,
        // since loginFromBackground checks them to decide whether to fetch again; then the login
        // resumes when isLogin is true, and a non-null handler receives message what 3 with both
        // args 0 after 10 ms.
        VolleyHelper.getInstance().addAesKeyTask(jo2, new VolleyForAesCallBack() {
            @Override
            public void onResponse_Error(String error_code, String error_description) {
                toast(error_description);
                if (isLogin) {
                    AccountManager.getInstance().setUserPwd("");
                    String NowActName = "";
                    if (BaseActivity.GetTopActivity() != null) {
                        NowActName = BaseActivity.GetTopActivity().getClass().getSimpleName();
                    }
                    if (!NowActName.equals(LoginActivity.class.getSimpleName())) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        BaseActivity.RemoveAll();
                    }
                }
            }

            @Override
            public void onResponse_Body(String appKey, String sdkKey) throws JSONException {
                AccountManager.getInstance().setAesSdkKey(sdkKey);
                AccountManager.getInstance().setAesAppKey(appKey);
                if (isLogin) {
                    loginFromBackground(userName, pwd, context, isWithProgress, isToMainFragment);
                }
                if (mHandler != null) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(3, 0, 0), 10);
                }
            }
        });
    }

    /**
     * 存储登陆成功信息
     *
     * @param data
     */
    public static JSONObject setLoginData(JSONObject data) {
        // Copies the login reply into AccountManager's bInfo; optString gives an empty string for
        // any missing key. Some names differ between reply and setter, e.g. USERIMG goes to
        // HEADPHOTO, REALNAME to USERNAME and HASPWD to ISHAVETRADEPWD.
        IS_REFRESH_ACCOUNT = true;
        AccountManager.getInstance().bInfo.setCUSTOMER_ID(data
                .optString("CUSTOMER_ID"));
        LogUtil.e("customer_id" + AccountManager.getInstance().bInfo.getCUSTOMER_ID());
        AccountManager.getInstance().bInfo.setMERNO(data.optString("MERNO"));
        AccountManager.getInstance().bInfo.setPOSSN(data.optString("POSSN"));
        AccountManager.getInstance().bInfo.setEMAIL(data.optString("EMAIL"));
        AccountManager.getInstance().bInfo.setUSER_STATUS(data.optString("USER_STATUS"));
        AccountManager.getInstance().bInfo.setTERMNO(data.optString("TERMNO"));
        AccountManager.getInstance().bInfo.setINVITECODE(data.optString("INVITECODE"));
        AccountManager.getInstance().bInfo.setNICKNAME(data.optString("NICKNAME"));
        AccountManager.getInstance().bInfo.setHEADPHOTO(data.optString("USERIMG"));
        AccountManager.getInstance().bInfo.setUSERNAME(data.optString("REALNAME"));
        AccountManager.getInstance().bInfo.setISHAVETRADEPWD(data.optString("HASPWD"));
        AccountManager.getInstance().bInfo.setLEVEL(data.optString("LEVEL"));
        AccountManager.getInstance().bInfo.setLEVELNAME(data.optString("LEVELNAME"));
        AccountManager.getInstance().bInfo.setCARDSTATUS(data.optString("CARD_STATUS"));
        AccountManager.getInstance().bInfo.setIsQuick(data.optString("ISQUICK"));

        // Marks the account as having logged in and the privacy notice as shown.
        AccountManager.getInstance().setFirst(false);//非第一次登陆
        SpUtils.setPrefBoolean("has_show_privacy", true);

        // The version fields of the same reply are copied into a new JSON object that login passes
        // to the main screen; null is returned only if a put fails.
        String versionid = data.optString("VERID");
        String versionName = data.optString("VERNAME");//版本号
        String versionRemark = data.optString("VERREMARK");
        String system = data.optString("SYSTEM");
        String forceUpload = data.optString("FORCEUPT");
        String url = data.optString("URL");
        AppLogger.e(TAG, "URL:" + url);
        String size = data.optString("SIZE");
        JSONObject appJson;
        try {
            appJson = new JSONObject();
            appJson.put("VERID", versionid);
            appJson.put("VERNAME", versionName);
            appJson.put("VERREMARK", versionRemark);
            appJson.put("SYSTEM", system);
            appJson.put("FORCEUPT", forceUpload);
            appJson.put("URL", url);
            appJson.put("SIZE", size);
            return appJson;
        } catch (JSONException e) {
            AppLogger.e(e.getMessage());
        }
        return null;
    }

    /**
     * 显示网络异常信息之类的消息提示
     *
     * @param msg
     */
    private static void toast(final String msg) {
        // Uses the application as context, so it works from callbacks that have no activity.
        ToastUtils.showToast(getInstance(), msg);
    }

    public static void checkJLInfo(final Context mContext) {
        // Fetches the service-status document from the URL in the info_prisator string resource,
        // tagged checkJLInfo, with a timeout argument of 20 * 1000, i.e. 20000.
        String url = mContext.getResources().getString(R.string.info_prisator);
        VolleyHelper.getInstance().addGetTask("checkJLInfo", 20 * 1000, url, new VolleyCallBackString() {
            @Override
            public void onResponse_Body(String data) throws JSONException {
                try {
                    paseData(new String(data));
                } catch (Exception e) {
                    ToastUtils.showToast(mContext, "数据异常");
                }
            }

            @Override
            public void onResponse_Error(String error_code, String error_description) {
                ToastUtils.showToast(mContext, "数据请求异常");
            }
        });
    }


    /**
     * Reads svrinfo.state from the JSON: "0" does nothing, "1" shows the maintenance dialog with
     * the server's title and content, and any other value only toasts. Any exception, including a
     * reply without svrinfo, toasts and shows a generic dialog whose button also calls
     * BaseActivity.EXIT().
     */
    private static void paseData(String dataStr) {
        try {
            GsonSvrDataBean mDte = new Gson().fromJson(dataStr, new TypeToken<GsonSvrDataBean>() {
            }.getType());
            if ("0".equals(mDte.getSvrinfo().getState())) {//正常
            } else if ("1".equals(mDte.getSvrinfo().getState())) {//维护中
                protectSvrDialog(mDte.getSvrinfo().getTitle(), mDte.getSvrinfo().getContent());
                return;
            } else {
                toast("未知状态");
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString() + "");
            toast("数据异常，稍后重试");
            protectSvrDialog("温馨提示", "数据异常，稍后重试");
        }
    }

    private static void protectSvrDialog(String title, String message) {
        // The dialog needs an activity context; without a top activity nothing is shown.
        Activity topActivity = BaseActivity.GetTopActivity();
        if (topActivity == null) {
            return;
        }
        CustomDialog.Builder builder = new CustomDialog
                .Builder(topActivity);
        builder.setTitle(title);
        builder.setMessage(message);
        // Confirming cancels the dialog and calls BaseActivity.EXIT(); outside touches do not
        // close it.
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                        BaseActivity.EXIT();
                    }
                });

        // Errors while creating or showing the dialog are ignored.
        try {
            CustomDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {

        }
    }


    /**
     * Acts only on Android P and later. It first makes PackageParser$Package's String constructor
     * accessible, then fetches the current ActivityThread and sets its mHiddenApiWarningShown
     * field to true, so the framework treats its hidden-API warning dialog as already shown. Each
     * step has its own try, so a failure in the first does not stop the second; failures are only
     * printed.
     */
    private void closeAndroidPDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Class cls = Class.forName("android.content.pm.PackageParser$Package");
                Constructor declaredConstructor = cls.getDeclaredConstructor(String.class);
                declaredConstructor.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Class cls = Class.forName("android.app.ActivityThread");
                Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
                declaredMethod.setAccessible(true);
                Object activityThread = declaredMethod.invoke(null);
                Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                mHiddenApiWarningShown.setBoolean(activityThread, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
