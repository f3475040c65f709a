/*
 * Drives a profile and settings screen. It fills its rows from the cached session record held by
 * AccountManager, and it refreshes that record from the server each time the screen starts.
 * onStart sets up the shared liveness checker and fires the status and card queries, whose
 * callbacks write into AccountManager and then re-render the rows. The card-opening and loan rows
 * share one path: a chooseFun code is set, GPS and location permission are checked, and
 * showLocation acts on that code once coordinates are known. Logout clears session state locally
 * on both the success and the error reply of the server call.
 */
package com.renvora.information;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.vellavia.bluetooth.BluetoothService;
import com.sensetime.liveness.motion.MotionLivenessActivity;
import com.renvora.address.activity.AddressListActivity;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.creditBorrow.db.DbHelper;
import com.renvora.information.about.AboutActivity;
import com.renvora.information.password.PasswordSafetyActivity;
import com.renvora.jlcard.JLCardMainActivity;
import com.renvora.jlcard.JLCardOpenAccountActivity;
import com.renvora.loan.ApplyLoanActivity;
import com.renvora.loan.LoanMainActivity;
import com.renvora.location.LocationUtil;
import com.renvora.mpos.R;
import com.renvora.myDevice.activity.ScanningActivity;
import com.renvora.myDevice.activity.ShowDeviceActivity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.CommonMethodOfEnterMoney;
import com.renvora.realname.DeliverCardBean;
import com.renvora.realname.LiveCheckMethod;
import com.renvora.realname.RealnameBase;
import com.renvora.realname.RealnameCardActivity;
import com.renvora.realname.RealnameFailActivity;
import com.renvora.realname.RealnameInfo2Activity;
import com.renvora.realname.UserAuthStatusUtils;
import com.renvora.thirdLogin.AccountManageActivity;
import com.renvora.utils.AppUtils;
import com.renvora.utils.JpushTools;
import com.renvora.utils.PermissionUtil;
import com.renvora.utils.ToastUtils;
import com.renvora.view.CircleImageView;
import com.renvora.view.CustomDialog;

