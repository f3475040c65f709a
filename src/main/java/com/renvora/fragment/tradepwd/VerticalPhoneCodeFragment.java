/*
 * Shows the verification-code step: it displays the account user name and asks the server for a
 * code as soon as its view is created. It then runs a 60-second countdown that disables the resend
 * button. When the code field reports a complete entry, checkIdentcode sends that code to the
 * server. A non-empty response body is kept as tokenID, stops the countdown and is passed to the
 * host through OnActionListener with ret 0. A back press reports ret -2 instead. mListener is set
 * only in onAttach, and time must exist before getVerification runs, which is why onCreateView
 * creates it first.
 */
package com.renvora.fragment.tradepwd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseFragment;
import com.renvora.information.password.action.Action;
import com.renvora.information.password.action.ActionResult;
import com.renvora.information.password.action.ActionStep;
import com.renvora.information.password.action.OnActionListener;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.VerificationAction;
import com.renvora.view.VerificationCodeEditText;

import org.json.JSONException;
import org.json.JSONObject;

//鉴权
public class VerticalPhoneCodeFragment extends BaseFragment implements Action<ActionStep>, View.OnClickListener {

    private TimeCount time;//计时器
    private OnActionListener mListener;
    private TextView step1_tv1;
    private TextView step1_tv2;
    private VerificationCodeEditText setp1_verticode_ed;
    private TextView step1_get_vertified_code_btn;
    private String tokenID;
    private Context mContext;

    public static VerticalPhoneCodeFragment newInstance() {
        return new VerticalPhoneCodeFragment();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_vertical_phone_code, container, false);
        findView(view);
        init();
        // Created before getVerification is called, because that method starts the timer and its
        // error callback cancels it.
        time = new TimeCount(60000, 1000);
        getVerification();
        return view;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public ActionStep getActionStep() {
        return ActionStep.INPUT_PHONE_CODE;
    }


    private void findView(View view) {

        step1_tv1 = (TextView) view.findViewById(R.id.step1_tv1);
        step1_tv2 = (TextView) view.findViewById(R.id.step1_tv2);
        setp1_verticode_ed = (VerificationCodeEditText) view.findViewById(R.id.setp1_verticode_ed);
        setp1_verticode_ed.setFocusable(true);
        setp1_verticode_ed.setFocusableInTouchMode(true);
        setp1_verticode_ed.requestFocus();
        showKeyboard(getActivity(), setp1_verticode_ed);
        step1_get_vertified_code_btn = (TextView) view.findViewById(R.id.setp1_get_vertified_code_btn);

    }


    //初始化
    private void init() {

        step1_tv2.setText(Util.replaceCharInString(AccountManager.getInstance().getUserName(), 3, 4, '*'));
        step1_get_vertified_code_btn.setOnClickListener(this);
        setp1_verticode_ed.setOnVerificationCodeChangedListener(new VerificationAction.OnVerificationCodeChangedListener() {
            @Override
            public void onVerCodeChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onInputCompleted(CharSequence s) {
                String verticode = s.toString();

                checkIdentcode(verticode);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setp1_get_vertified_code_btn:
                getVerification();
                break;
        }
    }

    //获取验证码
    public void getVerification() {
        JSONObject datajson = new JSONObject();
        try {
            datajson.put("USERMP", AccountManager.getInstance().getUserName());
            // checkIdentcode sends the same IDENTTYPE value when it checks the code.
            datajson.put("IDENTTYPE", "1");
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with whatever fields were
            // set.
            AppLogger.e(e.toString());
        }

        JSONObject json = WebJsonHelper.webJson(CommandBean.GET_IDENTCODE, datajson);
        showProgress(mContext);
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {

            @Override
            public void onResponse_Body(int code, String body, JSONObject fullbody) throws JSONException {
                dismissProgress();
                // The response can arrive after the fragment is detached, and getResources throws
                // in that state, so the toast is shown only while the fragment is added.
                if (isAdded())
                    toastLong(getResources().getString(R.string.verticode_sended));

            }

            @Override
            public void onResponse_Error(String err_code, String err_msg) {
                dismissProgress();
                // Once cancelled, the timer never calls onFinish, so the button must be re-enabled
                // and relabelled here for the user to request another code.
                time.cancel();
                if (isAdded()) {
                    toastLong(err_msg);
                    step1_get_vertified_code_btn.setEnabled(true);
                    step1_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
                }
            }
        });

        // The countdown starts as soon as the request is queued, not when it succeeds, so the
        // button is disabled while the request is in flight.
        time.start();
    }


    private void checkIdentcode(String identcode) {
        JSONObject datajson = new JSONObject();
        try {

            datajson.put("IDENTTYPE", "1");
            datajson.put("VERIFYNUM", identcode);
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        JSONObject json = WebJsonHelper.webJson(CommandBean.CHK_IDENTCODE, datajson);
        showProgress(mContext);
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {

            @Override
            public void onResponse_Body(int code, String body, JSONObject fullbody) throws JSONException {
                dismissProgress();
                // An empty body is ignored: the progress dialog closes, but the countdown keeps
                // running and nothing is reported to the host.
                if (!TextUtils.isEmpty(body)) {
                    tokenID = body;

                    time.cancel();
                    //校验完成后，返回结果
                    mListener.setActionResult(new ActionResult(VerticalPhoneCodeFragment.this, 0, tokenID));
                }
            }


            @Override
            public void onResponse_Error(String err_code, String err_msg) {
                dismissProgress();
                toastLong(err_msg);
                // Clearing the field lets the user type the code again, because onInputCompleted
                // fires only when the entry is complete.
                setp1_verticode_ed.setText("");
            }
        });
    }


    @Override
    public boolean onBackPressed() {
        // The host's setActionResult handles -2 by removing this fragment and finishing with
        // RESULT_CANCELED.
        if (mListener != null)
            mListener.setActionResult(new ActionResult(this, -2, null));
        return true;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the host does not implement OnActionListener, mListener stays null and back presses
        // report nothing.
        if (context instanceof OnActionListener)
            mListener = (OnActionListener) context;
    }


    /**
     * An inner class, so it can reach the resend button. Its callbacks can fire after the fragment
     * is detached, which is why both of them check isAdded.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (isAdded()) {

                step1_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));

                step1_get_vertified_code_btn.setEnabled(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (isAdded()) {
                step1_get_vertified_code_btn.setEnabled(false);
                // The remaining time is divided as integers, so 42500 ms left shows 42 followed by
                // the resend label.
                step1_get_vertified_code_btn.setText(millisUntilFinished / 1000 + "秒后重发");
            }
        }
    }


    public void showKeyboard(Activity act, View forcus) {
        // Nothing is shown while the activity is finishing.
        if (act.isFinishing()) {
            return;
        }
        View view = act.getCurrentFocus();
        // The keyboard is requested only when some view in the activity already has focus; forcus
        // itself need not be that view.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(forcus, 0);
        }


    }
}
