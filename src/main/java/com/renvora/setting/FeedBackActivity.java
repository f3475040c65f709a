/*
 * Lets the user type a feedback message and send it to the server. The submit button and the
 * keyboard's done or Enter action both go through checkFeedContent, which blocks empty input with
 * a toast. They then call submitFeedbackContent, which builds the request and posts it through
 * VolleyHelper, with a progress dialog shown until either callback dismisses it. A text watcher
 * hides the placeholder view while the box has text.
 */
package com.renvora.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：问题反馈
 */

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private EditText feedback_ed;
    private Button submit;

    private TextView tvPen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_feedback_activity);
        findView();
        init();
        // Registers this screen in the inherited mStackList after the views are set up.
        mStackList.add(this);
    }

    private void findView() {
        TextView tv = (TextView) findViewById(com.moxie.client.R.id.title);
        tv.setText(this.getResources().getString(R.string.setting_feedback));
        feedback_ed = (EditText) findViewById(R.id.feedback_ed);
        submit = (Button) findViewById(R.id.submit);

        tvPen = (TextView)findViewById(R.id.tv_pen);
    }


    private void init() {
        submit.setOnClickListener(this);

        // Handles the IME done action and the hardware Enter key. An Enter press delivers a down
        // event and an up event. Only the down event, or an IME action with no key event, submits,
        // so one press sends once. Returning true consumes both events, so the edit text does not
        // handle them itself.
        feedback_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) ) {
                    if ((keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) && checkFeedContent()) {
                        submitFeedbackContent();
                    }
                    return true;
                }
                return false;
            }
        });
        feedback_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable charSequence) {
                // INVISIBLE rather than GONE keeps the placeholder's space, so the layout does not
                // shift when the first character is typed or the last one is deleted.
                if (TextUtils.isEmpty(charSequence)) {
                    tvPen.setVisibility(View.VISIBLE);
                } else {
                    tvPen.setVisibility(View.INVISIBLE);
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                if (checkFeedContent()) {
                    submitFeedbackContent();
                }
                break;
        }
    }

    /*校验反馈信息*/
    private boolean checkFeedContent() {
        // TextUtils.isEmpty is true only for a zero-length string, so input made only of spaces
        // passes the check and is sent.
        if (TextUtils.isEmpty(feedback_ed.getText().toString())) {
            toastLong(getResources().getString(R.string.input_content_til_submit));
            return false;
        }
        return true;
    }

    /*提交反馈信息*/
    private void submitFeedbackContent() {
        JSONObject param = new JSONObject();
        // A JSONException here is only logged, and the request is still sent with whatever fields
        // were put.
        try {
            param.put("USERMP", AccountManager.getInstance().getCustomerId());
            param.put("MESSAGE", feedback_ed.getText().toString());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        // WebJsonHelper wraps the command constant and the parameters into the request body. The
        // progress dialog is shown before the call, and each callback below must dismiss it.
        JSONObject json = WebJsonHelper.webJson(CommandBean.FEEDBACK_COMMIT, param);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String s, String obj) {
                dismissProgress();
                toastShort(obj);
            }

            @Override
            public void onResponse_Body(int arg0, String arg1, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    body.getString("MESSAGE");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                toastShort("已收到,感谢您宝贵的意见");
            }
        });
    }
}
