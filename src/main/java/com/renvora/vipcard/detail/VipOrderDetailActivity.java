/*
 * Shows one VIP order that VipOrderListActivity passes as a Parcelable ListBean under the
 * "listBean" extra. onCreate reads the extra before initView, which takes every displayed value
 * from that bean. Status "3" selects the paid labels and hides the pay/cancel row, and any other
 * status shows the unpaid labels and the row.
 */
package com.renvora.vipcard.detail;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.invitation.utils.DateUtil;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.mpos.R;
import com.renvora.vipcard.order.VipOrderListBean;

import java.util.Date;

public class VipOrderDetailActivity extends BaseActivity {
    private static final String TAG = VipOrderDetailActivity.class.getSimpleName();
    VipOrderListBean.ListBean listBean;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_order_detail);
        listBean = getIntent().getParcelableExtra("listBean");
        initTitle();
        initView();
    }

    private void initTitle() {
        // The title id comes from the com.moxie.client R class rather than this app's R, so the
        // layout must contain a view with that id.
        TextView textTitle = (TextView) findViewById(com.moxie.client.R.id.title);
        textTitle.setText(R.string.title_order_detail);
        ImageView imgBack = (ImageView) findViewById(R.id.back_btn);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initView() {
        TextView tv_order_state;//订单状态
        TextView tv_order_money;//支付金额
        TextView tv_super_vip_user;//蝶变超级会员开通时长
        TextView tv_order_no;//订单编号
        TextView tv_order_time;//下单时间
        TextView tv_pay_time;//支付时间
        LinearLayout ll_operation;//支付解锁、取消订单布局

        tv_order_state = (TextView) findViewById(R.id.tv_order_state);
        tv_order_money = (TextView) findViewById(R.id.tv_order_money);
        tv_super_vip_user = (TextView) findViewById(R.id.tv_super_vip_user);
        tv_order_no = (TextView) findViewById(R.id.tv_order_no);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        tv_pay_time = (TextView) findViewById(R.id.tv_pay_time);
        ll_operation = (LinearLayout) findViewById(R.id.ll_operation);
        tv_order_state.setText("3".equals(listBean.getSTATUS()) ? "已支付" : "未支付");
        SpannableStringBuilder sb = new SpannableStringBuilder(("") + "");
        // Example: AMOUNT "1990" parses to 1990.0 and divided by 100 gives 19.9, which
        // DoubleUtil.doubleToStr turns into the text placed into the price format; an empty or
        // null AMOUNT is treated as "0".
        sb.append(("3".equals(listBean.getSTATUS()) ? "已付款" : "需付款")
            + ": " + String.format(getString(R.string.deviceorder_total_price),
                DoubleUtil.doubleToStr(Double.valueOf(TextUtils.isEmpty(listBean.getAMOUNT()) ? "0" : listBean.getAMOUNT()) / 100))
        );
        // The colour starts after the label and colon. The offset is measured on "需付款:" but is
        // also 4 for "已付款:", since both labels have three characters, so in either case the orange
        // run covers the space and the price.
        sb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange))
            , ("" + "需付款" + ":").length()
            , sb.length()
            , SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_order_money.setText(sb);
        String mmm;
        // OPMON "24" passes the modulo test and shows "(2年)", while "18" fails it and shows
        // "(18个月)"; a non-numeric value makes Integer.parseInt throw.
        if (!TextUtils.isEmpty(listBean.getOPMON())
            && Integer.parseInt(listBean.getOPMON()) % 12 == 0) {
            mmm = "(" + (Integer.parseInt(listBean.getOPMON()) / 12) + "年)";
        } else mmm = "(" + listBean.getOPMON() + "个月)";
        tv_super_vip_user.setText(getResources().getString(R.string.super_vip_user) + mmm);
        tv_order_no.setText(listBean.getPOSMERCHNO());
        // The Date constructor takes CREATETIME and UPDATETIME as epoch milliseconds.
        tv_order_time.setText(DateUtil.dateToString(new Date(Long.valueOf(listBean.getCREATETIME()))));
        tv_pay_time.setText(DateUtil.dateToString(new Date(Long.valueOf(listBean.getUPDATETIME()))));
        ll_operation.setVisibility("3".equals(listBean.getSTATUS()) ? View.GONE : View.VISIBLE);
    }
}
