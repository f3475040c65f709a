/*
 * Shows the detail of a credited earning. onCreate reads the id, order id, type code and type
 * label from the Intent and binds the views, then getData requests the trade detail and fills the
 * screen from the parsed DetailBean. The state text is always set to credited. The bean's ORDER
 * value (0 contributing friend, 1 purchasing friend, per the code's comment) picks the labels of
 * the second row and of the time row.
 */
package com.renvora.profit;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.entity.DetailBean;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class GainDetailActivity extends BaseActivity {
    private TextView mTitle_tv;
    private TextView mCommonState, mCommon_act_price, mCommontitle1, mCommomDetail1, mCommontitle2;
    private TextView mCommomDetail2, mContributeTime, mContributeTitle;
    private LinearLayout mCommon_title_layout;
    /**
     * Holds the empty bean from initView until a reply with a body replaces it; a null body keeps
     * the current bean.
     */
    private DetailBean detailbean;
    private String ID;
    private String ORDERID;
    private String TYPE;
    private String TYPEMSG;
    DecimalFormat df = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gain_layout);
        initView();
        getData();
    }

    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            ID = intent.getStringExtra("id");
            ORDERID = intent.getStringExtra("orderid");
            TYPE = intent.getStringExtra("type");
            TYPEMSG = intent.getStringExtra("typemsg");
        }
        mTitle_tv = (TextView) findViewById(com.moxie.client.R.id.title);
        mCommonState = (TextView) findViewById(R.id.common_state);
        mCommon_act_price = (TextView) findViewById(R.id.common_act_price);
        mCommontitle1 = (TextView) findViewById(R.id.common_title1);
        mCommomDetail1 = (TextView) findViewById(R.id.common_detail1);
        mCommontitle2 = (TextView) findViewById(R.id.common_title2);
        mCommomDetail2 = (TextView) findViewById(R.id.common_detail2);
        mCommon_title_layout = (LinearLayout) findViewById(R.id.common_title_layout);
        // The common title row is hidden from the start and nothing in this class shows it again.
        mCommon_title_layout.setVisibility(View.GONE);
        mContributeTime = (TextView) findViewById(R.id.contribute_time);
        mContributeTitle = (TextView) findViewById(R.id.contribute_title);

        mTitle_tv.setText(TYPEMSG);
        detailbean = new DetailBean();
    }


    private void getData() {
        // Sends the same TRADE_TRADETIAL request as the deal detail screen, keyed by order id, id
        // and type code.
        JSONObject obj = WebJsonHelper.webJson(CommandBean.TRADE_TRADETIAL, WebJsonHelper.getTradeDetail(ORDERID, ID, TYPE));
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(obj, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String error_code, String error_msg) {
                dismissProgress();
                toastShort(error_msg);
            }

            @Override
            public void onResponse_Body(int result_code, String result_msg, JSONObject body_data) throws JSONException {
                dismissProgress();
                AppLogger.d("DETAIL_LOG", String.valueOf(body_data));
                Gson gson = new Gson();
                if (body_data != null) {
                    detailbean = gson.fromJson(body_data.toString(), DetailBean.class);
                }

                // Every reply is shown as credited; STATUS is not read here.
                mCommonState.setText("已入账");
                mCommontitle2.setTextSize(14);
                /*
                  ORDER    0 贡献好友 1 购机好友
                 */
                if ("1".equals(detailbean.getORDER())) {
                    mCommontitle2.setText("购机好友");
                    mContributeTitle.setText("返现时间");
                } else if ("0".equals(detailbean.getORDER())) {
                    mCommontitle2.setText("贡献好友");
                    mContributeTitle.setText("贡献时间");
                }
                mCommomDetail2.setTextColor(Color.BLACK);
                mCommomDetail2.setTextSize(16);
                // The second detail row shows the bean's BANKNAME field.
                mCommomDetail2.setText(detailbean.getBANKNAME());

                // AMOUNT is shown as received with a "+" prefix, with no two-decimal formatting
                // and no fee subtracted.
                mCommon_act_price.setText("+" + detailbean.getAMOUNT());

                mContributeTime.setText(detailbean.getTIME());
            }
        });
    }

}
