/*
 * Collects a real name and an ID card number for a third-party login and sends them with the
 * account data received from the caller in one JSON request. The BindAccountRequest from the
 * intent is the shared state: checkInput writes the name and number into it, and the next-screen
 * helpers add CUSTOMER_ID before passing it on. The BIND_RESULT in the reply picks what comes
 * next: an account choice screen, password binding, direct login or new-user registration. Each of
 * these child screens is started for a result, and this screen closes when one of them returns
 * RESULT_OK.
 */
package com.renvora.thirdLogin;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseTitleActivity;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.location.LocationUtil;
import com.renvora.main.MainFragmentActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.thirdLogin.bean.BindAccountRequest;
import com.renvora.thirdLogin.bean.BindResponse;
import com.renvora.utils.RegexUtils;
import com.renvora.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindIdCardActivity extends BaseTitleActivity {
    @BindView(R.id.et_name)
    EditText et_name;
    @BindView(R.id.et_id_card_no)
    EditText et_id_card;
    /**
     * Filled once in initData and then changed in place by checkInput, showChoiceDialog and
     * toAccountBind before being put into intents.
     */
    BindAccountRequest request;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_id_card;
    }

    @Override
    public String getTitleStr() {
        return "安全认证";
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // The caller must pass a BindAccountRequest under the "data" key; without one the screen
        // closes, because every later step reads and writes this object.
        request = getIntent().getParcelableExtra("data");
        if (request == null) {
            ToastUtils.showToast(this, "数据初始化失败");
            finish();
        }
    }

    @OnClick(R.id.btn_next)
    public void next() {
        if (checkInput()) {
            bind(request);
        }
    }

    private boolean checkInput() {

        if (TextUtils.isEmpty(et_name.getText().toString())) {
            ToastUtils.showToast(this, "请输入真实姓名!");
            return false;
        }
        // The number is uppercased before the checks, so a letter typed in lower case is validated
        // and stored in upper case.
        String idCard = et_id_card.getText().toString().toUpperCase();
        if (TextUtils.isEmpty(idCard)) {
            ToastUtils.showToast(this, "请输入身份证号!");
            return false;
        }
        if (!RegexUtils.isIDCard15(idCard) && !RegexUtils.isIDCard18(idCard)) {
            ToastUtils.showToast(this, "请输入正确的身份证号!");
            return false;
        }
        // The request is written only after every check passes, so a rejected attempt leaves it
        // unchanged; the name is trimmed, the ID number is not.
        request.setCERT_NAME(et_name.getText().toString().trim());
        request.setCERT_NO(idCard);
        return true;
    }

    /**
     * 调用关联接口
     */
    private void bind(BindAccountRequest request) {
        if (request == null) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("THIRD_APP_TYPE", request.getTHIRD_APP_TYPE());
            params.put("THIRD_APP_ID", request.getTHIRD_APP_ID());
            params.put("THIRD_APP_ACCOUNT", request.getTHIRD_APP_ACCOUNT());
            params.put("BIND_TYPE", request.getBIND_TYPE());
            params.put("CERT_NAME", request.getCERT_NAME());
            params.put("CERT_NO", request.getCERT_NO());
            params.put("ACCESS_TOKEN", request.getACCESS_TOKEN());
            params.put("PRODUCE", request.getPRODUCE());

            params.put("LONGITUDE", LocationUtil.getLongtitude());
            params.put("LATITUDE", LocationUtil.getLatitude());
            params.put("ADDRESS", LocationUtil.getCity());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject requestJson = WebJsonHelper.webJson(1906, params);
        // Both callbacks dismiss this progress view, so it closes whether the call fails or
        // returns a body.
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(requestJson, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String message) {
                dismissProgress();
                toastShort(message);
            }

            @Override
            public void onResponse_Body(int statusCode, String msg, JSONObject body) throws JSONException {
                dismissProgress();
                // If parsing yields null, nothing further happens after the progress view closes.
                BindResponse response = GsonUtils.toBean(body.toString(), BindResponse.class);
                if (response != null) {
                    // "0" and "2" take the same path to the choice screen, "1" goes to password
                    // binding, "3" logs in and "4" goes to registration; any other value, or a
                    // missing one, only shows a toast.
                    if ("0".equals(response.getBIND_RESULT())) {
                        showChoiceDialog(response);
                    } else if ("1".equals(response.getBIND_RESULT())) {
                        toAccountBind(response);
                    } else if ("2".equals(response.getBIND_RESULT())) {
                        showChoiceDialog(response);
                    } else if ("3".equals(response.getBIND_RESULT())) {//登录成功
                        showLoginSucc(response);
                    } else if ("4".equals(response.getBIND_RESULT())) {//新用户四要素注册
                        show4InfoRegist(response);
                    } else {
                        toastShort("关联状态异常");
                    }
                }
            }
        });
    }

    private void show4InfoRegist(BindResponse response) {
        Intent intent=new Intent(this, RegistWithIdInfoActivity.class);
        // The request already holds the checked name and ID number, which the registration screen
        // fills into its fields; the response is not passed on.
        intent.putExtra("data",request);
        startActivityForResult(intent, REQUEST_CODE_RETIST);
    }

    /**
     * 跳转账号选择页面
     *
     * @param response
     */
    private void showChoiceDialog(BindResponse response) {
        Intent intent = new Intent(this, ThirdLoginChooseActivity.class);
        // CUSTOMER_ID is set before the request is put into the intent, so the choice screen
        // receives it together with the full response.
        request.setCUSTOMER_ID(response.getCUSTOMER_ID());
        intent.putExtra("data", request);
        intent.putExtra("response", response);
        startActivityForResult(intent, REQUST_CODE_THIRD_CHOICE);
    }

    /**
     * 登录成功  记录信息 跳转至主页
     *
     * @param response
     */
    private void showLoginSucc(BindResponse response) {
        // Login data comes from the response, but the third-party app type is taken from the
        // request, since the reply is not read for it here.
        AccountManager.getInstance().setLoginInfo(response);
        AccountManager.getInstance().getBussinessInfo().setAccessToken(response.getACCESS_TOKEN());
        AccountManager.getInstance().getBussinessInfo().setThirdAppType(request.getTHIRD_APP_TYPE());
        Intent intent = new Intent(this, MainFragmentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        BaseActivity.RemoveAll();
        // The result is set before finish so that a caller which started this screen for a result
        // receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 跳转账密登录绑定
     *
     * @param response
     */
    private void toAccountBind(BindResponse response) {
        Intent intent = new Intent(this, BindAccountActivity.class);
        request.setCUSTOMER_ID(response.getCUSTOMER_ID());
        intent.putExtra("data", request);
        startActivityForResult(intent, REQUEST_CODE_BIND_ACCOUNT);
    }

    private void toThirdAuthBind(BindResponse response) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so RESULT_OK from any of the three child screens also closes
        // this one.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Three distinct request codes, one for each child screen; onActivityResult does not tell them
     * apart.
     */
    private final int REQUEST_CODE_BIND_ACCOUNT = 0x81;//账密登录绑定requestCode
    private final int REQUEST_CODE_RETIST = 0x82;//四要素注册requestCode
    private final int REQUST_CODE_THIRD_CHOICE = 0x83;//选择账号requestCode

}
