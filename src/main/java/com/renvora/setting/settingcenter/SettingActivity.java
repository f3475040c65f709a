/*
 * Implements the settings screen, which shows the account's masked phone number, masked email, two
 * identity-verification labels and whether a card reader is bound, all read from the
 * AccountManager singleton and its bInfo record. onStart refreshes those labels, so changes made
 * on other screens show up when the user comes back. Each row opens another screen, sometimes only
 * after a status check, and the logout row sends a logout request through VolleyHelper and then
 * tears down the local session. The string status constants drive both the label text and the
 * routing in verified(), which may fetch merchant details and store them before opening the
 * failure screen.
 */
package com.renvora.setting.settingcenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.vellavia.bluetooth.BluetoothService;
import com.renvora.base.BaseActivity;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.creditBorrow.db.DbHelper;
import com.renvora.information.AuthInfoActivity;
import com.renvora.information.BindingEmailActivity;
import com.renvora.information.UpdateBindingPhoneNumberActivity;
import com.renvora.information.password.PasswordSafetyActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.activity.ShowDeviceActivity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.CommonMethodOfEnterMoney;
import com.renvora.realname.LiveCheckMethod;
import com.renvora.realname.RealnameBase;
import com.renvora.realname.RealnameFailActivity;
import com.renvora.realname.RealnameInfo2Activity;
import com.renvora.realname.RealnamePassGuardKeyBoardDialog;
import com.renvora.realname.UserAuthStatusUtils;
import com.renvora.utils.AppUtils;
import com.renvora.view.CustomDialog;

