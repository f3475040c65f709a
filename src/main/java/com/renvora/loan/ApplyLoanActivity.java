/*
 * Runs the loan-application entry screen. On each start it resolves location, prepares the
 * liveness checker, refreshes the user profile and asks the server for loan-authorization
 * statuses, storing the results on the shared AccountManager.getInstance().bInfo. When the
 * agreement box is ticked and the button pressed, onClick reads those stored statuses in a fixed
 * order and opens the first unfinished step, or the final step if none is left. The face step goes
 * through the companion permissions dispatcher, which calls back into the annotated methods, and
 * the liveness result comes back through onActivityResult.
 */
package com.renvora.loan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.sensetime.liveness.motion.MotionLivenessActivity;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.creditBorrow.AuthBean.AccountAuitBean;
import com.renvora.creditBorrow.AuthBean.AccountLoanBean;
import com.renvora.creditBorrow.PopUtils;
import com.renvora.location.LocationUtil;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.LiveCheckMethod;
import com.renvora.realname.RealnameFailActivity;
import com.renvora.utils.PermissionUtil;
import com.renvora.view.CustomDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The companion ApplyLoanActivityPermissionsDispatcher calls the annotated permission methods on
 * this class directly, so those methods must stay visible within the package.
 */
@RuntimePermissions
public class ApplyLoanActivity extends BaseActivity implements View.OnClickListener {

    private Button mBtn;
    /**
     * The only gate on mBtn: its listener turns the borrow button on or off to match this box.
     */
    private CheckBox checkBox;
    private TextView tv_borrow_protocol, tv_personal_protocol;
    private Gson gson = new Gson();
    /**
     * Filled by getLocationData on every onStart; queryLoanState sends LONGITUDE and LATITUDE to
     * the server.
     */
    public String province = "", city = "", district = "";

    /**
     * Assigned in initFaceDetectData during onStart, which runs before any back press or click can
     * reach onBack, onKeyDown or showCameraAndStorage.
     */
    private LiveCheckMethod liveCheck;

    private AccountAuitBean bean;
    private AccountLoanBean accountbean;

    /**
     * Built lazily on the first showErrNoti call and reused after that.
     */
    private Dialog mErrNotiDialog = null;

