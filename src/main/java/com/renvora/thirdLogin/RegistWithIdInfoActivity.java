/*
 * Handles the new-user registration step of the third-party login flow. It takes a
 * BindAccountRequest from the intent, fills in the name and ID number, and asks for a bank card
 * number and a phone number. After the checks, card and phone go into the request and are sent
 * with the third-party and location fields in a JSON call built by WebJsonHelper. A reply that
 * passes the card-type checks logs the user in and opens the main screen. The RESULT_OK it sets
 * lets the screen that started it finish as well.
 */
package com.renvora.thirdLogin;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseTitleActivity;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.location.LocationUtil;
import com.renvora.main.MainFragmentActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.CheckBankNumber;
import com.renvora.thirdLogin.bean.BindAccountRequest;
import com.renvora.thirdLogin.bean.ThirdRegistResponse;
import com.renvora.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistWithIdInfoActivity extends BaseTitleActivity {
    @BindView(R.id.et_name)
    public EditText et_name;
    @BindView(R.id.et_id_card)
    public EditText et_id_card;
    @BindView(R.id.et_bank_card)
    public EditText et_bank_card;
    @BindView(R.id.et_phone)
    public EditText et_phone;
    BindAccountRequest request;

    @Override
    public int getLayoutId() {
        return R.layout.activity_regist_with_id_info;
    }

    @Override
    public String getTitleStr() {
        return "新用户注册";
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        // This method returns right after finish, so the fill-in below never reads a null request.
        request = getIntent().getParcelableExtra("data");
        if (request == null) {
            ToastUtils.showToast(this, "数据初始化失败");
            finish();
            return;
        }
        // Name and ID number come from the earlier screen's request; bind sends them from the
        // request, not from these fields.
        et_name.setText(request.getCERT_NAME());
        et_id_card.setText(request.getCERT_NO());
    }

    @OnClick(R.id.btn_next)
    public void next() {
        if (checkInput()) {
            bind(request);
        }
    }

    private boolean checkInput() {
        // Spaces are removed first, so a card typed as "1234 5678 9012" is checked and stored as
        // "123456789012".
        String cardNo=et_bank_card.getText().toString().replaceAll(" ","");
        if(TextUtils.isEmpty(cardNo)){
            ToastUtils.showToast(this, "请输入储蓄卡号!");
            return false;
        }
        // luhmCheck returns the string "true" on success; any other value is shown to the user as
        // the error message.
        String checkMsg= CheckBankNumber.luhmCheck(cardNo);
        //luhm校验
        if(!"true".equals(checkMsg)){
            toastShort(checkMsg);
            return false;
        }
        String phone=et_phone.getText().toString();
        if(TextUtils.isEmpty(phone)){
            ToastUtils.showToast(this, "请输入手机号!");
            return false;
        }
        if (!Util.isPhone(phone)) {
            toastShort("手机号输入不正确，请重新输入！");
            return false;
        }

        // The request is written only after every check passes, so a rejected attempt leaves it
        // unchanged.
        request.setCARDNO(cardNo);
        request.setBANK_PHONE(phone);
        return true;
    }

    /**
     * 调用新注册接口
     */
    private void bind(BindAccountRequest request) {
        if (request == null) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            // The keys differ from the ID card screen's call: the ID number is sent as IDCARDNO
            // and the name as USERNAME, and no ACCESS_TOKEN or BIND_TYPE is sent.
            params.put("IDCARDNO", request.getCERT_NO());
            params.put("CARDNO", request.getCARDNO());
            params.put("USERNAME", request.getCERT_NAME());
            params.put("BANK_PHONE", request.getBANK_PHONE());
            params.put("THIRD_APP_TYPE", request.getTHIRD_APP_TYPE());
            params.put("THIRD_APP_ID", request.getTHIRD_APP_ID());
            params.put("THIRD_APP_ACCOUNT", request.getTHIRD_APP_ACCOUNT());
            params.put("PRODUCE", request.getPRODUCE());

            params.put("LONGITUDE", LocationUtil.getLongtitude());
            params.put("LATITUDE", LocationUtil.getLatitude());
            params.put("ADDRESS", LocationUtil.getCity());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject requestJson = WebJsonHelper.webJson(1826, params);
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
                ThirdRegistResponse response = GsonUtils.toBean(body.toString(), ThirdRegistResponse.class);
                String cardtype=response.getCARDTYPE();
                String support=response.getSUPPORT();
                // A card the server reports as a credit card is rejected first, then a SUPPORT
                // value of "0" rejects the card; only a reply that passes both checks reaches
                // login.
                if("信用卡".equals(cardtype)){
                    toastLong("系统暂不支持信用卡作为提现卡");
                    return;
                }
                if("0".equals(support)){
                    toastShort("系统暂不支持此卡作为提现卡");
                    return;
                }

                showLoginSucc(response);
            }
        });
    }

    private void showLoginSucc(ThirdRegistResponse response) {
        AccountManager.getInstance().setLoginInfo(response);
        // The access token is taken from the request passed in, not from the registration reply.
        AccountManager.getInstance().getBussinessInfo().setAccessToken(request.getACCESS_TOKEN());
        Intent intent = new Intent(this, MainFragmentActivity.class);
        intent.putExtra(KEY_BIND_SUCC,true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // RESULT_OK is set before finish, so the screen that started this one for a result also
        // closes.
        setResult(RESULT_OK);
        finish();
        BaseActivity.RemoveAll();

    }

    /**
     * Public, so the receiving screen can read the flag with the same key that showLoginSucc uses.
     */
    public static final String KEY_BIND_SUCC="REGTIST_SUCC";


}
