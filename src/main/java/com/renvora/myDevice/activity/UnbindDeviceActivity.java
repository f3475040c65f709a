/*
 * Collects an unbind request for the account's bound device. The user picks a reason from a
 * resource string array through the shared PopUtils popup and enters a phone number. initData
 * registers the popup callback once. onClick either opens the popup or validates the form and
 * submits it. unbindDevice posts the form with account data and finishes the screen on success.
 */
package com.renvora.myDevice.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.creditBorrow.PopUtils;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindDeviceActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_unbind_reason;
    private EditText edt_phone;
    private Button btn_unbind;
    /**
     * Set to the reason array length when the reason popup is opened. Until then it stays 0, and
     * the popup callback ignores selections (unless the array is empty).
     */
    private int Max = 0;
    private String[] AmountAttrs;
    private String reason;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_bind_device);
        initView();
        initData();
    }

    private void initView() {
        tv_unbind_reason = (TextView) findViewById(R.id.tv_unbind_reason);
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        btn_unbind = (Button) findViewById(R.id.btn_unbind);
        tv_unbind_reason.setOnClickListener(this);
        btn_unbind.setOnClickListener(this);
        initTitle();
    }

    private void initTitle(){
        TextView title= ((TextView) findViewById(com.moxie.client.R.id.title));
        title.setText("申请解绑");
        ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initData() {
        AmountAttrs = getResources().getStringArray(R.array.un_bind_device_reason);
        // PopUtils is a shared instance, so this callback replaces whatever callback it held; the
        // Max check below ties accepted selections to the reason list this screen opened.
        PopUtils.getInstance().setContentInterface(new PopUtils.contentInterface() {
            @Override
            public void selectContent(String content, int position) {
                if (Max == AmountAttrs.length) {
                    reason = content;
                    tv_unbind_reason.setTextColor(getResources().getColor(R.color.black));
                    tv_unbind_reason.setText(content);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_unbind_reason:
                // Records which list is shown before opening it, and hides the keyboard so it does
                // not cover the popup.
                Max = AmountAttrs.length;
                hideSKB();
                PopUtils.getInstance().initPopwindow(this, tv_unbind_reason, Max, AmountAttrs);
                break;
            case R.id.btn_unbind:
                // Checks run in order: a chosen reason, then a non-empty phone, then Util.isPhone.
                // The first failure shows its toast and stops without sending.
                if(TextUtils.isEmpty(reason)){
                    toastLong("请选择解绑原因");
                    return;
                }
                // Stored in a field because unbindDevice reads phone rather than the EditText.
                phone = edt_phone.getText().toString();
                if(TextUtils.isEmpty(edt_phone.getText().toString())){
                    toastLong("请输入联系方式");
                    return;
                }
                if(!Util.isPhone(edt_phone.getText().toString())){
                    toastLong("请输入正确的手机号码");
                    return;
                }
                unbindDevice();
                break;
        }
    }


    private void hideSKB() {
        try {
            // getCurrentFocus returns null when no view has focus; the resulting exception is
            // caught and printed, and the keyboard state is left as it is.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);//强制隐藏键盘
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交解绑申请
     */
    private void unbindDevice() {
        // Shows the progress indicator; both callbacks dismiss it before showing their message.
        showProgress(this);
        JSONObject params = new JSONObject();
        try {
            params.put("command_id", "unBindMposRpc");
            params.put("physn", AccountManager.getInstance().bInfo.getPOSSN());
            params.put("merchno", AccountManager.getInstance().bInfo.getMERNO());
            params.put("name", AccountManager.getInstance().bInfo.getUSERNAME());
            params.put("phone", phone);
            params.put("reason", reason);
        } catch (JSONException e) {
            // A JSONException is only logged, and the request is still sent with whatever fields
            // were added before it.
            AppLogger.e(e.toString());
        }
        String url = VolleyHelper.baseUrl + VolleyHelper.service_unbind_mpos_request;
        VolleyHelper.getInstance().addSSLTaskForCusomUrl(url, params, new VolleyCallBack() {
            @Override
            public void onResponse_Body(int responseCode, String responseBody, JSONObject bodyJson) throws JSONException {
                // On success, confirms the submission and closes the screen; ShowDeviceActivity
                // then re-reads the bound serial in onResume.
                dismissProgress();
                toastLong("资料提交成功，请等待审核");
                finish();
            }

            @Override
            public void onResponse_Error(String code, String msg) {
                // On error, shows the server message and keeps the form open so the user can
                // resubmit.
                dismissProgress();
                toastLong(msg);
            }
        });
    }
}
