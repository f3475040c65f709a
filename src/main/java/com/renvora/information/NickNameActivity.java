/*
 * Edits the account nickname. The field is prefilled from AccountManager's bInfo, the text is
 * checked by checkNickName, and updateNickName sends it with SUPPLY_INFORMATION from either the
 * submit button or the keyboard's Done or Enter. After any body response, the new name is cached
 * in bInfo and the activity finishes.
 */
package com.renvora.information;

import android.os.Bundle;
import android.text.TextUtils;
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
 * 昵称界面
 */
public class NickNameActivity extends BaseActivity implements View.OnClickListener {
    private EditText nick_name_ed;
    private Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.information_nick_name_activity);

        initView();
        init();
        mStackList.add(NickNameActivity.this);
    }


    private void initView() {
        nick_name_ed = findViewById(R.id.nick_name_ed);
        // Requesting focus here puts the cursor in the name field as soon as the screen opens.
        nick_name_ed.setFocusable(true);
        nick_name_ed.setFocusableInTouchMode(true);
        nick_name_ed.requestFocus();

        submit = findViewById(R.id.submit);
    }

    private void init() {
        TextView title = findViewById(com.moxie.client.R.id.title);
        title.setText(getResources().getString(R.string.information_nick_name));

        String preNickName = AccountManager.getInstance().bInfo.getNICKNAME();

        if (!TextUtils.isEmpty(preNickName)) {
            nick_name_ed.setText(preNickName);
            // Places the cursor after the existing nickname so that typing appends to it.
            nick_name_ed.setSelection(preNickName.length());
        }

        nick_name_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A press of Enter delivers both a key-down and a key-up event. Only the down
                    // event, or an IME action with no event, submits, so one press sends one
                    // request, while both events are consumed by returning true.
                    if ((null == event || event.getAction() == KeyEvent.ACTION_DOWN)
                            && checkNickName()) {
                        updateNickName();
                    }
                    return true;
                }

                return false;
            }
        });

        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            if (checkNickName()) {
                updateNickName();
            }
        }
    }

    /**
     * Rejects names that are blank after trim, and names longer than 10 characters measured on the
     * untrimmed text. For example, "   " fails as empty, and " abcdefghij" (11 characters counting
     * the space) fails as too long.
     */
    private boolean checkNickName() {
        if (TextUtils.isEmpty(nick_name_ed.getText().toString().trim())) {
            toastShort(getResources().getString(R.string.information_nickname_not_be_null));
            return false;
        } else if (nick_name_ed.getText().toString().length() > 10) {
            toastShort(getResources().getString(R.string
                    .informaiton_nickname_must_less_then_ten_words));
            return false;
        }

        return true;
    }

    /**
     * A JSONException while building jsonData is only logged, and the request is still sent with
     * whatever keys were put.
     */
    private void updateNickName() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("USERMP", AccountManager.getInstance().getCustomerId());
            jsonData.put("NICKNAME", nick_name_ed.getText().toString());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.SUPPLY_INFORMATION,
                jsonData);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String str) {
                dismissProgress();
                toastShort(str);
            }

            @Override
            public void onResponse_Body(int code, String str, JSONObject json) throws JSONException {
                dismissProgress();
                String message = "";
                try {
                    // A missing MESSAGE leaves the toast empty, but the cached nickname is still
                    // updated and the activity still closes.
                    message = json.getString("MESSAGE");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                toastShort(message);
                AccountManager.getInstance().bInfo.setNICKNAME(nick_name_ed.getText().toString());
                finish();
            }
        });
    }
}