import java.io.File;
import java.util.HashMap;
import java.util.ResourceBundle;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class PersonalInformationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These two-digit codes are compared with the USER_STATUS string stored in AccountManager.
     * initPersonalInformation maps each code to the text of the real-name row, and onClick
     * compares the literals "02" and "13", the same values as REALNAME_AUDITING and
     * REALNAME_PASSED_PIC_AUDITING.
     */
    public static final String REALNAME_PASSED = "01";
    public static final String REALNAME_AUDITING = "02";
    public static final String REALNAME_UNPASSED_TRY_AGAIN = "03";
    public static final String CUSTOMER_NEED_AUTHOR = "04";
    public static final String SETTLEMENT_INFORMATION_UPDATE_AUDITING = "05";
    public static final String SETTLEMENT_INFORMATION_UPDATE_UNPASSED = "06";

    /**
     * 审核通过
     */
    public static final String REALNAME_PASSED_COM = "11";
    /**
     * 照片审核未通过
     */
    public static final String REALNAME_PASSED_PIC_UNPASSED = "12";
    /**
     * 照片审核中
     */
    public static final String REALNAME_PASSED_PIC_AUDITING = "13";
    /**
     * 人脸识别未认证
     */
    public static final String REALNAME_PASSED_FACE_UNDETECT = "14";

    private RelativeLayout layout_head;
    private RelativeLayout layout_nick_name;
    private RelativeLayout layout_author;
    private RelativeLayout layout_email;
    private RelativeLayout layout_password;
    private RelativeLayout layout_about;
    private RelativeLayout layout_phone;
    private CircleImageView headView;
    private TextView tv_bingd_phone_number;
    private TextView tv_binding_email;
    private TextView tv_nick_name;
    /**
     * Icon on the real-name row. Of the matched statuses, only REALNAME_PASSED_PIC_UNPASSED ("12")
     * makes it visible, and every other matched status hides it.
     */
    private ImageView ImageTips;
    private RelativeLayout layout_device;
    private TextView tv_bing_device;
    private RelativeLayout login_out;
    private DeliverCardBean cardbean;
    private Context mContext;
    private Thread newThread;
    private HashMap<String, String> images_url = new HashMap<>();
    private LinearLayout mViolationLayout, ll_account_manage;
    /**
     * Liveness attempt count mirrored from the FACE_COUNT string in PaperworkPicture. It starts at
     * 1, is overwritten from the stored value when that value is non-empty, and is reset to 0
     * after a successful check.
     */
    private int facecount = 1;

    /**
     * Shared liveness helper, assigned in onStart rather than onCreate. The back, key and destroy
     * handlers call clearCache on it, so they rely on onStart having run first.
     */
    private LiveCheckMethod liveCheck;
    View rl_my_address;
    View rl_account;
    /**
     * These fields are filled by ButterKnife, not by findView. They are non-null only once the
     * activity has been bound, and init() and initJlCardStatus() dereference them directly.
     */
    @BindView(R.id.rl_jl_wealth)
    RelativeLayout rl_jl_wealth;
    @BindView(R.id.rl_loan)
    RelativeLayout rl_loan;
    @BindView(R.id.tv_jlcard_welath)
    TextView tv_jlcard_welath;
    @BindView(R.id.tv_jlcard_opeen_account)
    TextView tv_jlcard_opeen_account;
    /**
     * True only when the last initJlCardStatus call saw IS_OPEN_EBANK equal to "1" and a non-empty
     * EBANK_ACCOUNT. The rl_jl_wealth tap uses it to choose between the card main screen and the
     * location-gated account opening.
     */
    private boolean is_open_jlcard = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. findView must fill the view fields before init attaches listeners,
        // and initPersonalInformation renders whatever is already cached before onStart asks the
        // server for fresh values.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_activity);
        mContext = this;
        findView();
        init();
        initPersonalInformation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLogger.e("JFM", "onStart");
        // Runs on every return to the screen, not only the first, so the rows reflect changes made
        // in the screens opened from here. The two network calls are independent, and each
        // re-renders its own rows when it answers.
        getUserStatus();
        initFaceDetectData();
        initJlCardStatus();
        queryJLCardState();
    }

    private void initFaceDetectData() {
        // Each start reconfigures the shared checker with this activity as context, request code
        // 1118 and this activity's handler, so liveness results arrive in handleMessage below.
        liveCheck = LiveCheckMethod.getInstance();
        liveCheck.initContext(this);
        liveCheck.setLiveRequestCode(1118);
        liveCheck.setHandler(handler);

        String FACE_COUNT = PaperworkPicture.getInstance().getFACE_COUNT();
        // An empty stored count keeps the current value, so on a first start facecount stays at 1.
        // A non-empty value such as "3" replaces it.
        if (!TextUtils.isEmpty(FACE_COUNT)) {
            facecount = Integer.parseInt(FACE_COUNT);
        }

    }

    /**
     * 初始化界面展示信息
     */
    private void initJlCardStatus() {
        // The three flags come from the session record, which queryJLCardState overwrites with
        // server values before calling this method again.
        String is_show = AccountManager.getInstance().bInfo.getIS_EBANK_WHITE();
        String is_open = AccountManager.getInstance().bInfo.getIS_OPEN_EBANK();
        String ebank_acco = AccountManager.getInstance().bInfo.getEBANK_ACCOUNT();
        // The rows show only when IS_EBANK_WHITE is exactly "1". An empty string, null or "0"
        // hides both the card row and the loan row.
        if (TextUtils.isEmpty(is_show) || !"1".equals(is_show)) {
            rl_jl_wealth.setVisibility(View.GONE);
            rl_loan.setVisibility(View.GONE);
        } else {
            rl_jl_wealth.setVisibility(View.VISIBLE);
            rl_loan.setVisibility(View.VISIBLE);
            // Example: IS_OPEN_EBANK "1" with a non-empty account marks the card as open and shows
            // the text returned by Util.replaceCharInString(ebank_acco, 3, 4, '*'). IS_OPEN_EBANK
            // "1" with an empty account falls to the else branch and shows the open-account label
            // instead.
            if (!TextUtils.isEmpty(is_open) && "1".equals(is_open) && !TextUtils.isEmpty(ebank_acco)) {
                is_open_jlcard = true;
                tv_jlcard_welath.setVisibility(View.VISIBLE);
                tv_jlcard_opeen_account.setVisibility(View.GONE);
                tv_jlcard_welath.setText(Util.replaceCharInString(ebank_acco, 3, 4, '*'));
            } else {
                tv_jlcard_welath.setVisibility(View.GONE);
                tv_jlcard_opeen_account.setVisibility(View.VISIBLE);
                is_open_jlcard = false;
                tv_jlcard_welath.setText("立即开户");
            }
        }
    }

    /**
     * Coordinates sent with both loan queries. They start empty and are changed only by
     * getLocationData, and queryLoanState stops with a toast while either one is still empty.
     */
    public String LONGITUDE = "";
    public String LATITUDE = "";

    private void getLocationData() {
        // Prefers the live value from LocationUtil and falls back, one coordinate at a time, to
        // the value cached in the session record. So latitude and longitude can come from
        // different sources when only one live value is empty.
        LATITUDE = LocationUtil.getLatitude();
        LONGITUDE = LocationUtil.getLongtitude();

        if (TextUtils.isEmpty(LATITUDE)) {
            LATITUDE = AccountManager.getInstance().bInfo.getLATITUDE();
        }
        if (TextUtils.isEmpty(LONGITUDE)) {
            LONGITUDE = AccountManager.getInstance().bInfo.getLONGTITUDE();
        }
    }

    /**
     * Receives liveness outcomes from the helper. Because it is created in a field initializer
     * with no Looper argument, it handles messages on the thread that built the activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LiveCheckMethod.LIVE_CHECK_FAIL:
                    toastShort("活体检测失败,请重试!");
                    facecount = Integer.parseInt(PaperworkPicture.getInstance().getFACE_COUNT());
                    AppLogger.e("JAMY", "facecount: " + facecount);
                    // A stored count of exactly 4 takes the same cache-and-upload path as a
                    // success, using request code 1118. Any other count, for example 2, goes to
                    // dealFaceFail. The fail branch re-reads the count from PaperworkPicture each
                    // time rather than using the field.
                    if (4 == facecount) {
                        liveCheck.setFaceChache();
                        liveCheck.postFacePic(1118);
                    } else {
                        liveCheck.dealFaceFail();
                    }

                    break;
                case LiveCheckMethod.LIVE_CHECK_SUCCESS:
                    toastShort("活体检测成功!");
                    // Success resets the count to 0, both in the field and in PaperworkPicture
                    // where it is stored as the string "0". It then caches the face data and
                    // uploads it with request code 1118.
                    facecount = 0;
                    PaperworkPicture.getInstance().setFACE_COUNT("" + facecount);
                    liveCheck.setFaceChache();
                    liveCheck.postFacePic(1118);
                    break;
                case LiveCheckMethod.SUCCESS:
                    // On SUCCESS the user status is fetched again, and that callback re-renders
                    // the real-name row.
                    getUserStatus();
                    break;

            }

        }
    };

    @Override
    public void onBack(View v) {
        // Cached liveness data is cleared before the toolbar back action leaves the screen.
        // onKeyDown does the same for the hardware back key.
        liveCheck.clearCache();
        super.onBack(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            liveCheck.clearCache();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears again on destruction, so an exit that bypassed both back handlers still drops the
        // cached data.
        liveCheck.clearCache();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.d("JAMY------------->" + resultCode + "  requestCode:" + requestCode);
        // The foreground manager is first told to stop excluding RealnameCardActivity. The switch
        // below compares resultCode only; requestCode is logged but not checked, so every
        // RESULT_OK that comes back here goes through the result-folder test.
        AppForegroundStateManager.getInstance().removeExcludeActivity(RealnameCardActivity.class);
        File file;
        switch (resultCode) {
            case RESULT_OK:
                file = new File(MotionLivenessActivity.RESULT_PATH);
                // File.list() returns null when the path is not a directory or cannot be read. So
                // a missing or unreadable result folder is handled like a cancelled check:
                // FACE_DECT is cleared and dealFaceFail runs before returning.
                if (!file.exists() || file.list() == null) {
                    toastShort(getResources().getString(R.string.cancel_liveness));
                    PaperworkPicture.getInstance().setFACE_DECT("");
                    liveCheck.dealFaceFail();

                    return;
                }
                // On this branch resultCode equals RESULT_OK (-1), and that value is what
                // postFacePic receives.
                liveCheck.postFacePic(resultCode);

                break;
            case RESULT_CANCELED:
            // RESULT_CANCELED (0) and code 1 share the cancel handling. Code 3 only shows a
            // camera-permission toast, and any other result code is ignored.
            case 1:
                toastShort(getResources().getString(R.string.cancel_liveness));
                PaperworkPicture.getInstance().setFACE_DECT("");
                liveCheck.dealFaceFail();
                break;
            case 3:
                toastShort("无法获取相机权限");
                break;

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The motion sequence lives in a static field of LiveCheckMethod, which is lost if the
        // process is killed. Saving it here lets onRestoreInstanceState put it back when the
        // activity is recreated.
        outState.putString("com.sensetime.liveness.motionSequence", LiveCheckMethod.sequence);
        AppLogger.e("JAMY", "RealnameCardActivity onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        AppLogger.e("JAMY", "RealnameCardActivity onRestoreInstanceState");
        String stringExtra = savedInstanceState.getString("com.sensetime.liveness.motionSequence");
        // An empty or missing saved value leaves the current static sequence untouched instead of
        // blanking it.
        if (!TextUtils.isEmpty(stringExtra)) {
            LiveCheckMethod.sequence = stringExtra;
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Every cast must match the widget type declared in information_activity; a mismatch fails
     * with ClassCastException as soon as the screen opens.
     */
    private void findView() {
        layout_device = (RelativeLayout) findViewById(R.id.layout_device);
        layout_head = (RelativeLayout) findViewById(R.id.layout_head);
        headView = (CircleImageView) findViewById(R.id.info_head_pic);
        layout_nick_name = (RelativeLayout) findViewById(R.id.layout_nick_name);
        tv_nick_name = (TextView) findViewById(R.id.setNickName);
        layout_author = (RelativeLayout) findViewById(R.id.layout_realname_auther);
        layout_phone = (RelativeLayout) findViewById(R.id.layout_phone);
        tv_bingd_phone_number = (TextView) findViewById(R.id.bing_phone_tv);
        layout_email = (RelativeLayout) findViewById(R.id.layout_email);
        tv_binding_email = (TextView) findViewById(R.id.tv_binding_email);
        layout_password = (RelativeLayout) findViewById(R.id.layout_password);
        layout_about = (RelativeLayout) findViewById(R.id.layout_about);
        layout_phone = (RelativeLayout) findViewById(R.id.layout_phone);
        ImageTips = (ImageView) findViewById(R.id.image_tips);
        tv_bing_device = (TextView) findViewById(R.id.bing_device_tv);
        login_out = (RelativeLayout) findViewById(R.id.login_out);
        rl_my_address = findViewById(R.id.rl_my_address);
        rl_account = findViewById(R.id.rl_account);
        ll_account_manage = (LinearLayout) findViewById(R.id.ll_account_manage);
    }

    /**
     * Registers this activity as the one click handler for each row, so every tap goes through the
     * id switch in onClick. A row added here needs a matching case there.
     */
    private void init() {
        ((TextView) findViewById(com.moxie.client.R.id.title)).setText(getResources().getString(R.string.informaiton_persona2));
        layout_head.setOnClickListener(this);
        layout_nick_name.setOnClickListener(this);
        layout_email.setOnClickListener(this);
        layout_password.setOnClickListener(this);
        layout_author.setOnClickListener(this);
        layout_phone.setOnClickListener(this);
        layout_device.setOnClickListener(this);
        login_out.setOnClickListener(this);
        rl_my_address.setOnClickListener(this);
        rl_account.setOnClickListener(this);
        layout_about.setOnClickListener(this);
        rl_jl_wealth.setOnClickListener(this);
        rl_loan.setOnClickListener(this);
        ll_account_manage.setOnClickListener(this);
    }

    /**
     * Requests the card state keyed by CUSTOMER_ID. A failure only shows the server message and
     * keeps the cached flags, so the rows stay as last rendered.
     */
    public void queryJLCardState() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        JSONObject request = WebJsonHelper.webJson(CommandBean.JLCARD_INFO_QUERY, jsonObject);
        VolleyHelper.getInstance().addSSLTask(request, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String errorMessage) {
                // Concatenating with "" turns a null message into the text "null" rather than
                // passing null to the toast.
                ToastUtils.showToast(mContext, "" + errorMessage);
            }

            @Override
            public void onResponse_Body(int statusCode, String response, JSONObject jsonObj)
                    throws JSONException {

                //解析返回的数据
                try {
                    // optString yields "" for an absent key, so a reply without IS_EBANK_WHITE
                    // hides both the card and loan rows on the re-render that follows.
                    AccountManager.getInstance().bInfo.setIS_OPEN_EBANK(jsonObj.optString("IS_OPEN_EBANK"));
                    AccountManager.getInstance().bInfo.setIS_EBANK_WHITE(jsonObj.optString("IS_EBANK_WHITE"));
                    AccountManager.getInstance().bInfo.setEBANK_ACCOUNT(jsonObj.optString("EBANK_ACCOUNT"));
                    initJlCardStatus();
                } catch (Exception e) {
                    AppLogger.e(e.getMessage());

                }
            }
        });
    }

    /**
     * TYPE "1" asks the NEW_MER_INFO command for the status only. getUserInfos sends the same
     * command with TYPE "2" for the full identity and card details.
     */
    private void getUserStatus() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("USERMP", AccountManager.getInstance().getCustomerId());
            jsonObject.put("TYPE", "1");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        JSONObject request = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO, jsonObject);

        VolleyHelper.getInstance().addSSLTask(request, new VolleyCallBack() {

            @Override
            public void onResponse_Error(String errorCode, String errorMessage) {
                // The error path still re-renders from the cached record, so a network failure
                // leaves the rows showing the last known values instead of blanks.
                initPersonalInformation();
            }

            @Override
            public void onResponse_Body(int statusCode, String response, JSONObject jsonObj) throws JSONException {

                try {
                    AccountManager.getInstance().bInfo.setUSER_STATUS(jsonObj.optString("USER_STATUS"));
                } catch (Exception e) {
                    AppLogger.e("获取用户状态错误" + e.getMessage());
                }

                // The render sits outside the try, so it runs even if storing the status threw.
                initPersonalInformation();
            }
        });
    }


    /**
     * 个人基本信息
     */
    private void initPersonalInformation() {
        // Only the data-URI prefix is stripped. GenerateImage decodes the remaining base64 text to
        // the file at Constants.headPhotoPath, and it must report success before that file is read
        // back.
        String photo = AccountManager.getInstance().bInfo.getHEADPHOTO().replace("data:image/jpg;base64,", "");
        try {

            // An empty photo string skips decoding and shows the default avatar. An exception
            // anywhere in the decode, load or delete is logged and leaves the view as it was.
            if (!TextUtils.isEmpty(photo) && ImageUtil.GenerateImage(photo, Constants.headPhotoPath)) {
                headView.setImageBitmap(ImageUtil.getimage(new File(Constants.headPhotoPath).getPath()));
                File head_photo = new File(Constants.headPhotoPath);
                // The decoded file only bridges GenerateImage and getimage. It is deleted right
                // after the bitmap is set, so the next render decodes the string again.
                if (head_photo.exists()) {
                    head_photo.delete();
                }
            } else {
                headView.setImageResource(R.drawable.touxiang);
            }
        } catch (Exception e) {
            AppLogger.e(e.getMessage());
        }
        String nickname = AccountManager.getInstance().bInfo.getNICKNAME();
        if (!TextUtils.isEmpty(nickname)) {
            tv_nick_name.setText(nickname);
        } else {
            tv_nick_name.setText(getResources().getString(R.string.unset));
        }

        // The email row always shows what replaceCharWithLengthInString returns for arguments 2, 4
        // and '*'. It has no empty-value fallback, unlike the nickname row above.
        tv_binding_email.setText(Util.replaceCharWithLengthInString(AccountManager.getInstance().bInfo.getEMAIL(),2, 4, '*'));
        String user_status = AccountManager.getInstance().bInfo.getUSER_STATUS();
        // Only the listed codes change the row. A status outside these values, for example "07",
        // leaves both the label and the icon as they were. Codes "01", "05", "06" and "11" all
        // show the same query_info text.
        switch (user_status) {
            case PersonalInformationActivity.CUSTOMER_NEED_AUTHOR://未认证
                ImageTips.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_realname_auther)).setText("未认证");
                break;
            case PersonalInformationActivity.REALNAME_PASSED://资料信息审核通过
                ImageTips.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_realname_auther)).setText(getResources().getString(R.string.query_info));
                break;
            case PersonalInformationActivity.REALNAME_AUDITING://资料信息审核中
                ImageTips.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_realname_auther)).setText(getResources().getString(R.string.auditing));
                break;
            case PersonalInformationActivity.REALNAME_UNPASSED_TRY_AGAIN://资料信息退回
                ImageTips.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_realname_auther)).setText(getResources().getString(R.string.realname_auther_fail));
                break;
            case PersonalInformationActivity.SETTLEMENT_INFORMATION_UPDATE_AUDITING://结算信息修改审核中
                ImageTips.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_realname_auther)).setText(getResources().getString(R.string.query_info));
                break;
            case PersonalInformationActivity.SETTLEMENT_INFORMATION_UPDATE_UNPASSED://结算信息修改未通过
                ImageTips.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_realname_auther)).setText(getResources().getString(R.string.query_info));
                break;
            case PersonalInformationActivity.REALNAME_PASSED_PIC_AUDITING://照片上传吧审核中
                ImageTips.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_realname_auther)).setText("照片审核中");
                break;
            case PersonalInformationActivity.REALNAME_PASSED_PIC_UNPASSED://照片上传失败
                // "12" is the only status here that makes the icon visible.
                ImageTips.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_realname_auther)).setText("认证未通过");
                break;
            case PersonalInformationActivity.REALNAME_PASSED_FACE_UNDETECT://人脸未识别
                ImageTips.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_realname_auther)).setText("人脸识别未认证");
                break;
            case PersonalInformationActivity.REALNAME_PASSED_COM://照片通过
                ImageTips.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tv_realname_auther)).setText(getResources().getString(R.string.query_info));
                break;


        }

        // Device binding is judged only by POSSN being non-empty. The layout_device tap uses the
        // same test to choose between the device details and the scan flow.
        String mosn = AccountManager.getInstance().bInfo.getPOSSN();
        if (TextUtils.isEmpty(mosn)) {
            tv_bing_device.setText("未绑定");
        } else {
            tv_bing_device.setText("已绑定");
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        // This shared Intent is used only by the branches that call setClass; the other branches
        // build their own.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layout_head:
                intent.setClass(this, UploadPhotoActivity.class);
                startActivity(intent);
                switchPage();
                break;
            case R.id.ll_account_manage:
                intent.setClass(this, AccountManageActivity.class);
                startActivity(intent);
                break;

            case R.id.layout_nick_name:
                intent.setClass(this, NickNameActivity.class);
                startActivity(intent);
                switchPage();
                break;
            case R.id.layout_password:
                intent.setClass(this, PasswordSafetyActivity.class);
                startActivity(intent);
                switchPage();
                break;

            case R.id.layout_email:
                intent.setClass(this, BindingEmailActivity.class);
                startActivity(intent);
                switchPage();
                break;
            case R.id.layout_phone:
                // Opened without switchPage, unlike the neighbouring rows, and with the extra TAG
                // set to "2".
                Intent updateEmailIntent = new Intent(mContext, UpdateBindingPhoneNumberActivity.class);
                updateEmailIntent.putExtra("TAG", "2");
                startActivity(updateEmailIntent);
                break;
            case R.id.layout_realname_auther:
                // The status read here is whatever the last getUserStatus or getUserInfos reply
                // stored. "02" (REALNAME_AUDITING) and "13" (REALNAME_PASSED_PIC_AUDITING) go to
                // the status query helper; every other value, including empty, starts the
                // real-name flow.
                String user_status = AccountManager.getInstance().bInfo.getUSER_STATUS();
              LiveCheckMethod  liveCheckMethod = LiveCheckMethod.getInstance();
                // The instance is reconfigured with mContext and request code 1118 before it is
                // handed to either helper.
                liveCheckMethod.setLiveRequestCode(1118);
                liveCheckMethod.initContext(mContext);
                if ("02".equals(user_status) || "13".equals(user_status)) {
                    CommonMethodOfEnterMoney.getRealnameStatues(mContext,liveCheckMethod);

                } else {

                    CommonMethodOfEnterMoney.RealnameMethod(mContext,liveCheckMethod);
                }

                break;
            case R.id.layout_about:
                intent.setClass(this, AboutActivity.class);
                startActivity(intent);
                switchPage();
                break;
            case R.id.layout_verified:
                if (UserAuthStatusUtils.checkUserAuthStatusWithDialog(PersonalInformationActivity.this))
                    startActivity(new Intent(PersonalInformationActivity.this, RealnameInfo2Activity.class));
                break;
            case R.id.rl_account:
                //我的账户
                if (check()) {
                    goTobankCard();
                }
                break;
            case R.id.layout_device://绑定/换绑设备
                // A failed auth check ends the tap here, before POSSN or the step status is
                // consulted.
                if (!UserAuthStatusUtils.checkUserAuthStatusWithDialog(this)) {
                    return;
                }
                String mPossn = AccountManager.getInstance().bInfo.getPOSSN();
                AppLogger.d("JAMY", "possn:" + mPossn);
                // A stored POSSN means a device is already bound, so the details screen opens
                // directly and the step status is not read.
                if (!TextUtils.isEmpty(mPossn)) {
                    startActivity(new Intent(mContext, ShowDeviceActivity.class));
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {

                    // With no bound device, the stored step status decides the next screen. Empty
                    // stops with a toast, "1" asks whether to start real-name verification, and
                    // any other value leads to the scan screen.
                    String mStepStatues = JpushTools.returnStatues(mContext, JpushTools.BandMech_Flag);
                    if (TextUtils.isEmpty(mStepStatues)) {
                        toastLong("状态值获取失败");
                        return;
                    }
                    AppLogger.d("JAMY", "mStepStatues:" + mStepStatues);
                    if ("1".equals(mStepStatues)) {
                        // The negative button only closes the dialog. The positive button opens
                        // RealnameBase with the slide animation and then closes it.
                        new CustomDialog.Builder(mContext)
                                .setTitle("温馨提示")
                                .setMessage("尚未进行实名认证,，是否立马实名认证？")
                                .setNegativeButton("暂不认证",
                                        new android.content.DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.cancel();
                                            }
                                        })
                                .setPositiveButton("立马认证",
                                        new android.content.DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                Intent intent = new Intent(
                                                        mContext,
                                                        RealnameBase.class);
                                                startActivity(intent);
                                                overridePendingTransition(
                                                        R.anim.push_left_in,
                                                        R.anim.push_left_out);
                                                dialog.cancel();
                                            }
                                        }).create().show();

                    } else {
                        // mPossn was empty to reach this point, so this check takes the else
                        // branch and opens ScanningActivity.
                        if (!TextUtils.isEmpty(mPossn)) {
                            startActivity(new Intent(mContext, ShowDeviceActivity.class));
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        } else {
                            startActivity(new Intent(mContext, ScanningActivity.class));
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                }


                break;
            case R.id.login_out:
                // Logout asks for confirmation first. Only the positive button dismisses the
                // dialog, shows progress and starts the server call.
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setMessage(getResources().getString(
                        R.string.ensure_exit_aap));
                builder.setTitle(getResources().getString(R.string.noti));
                builder.setNegativeButton(
                        getResources().getString(R.string.cancel),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                builder.setPositiveButton(
                        getResources().getString(R.string.ensure),
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                showProgress(mContext);
                                liginout();
                            }
                        }).create().show();
                break;
            case R.id.rl_my_address:
                startActivity(new Intent(mContext, AddressListActivity.class));
                break;
            case R.id.rl_jl_wealth:
                // An opened card goes straight to the card screen. Otherwise chooseFun 0 is
                // recorded, so showLocation, reached after the GPS and permission checks, opens
                // the account-opening screen.
                if (is_open_jlcard) {
                    startActivity(new Intent(mContext, JLCardMainActivity.class));
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    chooseFun = 0;
                    checkGps();
                }
                break;
            case R.id.rl_loan:
                // chooseFun 1 makes showLocation run queryLoanState once location is available.
                chooseFun = 1;
                checkGps();
                break;
        }
    }

    /**
     * GPS must be switched on before permissions are requested at all. With it off, only the GPS
     * prompt appears and nothing else runs for this tap.
     */
    private void checkGps() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGpsEnabled) {
            // The generated dispatcher calls showLocation directly if the location permissions are
            // held. Otherwise it requests them and routes the answer, through
            // onRequestPermissionsResult, to the annotated methods below.
            PersonalInformationActivityPermissionsDispatcher.showLocationWithPermissionCheck(this);
        } else {
            PermissionUtil.showGps(mContext);
        }
    }

    /**
     * Returns true exactly when checkUserAuthStatusWithDialog does, so the rl_account tap proceeds
     * only on a passing check.
     */
    private boolean check() {
        if (UserAuthStatusUtils.checkUserAuthStatusWithDialog(PersonalInformationActivity.this)) {
            return true;
        }
        return false;
    }

    private void goTobankCard() {
        startActivity(new Intent(PersonalInformationActivity.this, RealnameInfo2Activity.class));
    }


    /**
     * Both callbacks run nearly the same local teardown, in the same order. Bluetooth links are
     * closed; the bound device, password and contact flag are reset; the local database is
     * emptied; the session record and ResourceBundle cache are cleared; and the access token and
     * deposit info are dropped. So the user reaches the login screen once the request answers,
     * whether it succeeds or fails.
     */
    private void liginout() {

        JSONObject request = WebJsonHelper.webJson(CommandBean.USER_LOGOUT, WebJsonHelper.LOGIN_OUT());
        showProgress(mContext);
        VolleyHelper.getInstance().addSSLTask(request, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String errorMessage) {
                dismissProgress();
                BluetoothManageService.disConnect();
                AccountManager.getInstance().bInfo.setPOSSN("");
                AccountManager.getInstance().setUserPwd("");
                AccountManager.getInstance().setPostContact(false);
                new DbHelper(mContext).deleteAll();
                AccountManager.getInstance().setFuncionsclose(false);
                AccountManager.getInstance().bInfo.clear();
                ResourceBundle.clearCache();
                AccountManager.getInstance().getSmit().disconnect();
                AccountManager.getInstance().getSmit().stop();
                BluetoothService.getInstance().connectExit();
                AccountManager.getInstance().getBussinessInfo().setAccessToken("");
                AccountManager.getInstance().getBussinessInfo().setDepositInfo(null);
                // gotoLogin comes last, so every reset above has run before the login screen
                // appears.
                AppUtils.gotoLogin();
            }

            @Override
            public void onResponse_Body(int statusCode, String response, JSONObject jsonObj) throws JSONException {
                // The success path also clears the user name, which the error path keeps.
                dismissProgress();
                BluetoothManageService.disConnect();
                AccountManager.getInstance().bInfo.setPOSSN("");
                AccountManager.getInstance().setUserName("");
                AccountManager.getInstance().setUserPwd("");
                AccountManager.getInstance().setPostContact(false);
                DbHelper helper = new DbHelper(mContext);
                helper.deleteAll();
                AccountManager.getInstance().setFuncionsclose(false);
                AccountManager.getInstance().bInfo.clear();
                ResourceBundle.clearCache();
                AccountManager.getInstance().getSmit().disconnect();
                AccountManager.getInstance().getSmit().stop();
                BluetoothService.getInstance().connectExit();
                AccountManager.getInstance().getBussinessInfo().setAccessToken("");
                AccountManager.getInstance().getBussinessInfo().setDepositInfo(null);
                AppUtils.gotoLogin();
            }

        });
    }


    /**
     * 查询实名认证状态
     */
    private synchronized void getUserInfos() {

        // Fetches full identity, card and document data with TYPE "2" and stores it in
        // AccountManager and PaperworkPicture. It then opens RealnameFailActivity unless storing
        // threw. The method is synchronized on this activity.
        AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("USERMP", AccountManager.getInstance().getCustomerId());
            jsonObject.put("TYPE", "2");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        JSONObject request = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO, jsonObject);
        showProgress(PersonalInformationActivity.this);
        VolleyHelper.getInstance().addSSLTask(request, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String errorMessage) {
                dismissProgress();
                toastShort(errorMessage);
            }

            @Override
            public void onResponse_Body(int statusCode, String response, JSONObject jsonObj) throws JSONException {
                dismissProgress();

                //解析返回的数据
                try {
                    AccountManager.getInstance().bInfo.setUSERID(jsonObj.optString("USERID"));//用户唯一标识
                    AccountManager.getInstance().bInfo.setUSERNAME(jsonObj.optString("USERNAME"));//用户真实姓名
                    AccountManager.getInstance().bInfo.setIDCARDNO(jsonObj.optString("IDCARDNO"));//身份证号
                    AccountManager.getInstance().bInfo.setEMAIL(jsonObj.optString("EMAIL"));
                    AccountManager.getInstance().bInfo.setUSER_STATUS(jsonObj.optString("USER_STATUS"));
                    AccountManager.getInstance().bInfo.setCARDNO(jsonObj.optString("CARDNO"));
                    AccountManager.getInstance().bInfo.setBRANCHNAME(jsonObj.optString("BRANCHNAME"));
                    AccountManager.getInstance().bInfo.setBANKCODE(jsonObj.optString("BANKCODE"));

                    // Each picture has the same data-URI prefix removed with replaceFirst, so
                    // PaperworkPicture holds plain base64 text. The audit fields and REASON are
                    // stored as received.
                    PaperworkPicture.getInstance().setID_FRONT(jsonObj.optString("ID_FRONT").replaceFirst("data:image/jpg;base64,", ""));
                    PaperworkPicture.getInstance().setID_BACK(jsonObj.optString("ID_BACK").replaceFirst("data:image/jpg;base64,", ""));
                    PaperworkPicture.getInstance().setHAND_IDCARD(jsonObj.optString("HAND_IDCARD").replaceFirst("data:image/jpg;base64,", ""));
                    PaperworkPicture.getInstance().setBANK_FRONT(jsonObj.optString("BANK_FRONT").replaceFirst("data:image/jpg;base64,", ""));
                    PaperworkPicture.getInstance().setID_FRONT_AUDIT(jsonObj.optString("ID_FRONT_AUDIT"));
                    PaperworkPicture.getInstance().setID_BACK_AUDIT(jsonObj.optString("ID_BACK_AUDIT"));
                    PaperworkPicture.getInstance().setHAND_IDCARD_AUDIT(jsonObj.optString("HAND_IDCARD_AUDIT"));
                    PaperworkPicture.getInstance().setBANK_FRONT_AUDIT(jsonObj.optString("BANK_FRONT_AUDIT"));
                    PaperworkPicture.getInstance().setREASON(jsonObj.optString("REASON"));
                    Intent intents = new Intent(mContext, RealnameFailActivity.class);
                    startActivity(intents);
                    switchPage();
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }

            }
        });

    }

    /**
     * Pending action for the location flow: -1 none, 0 open a card account, 1 run the loan query.
     * It is set before checkGps and read in showLocation, which may run later after a permission
     * dialog. With -1, showLocation fetches coordinates and then does nothing more.
     */
    private int chooseFun = -1;


    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showLocation() {
        // If LocationUtil reports no fix, nothing happens, and chooseFun keeps its value until the
        // next tap sets it again.
        if (!LocationUtil.getInstance().isLocationSuccess(PersonalInformationActivity.this)) {
            return;
        }
        // Coordinates are refreshed before branching because queryLoanState and queryCreditStatus
        // both send LONGITUDE and LATITUDE.
        getLocationData();
        if (chooseFun == 0) {
            Intent intent3 = new Intent(mContext, JLCardOpenAccountActivity.class);
            mContext.startActivity(intent3);
        } else if (chooseFun == 1) {
            queryLoanState();
        }
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void onLocationDenied() {
        // Denial only shows the PermissionUtil notice. chooseFun stays as set, and the user must
        // tap the row again to retry.
        AppLogger.e("PERMISSION", "onCameraDenied");
        PermissionUtil.showLocationAndStorageNoti(mContext);
    }

    @OnShowRationale({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void showRationaleForLocation(PermissionRequest request) {
        AppLogger.e("PERMISSION", "showRationaleForCamera");
        PermissionUtil.showLocationAndStorageNoti(mContext);
        // request.proceed() is called right after the notice is shown, not from a button on it, so
        // the system prompt follows without waiting for the user.
        request.proceed();
    }

    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void onLocationNeverAskAgain() {
        // Reached when the system will no longer show the permission prompt; the same notice is
        // shown and nothing else runs.
        AppLogger.e("PERMISSION", "onCameraNeverAskAgain");
        PermissionUtil.showLocationAndStorageNoti(mContext);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to the generated dispatcher is what turns the grant result into a call to
        // showLocation or one of the denial handlers. Without it, the location rows would stop
        // after the system prompt.
        PersonalInformationActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode,
                grantResults);
    }

    public void queryLoanState() {
        // Both coordinates must be non-empty. getLocationData can leave one empty when neither
        // LocationUtil nor the cached record has it.
        if (TextUtils.isEmpty(LONGITUDE) || TextUtils.isEmpty(LATITUDE)) {
            Toast.makeText(mContext, "没有位置信息，请重新获取定位信息", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("USERMP", AccountManager.getInstance().
                    bInfo.getCUSTOMER_ID());
            jsonObject.put("LONGITUDE", LONGITUDE);
            jsonObject.put("LATITUDE", LATITUDE);

        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        // The reply fields of LOAN_INFO_QUERY are copied into the session record before branching,
        // so the branch below reads the stored values rather than the JSON.
        JSONObject request = WebJsonHelper.webJson(CommandBean.LOAN_INFO_QUERY, jsonObject);

        showProgress(mContext);

        VolleyHelper.getInstance().addSSLTask(request, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String errorMessage) {
                dismissProgress();

                ToastUtils.showToast(mContext, errorMessage);
            }

            @Override
            public void onResponse_Body(int statusCode, String response, JSONObject jsonObj) throws JSONException {

                dismissProgress();
                //解析返回的数据
                try {
                    AccountManager.getInstance().bInfo.setLOAN_IS_NEW(jsonObj.optString("IS_NEW"));
                    AccountManager.getInstance().bInfo.setLOAN_AUDIT_STATUS(jsonObj.optString("STATUS"));
                    AccountManager.getInstance().bInfo.setLOAN_CARD_NO(jsonObj.optString("CARD_NO"));
                    AccountManager.getInstance().bInfo.setLOAN_BANK_NAME(jsonObj.optString("CARD_NAME"));
                } catch (Exception e) {
                    AppLogger.e(e.getMessage());
                }
                // IS_NEW "1" opens the application form directly. Otherwise STATUS decides: "0"
                // and "5" show a notice, "1" continues to queryCreditStatus, and "2" opens the
                // form with ERROR_NOTI "0". Any other status, such as "3", leaves the screen
                // unchanged after the progress closes.
                if (AccountManager.getInstance().bInfo.getLOAN_IS_NEW().equals("1")) {
                    startActivity(new Intent(mContext, ApplyLoanActivity.class));
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    String status = AccountManager.getInstance().bInfo.getLOAN_AUDIT_STATUS();
                    if (status.equals("0")) {
                        showMessageNotiDialog("用户资料审核中");
                    } else if (status.equals("1")) {
                        queryCreditStatus();
                    } else if (status.equals("2")) {
                        Intent intent2 = new Intent(mContext, ApplyLoanActivity.class);
                        intent2.putExtra("ERROR_NOTI", "0");
                        startActivity(intent2);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else if (status.equals("5")) {
                        showMessageNotiDialog("额度调整审核中");
                    }
                    }

            }
        });
    }

    /**
     * Second step of the loan flow, called only from queryLoanState when the loan status is "1".
     * It sends the same customer id and coordinates to LOAN_CREDIT_QUERY.
     */
    private void queryCreditStatus() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("USERMP", AccountManager.getInstance().
                    bInfo.getCUSTOMER_ID());
            jsonObject.put("LONGITUDE", LONGITUDE);
            jsonObject.put("LATITUDE", LATITUDE);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        JSONObject request = WebJsonHelper.webJson(CommandBean.LOAN_CREDIT_QUERY, jsonObject);

        showProgress(mContext);

        VolleyHelper.getInstance().addSSLTask(request, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String errorMessage) {
                dismissProgress();
                ToastUtils.showToast(mContext, errorMessage);
            }

            @Override
            public void onResponse_Body(int statusCode, String response, JSONObject jsonObj)
                    throws JSONException {
                dismissProgress();

                String loanAmount = jsonObj.optString("LOAN_AMOUNT");
                // GRANT_ORDER_ID is stored before the status is read, so it is updated whichever
                // branch follows.
                AccountManager.getInstance().bInfo.setGRANT_ORDER_ID(jsonObj.optString("GRANT_ORDER_ID"));

                String status = jsonObj.optString("STATUS");
                // Status mapping: "0" or "1" shows a notice; "-1" opens the plain form; "3" or "4"
                // opens the form with ERROR_NOTI "0"; "5" offers to reapply; "2" opens the loan
                // main screen. Any other value does nothing.
                if (status.equals("0") || status.equals("1")) {
                    showMessageNotiDialog("授信审核中");
                } else if (status.equals("-1")) {

                    startActivity(new Intent(mContext, ApplyLoanActivity.class));
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (status.equals("3") || status.equals("4")) {
                    Intent intent2 = new Intent(mContext, ApplyLoanActivity.class);
                    intent2.putExtra("ERROR_NOTI", "0");
                    startActivity(intent2);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (status.equals("5")) {
                    CustomDialog.Builder builder1 = new CustomDialog.Builder(mContext);
                    builder1.setMessage("授信已失效，是否重新提交认证？");
                    builder1.setTitle(getResources().getString(R.string.warm_noti));
                    // Confirming reapplies through the plain application form, the same screen
                    // that status "-1" opens.
                    builder1.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            startActivity(new Intent(mContext, ApplyLoanActivity.class));
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    });
                    builder1.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                } else if (status.equals("2")) {
                    Intent intent2 = new Intent(mContext, LoanMainActivity.class);
                    // The amount is forwarded as received, without parsing. An absent LOAN_AMOUNT
                    // becomes an empty string through optString.
                    intent2.putExtra("amount", loanAmount);
                    mContext.startActivity(intent2);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });
    }


    /**
     * Single-button notice used for the audit-in-progress states. The button only cancels the
     * dialog, leaving the user on this screen.
     */
    public void showMessageNotiDialog(String message) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("温馨提示")
                .setMessage(message)
                .setPositiveButton("确定",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.cancel();
                            }
                        }).create().show();
    }
}
