/*
 * Hosts the app's main screen, where two tab radio buttons switch between a home fragment and a
 * personal fragment kept in fragmentList. The tabs are switched by transactions that hide every
 * tab and then show the chosen one. On create it builds the tabs, registers itself on the shared
 * activity stack, may prompt a newly registered user about real-name status, starts location and
 * may show a server-supplied notice dialog whose display count is kept in preferences. Each resume
 * schedules a version check one second later, and each start re-initialises the liveness-check
 * helper. Liveness results arrive through onActivityResult and feceHandle, and a successful check
 * ends in a user-status request. Two back presses within two seconds disconnect devices and kill
 * the process.
 */
package com.renvora.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnCheckedChanged;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.vellavia.bluetooth.BluetoothService;
import com.sensetime.liveness.motion.MotionLivenessActivity;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.base.BaseFragmentActivity;
import com.renvora.bean.VersionInfo;
import com.renvora.guide.GsonSvrDataBean;
import com.renvora.guide.NoticeBean;
import com.renvora.home.HomePageFragment2;
import com.renvora.location.LocationUtil;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.LiveCheckMethod;
import com.renvora.realname.RealnameCardActivity;
import com.renvora.realname.UserAuthStatusUtils;
import com.renvora.update.UpdateHelper;
import com.renvora.utils.AppUtils;
import com.renvora.utils.DoubleClick;
import com.renvora.utils.SpUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app主界面容器
 *
 */
public class MainFragmentActivity extends BaseFragmentActivity {

    /**
     * app是否升级
     **/
    public static final String APP_IS_UPDATE = "APPISUPDATE";

    /**
     * Set once a newer-version dialog has been shown, so later resumes of this instance skip the
     * version request entirely.
     */
    private boolean isAppUpdate = false;
    /**
     * Home tab, bound by MainFragmentActivity_ViewBinding; checking it shows fragment index 0, and
     * a double tap posts a DoubleClickEvent.
     */
    @BindView(R.id.tab_rb_1)
    RadioButton rbHome;

    /**
     * Second tab; checking it shows fragment index 1.
     */
    @BindView(R.id.tab_rb_2)
    RadioButton rbMine;


    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always fall outside the two-second window.
     */
    private long mExitTime;

    /**
     * How many times the current notice has been shown, read from the "times" preference when the
     * activity is constructed and written back after each shown dialog.
     */
    private int time = SpUtils.getPrefInt("times", 0);

    private int curPos = 0;

    /**
     * Tab fragments in tab order, index 0 home and index 1 mine; filled in initView, and
     * selectHome and selectMine index into it directly, so the order must match the tabs.
     */
    List<Fragment> fragmentList = new ArrayList<>();

    /**
     * Reassigned by initFaceData on every onStart; onActivityResult and feceHandle dereference it.
     */
    private LiveCheckMethod liveCheck;
    private Thread newThread;


