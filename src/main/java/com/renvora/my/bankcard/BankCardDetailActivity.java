/*
 * Shows one bound bank card from values passed in the launching intent and lets the user delete
 * it. onCreate copies the CARDTYPE, BRANCHNAME, CARDNO, BANKCODE and BINDID extras into fields
 * before initViews reads them. The delete button sends the bind id to the server and shows the
 * server's reply as a toast.
 */
package com.renvora.my.bankcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的银行卡详情
 */

public class BankCardDetailActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageView my_bank_card_one_iv;
    private TextView my_bank_card_one_tv1, my_bank_card_one_tv2, my_bank_card_one_tv3;
    private Button bank_card_delete;
    private Context mContext;
    private String cardType, bankName, cardNo, BANKCODE, bind_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_bank_card_detail);
        mContext = this;
        Intent intent = getIntent();
        // Missing extras leave the fields null; CARDNO must be present because initViews reads its
        // length.
        if (intent != null) {
            cardType = intent.getStringExtra("CARDTYPE");
            bankName = intent.getStringExtra("BRANCHNAME");
            cardNo = intent.getStringExtra("CARDNO");
            BANKCODE = intent.getStringExtra("BANKCODE");
            bind_id = intent.getStringExtra("BINDID");
        }

        initViews();

        initLListener();
    }


    private void initViews() {
        TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
        title.setText("我的银行卡");

        bank_card_delete = (Button) findViewById(R.id.bank_card_delete);
        my_bank_card_one_iv = (ImageView) findViewById(R.id.my_bank_card_one_iv);


        my_bank_card_one_tv1 = (TextView) findViewById(R.id.my_bank_card_one_tv1);
        my_bank_card_one_tv2 = (TextView) findViewById(R.id.my_bank_card_one_tv2);
        my_bank_card_one_tv3 = (TextView) findViewById(R.id.my_bank_card_one_tv3);
        // Shows only the last four characters, e.g. "6222001234567890" gives "7890"; CARDNO must
        // be non-null and at least four characters long.
        my_bank_card_one_tv2.setText(cardNo.substring(cardNo.length() - 4, cardNo.length()));


        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(BANKCODE)) {
            // Drops the first character of the bank code to form the asset name, e.g. "X0102"
            // loads icon_bank/bank_0102.png.
            String bankcode = BANKCODE.substring(1);
            InputStream in = null;
            try {
                in = mContext.getAssets().open(
                        "icon_bank/" + "bank_" + bankcode + ".png");
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
                AppLogger.d("MyBankCardActivity转换图片错误");
            } finally {
                // Closes the asset stream on every path; a close failure is ignored because
                // decoding has already finished or failed.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        // A missing code, missing asset or undecodable image all fall back to the bundled bank_yl
        // drawable.
        if (bitmap == null) {
            my_bank_card_one_iv.setImageResource(R.drawable.bank_yl);
        } else {
            my_bank_card_one_iv.setImageBitmap(bitmap);
        }
        my_bank_card_one_tv1.setText(bankName);
        // Only the exact string "0" counts as a debit card (借记卡); null or any other value is shown
        // as a credit card (贷记卡).
        if ("0".equals(cardType)) {
            my_bank_card_one_tv3.setText("借记卡");
        } else {
            my_bank_card_one_tv3.setText("贷记卡");
        }


    }

    private void initLListener() {
        bank_card_delete.setOnClickListener(this);
    }


    /**
     * Sends the delete request for the bound card identified by bind_id, tagged with the customer
     * id from AccountManager.
     */
    private void deleteCard(String bind_id) {
        JSONObject content = new JSONObject();
        try {
            content.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            content.put("bindBankCardId", bind_id);
        } catch (Exception e) {
            AppLogger.e("MyBankcardActivity提交银行卡组json错误" + e.toString());
            // A failure while building the payload returns before the progress dialog is shown, so
            // nothing needs dismissing.
            return;
        }

        JSONObject req = WebJsonHelper.webJson(
                CommandBean.CODEPAY_DELETE_BANK_CARD, content);
        showProgress(this);
        // Both callbacks dismiss the progress dialog first; the screen stays open after either
        // reply, showing only a toast.
        VolleyHelper.getInstance().addSSLTask(req, new VolleyCallBack() {

            @Override
            public void onResponse_Body(int contentCode, String contentMsg,
                                           JSONObject body) throws JSONException {
                dismissProgress();
                String str = "";
                try {
                    // optString yields an empty string when MESSAGE is absent, so the toast may be
                    // empty.
                    str = body.optString("MESSAGE");
                    toastShort(str);
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }

            @Override
            public void onResponse_Error(String contentCode, String contentMsg) {
                dismissProgress();
                toastShort(contentMsg);

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The delete button is the only view registered with this listener, so every click
        // triggers a delete.
        deleteCard(bind_id);
    }


}