import java.util.ResourceBundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks itself: every clickable row registers this activity, and onClick dispatches
 * on the view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Server status codes, compared as strings against bInfo.getUSER_STATUS(). A Java string
     * switch throws NullPointerException on a null value, so the status must be non-null when
     * initPersonalInformation or verified runs.
     */
    public static final String REALNAME_PASSED             = "01";
    public static final String REALNAME_AUDITING           = "02";
    public static final String REALNAME_UNPASSED_TRY_AGAIN = "03";
    public static final String CUSTOMER_NEED_AUTHOR        = "04";
    //结算资金信息更新审核中
    public static final String SETTLEMENT_INFORMATION_UPDATE_AUDITING  = "05";
    //结算资金信息更新审核不通过
    public static final String SETTLEMENT_INFORMATION_UPDATE_UNPASSED  = "06";
    /**
     * Treated like REALNAME_PASSED: both labels and the routing in verified() handle "11" exactly
     * as "01".
     */
    public static final String REALNAME_PASSED_COM                     = "11";
    //照片认证审核不通过
    public static final String REALNAME_PASSED_PIC_UNPASSED = "12";
    //照片认证审核中
    public static final String REALNAME_PASSED_PIC_AUDITING = "13";
    //人脸识别未认证
    public static final String REALNAME_PASSED_FACE_UNDETECT = "14";

    /**
     * The tip icon is shown only for status "12" and hidden for every other known code.
     */
    private ImageView ImageTips;
    private TextView  tv_verified;

    private TextView tv_bing_device;
    private TextView tv_bingd_phone_number;
    private TextView tv_binding_email;
    private TextView tv_realname_auther;
    private RelativeLayout layout_verified, layout_author, layout_phone, layout_email, layout_password, layout_device, login_out;
    private Context mContext;
    /**
     * Created in onStart and used by both logout callbacks to delete all rows. onStart always runs
     * before any click can reach the logout dialog.
     */
    DbHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feishua_activity_setting);
        // Stored before activityInit because dialogs, the progress view and intents built later
        // use mContext.
        mContext = this;
        activityInit();
    }

    /**
     * initViews must come first: initListeners and initPersonalInformation dereference the view
     * fields it assigns and would throw NullPointerException without it.
     */
    private void activityInit() {

        initViews();
        initData();
        initListeners();

        // On first launch the labels are filled here and again in onStart, which always follows
        // onCreate. The second fill is harmless because it reads the same data.
        initPersonalInformation();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh DbHelper is built on every start, so the helper in use is the one from the
        // latest onStart.
        helper = new DbHelper(mContext);
        initPersonalInformation();
    }

    private void initViews() {
        // The title view is looked up with an id from com.moxie.client.R, so the inflated layout
        // must contain a view with that id.
        TextView tv_login_title = (TextView) findViewById(com.moxie.client.R.id.title);
        tv_login_title.setText(R.string.setting_center);
        layout_verified = (RelativeLayout) findViewById(R.id.layout_verified);
        tv_verified = (TextView) findViewById(R.id.tv_verified);
        layout_author = (RelativeLayout) findViewById(R.id.layout_realname_auther);
        tv_realname_auther = (TextView) findViewById(R.id.tv_realname_auther);
        ImageTips = (ImageView) findViewById(R.id.image_tips);
        layout_device = (RelativeLayout) findViewById(R.id.layout_device);
        tv_bing_device = (TextView) findViewById(R.id.bing_device_tv);
        layout_phone = (RelativeLayout) findViewById(R.id.layout_phone);
        tv_bingd_phone_number = (TextView) findViewById(R.id.bing_phone_tv);
        layout_email = (RelativeLayout) findViewById(R.id.layout_email);
        tv_binding_email = (TextView) findViewById(R.id.tv_binding_email);
        layout_password = (RelativeLayout) findViewById(R.id.layout_password);
        login_out = (RelativeLayout) findViewById(R.id.login_out);
    }

    private void initListeners() {
        layout_verified.setOnClickListener(this);
        layout_author.setOnClickListener(this);
        layout_phone.setOnClickListener(this);
        layout_email.setOnClickListener(this);
        layout_password.setOnClickListener(this);
        layout_device.setOnClickListener(this);
        login_out.setOnClickListener(this);
    }

    /**
     * Both masking calls go through Util with fixed arguments (3, 4 for the phone, 2, 4 for the
     * email) and '*' as the fill character. The phone row shows the login user name after masking.
     */
    private void initPersonalInformation() {
        tv_bingd_phone_number.setText(Util.replaceCharInString(AccountManager.getInstance().getUserName(), 3, 4, '*'));

        String unBind = Util.replaceCharWithLengthInString(AccountManager.getInstance().bInfo.getEMAIL(), 2, 4, '*');

        // TextUtils.isEmpty is true for null as well as "", so either masked result shows the
        // "unbind" label instead of an empty field.
        tv_binding_email.setText(TextUtils.isEmpty(unBind) ? getResources().getString(R.string.unbind) : unBind);

        // Sets two labels: tv_realname_auther belongs to the identity-auth row and tv_verified to
        // the verified row, and some codes split them. For example "05" shows query_info on the
        // auth row but auditing on the verified row. An unknown code hits default and leaves both
        // labels, and the tip icon, as they were.
        switch (AccountManager.getInstance().bInfo.getUSER_STATUS()) {
            case REALNAME_PASSED:
                ImageTips.setVisibility(View.GONE);
                tv_realname_auther.setText(getResources().getString(R.string.query_info));
                tv_verified.setText(getResources().getString(R.string.query_info));
                break;
            case REALNAME_AUDITING:
                ImageTips.setVisibility(View.GONE);
                tv_realname_auther.setText(getResources().getString(R.string.auditing));
                tv_verified.setText(getResources().getString(R.string.auditing));
                break;
            case REALNAME_UNPASSED_TRY_AGAIN:
                ImageTips.setVisibility(View.GONE);
                tv_realname_auther.setText(getResources().getString(R.string.realname_auther_fail));
                tv_verified.setText(getResources().getString(R.string.auther_fail));
                break;
            case CUSTOMER_NEED_AUTHOR:
                ImageTips.setVisibility(View.GONE);
                tv_realname_auther.setText("未认证");
                tv_verified.setText("未认证");
                break;
            case SETTLEMENT_INFORMATION_UPDATE_AUDITING:
                ImageTips.setVisibility(View.GONE);
                tv_realname_auther.setText(getResources().getString(R.string.query_info));
                tv_verified.setText(getResources().getString(R.string.auditing));
                break;
            case SETTLEMENT_INFORMATION_UPDATE_UNPASSED:
                ImageTips.setVisibility(View.GONE);
                tv_realname_auther.setText(getResources().getString(R.string.query_info));
                tv_verified.setText(getResources().getString(R.string.auther_fail));
                break;
            case REALNAME_PASSED_FACE_UNDETECT:
                ImageTips.setVisibility(View.GONE);
                tv_realname_auther.setText("人脸识别未认证");
                tv_verified.setText("人脸识别未认证");
                break;
            case REALNAME_PASSED_PIC_UNPASSED:
                // The only branch that shows the tip icon. Here the auth row reports failure while
                // the verified row still shows query_info.
                ImageTips.setVisibility(View.VISIBLE);
                tv_realname_auther.setText("认证未通过");
                tv_verified.setText(getResources().getString(R.string.query_info));
                break;
            case REALNAME_PASSED_PIC_AUDITING:
                ImageTips.setVisibility(View.GONE);
                tv_realname_auther.setText("照片审核中");
                tv_verified.setText(getResources().getString(R.string.query_info));
                break;
            case REALNAME_PASSED_COM:
                ImageTips.setVisibility(View.GONE);
                tv_realname_auther.setText(getResources().getString(R.string.query_info));
                tv_verified.setText(getResources().getString(R.string.query_info));
                break;
            default:
                break;
        }

        // Binding state depends only on whether POSSN is null or empty. bindDevice uses the same
        // test.
        if (TextUtils.isEmpty(AccountManager.getInstance().bInfo.getPOSSN())) {
            tv_bing_device.setText("未绑定");
        } else {
            tv_bing_device.setText("已绑定");
        }
    }

    @Override
    public void onClick(View v) {

        // Reused by the verified, email and password branches. The phone branch replaces it with
        // its own intent.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layout_verified:
                //认证信息
                if (UserAuthStatusUtils.checkUserAuthStatusWithDialog(SettingActivity.this)) {
                    intent.setClass(this, RealnameInfo2Activity.class);
                    startActivity(intent);
                    switchPage();
                }
                break;
            case R.id.layout_phone:
                //修改手机号
                intent = new Intent(this, UpdateBindingPhoneNumberActivity.class);
                // Passes the extra "TAG" = "2" and, unlike the other rows, starts without calling
                // switchPage.
                intent.putExtra("TAG", "2");
                startActivity(intent);
                break;
            case R.id.layout_realname_auther:
                //身份信息认证
                if (UserAuthStatusUtils.checkUserAuthStatusWithDialog(SettingActivity.this)) {
                    startActivity(new Intent(this, AuthInfoActivity.class));
                    switchPage();
                }
                break;
            case R.id.layout_device:
                //设备管理
                bindDevice();
                break;
            case R.id.layout_email:
                //修改邮箱
                intent.setClass(this, BindingEmailActivity.class);
                startActivity(intent);
                switchPage();
                break;
            case R.id.layout_password:
                //密码安全
                intent.setClass(this, PasswordSafetyActivity.class);
                startActivity(intent);
                switchPage();
                break;
            case R.id.login_out:
                //退出
                CustomDialog.Builder exitDialog = new CustomDialog.Builder(mContext);
                exitDialog
                        .setMessage(getResources().getString(R.string.ensure_exit_aap))
                        .setTitle(getResources().getString(R.string.noti))
                        .setNegativeButton(getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(getResources().getString(R.string.ensure),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                showProgress(mContext);
                                liginOUT();
                            }
                        }).create().show();
                break;
        }

    }

    /**
     * When POSSN is set, opens the device screen with a left-slide animation. Otherwise it only
     * runs the auth status check, ignores its result and starts nothing.
     */
    private void bindDevice() {
        String possn = AccountManager.getInstance().bInfo.getPOSSN();
        AppLogger.d("JAMY", "possn:" + possn);
        if (!TextUtils.isEmpty(possn)) {
            startActivity(new Intent(mContext, ShowDeviceActivity.class));
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            UserAuthStatusUtils.checkUserAuthStatusWithDialog(SettingActivity.this);
        }
    }

    /**
     * Builds a USER_LOGOUT request from WebJsonHelper.LOGIN_OUT() and queues it with addSSLTask.
     * Both callbacks run the same teardown, so the local session ends whether or not the server
     * accepts the logout. Each callback dismisses the progress view first.
     */
    private void liginOUT() {
        JSONObject bp = WebJsonHelper.webJson(CommandBean.USER_LOGOUT,
                WebJsonHelper.LOGIN_OUT());
        showProgress(mContext);
        VolleyHelper.getInstance().addSSLTask(bp,
                new VolleyCallBack() {

                    // The error path still ends the local session. It closes the Bluetooth links
                    // and the getSmit() connection, blanks the stored password, clears bInfo and
                    // the database rows and opens the login screen.
                    @Override
                    public void onResponse_Error(String errCode,
                                                 String errMsg) {
                        dismissProgress();
                        BluetoothManageService.disConnect();
                        AccountManager.getInstance()
                                .setUserPwd("");
                        AccountManager.getInstance()
                                .setPostContact(false);
                        // Depends on helper having been set in onStart. It deletes all rows
                        // through that helper.
                        helper.deleteAll();
                        AccountManager.getInstance()
                                .setFuncionsclose(false);
                        AccountManager.getInstance().bInfo.clear();
                        // Clears the JDK's cache of loaded ResourceBundle instances for the
                        // caller's class loader, so bundles are loaded again after the next login.
                        ResourceBundle.clearCache();
                        AccountManager.getInstance()
                                .getSmit().disconnect();
                        AccountManager.getInstance()
                                .getSmit().stop();
                        BluetoothService.getInstance()
                                .connectExit();
                        // Runs last, after every piece of account, device and database state has
                        // been reset.
                        AppUtils.gotoLogin();
                    }

                    // Success path. It does what the error path does.
                    @Override
                    public void onResponse_Body(int mCode,
                                                String mMsg, JSONObject mResInfo)
                            throws JSONException {

                        // Same order as the error path: progress, Bluetooth, password, contact
                        // flag, database, function flag, bInfo, bundle cache, getSmit()
                        // connection, BluetoothService, login screen.
                        dismissProgress();
                        BluetoothManageService.disConnect();
                        AccountManager.getInstance()
                                .setUserPwd("");
                        AccountManager.getInstance()
                                .setPostContact(false);
                        helper.deleteAll();
                        AccountManager.getInstance()
                                .setFuncionsclose(false);
                        AccountManager.getInstance().bInfo.clear();
                        ResourceBundle.clearCache();
                        AccountManager.getInstance()
                                .getSmit().disconnect();
                        AccountManager.getInstance()
                                .getSmit().stop();
                        BluetoothService.getInstance()
                                .connectExit();
                        AppUtils.gotoLogin();
                    }
                });
    }

    /**
     * Routes the user by verification status. For "02", "13" and "05" it first calls
     * CommonMethodOfEnterMoney.getUserStatues. The switch then reads the status again through a
     * second getUSER_STATUS() call rather than reusing UserStatus.
     */
    public void verified() {
        String UserStatus = AccountManager.getInstance().bInfo.getUSER_STATUS();
        // These literals equal REALNAME_AUDITING, REALNAME_PASSED_PIC_AUDITING and
        // SETTLEMENT_INFORMATION_UPDATE_AUDITING.
        if ("02".equals(UserStatus) || "13".equals(UserStatus) || "05".equals(UserStatus)) {
            CommonMethodOfEnterMoney.getUserStatues(this);
        }
        switch (AccountManager.getInstance().bInfo.getUSER_STATUS()) {
            // "01" and "11" open the info screen directly. The default branch does the same, so an
            // unlisted code such as "99" also lands there.
            case REALNAME_PASSED:
            case REALNAME_PASSED_COM:
                startActivity(new Intent(this, RealnameInfo2Activity.class));
                switchPage();
                break;
            // "03" here and "12" below both go through getUserInfos, which fetches the merchant
            // record and then opens the failure screen.
            case REALNAME_UNPASSED_TRY_AGAIN:
                getUserInfos();
                break;
            case REALNAME_AUDITING://认证中
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.noti_info));
                builder.setMessage(getResources().getString(R.string.user_realinfo_auditing));
                builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                // If show() throws, for example because the activity is finishing, the exception
                // is logged and no dialog appears. Each dialog branch here guards show() the same
                // way.
                try {
                    builder.create().show();
                } catch (Exception e) {
                    AppLogger.e("PersonalInformationActivity已退出");
                }
                break;
            case CUSTOMER_NEED_AUTHOR://未进行过实名认证
                CustomDialog.Builder builder1 = new CustomDialog.Builder(this);
                builder1.setTitle(getResources().getString(R.string.noti_info));
                builder1.setMessage(getResources().getString(R.string.user_audit_realinfo));
                // The negative button only closes the dialog. The positive button below starts
                // RealnameBase, then cancels the dialog and applies the page transition.
                builder1.setNegativeButton(getResources().getString(R.string.unaudit_now), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder1.setPositiveButton(getResources().getString(R.string.realname_audit), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(SettingActivity.this, RealnameBase.class);
                        startActivity(intent);
                        dialog.cancel();
                        switchPage();
                    }
                });
                try {
                    builder1.create().show();
                } catch (Exception e) {
                    AppLogger.e("PersonalInformationActivity已退出");
                }
                break;

            case REALNAME_PASSED_FACE_UNDETECT:
                // The shared LiveCheckMethod instance gets this activity and request code 1118
                // before showLiveCheckDialog uses it, so those values must be set first.
                LiveCheckMethod liveCheckMethod = LiveCheckMethod.getInstance();
                liveCheckMethod.initContext(this);
                liveCheckMethod.setLiveRequestCode(1118);
                CommonMethodOfEnterMoney.showLiveCheckDialog(mContext, liveCheckMethod);
                break;
            case REALNAME_PASSED_PIC_AUDITING:
                        CustomDialog.Builder builders = new CustomDialog.Builder(this);
                        builders.setTitle(getResources().getString(R.string.noti_info));
                        builders.setMessage("您的实名认证照片正在审核中,暂时无法修改提现信息");
                        builders.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        try {
                            builders.create().show();
                        } catch (Exception e) {
                            AppLogger.e("PersonalInformationActivity已退出");
                        }
                        break;
            case SETTLEMENT_INFORMATION_UPDATE_UNPASSED:
                // On resubmit it opens RealnamePassGuardKeyBoardDialog over this activity before
                // cancelling the prompt.
                CustomDialog.Builder passPicBuilder = new CustomDialog.Builder(this);
                passPicBuilder.setTitle(getResources().getString(R.string.noti_info));
                passPicBuilder.setMessage(getResources().getString(R.string.user_jiesuan_audit_unpassed));
                passPicBuilder.setNegativeButton(getResources().getString(R.string.unsubmiti_now), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                passPicBuilder.setPositiveButton(getResources().getString(R.string.resubmit), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new RealnamePassGuardKeyBoardDialog(SettingActivity.this).show();
                        dialog.cancel();
                        switchPage();
                    }
                });
                try {
                    passPicBuilder.create().show();
                } catch (Exception e) {
                    AppLogger.e("PersonalInformationActivity已退出");
                }
                break;
            case SETTLEMENT_INFORMATION_UPDATE_AUDITING:
                CustomDialog.Builder settlementBuilder = new CustomDialog.Builder(this);
                settlementBuilder.setTitle(getResources().getString(R.string.noti_info));
                settlementBuilder.setMessage(getResources().getString(R.string.user_realinfo_auditing2));
                settlementBuilder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                try {
                    settlementBuilder.create().show();
                } catch (Exception e) {
                    AppLogger.e("PersonalInformationActivity已退出");
                }
                break;
            case REALNAME_PASSED_PIC_UNPASSED:
                getUserInfos();
                break;
            default:
                startActivity(new Intent(this, RealnameInfo2Activity.class));
                switchPage();
                break;
        }

    }

    /**
     * Synchronized on the activity instance. It sends NEW_MER_INFO with USERMP and TYPE "2". On
     * error it hides the progress view and toasts the server message. On success it copies the
     * record into bInfo and PaperworkPicture and then opens RealnameFailActivity.
     */
    private synchronized void getUserInfos() {
        AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
        JSONObject jsonObject = new JSONObject();
        try {
            // USERMP is filled from getCustomerId(), while the log line above prints
            // getUserName().
            jsonObject.put("USERMP", AccountManager.getInstance().getCustomerId());
            jsonObject.put("TYPE", "2");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject bp = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO, jsonObject);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(bp,
                new VolleyCallBack() {

                    @Override
                    public void onResponse_Error(String errCode, String errMsg) {
                        dismissProgress();
                        toastShort(errMsg);
                    }

                    @Override
                    public void onResponse_Body(int mCode, String mMsg, JSONObject mResInfo) throws JSONException {
                        dismissProgress();
                        try {
                            // optString returns "" for a missing key, so any field absent from the
                            // response overwrites the stored value with an empty string.
                            AccountManager.getInstance().bInfo.setUSERID(mResInfo.optString("USERID"));
                            AccountManager.getInstance().bInfo.setUSERNAME(mResInfo.optString("USERNAME"));
                            AccountManager.getInstance().bInfo.setIDCARDNO(mResInfo.optString("IDCARDNO"));
                            AccountManager.getInstance().bInfo.setEMAIL(mResInfo.optString("EMAIL"));
                            // Updating USER_STATUS here means the labels set by onStart reflect
                            // the new status when the user returns to this screen.
                            AccountManager.getInstance().bInfo.setUSER_STATUS(mResInfo.optString("USER_STATUS"));
                            AccountManager.getInstance().bInfo.setCARDNO(mResInfo.optString("CARDNO"));
                            AccountManager.getInstance().bInfo.setBRANCHNAME(mResInfo.optString("BRANCHNAME"));
                            AccountManager.getInstance().bInfo.setBANKCODE(mResInfo.optString("BANKCODE"));

                            //4个资质图片
                            PaperworkPicture.getInstance().setID_FRONT(mResInfo.optString("ID_FRONT").replaceFirst("data:image/jpg;base64,", ""));
                            PaperworkPicture.getInstance().setID_BACK(mResInfo.optString("ID_BACK").replaceFirst("data:image/jpg;base64,", ""));
                            PaperworkPicture.getInstance().setHAND_IDCARD(mResInfo.optString("HAND_IDCARD").replaceFirst("data:image/jpg;base64,", ""));
                            PaperworkPicture.getInstance().setBANK_FRONT(mResInfo.optString("BANK_FRONT").replaceFirst("data:image/jpg;base64,", ""));
                            // Audit flags and the reason are stored unchanged, with no prefix
                            // stripping.
                            PaperworkPicture.getInstance().setID_FRONT_AUDIT(mResInfo.optString("ID_FRONT_AUDIT"));
                            PaperworkPicture.getInstance().setID_BACK_AUDIT(mResInfo.optString("ID_BACK_AUDIT"));
                            PaperworkPicture.getInstance().setHAND_IDCARD_AUDIT(mResInfo.optString("HAND_IDCARD_AUDIT"));
                            PaperworkPicture.getInstance().setBANK_FRONT_AUDIT(mResInfo.optString("BANK_FRONT_AUDIT"));
                            PaperworkPicture.getInstance().setREASON(mResInfo.optString("REASON"));
                            // Reached only after every field is stored. If anything above throws,
                            // the exception is logged and the failure screen is not opened.
                            Intent intent = new Intent(mContext, RealnameFailActivity.class);
                            startActivity(intent);
                            switchPage();
                        } catch (Exception e) {
                            AppLogger.e(e.toString());
                        }
                    }
                });
    }

    private void initData() {

    }

}
