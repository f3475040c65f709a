/*
 * Runs the launch screen. Once permissions are granted it fetches a system notice, then the server
 * feature configuration (or a stored or built-in fallback), and passes the result to the login
 * step. The login step reads the ad settings from the app-wide configuration and starts a
 * background download of the ad image if it is not yet on disk. After a fixed delay it opens the
 * ad screen when the ad is enabled, unexpired and its image file exists, and otherwise logs in in
 * the background. Each shown callback branch, whether success, empty body or error, calls the next
 * step in order, and the back key is swallowed throughout.
 */
package com.renvora.guide;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.barlibrary.ImmersionBar;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.gestureLock.utils.LockPatternUtils;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBackString;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.AppUtils;
import com.renvora.utils.FileUtils;
import com.renvora.utils.MD5;
import com.renvora.view.CustomDialog;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

@SuppressWarnings("unused")
public class SplashActivity extends PermissionActivity {

    public static String icon_path = Constants.local_file + "adver_picture.png";
    /**
     * Delay in milliseconds between reaching the login step and choosing between the ad screen and
     * background login; it also gives the image download a head start.
     */
    private static final long STAY_TIME = 1000;

    private ImageView imageView;

    /**
     * Set when the ad image is known to be on disk; the delayed decision in loginFirst re-checks
     * the file itself and overwrites this value.
     */
    private boolean isAdverCached = false;
    /**
     * Starts as an empty bean and is replaced in isDisplayAdver by the configuration's ad entry,
     * which may be null.
     */
    private AdverBean adverBean = new AdverBean();

    /**
     * Makes initData run once per activity, so repeated permission callbacks do not restart the
     * network chain.
     */
    private boolean isInit = false;