    // 相关数据采集
    private int facecount = 1;// 人脸上传次数
    private HashMap<String, String> images_url = new HashMap<>();

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before activityInit, because initView adds fragments into
        // R.id.content.
        setContentView(R.layout.main_activity_fragment);
        activityInit();
    }

    @OnCheckedChanged(R.id.tab_rb_1)
    public void selectHome(boolean isChecked) {
        // Both buttons report changes, and only the one becoming checked acts, so a tab switch
        // runs a single transaction.
        if (isChecked) {
            curPos = 0;
            showFragment(fragmentList.get(curPos));
        }
    }

    @OnCheckedChanged(R.id.tab_rb_2)
    public void selectMine(boolean isChecked) {
        if (isChecked) {
            curPos = 1;
            showFragment(fragmentList.get(curPos));
        }
    }

    /**
     * Adds the fragment on first use, then hides every list fragment and shows the chosen one in
     * one transaction, so tabs keep their state instead of being recreated.
     */
    private void showFragment(Fragment fragment) {
        if (null == fragment) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (!fragment.isAdded()) {
            fragmentTransaction.add(R.id.content, fragment);
        }

        Iterator<Fragment> iterator = fragmentList.iterator();
        while (iterator.hasNext()) {
            Fragment frag = iterator.next();
            fragmentTransaction.hide(frag);
        }
        // show comes after the hide loop, which also hid the target, so within the transaction the
        // target ends visible.
        fragmentTransaction.show(fragment);
        // commitNow applies synchronously, so isAdded is already true on the next switch and the
        // fragment is never added twice.
        fragmentTransaction.commitNow();
    }


    private void activityInit() {

        initView();

        // Registers this activity on the stack kept by BaseActivity.
        BaseActivity.mStackList.add(this);
        //首次注册用户刷实名认证弹出框
        checkFirstRegist();

        //启动定位
        LocationUtil.getInstance().startLocation(MainFragmentActivity.this);

        checkNotice();

    }

    /***
     * 检验是否首次注册用户，如果是那么提示尽快去实名认证再刷卡
     */
    private void checkFirstRegist() {
        // The flag is absent when the activity is not opened after registration, which defaults it
        // to false and skips the prompt.
        boolean REGTIST_SUCC = getIntent().getBooleanExtra("REGTIST_SUCC", false);
        if (REGTIST_SUCC) {
            UserAuthStatusUtils.checkUserAuthStatusWithDialog(MainFragmentActivity.this, true);
        }
    }


    /**
     * app升级
     **/
    private void checkUpdate() {
        if (isAppUpdate) {
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("app_id", "JLMPOSMER");
            params.put("version_code", AppUtils.getVersionCode());
            params.put("platform", "1");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        // Posts the parameters unencrypted to the version URL; only onResponse acts on the reply.
        VolleyHelper.getInstance().addSSLTaskForCusomUrlWithNoEncryption(CommandBean.CHECK_VERSION_URL,
                params, new VolleyCallBack() {

                    @Override
                    public void onResponse_Body(int statusCode, String sid, JSONObject json) throws JSONException {
                    }

                    @Override
                    public void onResponse(JSONObject json) {
                        try {

                            VersionInfo info = new Gson().fromJson(json.toString(), VersionInfo.class);
                            // Example: a server version_code of 12 against an installed 11 shows
                            // the dialog and sets isAppUpdate, while 11 or lower does nothing;
                            // parse errors are swallowed.
                            if (info != null && info.getVersion_code() > AppUtils.getVersionCode()) {
                                new UpdateHelper().showNoticeDialog(MainFragmentActivity.this, info, false, null);
                                isAppUpdate = true;
                            }
                        } catch (Exception e) {
                        }


                    }

                    @Override
                    public void onResponse_Error(String error, String msg) {
                        LogUtil.e("onResponse_Error------------------------");
                    }
                });
    }


    /**
     * Formats today as yyyyMMdd and compares both strings as numbers, which orders the same as the
     * calendar because year digits outrank month and day; the deadline day itself is not expired,
     * since only a strictly larger value counts.
     */
    private boolean isExpired(NoticeBean noticeBean) {

        String deadLine = noticeBean.getDeadline();

        Date date = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        String currentTime = sdf.format(date);

        Log.e("deadLine", "deadLine：" + deadLine + "=====currentTime：" + currentTime);

        if (Long.parseLong(currentTime) > Long.parseLong(deadLine)) {

            Log.e("deadLine", "广告已经过期");

            return true;

        } else return false;


    }


    private void showDialog(NoticeBean noticeBean) {
        // A finishing activity cannot show a dialog, so nothing is shown or counted.
        if (isFinishing()) {
            return;
        }

        try {
            View view;

            final Dialog dialog;

            LinearLayout ll_info;
            TextView tv_info_title;
            TextView tv_info_content;
            Button btn_ensure;
            view = LayoutInflater.from(this).inflate(R.layout.dialog_prompt2, null);
            dialog = new Dialog(this, R.style.invitation_dialog);
            Window window = dialog.getWindow();
            // The width, height and gravity changes take effect only when setAttributes is called
            // below, before show.
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            ll_info = (LinearLayout) view.findViewById(R.id.ll_info);
            tv_info_title = (TextView) view.findViewById(R.id.tv_info_title);
            tv_info_title.setText(noticeBean.getTitle());
            tv_info_content = (TextView) view.findViewById(R.id.tv_info_content);
            tv_info_content.setText(noticeBean.getContent());
            btn_ensure = (Button) view.findViewById(R.id.btn_ensure);
            btn_ensure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            window.setAttributes(layoutParams);
            dialog.setCancelable(true);
            dialog.setContentView(view);
            dialog.show();

            // Counted only after show returns; an exception earlier skips both the increment and
            // the save.
            ++time;
            SpUtils.setPrefInt("times", time);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the notice from app-wide function data and shows it only when it is not expired and
     * enabled is "1". A new id resets the count to 0 and shows the notice, while the same id shows
     * it only while time is below times. Example: times "3" shows the dialog on the launches where
     * the count is 0, 1 and 2, then stops.
     */
    private void checkNotice() {

        GsonSvrDataBean gsonSvrDataBean = BaseApp.getgFunctionData();

        if (gsonSvrDataBean == null) return;

        NoticeBean noticeBean = gsonSvrDataBean.getNotice();

        if (noticeBean == null) return;

        Log.e("checkNotice", noticeBean.toString());

        final String currentNoticeId = noticeBean.getId();

        int times = Integer.parseInt(noticeBean.getTimes());

        if (!isExpired(noticeBean) && "1".equals(noticeBean.getEnable())) {

            if (!currentNoticeId.equals(SpUtils.getPrefString("noticeId", ""))) {
                //新的notice，直接展示
                time = 0;
                SpUtils.setPrefInt("times", time);
                showDialog(noticeBean);

            } else if (currentNoticeId.equals(SpUtils.getPrefString("noticeId", "")) && time < times) {
                //同一notice，展示可展示次数内的notice
                showDialog(noticeBean);
            }
        }

        // The id is stored even when nothing was shown, so only a later id change counts as a new
        // notice.
        SpUtils.setPrefString("noticeId", currentNoticeId);

    }


    @Override
    protected void onResume() {
        super.onResume();
        AppForegroundStateManager.getInstance().onActivityVisible(this);
        // The Handler is created on the UI thread, so checkUpdate runs there one second after each
        // resume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkUpdate();
            }
        }, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: presses 1500 ms apart exit, while presses 2500 ms apart only refresh
            // mExitTime and toast again.
            if ((System.currentTimeMillis() - mExitTime) <= 2000) {
                // Device connections are closed before killProcess, which ends everything without
                // further lifecycle callbacks; true consumes the key.
                AccountManager.getInstance().getSmit().disconnect();
                AccountManager.getInstance().getSmit().stop();
                BluetoothService.getInstance().connectExit();
                android.os.Process.killProcess(android.os.Process.myPid());
                return true;
            } else {
                Toast.makeText(this, getResources().getString(R.string.reclick_exit_app),
                        Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
                return true;
            }
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }


    private void initView() {

        HomePageFragment2 homePageFragment2 = new HomePageFragment2();

        MineFragmentForLishua mineFragmentForLishua = new MineFragmentForLishua();

        fragmentList.add(homePageFragment2);
        fragmentList.add(mineFragmentForLishua);

        showFragment(fragmentList.get(0));

        // The double tap only posts an event for listeners; a single tap does nothing extra here,
        // since tab switching goes through the checked-change callback.
        DoubleClick.registerDoubleClickListener(rbHome, new OnDoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                EventBus.getDefault().post(new DoubleClickEvent());
            }

            @Override
            public void onSingleClick(View v) {

            }
        });
    }

    @Override
    protected void onStop() {

        // Visibility is reported before super.onStop.
        AppForegroundStateManager.getInstance().onActivityNotVisible(this);

        super.onStop();
    }

    /**
     * 设置人脸设置处理类
     */
    public void setLiveCheck(LiveCheckMethod l) {
        liveCheck = l;
    }

    /**
     * 获取人脸处理类
     */
    public LiveCheckMethod getLiveCheck() {
        return liveCheck;
    }

    /**
     * Points the shared helper at this activity and its handler and sets request code 1118, which
     * feceHandle later passes to postFacePic. facecount is replaced only when a stored FACE_COUNT
     * is non-empty.
     */
    private void initFaceData() {
        liveCheck = LiveCheckMethod.getInstance();
        liveCheck.initContext(this);
        setLiveCheck(liveCheck);
        liveCheck.setLiveRequestCode(1118);
        liveCheck.setHandler(feceHandle);

        String COUNT = PaperworkPicture.getInstance().getFACE_COUNT();
        if (!TextUtils.isEmpty(COUNT)) {
            facecount = Integer.parseInt(COUNT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the helper's context and handler always refer to the instance
        // currently visible.
        initFaceData();
    }

    /**
     * 人脸检测后返回图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.d("JAMY------------->" + resultCode + "  requestCode:" + requestCode);

        AppForegroundStateManager.getInstance().removeExcludeActivity(RealnameCardActivity.class);

        // Branches on resultCode alone, so any child activity returning these codes goes through
        // liveness handling.
        switch (resultCode) {
            case Activity.RESULT_OK: // 检测成功
                // Success counts only if the liveness result folder exists and can be listed;
                // otherwise FACE_DECT is cleared and the attempt fails.
                File folder = new File(MotionLivenessActivity.RESULT_PATH);
                if (folder.exists() && folder.list() != null) {
                    liveCheck.postFacePic(Activity.RESULT_OK);
                } else {
                    PaperworkPicture.getInstance().setFACE_DECT("");
                    liveCheck.dealFaceFail();
                }
                break;
            case Activity.RESULT_CANCELED: // 检测取消
            // RESULT_CANCELED is 0 and code 1 is handled the same way: a toast, a cleared
            // FACE_DECT and the failure path.
            case 1:
                toastShort(getResources().getString(R.string.cancel_liveness));
                PaperworkPicture.getInstance().setFACE_DECT("");
                liveCheck.dealFaceFail();
                break;
            // Only a toast here, with no failure handling.
            case 3: // 未获取到相机权限
                toastShort("无法获取相机权限");
                break;

        }
    }

    /**
     * 识别活体检测等结果后
     */
    Handler feceHandle = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LiveCheckMethod.LIVE_CHECK_SUCCESS: // 检测成功
                    toastShort("活体检测成功!");
                    // A success resets the stored attempt count to "0" before caching and posting
                    // the pictures.
                    facecount = 0;
                    PaperworkPicture.getInstance().setFACE_COUNT(facecount + "");
                    liveCheck.setFaceChache();
                    liveCheck.postFacePic(1118);
                    break;
                case LiveCheckMethod.LIVE_CHECK_FAIL: // 检测失败
                    toastShort("活体检测失败,请重试!");
                    // The stored count decides the outcome: exactly 4 still caches and posts the
                    // pictures as on success, and any other value, such as 2, goes to
                    // dealFaceFail.
                    facecount = Integer.parseInt(PaperworkPicture.getInstance().getFACE_COUNT());

                    AppLogger.e("JAMY", "facecount: " + facecount);
                    if (4 == facecount) {
                        liveCheck.setFaceChache();
                        liveCheck.postFacePic(1118);
                    } else {
                        liveCheck.dealFaceFail();
                    }
                    break;

                case LiveCheckMethod.SUCCESS:
                    // The SUCCESS message refreshes the merchant status from the server.
                    getUserStatus();

                    break;
            }
        }

        ;
    };

    /**
     * 保存活体检测动作序列
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the static motion sequence in the saved state so a recreated activity can restore
        // it.
        outState.putString("com.sensetime.liveness.motionSequence", LiveCheckMethod.sequence);
        super.onSaveInstanceState(outState);

    }

    /**
     * 恢复活体检测动作序列
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        String motionSequence = savedInstanceState.getString("com.sensetime.liveness.motionSequence");

        // An empty or missing saved value leaves the current sequence untouched.
        if (!TextUtils.isEmpty(motionSequence)) {

            LiveCheckMethod.sequence = motionSequence;

        }
        super.onRestoreInstanceState(savedInstanceState);

    }


    /**
     * 获取用户（商户）状态
     */
    private void getUserStatus() {
        // Sends the customer id with TYPE "1" under NEW_MER_INFO through WebJsonHelper. On a reply
        // it stores USER_STATUS in the account info, where optString gives an empty string if the
        // key is missing, and on error it toasts the message.
        JSONObject params = new JSONObject();

        try {

            params.put("USERMP", AccountManager.getInstance().getCustomerId());
            params.put("TYPE", "1");

        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO, params);
        VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {

            @Override
            public void onResponse_Body(int statusCode, String sid, JSONObject json) throws JSONException {
                try {

                    String status = json.optString("USER_STATUS");
                    AccountManager.getInstance().bInfo.setUSER_STATUS(status);


                } catch (Exception e) {
                    AppLogger.e("获取用户状态错误" + e.getMessage());

                }

            }

            @Override
            public void onResponse_Error(String error, String msg) {
                toastShort(msg.toString());
            }
        });
    }


}
