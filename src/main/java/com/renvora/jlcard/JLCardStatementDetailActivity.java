/*
 * Shows one card trade passed in the intent as a serializable "data" extra: status and direction
 * labels, a signed amount, the bank name with the card's last four digits, the time and the
 * sequence number. The detail must be present, or onCreate throws before any view is filled.
 * ButterKnife injects the views before initView reads them.
 */
package com.renvora.jlcard;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renvora.base.BaseActivity;
import com.renvora.invitation.utils.DateUtil;
import com.renvora.jlcard.bean.JLCardTradeDetail;
import com.renvora.mpos.R;
import com.renvora.view.ItemLinearLayoutGray;

import java.util.Date;

public class JLCardStatementDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Handle returned by ButterKnife.bind; its unbind clears the injected views.
     */
    Unbinder unbinder;
    @BindView(R.id.tv_type)
    TextView tv_type;
    @BindView(R.id.tv_amount)
    TextView tv_amount;
    @BindView(R.id.item_type)
    ItemLinearLayoutGray item_type;
    @BindView(R.id.item_card_no)
    ItemLinearLayoutGray item_card_no;
    @BindView(R.id.item_time)
    ItemLinearLayoutGray item_time;
    @BindView(R.id.item_orderid)
    ItemLinearLayoutGray item_orderid;
    private JLCardTradeDetail tradeDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jlcard_statement_detail);
        // Binding must happen after setContentView and before initView, which writes into the
        // injected views.
        unbinder = ButterKnife.bind(this);
        Intent intent = getIntent();
        if (intent != null) {
            tradeDetail = (JLCardTradeDetail) intent.getSerializableExtra("data");
            // A missing detail stops the screen with an exception rather than showing empty
            // fields.
            if (tradeDetail == null)
                throw new IllegalArgumentException("use ReadCardActivity static method ,see startReadCardActivityConsume,startReadCardActivityTakeCardNum,startReadCardActivityConsume");

        }
        initView();
    }

    private void initView() {
        TextView tv = (TextView) findViewById(com.moxie.client.R.id.title);
        tv.setText("交易详情");
        String num = "";
        String type = "";
        String status = "";
        // Status codes 0 to 4 map to labels; any other code leaves the label empty.
        switch (tradeDetail.getTRADE_STATUS()) {
            case "0":
                status = "初始化";
                break;
            case "1":
                status = "已发送";
                break;
            case "2":
                status = "成功";
                break;
            case "3":
                status = "失败";
                break;
            case "4":
                status = "处理中";
                break;
        }
        // TRANS_TYPE 0 is outgoing with a minus sign, and 1 and 2 are incoming with a plus; other
        // codes give no sign and no label.
        if ("0".equals(tradeDetail.getTRANS_TYPE())) {
            num="-";
            type = "转出";
        } else if ("1".equals(tradeDetail.getTRANS_TYPE())) {
            num="+";
            type = "转入";
        } else if ("2".equals(tradeDetail.getTRANS_TYPE())) {
            num="+";
            type = "工资代发";
        }
        tv_type.setText(type + status);

        // The amount is in cents: "45400" with TRANS_TYPE 0 shows "-454.00元". A zero or negative
        // amount shows 0.00 with the same sign, and an empty amount leaves the view as laid out.
        if (!TextUtils.isEmpty(tradeDetail.getTRADE_AMOUNT())) {
            Double d = Double.parseDouble(tradeDetail.getTRADE_AMOUNT());
            if (d > 0) {

                tv_amount.setText(num+String.format("%.02f",(d / 100 )) + "元");
            } else {
                tv_amount.setText(num+"0.00元");
            }

        }


        item_type.setRightText(type);
        String leftText = tradeDetail.getBIND_BANK_NAME();
        String no = tradeDetail.getBIND_BANK_ACCTNO();
        String bankNo = "";

        // Only numbers longer than four characters show the bank name with the last four digits,
        // for example "  (1234)"; otherwise the row keeps its layout text.
        if (no.length() > 4) {
            bankNo = "  (" + no.substring(no.length() - 4, no.length()) + ")";
            item_card_no.setRightText(leftText + bankNo);
        }


        item_orderid.setRightText(tradeDetail.getTRADE_SEQ_NO());
        // DateUtil parses and reformats the raw date string; an empty date leaves the time row
        // unset.
        if (!TextUtils.isEmpty(tradeDetail.getTRADE_DATE())) {

            Date date = DateUtil.stringToDate2(tradeDetail.getTRADE_DATE());
            item_time.setRightText(DateUtil.dateToString(date));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }
}
