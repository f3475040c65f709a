/*
 * Shows the outcome of a transfer from extras set by the caller: the amount in hundredths, a type
 * that selects transfer-in or transfer-out labels, and the card. ButterKnife.bind fills the
 * @BindView fields through JLCardTradeInResultActivity_ViewBinding, and initView then formats
 * them.
 */
package com.renvora.jlcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.renvora.base.BaseActivity;
import com.renvora.jlcard.bean.JLCardTreadBean;
import com.renvora.mpos.R;
import com.renvora.my.bankcard.BankcardBean;

public class JLCardTradeInResultActivity extends BaseActivity {

    Unbinder unbinder;

    private JLCardTreadBean bean;
    private BankcardBean bankcardBean;

    @BindView(R.id.tv_amount)
    TextView tv_amount;

    @BindView(R.id.tv_type)
    TextView tv_type;

    @BindView(R.id.tv_card_type)
    TextView tv_card_type;

    @BindView(R.id.tv_card_no)
    TextView tv_card_no;

    private Context mContext;

    private String amount = "";
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jlcard_trade_in_result);
        // Must follow setContentView so the bound views exist, and must precede initView, which
        // writes to them.
        unbinder = ButterKnife.bind(this);

        mContext = this;

        Intent intent = getIntent();
        if (intent != null) {
            bean = (JLCardTreadBean) intent.getSerializableExtra("data");
            if (bean == null) {
                // Only the presence of the "data" bean is checked; the displayed values come from
                // the other extras.
                throw new IllegalArgumentException("use ReadCardActivity static method ,see startReadCardActivityConsume,startReadCardActivityTakeCardNum,startReadCardActivityConsume");
            }
            bankcardBean = (BankcardBean) intent.getSerializableExtra("card");
            amount = intent.getStringExtra("amount");
            type = intent.getStringExtra("type");
        }

        initView();

    }

    private void initView() {
        ((TextView) findViewById(com.moxie.client.R.id.title)).setText("结果详情");
        View v = findViewById(R.id.more);
        v.setVisibility(View.INVISIBLE);

        // The amount is in hundredths: "1250" shows "12.50元", and zero or negative values show
        // "0.00元".
        Double balance = Double.parseDouble(amount);
        if (balance > 0) {
            tv_amount.setText(String.format("%.02f", balance / 100) + "元");
        } else {
            tv_amount.setText("0.00元");
        }
        // "1" is what JLCardTradeInActivity passes; any other value gets the transfer-out labels.
        if (type.equals("1")) {
            tv_type.setText("转入成功");
            tv_card_type.setText("到账银行卡");
        } else {
            tv_type.setText("转出成功");
            tv_card_type.setText("付款银行卡");
        }

        String cardno = bankcardBean.getCARDNO();
        String bankname = bankcardBean.getBANKNAME();
        // Same last-four masking as the trade screen, e.g. "6222021234567890" gives "  (7890)";
        // short card numbers leave the label unset.
        if (cardno.length() > 4) {
            cardno = "  (" + cardno.substring(cardno.length() - 4, cardno.length()) + ")";
            tv_card_no.setText(bankname + cardno);
        }
    }

}
