/*
 * Shows the result of a card payment whose funds are frozen, using a ResultBean passed as the
 * "ResultBean" serializable extra. It displays the added amount, fee, swiped amount, masked card
 * number and order number. From here the user can open the thaw screen, the sales slip for the
 * order or a freeze description. When the card is not a regular one, the user can also add a bank
 * card. The title button only closes the screen.
 */
package com.renvora.businessdeal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.businessdeal.recepy.RecepyActivity;
import com.renvora.mpos.R;
import com.renvora.realname.CommonMethodOfEnterMoney;
import com.renvora.thawfund.ThawFromFreeze;

public class BizdealFreezeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "BizdealFreezeActivity";
    private TextView tv_add_amount;
    private TextView tv_fee;
    private TextView tv_swipe_amount;
    private TextView tv_card_no;
    private TextView tv_order_no;
    private TextView tv_thraw;
    private TextView tv_sales_slip;
    private ImageView iv_question;
    private LinearLayout ll_tip;
    private ResultBean bean;
    private TextView tv_to_addcard;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.businessdeal_result_freeze);
        mContext = this;
        initTitle();
        findViews();
        setViews();
    }

    private void findViews() {
        tv_add_amount = (TextView) findViewById(R.id.tv_add_amount);
        tv_fee = (TextView) findViewById(R.id.tv_fee);
        tv_swipe_amount = (TextView) findViewById(R.id.tv_swipe_amount);
        tv_card_no = (TextView) findViewById(R.id.tv_card_no);
        tv_order_no = (TextView) findViewById(R.id.tv_order_no);
        tv_thraw = (TextView) findViewById(R.id.tv_thraw);
        tv_sales_slip = (TextView) findViewById(R.id.tv_sales_slip);
        iv_question = (ImageView) findViewById(R.id.iv_question);
        ll_tip = (LinearLayout) findViewById(R.id.ll_tip);
        tv_to_addcard = (TextView) findViewById(R.id.tv_to_addcard);

    }

    private void setViews() {
        Intent intent = getIntent();
        if (intent != null) {
            // Without an Intent or the extra, bean stays null and every field keeps its layout
            // text.
            bean = (ResultBean) intent.getSerializableExtra("ResultBean");
        }

        if (bean != null) {
            tv_add_amount.setText("+" + bean.getAdd_mount());
            tv_fee.setText(bean.getFee() + "元");
            tv_swipe_amount.setText(bean.getSwipe_mount() + "元");

            String cardNum = bean.getCard_no();
            tv_card_no.setText(handleCardno(cardNum)); // 银行卡中间以 * 遮盖
            tv_order_no.setText(bean.getOrder_no());
            // The listeners that read bean are attached only inside this null check, so their
            // click cases can dereference bean. The title button, set in initTitle, only calls
            // finish.
            tv_thraw.setOnClickListener(this);
            tv_sales_slip.setOnClickListener(this);
            iv_question.setOnClickListener(this);

            String isOftenCard = bean.getIs_offen_use_card();
            if (!TextUtils.isEmpty(isOftenCard)) {
                // The tip and its add-card link appear only for exactly "0"; empty, null or any
                // other value leaves ll_tip untouched.
                if ("0".equals(isOftenCard)) { // 0 代表非常用卡
                    ll_tip.setVisibility(View.VISIBLE);
                    tv_to_addcard.setOnClickListener(this);
                }
            }
        }
    }

    private void initTitle() {
        ((TextView) findViewById(com.moxie.client.R.id.title)).setText("刷卡结果");
        TextView fristright_tv = (TextView) findViewById(R.id.title_tv_amount);
        fristright_tv.setText("完成");
        fristright_tv.setVisibility(View.VISIBLE);
        fristright_tv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_tv_amount:
                finish();
                break;

            case R.id.tv_thraw:
                Intent thawCardIntent = new Intent(getApplicationContext(), ThawFromFreeze.class);
                // The thaw screen receives the unmasked card number as cardNum and the order
                // number as ticketNum.
                thawCardIntent.putExtra("cardNum", bean.getCard_no());
                thawCardIntent.putExtra("ticketNum", bean.getOrder_no());
                startActivity(thawCardIntent);
                break;

            case R.id.tv_sales_slip:
                // An empty order number stops here with a toast instead of opening the slip
                // screen.
                if (TextUtils.isEmpty(bean.getOrder_no())) {
                    toastShort("订单号为空，无法查看签购单");
                    return;
                }
                Intent salesSlipIntent = new Intent(getApplicationContext(), RecepyActivity.class);
                salesSlipIntent.putExtra("ORDERID", bean.getOrder_no());
                startActivity(salesSlipIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;

            case R.id.iv_question:
                toastShort("查看冻结说明");
                Intent intent = new Intent(BizdealFreezeActivity.this, BizdealFreezeDesActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_to_addcard:
                // mContext is this activity, so the add-card flow starts from the current screen's
                // context.
                CommonMethodOfEnterMoney.AddBankCard(mContext);
                break;

            default:
                break;
        }
    }

    /**
     * Keeps the first four and last four characters and puts a fixed mask between them:
     * "6222000011112222" becomes "6222 **** **** 2222". The mask is the same whatever the length,
     * so a 19-digit number looks like a 16-digit one. Null or empty input returns "".
     */
    private String handleCardno(String cardNum) {
        String panNoStr = "";
        if (!TextUtils.isEmpty(cardNum)) {
            int cardNo_len = cardNum.length();
            panNoStr = cardNum.substring(0, 4) + " **** **** " + cardNum.substring(cardNo_len - 4, cardNo_len);
        }
        return panNoStr;

    }
}
