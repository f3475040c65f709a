/*
 * Lets the signed-in user enter a credit card number, checks it locally, then sends it to the
 * server for card authentication and hands the outcome to CreditCardAuth2Activity. onCreate
 * inflates the layout, and initView routes the submit button and the header icon to onClick. The
 * submit path runs from onClick to doQueryCard to one of the two Volley callbacks. Both callbacks
 * end in takeCardNum, so the next screen opens on success and on failure alike. A check on the POS
 * serial and a firmware-update dialog sit alongside this flow.
 */
package com.renvora.my.bankcard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.businessdeal.ConfigVersion;
import com.renvora.businessdeal.MposUpdateActivity;
import com.renvora.businessdeal.ReadCardActivity;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.CheckBankNumber;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditMessageAuthActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_name;
    private ImageView iv_more;
    private EditText et_cardno;
    private Button auth_creditcard_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creditcard_message_auth_activity);
        initView();
    }

    private void initView() {
        auth_creditcard_btn = (Button) findViewById(R.id.auth_creditcard_btn);
        auth_creditcard_btn.setOnClickListener(this);

        // The title id comes from the com.moxie.client R class, not this app's R. The inflated
        // layout must hold a view with that id, or the setText below throws.
        TextView tv_title = (TextView) findViewById(com.moxie.client.R.id.title);
        tv_title.setText("信用卡认证");

        // The header's right-hand icon gets the credit_info image and is made visible; onClick
        // opens the supported-card page from it.
        iv_more = (ImageView) findViewById(R.id.more);
        iv_more.setImageResource(R.drawable.credit_info);
        iv_more.setOnClickListener(this);
        iv_more.setVisibility(View.VISIBLE);

        tv_name = (TextView) findViewById(R.id.tv_name);
        et_cardno = (EditText) findViewById(R.id.et_card);

        // The holder name is read from the account singleton's bInfo, so that user info must be
        // loaded before this screen starts; a null bInfo throws here.
        tv_name.setText(AccountManager.getInstance().bInfo.getUSERNAME());
    }

    @Override
    public void onClick(View v) {
        // The card button validates input before any network call, so an empty or Luhn-failing
        // number never reaches the server.
        switch (v.getId()) {
            case R.id.more:
                // Opens the same creditCardSupportUrl that H5SupportCreditCardActivity loads, here
                // through the shared H5Activity with a fixed title.
                H5Activity.newInstance(CreditMessageAuthActivity.this, "信用卡认证", AsyncHttpClientHelper.creditCardSupportUrl);
                switchPage();
                break;

            case R.id.auth_creditcard_btn:
                String cardNo = et_cardno.getText().toString();
                if (TextUtils.isEmpty(cardNo)) {
                    toastLong("银行卡号不能为空");
                    return;
                }
                // Spaces are stripped before the Luhn check, so "1234 5678" becomes "12345678";
                // both the check and the request use the stripped form.
                cardNo = cardNo.replaceAll(" ", "");
                // luhmCheck reports a pass as the literal string "true". Any other return value is
                // treated as a message for the user and shown in a toast.
                String checkResult = CheckBankNumber.luhmCheck(cardNo);
                if (!"true".equals(checkResult)) {
                    toastShort(checkResult);
                    return;
                }
                doQueryCard(cardNo);

                break;
        }
    }

    /**
     * Puts the customer id and the cleaned card number into a JSON object and wraps it with
     * CommandBean.SWIPE_AUTH through WebJsonHelper.webJson. It posts the result with addSSLTask,
     * passing 30000 as the first argument. The progress dialog shown before the call is dismissed
     * in each callback before navigation.
     */
    private void doQueryCard(String cardNo) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("USERMP", AccountManager.getInstance().getCustomerId());
            json.put("CARDNO", cardNo.trim() + "");
        } catch (Exception e) {
        }
        showProgress(this);
        JSONObject webJson = WebJsonHelper.webJson(CommandBean.SWIPE_AUTH,
                json);
        VolleyHelper.getInstance().addSSLTask(30000, webJson, new VolleyCallBack() {
            // Each callback fills only its own field, so on failure the body passed on is still
            // empty and on success the error text is still empty.
            private String body = "";
            private String errorMsg = "";

            @Override
            public void onResponse_Error(String arg0, String errorMsg) {
                dismissProgress();
                this.errorMsg = errorMsg;
                // Code "-10" replaces the server text with a fixed network-busy message; every
                // other code passes errorMsg through unchanged.
                if ("-10".equals(arg0)) {
                    this.errorMsg = "网络繁忙，请稍候重试";
                }
                takeCardNum(body, this.errorMsg);
            }

            @Override
            public void onResponse_Body(int index, String message, JSONObject body) throws JSONException {
                dismissProgress();
                this.body = body.toString();
                takeCardNum(this.body, this.errorMsg);
            }
        });
    }

    /**
     * Both strings go as extras to CreditCardAuth2Activity. The "" + prefix turns a null into the
     * text "null", so a null errorMsg arrives as "null" rather than as a missing value.
     */
    private void takeCardNum(String body, String msg) {
        Intent intent = new Intent(CreditMessageAuthActivity.this, CreditCardAuth2Activity.class);
        intent.putExtra("cardAuthJsonStr", "" +
                body);
        intent.putExtra("cardAuthError", "" +
                msg);
        startActivity(intent);
        RemoveActivity("CreditCardAuth1Activity");
    }


    /**
     * True only when ConfigVersion holds "0" for the POS serial from bInfo and checkPSSN also
     * accepts that serial.
     */
    private boolean isNeedUpdate() {
        return "0".equals(ConfigVersion.getInstance().getValue(AccountManager.getInstance().bInfo.getPOSSN())) &&
                ConfigVersion.checkPSSN(AccountManager.getInstance().bInfo.getPOSSN());
    }

    /**
     * Confirming opens MposUpdateActivity with UPDATE_TYPE set to K200Q_ZIP_UPDATE. Cancelling
     * starts card reading through ReadCardActivity, with CreditCardAuth2Activity.class as the
     * target.
     */
    private void chooseMposUpdate(boolean isUpdateApp) {
        CustomDialog.Builder builder = new CustomDialog.Builder(CreditMessageAuthActivity.this);
        builder.setMessage("检测到可更新的POS机固件程序，是否前往更新？");
        builder.setTitle(getResources().getString(R.string.warm_noti));

        builder.setPositiveButton("前往", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(CreditMessageAuthActivity.this, MposUpdateActivity.class);
                intent.putExtra("UPDATE_TYPE", "K200Q_ZIP_UPDATE");
                startActivity(intent);
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ReadCardActivity.startReadCardActivityTakeCardNum(CreditMessageAuthActivity.this, CreditCardAuth2Activity.class);
                RemoveActivity("CreditCardAuth1Activity");
            }
        });

        builder.create().show();
    }
}
