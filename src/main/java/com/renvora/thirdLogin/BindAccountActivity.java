/*
 * Links a third-party login to an existing account. It takes a BindAccountRequest from the
 * launching intent, fills in the username and hashed password from the form, and posts it with
 * request code 1906 to WebJsonHelper.webJson. A BIND_RESULT of "3" stores the login in
 * AccountManager and opens the main screen. A result of "5" either offers an upgrade, posted with
 * code 1911, or shows the server's message and closes. The request field is shared: checkInput
 * fills it, and both network calls and showBindSucc read it, so checkInput must run before any of
 * them.
 */
package com.renvora.thirdLogin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.renvora.mpos.wxpay.MD5Util;
import com.prisator.keyboard.KeyboardTouchListener;
import com.prisator.keyboard.KeyboardUtil;
import com.prisator.keyboard.SafeEditText;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseTitleActivity;
import com.renvora.information.password.ForgetLoginPwdActivity;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.location.LocationUtil;
import com.renvora.main.MainFragmentActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.thirdLogin.bean.BindAccountRequest;
import com.renvora.thirdLogin.bean.BindResponse;
import com.renvora.utils.SHA256Util;
import com.renvora.utils.ToastUtils;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountActivity extends BaseTitleActivity {
    @BindView(R.id.root_view)
    RelativeLayout root_view;
    @BindView(R.id.et_username)
    EditText et_username;
    @BindView(R.id.et_pwd)
    SafeEditText et_pwd;
    private KeyboardUtil keyboardUtil;
    /**
     * Read from the "data" extra in initData and completed by checkInput; the bind and upgrade
     * calls and showBindSucc all read it.
     */
    BindAccountRequest request;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_account;
    }

    @Override
    public String getTitleStr() {
        return "账号关联";
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        request = getIntent().getParcelableExtra("data");
        // Without the extra there is nothing to bind, so the activity closes; the return keeps the
        // keyboard from being set up for a finishing activity.
        if (request == null) {
            ToastUtils.showToast(this, "数据初始化失败");
            finish();
            return;
        }
        initSafeKeyBoard();
    }

    private void initSafeKeyBoard() {
        keyboardUtil = new KeyboardUtil(this, root_view, null);
        // The username field is registered with the keyboard helper as the other input, while the
        // password field is the one driven by it.
        keyboardUtil.setOtherEdittext(et_username);
        // 设置密码输入框输入状态变化监听事件
        keyboardUtil.setKeyBoardStateChangeListener(new KeyBoardStateListener());
        // 设置输入完成回调监听事件
        keyboardUtil.setInputOverListener(new InputOverListener());
        // 设置输入框触摸事件
        et_pwd.setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 6, -1));
        // 密码最长20位
        et_pwd.setMaxLength(20);
    }

    @OnClick(R.id.btn_next)
    public void next() {
        if(checkInput()){
            bind(request);
        }
    }

    @OnClick(R.id.btn_reset_pwd)
    public void resetPwd() {
        // ForgetLoginPwdActivity is added to AppForegroundStateManager's exclusion list before it
        // is launched.
        AppForegroundStateManager.getInstance().addExcludeActivity(ForgetLoginPwdActivity.class);
        Intent intent = new Intent(this, ForgetLoginPwdActivity.class);
        intent.putExtra("TITLE", getResources().getString(R.string.information_reset_pwd));
        startActivity(intent);
        switchPage();
    }

    /**
     * 校验用户输入的信息
     *
     * @return
     */
    private boolean checkInput() {
        // Only the username is checked untrimmed: "  " passes here, while a password of "  " trims
        // to empty and is rejected below.
        if (TextUtils.isEmpty(et_username.getText().toString())) {
            ToastUtils.showToast(this, "请输入用户名!");
            return false;
        }
        if (TextUtils.isEmpty(et_pwd.getValue().trim())) {
            ToastUtils.showToast(this, "请输入账户密码!");
            return false;
        }
        String username = et_username.getText().toString();
        request.setUSERMP(username);
        // The stored password is the MD5 of the trimmed input, not the plain text; bind encodes it
        // again, and showBindSucc saves this value.
        String pwd = MD5Util.MD5Encode(et_pwd.getValue().trim(), "utf-8");
        request.setUSERPWD(pwd);
        // Every bind from this form uses BIND_TYPE "2".
        request.setBIND_TYPE("2");
        return true;
    }

    private void bind(BindAccountRequest request){
        if(request == null){
            return;
        }
        // If a put throws JSONException, it is only logged, and the request is still sent with the
        // fields added so far.
        JSONObject obj = new JSONObject();
        try {
            obj.put("THIRD_APP_TYPE", request.getTHIRD_APP_TYPE());
            obj.put("THIRD_APP_ID", request.getTHIRD_APP_ID());
            obj.put("THIRD_APP_ACCOUNT", request.getTHIRD_APP_ACCOUNT());
            obj.put("BIND_TYPE", request.getBIND_TYPE());
            obj.put("CUSTOMER_ID", request.getCUSTOMER_ID());
            // The username goes out as its SHA-256 digest passed through Util.strToBaseString, and
            // the password as the stored MD5 value passed through Util.MD5str2Base64.
            obj.put("USERMP", Util.strToBaseString(SHA256Util.getSHA256StrJava(request.getUSERMP())));
            obj.put("USERPWD", Util.MD5str2Base64(request.getUSERPWD()));
            obj.put("ACCESS_TOKEN", request.getACCESS_TOKEN());
            obj.put("PRODUCE", request.getPRODUCE());
            // Location fields are read from LocationUtil at send time.
            obj.put("LONGITUDE", LocationUtil.getLongtitude());
            obj.put("LATITUDE", LocationUtil.getLatitude());
            obj.put("ADDRESS", LocationUtil.getCity());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject req = WebJsonHelper.webJson(1906, obj);
        // Both callback branches dismiss the progress shown here before doing anything else.
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(req, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String errorMessage) {
                dismissProgress();
                toastShort(errorMessage);
            }

            @Override
            public void onResponse_Body(int amount, String batchNumber, JSONObject response) throws JSONException {
                dismissProgress();
                // A null parse result is treated as failure, the same as any BIND_RESULT other
                // than "3" or "5".
                BindResponse bindResponse = GsonUtils.toBean(response.toString(), BindResponse.class);
                if(bindResponse!=null){
                    if("3".equals(bindResponse.getBIND_RESULT())){
                        //关联成功
                        showBindSucc(bindResponse);
                    }else if("5".equals(bindResponse.getBIND_RESULT())){
                        // With BIND_RESULT "5", an ENABLE_UPGRADE of "1" offers the upgrade
                        // dialog; any other value shows UPGRADE_MSG and finishes on confirm.
                        if("1".equals(bindResponse.getENABLE_UPGRADE())){
                            View view = LayoutInflater.from(BindAccountActivity.this)
                                    .inflate(R.layout.dialog_upgrade_lsp, null);
                            final Dialog dialog = new Dialog(BindAccountActivity.this, R.style.invitation_dialog);
                            Window window = dialog.getWindow();
                            WindowManager.LayoutParams layoutParams = window.getAttributes();
                            // The dialog window wraps its content and is centered on screen.
                            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            layoutParams.gravity = Gravity.CENTER;
                            LinearLayout ll_show_main = view
                                    .findViewById(R.id.ll_show_main);
                            Button btnUpgrade = view.findViewById(R.id.btn_upgrade);
                            btnUpgrade.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // The dialog closes before upgradeLSPCustomer posts code 1911
                                    // with this same bindResponse.
                                    upgradeLSPCustomer(bindResponse);
                                }
                            });
                            TextView tvCancel = view.findViewById(R.id.tv_cancel);
                            tvCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Unlike the back key, this cancel button also finishes the
                                    // activity.
                                    finish();
                                }
                            });
                            window.setAttributes(layoutParams);
                            dialog.setCancelable(true);// 用户可以用back按键将Dialog取消
                            // Only the ll_show_main subtree of the inflated layout becomes the
                            // dialog's content.
                            dialog.setContentView(ll_show_main);
                            dialog.show();
                        }else{
                            CustomDialog.Builder builder = new CustomDialog.Builder(BindAccountActivity.this);
                            builder.setMessage(bindResponse.getUPGRADE_MSG());
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).create().show();
                        }
                    }else{
                        toastShort("绑定失败");
                    }
                }else{
                    toastShort("绑定失败");
                }
            }
        });
    }

    /**
     * 显示绑定成功信息
     */
    private void showBindSucc(BindResponse bindResponse){
        // The saved user name is the plain username from the form and the password is the MD5
        // value set in checkInput, not the encoded forms sent to the server.
        AccountManager.getInstance().setUserName(request.getUSERMP());
        AccountManager.getInstance().setUserPwd(request.getUSERPWD());
        AccountManager.getInstance().getBussinessInfo().setAccessToken( bindResponse.getACCESS_TOKEN());
        AccountManager.getInstance().setLoginInfo(bindResponse);
        Intent intent = new Intent(this, MainFragmentActivity.class);
        // The main screen is started before BaseActivity.RemoveAll() runs; after that, this
        // activity reports RESULT_OK and finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        BaseActivity.RemoveAll();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 升级为LSP用户
     */
    private void upgradeLSPCustomer(BindResponse bindResponse){
        // Identity comes from the bind response's CUSTOMER_ID, while the product, third-party
        // fields and token come from request as they were filled for the bind.
        JSONObject obj = new JSONObject();
        try {
            obj.put("CUSTOMER_ID", bindResponse.getCUSTOMER_ID());
            obj.put("PRODUCE", request.getPRODUCE());
            obj.put("THIRD_APP_TYPE", request.getTHIRD_APP_TYPE());
            obj.put("THIRD_APP_ID", request.getTHIRD_APP_ID());
            obj.put("THIRD_APP_ACCOUNT", request.getTHIRD_APP_ACCOUNT());
            obj.put("ACCESS_TOKEN", request.getACCESS_TOKEN());
            obj.put("LONGITUDE", LocationUtil.getLongtitude());
            obj.put("LATITUDE", LocationUtil.getLatitude());
            obj.put("ADDRESS", LocationUtil.getCity());
        } catch (JSONException e) {
            // As in bind, a JSONException is only logged, and the partial object is still sent.
            AppLogger.e(e.toString());
        }
        JSONObject req = WebJsonHelper.webJson(1911, obj);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(req, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String errorCode, String errorMessage) {
                dismissProgress();
                toastShort(errorMessage);
            }

            @Override
            public void onResponse_Body(int amount, String batchNumber, JSONObject response) throws JSONException {
                dismissProgress();
                // optString turns a missing key into "" and optInt turns it into 0, so absent
                // fields overwrite the bind response's values with empty ones rather than keeping
                // them.
                bindResponse.setCUSTOMER_ID(response.optString("CUSTOMER_ID"));
                bindResponse.setACCESS_TOKEN(response.optString("ACCESS_TOKEN"));
                bindResponse.setUSER_STATUS(response.optString("USER_STATUS"));
                bindResponse.setCARD_STATUS(response.optString("CARD_STATUS"));
                bindResponse.setPOSSN(response.optString("POSSN"));
                bindResponse.setMERNO(response.optString("MERNO"));
                bindResponse.setEMAIL(response.optString("EMAIL"));
                bindResponse.setTERMNO(response.optString("TERMNO"));
                bindResponse.setINVITECODE(response.optString("INVITECODE"));
                bindResponse.setNICKNAME(response.optString("NICKNAME"));
                bindResponse.setUSERIMG(response.optString("USERIMG"));
                bindResponse.setREALNAME(response.optString("REALNAME"));
                bindResponse.setHASPWD(response.optString("HASPWD"));
                bindResponse.setLEVEL(response.optInt("LEVEL"));
                bindResponse.setLEVELNAME(response.optString("LEVELNAME"));
                bindResponse.setISQUICK(response.optString("ISQUICK"));
                bindResponse.setIS_THIRDAPP_REG(response.optString("IS_THIRDAPP_REG"));
                bindResponse.setCERT_NAME(response.optString("CERT_NAME"));
                bindResponse.setCERT_NO(response.optString("CERT_NO"));
                bindResponse.setCARD_NO(response.optString("CARD_NO"));
                // Leads to the same success path as a direct bind, using the updated bindResponse
                // and the credentials already in request.
                showBindSucc(bindResponse);
            }
        });
    }

    /**
     * Both listener bodies are empty, so keyboard state changes and input completion cause no
     * action here.
     */
    class KeyBoardStateListener implements KeyboardUtil.KeyBoardStateChangeListener {

        @Override
        public void KeyBoardStateChange(int state, EditText editext) {
        }
    }

    class InputOverListener implements KeyboardUtil.InputFinishListener {

        @Override
        public void inputHasOver(int type, EditText edittext) {
        }

    }
}