    /**
     * Read once in onCreate for the protocol page URLs; userIdNo is overwritten when the
     * getUserInfos response arrives.
     */
    private String userName, userIdNo;
    public String LONGITUDE = "", LATITUDE = "";

    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_apply_borrow_activity);
        context = this;
        userName = AccountManager.getInstance().bInfo.getUSERNAME();
        userIdNo = AccountManager.getInstance().bInfo.getIDCARDNO();
        initView();

        // The dialog appears only when the extra is exactly "0". A missing, empty or other value
        // skips it.
        String ERR_NOTI_FLAG = getIntent().getStringExtra("ERROR_NOTI");

        if (!TextUtils.isEmpty(ERR_NOTI_FLAG) && ERR_NOTI_FLAG.equals("0")) {
            showErrNoti();
        }
    }

    private void initFaceDetectData() {
        liveCheck = LiveCheckMethod.getInstance();
        liveCheck.initContext(ApplyLoanActivity.this);
        liveCheck.setLiveRequestCode(1119);
    }

    @Override
    public void onBack(View v) {
        // Clears the liveness cache before leaving through the on-screen back control.
        liveCheck.clearCache();
        super.onBack(v);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The same cleanup for the hardware back key, which still passes to super so normal
            // back handling goes on.
            liveCheck.clearCache();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showErrNoti() {
        // The view and dialog are created once, so later calls just show the same instance again.
        if (mErrNotiDialog == null) {
            View view = getLayoutInflater().inflate(R.layout.appay_loan_err_noti_layout, null);

            ImageView cancelButton = (ImageView) view.findViewById(R.id.ib_cancel);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field, which is assigned a few lines below, before the dialog can
                    // be shown or clicked.
                    mErrNotiDialog.dismiss();
                }
            });

            mErrNotiDialog = new Dialog(context, R.style.invitation_dialog);
            mErrNotiDialog.setCancelable(true);
            mErrNotiDialog.setCanceledOnTouchOutside(true);
            // The content fills the dialog.
            mErrNotiDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        mErrNotiDialog.show();
    }

    private void initView() {
        // The title view id comes from the com.moxie.client R class, not this app's R.
        TextView title = ((TextView) findViewById(com.moxie.client.R.id.title));
        title.setText("立即开户");

        mBtn = (Button) findViewById(R.id.borrow_btn);

        tv_borrow_protocol = (TextView) findViewById(R.id.tv_borrow_protocol);
        tv_personal_protocol = (TextView) findViewById(R.id.tv_personal_protocol);

        mBtn.setOnClickListener(this);
        tv_borrow_protocol.setOnClickListener(this);
        tv_personal_protocol.setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.agree_or_not);
        // The button's enabled state follows the box: ticking enables it, unticking disables it
        // again.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mBtn.setEnabled(true);
                } else {
                    mBtn.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        // onStart runs again whenever the screen returns to view, so statuses are fetched afresh
        // after each sub-step. getLocationData comes first so that queryLoanState has coordinates
        // to send.
        super.onStart();
        getLocationData();
        initFaceDetectData();
        getUserInfos();
        queryLoanState();
    }

    /**
     * Each value is tried first from LocationUtil, then from the stored account info, then from
     * city. For example, an empty province from LocationUtil and an empty PRONAME leave province
     * equal to city. district starts from LocationUtil.getCity().
     */
    private void getLocationData() {
        province = LocationUtil.getProvince();
        city = LocationUtil.getCity();
        district = LocationUtil.getCity();
        // 通过地址解析，如果没有解析到，就在登陆之后的个人信息中取值
        AppLogger.e("LOCATION","province1："+province+" city1："+city+" district1："+district);
        if (TextUtils.isEmpty(province)) {
            province = AccountManager.getInstance().bInfo.getPRONAME();
            if (TextUtils.isEmpty(province)) {
                province = city;
            }
        }
        if (TextUtils.isEmpty(city)) {
            city = AccountManager.getInstance().bInfo.getCNAME();
        }
        if (TextUtils.isEmpty(district)) {
            district = AccountManager.getInstance().bInfo.getDISNAME();
            if (TextUtils.isEmpty(district)) {
                district = city;
            }
        }
        // 通过定位服务获取的经纬度
        LATITUDE = LocationUtil.getLatitude();
        LONGITUDE = LocationUtil.getLongtitude();
        // The coordinates fall back to the values saved on bInfo. Both can still end up empty,
        // which queryLoanState warns about.
        if (TextUtils.isEmpty(LATITUDE)) {
            LATITUDE = AccountManager.getInstance().bInfo.getLATITUDE();
        }
        if (TextUtils.isEmpty(LONGITUDE)) {
            LONGITUDE = AccountManager.getInstance().bInfo.getLONGTITUDE();
        }
        AppLogger.e("LOCATION","province："+province+" city："+city+" district："+district);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // With no EBANK_ACCOUNT, only the debit-card opening dialog is shown. Otherwise the
            // statuses are checked in the order bank, face, audit, certificate validity, and the
            // first one not complete opens its step and returns.
            case R.id.borrow_btn:
                /**
                 * 判断是否已开户
                 */
                if (TextUtils.isEmpty(AccountManager.getInstance().bInfo.getEBANK_ACCOUNT())) {
                    /**
                     * 开通借记卡
                     */
                    PopUtils.getInstance().initOpenJlcardialog(ApplyLoanActivity.this);
                } else {
                    //校验银行卡绑定状态
                    String bankStatus = AccountManager.getInstance().bInfo.getLOAN_BANK_STATUS();
                    //是否是银行卡绑定
                    if(TextUtils.isEmpty(bankStatus) || "1".equals(bankStatus)){
                        // An empty bank status or "1" opens bank binding. The return stops the
                        // later checks, so only one step opens per click.
                        intent = new Intent(ApplyLoanActivity.this, AuthLoan1Activity.class);
                        startActivity(intent);
                        switchPage();
                        return;
                    }

                    //校验刷脸状态
                    String loanFaceStatus = AccountManager.getInstance().bInfo.getLOAN_FACE_STATUS();
                    // An empty face status or "1" starts liveness behind a permission check. The
                    // result arrives later in onActivityResult, not here.
                    if(TextUtils.isEmpty(loanFaceStatus) || "1".equals(loanFaceStatus)){
                        //刷脸
                        ApplyLoanActivityPermissionsDispatcher.showCameraAndStorageWithPermissionCheck(this);
                        return;
                    }

                    //校验资料审核状态
                    String auditStatus = AccountManager.getInstance().bInfo.getLOAN_AUDIT_STATUS();
                    // Unlike the other checks, audit status counts as pending when it is empty or
                    // "2". The emptiness test runs first, so equals is never called on null.
                    if(TextUtils.isEmpty(auditStatus) || auditStatus.equals("2")){
                        //资料上传
                        intent = new Intent(ApplyLoanActivity.this, AuthLoanInfoActivity.class);
                        startActivity(intent);
                        switchPage();
                        return;
                    }

                    //校验证件有效期
                    String certValidStatus = AccountManager.getInstance().bInfo.getLOAN_CERT_VALID_STATUS();
                    // An empty certificate-validity status or "1" sends the user to confirm ID
                    // photos before the final step.
                    if(TextUtils.isEmpty(certValidStatus) || "1".equals(certValidStatus)){
                        //身份证信息确认
                        intent = UploadIdPhotoActivity.getLoanInstance(ApplyLoanActivity.this);
                        startActivity(intent);
                        switchPage();
                        return;
                    }

                    //所有校验通过，进入下一步
                    intent = new Intent(ApplyLoanActivity.this, AuthLoan2Activity.class);
                    // Reached only when every stored status passed. The values are whatever bInfo
                    // held at click time, which may predate the latest queryLoanState response.
                    startActivity(intent);
                    switchPage();
                }

                break;
            case R.id.tv_borrow_protocol:
                Intent intentBX = new Intent(ApplyLoanActivity.this, H5Activity.class);
                intentBX.putExtra("title", "详情");
                // The local asset page receives the name and ID number as query parameters built
                // from the fields read in onCreate.
                intentBX.putExtra("url", "file:///android_asset/web/bxAuth.html?username=" + userName + "&idcard=" + userIdNo);
                intentBX.putExtra("isShare", "0");
                startActivity(intentBX);
                switchPage();
                break;
            case R.id.tv_personal_protocol:
                Intent intentUser = new Intent(ApplyLoanActivity.this, H5Activity.class);
                intentUser.putExtra("title", "详情");
                intentUser.putExtra("url", "file:///android_asset/web/userAuth.html?username=" + userName + "&idcard=" + userIdNo);
                intentUser.putExtra("isShare", "0");
                startActivity(intentUser);
                break;
        }
    }

    /**
     * 获取用户信息并更新本地账户信息
     */
    private synchronized void getUserInfos() {
        // Identifies the user by CUSTOMER_ID, sent under the key USERMP.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            jsonObject.put("TYPE", "2");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject json = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO, jsonObject);

        // Shown here and dismissed in both the error and body callbacks.
        showProgress(context);
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errCode, String errMessage) {
                dismissProgress();
                toastShort(errMessage);
            }

            @Override
            public void onResponse_Body(int code, String msg, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    // optString returns an empty string for a missing key, so absent fields
                    // overwrite the stored values with "".
                    AccountManager.getInstance().bInfo.setUSERID(body.optString("USERID"));
                    AccountManager.getInstance().bInfo.setUSERNAME(body.optString("USERNAME"));
                    AccountManager.getInstance().bInfo.setIDCARDNO(body.optString("IDCARDNO"));
                    AccountManager.getInstance().bInfo.setEMAIL(body.optString("EMAIL"));
                    AccountManager.getInstance().bInfo.setUSER_STATUS(body.optString("USER_STATUS"));
                    AccountManager.getInstance().bInfo.setCARDNO(body.optString("CARDNO"));
                    AccountManager.getInstance().bInfo.setBRANCHNAME(body.optString("BRANCHNAME"));
                    AccountManager.getInstance().bInfo.setBANKCODE(body.optString("BANKCODE"));
                    // Later protocol links use the refreshed ID number.
                    userIdNo=AccountManager.getInstance().bInfo.getIDCARDNO();
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    /**
     * 查询借款认证状态
     */
    public void queryLoanState() {
        // Only a warning: the request still goes out with empty coordinates.
        if (TextUtils.isEmpty(LONGITUDE) || TextUtils.isEmpty(LATITUDE)) {
            Toast.makeText(context, "没有位置信息，请重新获取定位信息", Toast.LENGTH_SHORT).show();
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            jsonObject.put("LONGITUDE", LONGITUDE);
            jsonObject.put("LATITUDE", LATITUDE);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        // The payload is wrapped with the LOAN_AUTH_STATUS command before it is sent.
        JSONObject fromJson = WebJsonHelper.webJson(CommandBean.LOAN_AUTH_STATUS, jsonObject);
        showProgress(context);
        VolleyHelper.getInstance().addSSLTask(fromJson, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errCode, String errMessage) {
                dismissProgress();
                Toast.makeText(context, errMessage, Toast.LENGTH_LONG).show();
                // Every error path opens the retry dialog, so the user either retries or leaves
                // the screen.
                tryAginGetCode();
            }

            @Override
            public void onResponse_Body(int code, String msg, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    // Only the bank, face and certificate-validity statuses are updated here.
                    // onClick's audit and account checks use whatever bInfo already holds.
                    AccountManager.getInstance().bInfo.setLOAN_BANK_STATUS(body.optString("BANK_STATUS"));
                    AccountManager.getInstance().bInfo.setLOAN_FACE_STATUS(body.optString("FACE_STATUS"));
                    AccountManager.getInstance().bInfo.setLOAN_CERT_VALID_STATUS(body.optString("CERT_VALID_STATUS"));
                } catch (Exception e) {
                    AppLogger.e(e.getMessage());
                }
            }
        });
    }

    /**
     * Cancel finishes the activity. Confirm calls queryLoanState again, which shows this dialog
     * once more if it fails, so retries repeat until success or cancel.
     */
    private void tryAginGetCode() {
        // 网络异常时提示重试
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle("温馨提示");
        builder.setMessage("网络连接不稳定，是否重试一次？");
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                queryLoanState();
            }
        });
        builder.create().show();
    }

    // 调用活体检测
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showCameraAndStorage() {
        // Launched with request code 1119, set in initFaceDetectData. The outcome is handled by
        // resultCode in onActivityResult.
        liveCheck.startLiveness();
    }

    /**
     * Called by the dispatcher after a refusal where the system would still ask again, or when a
     * rationale request is cancelled.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onCameraAndStorageDenied() {
        AppLogger.e("PERMISSION", "onCameraDenied");
        //显示对话框
        PermissionUtil.showCameraAndStorageNoti(this);
    }

    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationaleForCameraAndStorage(PermissionRequest request) {
        AppLogger.e("PERMISSION", "showRationaleForCamera");
        //显示对话框
        PermissionUtil.showCameraAndStorageNoti(this);
        // Shows the notice and then requests the permissions straight away, without waiting for
        // the user to close the notice.
        request.proceed();
    }

    /**
     * Called when a refusal comes back and the system no longer offers a rationale, meaning the
     * user chose not to be asked again.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onCameraAndStorageNeverAskAgain() {
        AppLogger.e("PERMISSION", "onCameraNeverAskAgain");
        //显示对话框
        PermissionUtil.showCameraAndStorageNoti(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the grant result to the dispatcher, which matches its own request code and calls
        // the matching annotated method.
        ApplyLoanActivityPermissionsDispatcher.onRequestPermissionsResult(ApplyLoanActivity.this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.d("TESTER------------->" + resultCode + "  requestCode:" + requestCode);

        AppForegroundStateManager.getInstance().removeExcludeActivity(RealnameFailActivity.class);

        // Needs RESULT_OK and a readable RESULT_PATH directory. File.list() returns null when the
        // path is not a directory, and in that case the attempt is treated as cancelled.
        if (resultCode == Activity.RESULT_OK) {
            //活体检测数据没有就会失败
            File jsonfileDir = new File(MotionLivenessActivity.RESULT_PATH);
            if (jsonfileDir.exists() && jsonfileDir.list() != null) {
                liveCheck.postLoanFacePic(ApplyLoanActivity.this);
            } else {
                toastShort(getResources().getString(R.string.cancel_liveness));
                // Clears the stored face value before reporting failure, so no stale face data
                // stays on PaperworkPicture.
                PaperworkPicture.getInstance().setFACE_DECT("");
                liveCheck.dealFaceFail();
            }
        } else if (resultCode == Activity.RESULT_CANCELED || resultCode == 1) {
            toastShort(getResources().getString(R.string.cancel_liveness));
            PaperworkPicture.getInstance().setFACE_DECT("");
            liveCheck.dealFaceFail();
        } else if (resultCode == 3) {
            toastShort("无法获取相机权限");
        }

    }
}