    /**
     * Created on the main thread with the activity, so a message sent from the download thread is
     * handled on the main thread; what 0 means the image was written.
     */
    @SuppressLint("HandlerLeak")
    private Handler adverHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 0){
                isAdverCached = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.guide_splash);

        imageView = (ImageView) findViewById(R.id.splash);

        // The statistics service is started before the app-open event is recorded on the next
        // line.
        startMta();
        StatService.trackCustomKVEvent(this,"app_open",null);
        // Base URLs are set here, before checkSystemNoti and checkJLInfo make their requests later
        // in the chain.
        VolleyHelper.getInstance().setInitUrl(VolleyHelper.path_1_en, VolleyHelper.path_h5_pro);
        VolleyHelper.getInstance().setInitLoanUrl(VolleyHelper.path_loan1);
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    private void initData() {
        if(isInit) return;
        checkSystemNoti();
        isInit =true;
    }

    /**
     * Reached from paseData at the end of the configuration chain. The decision is deferred by
     * STAY_TIME so the splash stays visible and a download started by isDisplayAdver has time to
     * finish.
     */
    private void loginFirst() {
        isDisplayAdver();
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String picurl="";
                // adverBean is null when the configuration carried no ad entry. File presence is
                // checked directly rather than trusting the handler flag, so a download that
                // finished within the delay counts.
                if (adverBean == null){
                    isAdverCached=false;
                }else {
                    picurl = adverBean.getPicurl();
                    isAdverCached = FileUtils.fileIsExists(Constants.local_file + MD5.encode(picurl));
                }

                // All four conditions must hold, with enable exactly the string "1"; otherwise
                // login runs in the background with the stored user name and password.
                if (adverBean != null && "1".equals(adverBean.getEnable()) && !isExpired() && isAdverCached){
                    AdvertiseActivity.newInstance(SplashActivity.this, Constants.local_file + MD5.encode(picurl));
                    // The splash is finished here only on the ad path.
                    SplashActivity.this.finish();
                }else{
                    AppUtils.loginFromBackground(AccountManager.getInstance().getUserName(), AccountManager.getInstance().getUserPwd(),
                            SplashActivity.this, false, true);
                }
            }
        };
        handler.postDelayed(runnable, STAY_TIME);
    }

    /** 判断广告是否展示并且下载好广告图片 */
    private void isDisplayAdver() {
        // When no configuration is stored in BaseApp yet, nothing happens and adverBean stays as
        // it was.
        GsonSvrDataBean bean = BaseApp.getgFunctionData();
        if (bean == null) return;
        adverBean = bean.getAdver();
        if (adverBean == null) return;
        Log.e("initAdver", adverBean.toString());
        //判断广告图片是否已经保存
        String picurl = adverBean.getPicurl();
        // The image is keyed by the MD5 of its URL, so a changed URL means a new file and a new
        // download; an existing empty file counts as missing.
        File file = new File(Constants.local_file + MD5.encode(picurl));
        if(!file.exists() || file.length() <= 0){
            saveAdverBitmap(picurl);
        }else{
            isAdverCached = true;
        }
    }

    /** 下载并且保存广告图片到本地 */
    private void saveAdverBitmap(final String picurl){
        // Runs off the main thread because the connection blocks. A failed request, a non-200
        // status or an image that cannot be decoded writes nothing, and the ad is then skipped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(picurl).openConnection();
                    conn.setRequestMethod("GET");
                    // Five-second connect and read limits; the one-second decision does not wait
                    // for them, so a slow download simply misses this launch.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        // Only a successful save notifies the main thread; BitmapFactory yields
                        // null for data it cannot decode, and isSaveIcon rejects that.
                        if (isSaveIcon(picurl, bitmap)) {
                            Message message = adverHandler.obtainMessage();
                            message.what = 0;
                            adverHandler.sendMessage(message);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }

    /** 判断是否过期 */
    private boolean isExpired() {
        String deadLine = adverBean.getDeadline();
        Date currentTime = new Date();
        // Formats today using the device's default time zone, so the day boundary follows the
        // device clock.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String dateStringnyr = formatter.format(currentTime);
        Log.e("deadLine", "deadLine：" + deadLine + "=====" + "currentTime：" + dateStringnyr);
        // yyyyMMdd values order like the days they name, so comparing them as numbers works; the
        // ad still shows on the deadline day itself. A deadline that is missing or not all digits
        // counts as expired.
        try {
            if (Long.parseLong(dateStringnyr) > Long.parseLong(deadLine)) {
                Log.e("deadLine", "广告已经过期");
                return true;
            }
        } catch (NumberFormatException e) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when a bitmap exists, external storage is mounted, the file can be opened,
     * and flushing and closing succeed. The image is written as JPEG at quality 80 whatever format
     * the URL served.
     */
    private boolean isSaveIcon(String picurl, Bitmap bm) {
        if (bm == null) return false;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        FileOutputStream b = null;
        File file = new File(Constants.local_file);
        if (!file.exists()) {
            file.mkdirs();// 创建文件夹
        }
        File iconFile = new File(Constants.local_file + MD5.encode(picurl));
        if (iconFile.exists()) {
            iconFile.delete();
        }
        try {
            b = new FileOutputStream(Constants.local_file + MD5.encode(picurl));
            bm.compress(Bitmap.CompressFormat.JPEG, 80, b);// 把数据写入文件
        } catch (FileNotFoundException e) {
            return false;
        } finally {
            // Flushing and closing sit in finally so the stream is released even when writing
            // fails; a failure here turns the result to false.
            try {
                if(b != null){
                    b.flush();
                    b.close();
                }
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when a gesture lock is set and both the stored user name and password are
     * non-empty.
     */
    private boolean check() {
        if (!LockPatternUtils.hasSetGesture(this)) {
            return false;
        } else if (TextUtils.isEmpty(AccountManager.getInstance().getUserName())
                || TextUtils.isEmpty(AccountManager.getInstance().getUserPwd())) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed so the user cannot leave the splash while the chain is running;
            // other keys get the default handling.
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * First step of the network chain; every outcome moves on to checkJLInfo.
     */
    private void checkSystemNoti() {
        String url = getResources().getString(R.string.system_noti);
        VolleyHelper.getInstance().addGetTask("checkSystemNoti", 5000, url, new VolleyCallBackString() {
            @Override
            public void onResponse_Body(String response) throws JSONException {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        Gson gson = new Gson();
                        // Parsing serves only as a format check and its result is discarded. Only
                        // text that parses is stored as the splash notice; a parse failure lands
                        // in the catch and skips storing.
                        gson.fromJson(response, SystemNoti.class);
                        AccountManager.getInstance().setSplashJson(response);
                        checkJLInfo();
                    } else {
                        checkJLInfo();
                    }
                } catch (Exception e) {
                    checkJLInfo();
                }
            }

            @Override
            public void onResponse_Error(String errCode, String message) {
                checkJLInfo();
            }
        });

    }

    /**
     * check进件商家信息
     */
    private void checkJLInfo() {
        // A non-empty value from getSplashSvrJson2 is used directly and no request is made. Empty
        // bodies, exceptions and errors from the request fall back to the built-in
        // AccountManager.json.
        if(!TextUtils.isEmpty(AccountManager.getInstance().getSplashSvrJson2())){
            paseData(AccountManager.getInstance().getSplashSvrJson2());
            return;
        }
        String url = getResources().getString(R.string.info_prisator);
        VolleyHelper.getInstance().addGetTask("checkJLInfo", 5000, url, new VolleyCallBackString() {
            @Override
            public void onResponse_Body(String response) throws JSONException {
                try {
                    LogUtil.e("checkJLInfo"+System.currentTimeMillis());
                    if (!TextUtils.isEmpty(response)) {
                        paseData(response);
                    } else {
                        LogUtil.e("checkJLInfo 错误");
                        paseData(AccountManager.json);
                    }
                } catch (Exception e) {
                    LogUtil.e("checkJLInfo Exception 错误");
                    paseData(AccountManager.json);
                }
            }

            @Override
            public void onResponse_Error(String errCode, String message) {
                LogUtil.e("checkJLInfo  onResponse_Error错误");
                paseData(AccountManager.json);
            }
        });

    }

    /**
     * 解析服务端配置数据，非默认数据时保存，然后继续登录流程
     *
     * @param response
     */
    private void paseData(String response) {
        try {
            // Parsing comes before the comparison, so a malformed response goes to the catch and
            // is neither stored nor published. The built-in default is never saved or set on
            // BaseApp, so BaseApp keeps whatever configuration it had.
            GsonSvrDataBean myData = new Gson().fromJson(response,
                    new TypeToken<GsonSvrDataBean>() {
                    }.getType());
            if (!response.equals(AccountManager.json)) {
                AccountManager.getInstance().setSplashSvrJson(response);
                BaseApp.setFunctionData(myData);
            }
            // Login proceeds whether or not parsing succeeded.
            loginFirst();
        } catch (Exception e) {
            Log.e("Exception", e.toString() + "");
            loginFirst();
        }
    }


    /**
     * Shows a modal notice whose only button closes the dialog and exits through
     * BaseActivity.EXIT. Tapping outside does not dismiss it, and a failure to build or show it is
     * ignored.
     */
    private void protectSvrDialog(String title, String content) {
        CustomDialog.Builder builder = new CustomDialog.Builder(SplashActivity.this);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                BaseActivity.EXIT();
            }
        });
        try {
            CustomDialog mDialog = builder.create();
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    public void onPermissionSuccess(int mRequestCode) {
        LogUtil.e("onPermissionSuccess");
        initData();
    }

    private void startMta(){
        // Debug output of the statistics library is turned on, and lifecycle callbacks are
        // registered on the application rather than this activity. Any exception while starting
        // the service is ignored.
        StatConfig.setDebugEnable(true);
        StatService.registerActivityLifecycleCallbacks(getApplication());
        try {
            StatService.startStatService(this, "YOUR_MTA_APP_KEY", "3.4.7");
        }catch (Exception e) {}
    }
}
