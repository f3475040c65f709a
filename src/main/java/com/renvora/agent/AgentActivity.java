/*
 * Lets the user pick a machine amount from a popup list, add an optional remark and send both to
 * the server with the BECOME_AGENT command. Tapping the amount row sets Max and opens the PopUtils
 * popup above the submit button. The choice comes back through the callback registered in
 * initView, which fills mAmountText. Submit refuses an empty amount, and PostAgentMessage then
 * sends the request behind a progress indicator. It shows the server's msg in a dialog whose
 * confirm button calls RemoveActivity for two names and then switchPage.
 */
package com.renvora.agent;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.creditBorrow.PopUtils;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一键申请代理商
 */
public class AgentActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    /**
     * Stays 0 until the amount row is tapped, then holds the amount array's length, and the popup
     * callback only acts when the two are equal.
     */
    private int Max = 0;
    private Button mSubmit;
    private EditText mRemark;

    private LinearLayout mAmountLayout;
    private TextView mAmountText;
    private RelativeLayout mSelectAmountLayout;
    private String [] AmountAttrs;
    CustomDialog successDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_activity);
        mContext = this;
        initView();
        // This load runs after initView registers the callback, which is fine because the callback
        // reads AmountAttrs only when a choice arrives.
        AmountAttrs = getResources().getStringArray(R.array.machine_amount);
    }

    private void initView() {
        ((TextView)findViewById(com.moxie.client.R.id.title)).setText(R.string.apply_agent);
        mSubmit = (Button)findViewById(R.id.submit);
        mRemark = (EditText)findViewById(R.id.feedback_ed);
        mAmountLayout = (LinearLayout)findViewById(R.id.amount_attrs_layout);
        mAmountText = (TextView)findViewById(R.id.tv_amount_attr);
        mSelectAmountLayout = (RelativeLayout)findViewById(R.id.select_address_attr_layout);

        mSubmit.setOnClickListener(this);
        mAmountLayout.setOnClickListener(this);
        // The chosen text arrives in the parameter named PROVINCE and is shown as the amount;
        // position is not used.
        PopUtils.getInstance().setContentInterface(new PopUtils.contentInterface() {
            @Override
            public void selectContent(String PROVINCE, int position) {
                // Before the first tap on the amount row Max is 0, so an earlier selection is
                // ignored. With five entries in machine_amount, for example, Max becomes 5 on that
                // tap and only then matches AmountAttrs.length. An empty array would match 0
                // straight away.
                if(Max == AmountAttrs.length){
                    mAmountText.setVisibility(View.VISIBLE);
                    mAmountText.setText(PROVINCE);
                    mSelectAmountLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.submit:
                // The amount is read from the displayed text, so it stays empty until a popup
                // choice has been shown. The remark may be empty and is sent as it is.
                String amount = mAmountText.getText().toString().trim();
                if(TextUtils.isEmpty(amount)){
                    toastShort("请选择您需要的机器数量");
                    return;
                }
                String remark = mRemark.getText().toString().trim();
                PostAgentMessage(amount,remark);
                break;
            case R.id.amount_attrs_layout:
                // Max is set before the popup opens, so choices made in this popup pass the length
                // check in the callback.
                Max = AmountAttrs.length;
                hideSKB();
                PopUtils.getInstance().initPopwindow(mContext, mSubmit, Max, AmountAttrs);
                break;
            default:
                break;

        }

    }

    private void hideSKB() {
        // getCurrentFocus returns null when no view has focus, and the NullPointerException that
        // follows is caught and printed, leaving the keyboard as it was.
        try{
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 申请代理商
     */
    private void PostAgentMessage(String agentNumber,String remark) {
        JSONObject js = new JSONObject();
        // A failed put is only logged, and the request is still sent with whatever fields were
        // added before it.
        try {
            js.put("USERMP", AccountManager.getInstance().getCustomerId());
            js.put("agentNumber", agentNumber);
            js.put("remark", remark);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject Gsontest = WebJsonHelper.webJson(CommandBean.BECOME_AGENT, js);
        // Both callbacks call dismissProgress, so the indicator is closed whether the request
        // succeeds or fails.
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(Gsontest, new VolleyCallBack() {
            @Override
            public void onResponse_Body(int code, String body, JSONObject data) throws JSONException {
                dismissProgress();
                // A null data object leaves the screen unchanged with no dialog; otherwise the
                // server's msg becomes the dialog text, and it is empty when msg is missing.
                if (data != null) {
                    data.optString("status");
                    final String msg = data.optString("msg");
                    CustomDialog.Builder builder = new CustomDialog.Builder(AgentActivity.this);
                    builder.setMessage(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                            // These removals and switchPage run only after the user confirms the
                            // dialog, in that order.
                            RemoveActivity("AgentPhoneAuthActivity");
                            RemoveActivity("AgentActivity");
                            switchPage();
                        }
                    }).create().show();

                }
            }

            @Override
            public void onResponse_Error(String statusCode, String error) {
                dismissProgress();
                // A failure shows only a short toast, and the form keeps its contents so the user
                // can submit again.
                toastShort(error);
            }
        });
    }
}
