/*
 * Collects a six-digit password on a PassGuardEdit secure keypad, signs it with the account's
 * certificate through CaManager, and sends it to the server to be checked. Validation, signing and
 * the request can start from the OK button in onClick. They can also start from a message with
 * what 1 on the handler that initView hands to CaManager. Both paths need a non-empty digest and
 * exactly six digits, then call signData and checkPWD. When the reply carries CAMSG "00", the
 * stored paperwork picture fields are cleared, the dialog closes and RealnameInfoModify2Activity
 * opens with the reply token; any other CAMSG goes back to CaManager.
 */
package com.renvora.realname;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import cn.passguard.PassGuardEdit;

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.moxie.client.R;
import com.renvora.cert.CaManager;
import com.renvora.cert.CertBean;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 密码输入控件
 */
public class RealnamePassGuardKeyBoardDialog extends Dialog implements
        View.OnClickListener {
    /**
     * Secure keypad field; its getMD5 value, not raw text, is what gets validated and signed, and
     * getLength gives the count of digits typed.
     */
    private PassGuardEdit edit_pwd;
    private Button btn_ok;
    private Button btn_cancel;
    private Context context;
    private AsyncHttpClientHelper asyClient;
    /**
     * Holds the getMD5 value read on the last OK press; stays empty until then.
     */
    private String pwd = "";
    private String tokenID;

    //certs
    private CaManager caManager;
    private Activity activity;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the dialog and handleMessage runs there; what 0 only logs, what 1 repeats the
     * OK-button flow.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // UI进度提示正在申请安全证书
                    AppLogger.d("cahs_out", "正在申请安全证书，请稍候...");
                    break;
                case 1:

                    AppLogger.d("cahs_out", "证书申请成功...");

                    // Reads the field at the time the message arrives, so a keypad the user has
                    // not typed in yet gives the empty-digest branch and a prompt.
                    String Pwd = edit_pwd.getMD5();
                    AppLogger.e("Pwd length", "" + edit_pwd.getLength());

                    if (TextUtils.isEmpty(Pwd)) {
                        Toast.makeText(context, "请输入密码", Toast.LENGTH_LONG).show();
                        edit_pwd.requestFocus();
                    } else if (edit_pwd.getLength() != 6) {
                        Toast.makeText(context, "请输入六位数字密码", Toast.LENGTH_LONG).show();
                        edit_pwd.clear();
                        edit_pwd.requestFocus();
                    } else {
                        // 签名
                        CertBean bean;
                        // Signs with the certificate number from the account's bInfo; the result
                        // carries both the signature and the fields checkPWD puts in the request.
                        bean = caManager.signData(AccountManager.getInstance().bInfo.getDATA_CERTNO(), edit_pwd.getMD5());
                        // On a null bean this path logs and returns with the dialog still open,
                        // whereas the OK-button path also dismisses.
                        if (bean == null) {
                            AppLogger.d("证书错误。。。");
                            return;
                        }
                        checkPWD(bean.getSign(), bean);
                    }

                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * requestWindowFeature is called before setContentView, as Android requires, and initView
     * comes last because its findViewById lookups need the content view in place.
     */
    public RealnamePassGuardKeyBoardDialog(Activity activity) {
        super(activity, R.style.Base_Theme_AppCompat_Light_Dialog);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.renvora.mpos.R.layout.dialog_passguard);
        setCanceledOnTouchOutside(false);
        this.activity = activity;
        this.context = activity;
        initView();
    }

    private void toastShort(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    private void initView() {
        edit_pwd = (PassGuardEdit) findViewById(com.renvora.mpos.R.id.passguardedit1);
        // The licence string is set before any keypad setting and passed through unchanged.
        PassGuardEdit.setLicense(
                "ZUcycmJIdEFBK1kxUkxJYmhkWVZOYzdNMzJSNC9wakY1bWUwUmZIc3YxSTJWeDJPOUNlZE1HQnhS" +
                        "K0lUOHd3MHY0Qm5oWHhQQlZSNkhOQ0VDekpEV3kzZVFQU010eWFQNDM1M1J0SDhkVVhUelBXS1BlTEtW" +
                        "MTRVcGVBSTh2cS8xVnprdHJNNkVwS214S2x0WkozbGhvcVJTbjgwWEVDLzZIVCtmdHl1dWVRPXsiaWQi" +
                        "OjAsInR5cGUiOiJwcm9kdWN0IiwicGFja2FnZSI6WyJjb20uc2h1YWJlaS5tcG9zIl0sImFwcGx5bmFt" +
                        "ZSI6WyLnq4vliLciXSwicGxhdGZvcm0iOjJ9");
        edit_pwd.useNumberPad(true); // 使用数字键盘
        edit_pwd.setMaxLength(6); // 设定加密键盘输入的最大长度
        edit_pwd.setLongClickable(false);
        edit_pwd.setWatchOutside(true);
        edit_pwd.setButtonPress(false);

        edit_pwd.setButtonPressAnim(false);

        edit_pwd.setLongClickable(false); // 能否长安拷贝数据
        edit_pwd.setReorder(PassGuardEdit.KEY_CHAOS_SWITCH_VIEW);
        // Runs after every setter above, so the keypad is built with number pad, six-digit limit
        // and the chosen key order.
        edit_pwd.initPassGuardKeyBoard();

        btn_ok = (Button) findViewById(com.renvora.mpos.R.id.btn_pass_guard_ok);
        btn_cancel = (Button) findViewById(com.renvora.mpos.R.id.btn_pass_guard_cancel);
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_cancel.setSelected(true);

        // A transparent window background plus top gravity pins the dialog to the top of the
        // screen, leaving room for the keypad below.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // 控制键盘弹出的位置
        getWindow().setGravity(Gravity.TOP);

        // Gives CaManager this dialog's handler; both the handler path and onClick depend on
        // caManager being set here.
        caManager = CaManager.getInstance(activity, handler);

    }

    /**
     * OK validates like the handler does, signs the stored pwd digest and starts checkPWD; Cancel
     * only dismisses.
     */
    @Override
    public void onClick(View view) {
        CertBean bean;

        switch (view.getId()) {
            case com.renvora.mpos.R.id.btn_pass_guard_ok:

                pwd = edit_pwd.getMD5();
                AppLogger.e("Pwd length", "" + edit_pwd.getLength());

                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(context, "请输入密码", Toast.LENGTH_LONG).show();
                    edit_pwd.requestFocus();
                } else if (edit_pwd.getLength() != 6) {
                    Toast.makeText(context, "请输入六位数字密码", Toast.LENGTH_LONG).show();
                    edit_pwd.clear();
                    edit_pwd.requestFocus();
                } else {
                    // 签名
                    bean = caManager.signData(AccountManager.getInstance().bInfo.getDATA_CERTNO(), pwd);
                    // With no signature there is nothing to send, so the dialog closes instead of
                    // waiting.
                    if (bean == null) {
                        AppLogger.d("证书错误。。。");
                        dismiss();
                        return;
                    }
                    checkPWD(bean.getSign(), bean);

                }

                break;
            case com.renvora.mpos.R.id.btn_pass_guard_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the request body from the customer id and the bean's PAYPWD, DATA_CERTNO and
     * DATA_LENGTH, wraps it with the CHECK_PAY_PWD command and the signature, and sends it over
     * SSL through VolleyHelper; results arrive in the callback below.
     */
    public void checkPWD(String sign, CertBean bean) {
        // 组装网络请求数据
        JSONObject params = new JSONObject();
        try {
            params.put("USERMP", AccountManager.getInstance().getCustomerId());

            params.put("PAYPWD", bean.getPAYPWD());
            params.put("DATA_CERTNO", bean.getDATA_CERTNO());
            params.put("DATA_LENGTH", bean.getDATA_LENGTH());
        } catch (JSONException e) {
            // If any put fails, no request is sent and the dialog stays as it is.
            AppLogger.e(e.toString());

            return;
        }

        JSONObject json = WebJsonHelper.webJsonObject(
                CommandBean.CHECK_PAY_PWD,
                "", params, sign);

        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {
            @Override
            public void onResponse_Error(final String errorCode, final String errorMessage) {
                // Shows the server's message and clears the keypad so the next try starts from an
                // empty field.
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                edit_pwd.clear();
            }

            @Override
            public void onResponse_Body(final int stateCode, String msgToken, final JSONObject body) throws JSONException {
                try {
                    final String CAMSG = body.optString("CAMSG");
                    // "00" is the only code treated as success; everything else is handed to
                    // caManager.checkCAMSG.
                    if ("00".equals(CAMSG)) {
                        // Resets four picture fields on the shared PaperworkPicture singleton
                        // before the modify screen opens.
                        PaperworkPicture.getInstance().setID_FRONT("");
                        PaperworkPicture.getInstance().setID_BACK("");
                        PaperworkPicture.getInstance().setBANK_FRONT("");
                        PaperworkPicture.getInstance().setHAND_IDCARD("");

                        dismiss();
                        Intent intent = new Intent(context, RealnameInfoModify2Activity.class);
                        // The token from the reply is passed on under the key "TokenID".
                        intent.putExtra("TokenID", msgToken);
                        context.startActivity(intent);
                    } else {
                        caManager.checkCAMSG(CAMSG);
                    }


                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });

    }

}
