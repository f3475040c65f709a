/*
 * Shows the signed-in user's real name and ID card number on a read-only screen. onCreate binds
 * the views first, then getUserInfos builds a request holding the customer id and TYPE "2". It
 * sends that request through VolleyHelper's SSL task while a progress indicator is shown. On
 * success the masked name and ID number are written into the two text views. A failed request
 * opens a dialog that either repeats the request or removes and closes the screen. An extra line
 * and block are made visible only when the account's user name equals SPECIAL_PHONENO.
 */
package com.renvora.information;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *认证信息查看
 */
public class AuthInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv2;
    private TextView tv4;
    private Button btn1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_info_activity);
        initViews();
        // Views must be bound first, because the response callback writes into tv2 and tv4.
        getUserInfos();
    }

    private void initViews() {
        ((TextView) findViewById(com.moxie.client.R.id.title)).setText("认证信息");

        tv2 = (TextView) findViewById(R.id.realname_info_activity_tv2);
        tv4 = (TextView) findViewById(R.id.realname_info_activity_tv4);

        btn1 = (Button) findViewById(R.id.realname_info_activity_btn1);
        btn1.setOnClickListener(this);

        String userName = AccountManager.getInstance().getUserName();
        // isEmpty also covers a null user name, so equals is never called on null.
        if (!TextUtils.isEmpty(userName) && userName.equals(SPECIAL_PHONENO)) {
            findViewById(R.id.tv_special_line).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_special).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.realname_info_activity_btn1:
                onBack(v);
                break;
        }
    }

    // 获取用户信息
    private void getUserInfos() {
        AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
        JSONObject obj = new JSONObject();
        try {
            // The USERMP key carries the customer id, not the user name logged above.
            obj.put("USERMP", AccountManager.getInstance().getCustomerId());
            obj.put("TYPE", "2");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }

        JSONObject result = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO, obj);

        showProgress(getParent());
        VolleyHelper.getInstance().addSSLTask(result, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String code, String msg) {
                dismissProgress();
                showRetryDialog(msg);
            }

            @Override
            public void onResponse_Body(int id, String msg, JSONObject body) throws JSONException {
                dismissProgress();
                // The outer catch keeps any parsing or view error inside the callback; the inner
                // one covers only the name, so a failure there still lets the ID number be shown.
                try {
                    // optString returns an empty string for a missing key, so absent fields flow
                    // on as empty text instead of throwing.
                    String username = body.optString("USERNAME");
                    String idcardno = body.optString("IDCARDNO");
                    String new_idcardno = Util.replaceCharInString(idcardno, 1, 1, '*');

                    try {
                        tv2.setText(setShowName(username));
                    } catch (Exception e) {
                        AppLogger.d("姓名出错  " + e.toString());
                    }

                    tv4.setText(new_idcardno);
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });

    }

    //显示重试对话框
    private void showRetryDialog(String errorMsg) {
        // Showing a dialog on a finishing activity can throw a bad window token error, so the
        // message is dropped in that case.
        if (isFinishing()) {
            return;
        }

        new CustomDialog.Builder(this).setTitle(getResources().getString(R.string.realname_wenxin_tishi)).setMessage(errorMsg)
                .setNegativeButton("重试看看", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Retrying repeats the whole request, including showing the progress
                        // indicator again.
                        getUserInfos(); //重试
                        dialog.cancel();
                    }
                }).setPositiveButton("暂不查看", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                RemoveActivity("RealnameInfo1Activity");
                finish();
            }
        }).create().show();
    }

    //只显示最后一个字,其余用*代替
    private String setShowName(String name) {
        // A null or empty name gives an empty string.
        if (TextUtils.isEmpty(name))
            return "";

        int len = name.length();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len - 1; i++) {
            sb.append("*");
        }
        // The loop masks all but the last character, so "abc" gives "**c"; a one-character name
        // comes back unchanged because the loop runs zero times.
        sb.append(name.substring(len - 1, len));

        return sb.toString();
    }

    //长度不超过3时显示第一个字,否则显示前两个字,其余用*代替
    private String getShowName(String name) {
        int len = name.length();
        StringBuffer sb = new StringBuffer();
        // Names of up to three characters keep one leading character and longer ones keep two, so
        // "abc" becomes "a**" and "abcde" becomes "ab***"; the name must be non-null and non-empty
        // for the first substring call.
        if (len <= 3) {
            String visiblePart = name.substring(0, 1);
            sb.append(visiblePart);
            for (int i = 1; i < len; i++) {
                String horseWord = name.substring(i, i + 1);
                // Replacing the single character, with itself as the target, always yields "*".
                horseWord = horseWord.replace(horseWord, "*");
                sb.append(horseWord);
            }
        } else {
            String visiblePart = name.substring(0, 2);
            sb.append(visiblePart);
            for (int i = 2; i < len; i++) {
                String horseWord = name.substring(i, i + 1);
                horseWord = horseWord.replace(horseWord, "*");
                sb.append(horseWord);
            }
        }
        return sb.toString();
    }

    /**
     * Compared as a string against the account's user name in initViews.
     */
    public static final String SPECIAL_PHONENO = "13900000000";
}
