/*
 * Renders one row per TradeDetail in a bill list and opens a detail screen when the row is tapped.
 * For each bound row, convert fills in the time, the remaining balance and the signed amount, then
 * attaches a click listener that copies the item's identifiers into an Intent. The TYPE string
 * drives both the sign and colour of the amount and which detail activity is launched. The
 * constructor's Context is what the click handler launches from, while the colours come from the
 * base adapter's mContext.
 */
package com.renvora.profit.bill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.profit.CashOutDetailNewActivity;
import com.renvora.profit.Charge_PhoneActivity;
import com.renvora.profit.Charge_phoneRefoundActivity;
import com.renvora.profit.DealDetailActivity;
import com.renvora.profit.GainDetailActivity;
import com.renvora.profit.RepayIncomingActivity;
import com.renvora.profit.ViolationDetailActivity;
import com.renvora.profit.entity.TradeDetail;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Adapter over a list of TradeDetail rows; the base adapter calls convert once per visible row and
 * reuses row views.
 */
public class BillAdapter extends BaseQuickAdapter<TradeDetail, BaseViewHolder> {


    /**
     * Used to start detail activities and cast to Activity for the transition, so the adapter must
     * be built with an Activity context.
     */
    private Context context;
    /**
     * Two-decimal pattern shared by the balance and the net amount.
     */
    private DecimalFormat df = new DecimalFormat("0.00");//格式化小数

    public BillAdapter(Context context, int layoutResId, List<TradeDetail> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, TradeDetail item) {
        LogUtil.e("test position" + helper.getAdapterPosition());
        helper.setText(R.id.create_time, getformatCurrentYearDate(item.getTIME()));
        // AMOUNT_BAL is read as a number and divided by 100, e.g. "12345" shows as "余额:123.45"; a
        // null or non-numeric value makes parseDouble throw.
        helper.setText(R.id.amount_all, "余额:" + df.format(Double.parseDouble(item.getAMOUNT_BAL()) / 100));
        if ("1".equals(item.getTYPE()) || "3".equals(item.getTYPE()) || "6".equals(item.getTYPE())
                || "7".equals(item.getTYPE()) || "8".equals(item.getTYPE())) {
        } else if ("2".equals(item.getTYPE()) || "4".equals(item.getTYPE()) || "5".equals(item.getTYPE())) {
        } else if ("9".equals(item.getTYPE())) {//交通罚款
        }
        helper.setText(R.id.tv_amount_left_tradeType, item.getTYPEMSG());
        // Type "2" is the only outgoing case: the raw AMOUNT gets a minus sign and the pay colour,
        // and every other type is shown as incoming in orange.
        if ("2".equals(item.getTYPE())) {
            helper.setText(R.id.tv_amount_left_amount, "-" + item.getAMOUNT());
            helper.setTextColor(R.id.tv_amount_left_amount, mContext.getResources().getColor(R.color.code_pay_color));
        } else {  //未知交易类型 收益
            helper.setTextColor(R.id.tv_amount_left_amount, mContext.getResources().getColor(R.color.tv_orange));
            // With a FEE present the shown value is AMOUNT minus FEE, formatted to two places,
            // e.g. AMOUNT "100" and FEE "0.6" give "+99.40"; without one the raw AMOUNT string is
            // shown unformatted.
            if (!TextUtils.isEmpty(item.getFEE())) {   //金额=到账金额+交易手续费
                helper.setText(R.id.tv_amount_left_amount, "+" + df.format(Double.valueOf(item.getAMOUNT()) - Double.valueOf(item.getFEE())));
            } else {
                helper.setText(R.id.tv_amount_left_amount, "+" + item.getAMOUNT());
            }
        }
        helper.setText(R.id.tv_amount_left_tradeType, item.getTYPEMSG());
        // The listener captures this row's item, so a recycled view gets a fresh listener with the
        // new item on each bind.
        helper.setOnClickListener(R.id.lay_amount_left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every detail screen receives the same five extras; the target activity is chosen
                // below from TYPE alone.
                Intent intent = new Intent();
                intent.putExtra("id", item.getID());
                intent.putExtra("orderid", item.getORDERID());
                intent.putExtra("type", item.getTYPE());
                intent.putExtra("typemsg", item.getTYPEMSG());
                intent.putExtra("time", item.getTIME());
                // Types 1, 10, 11, 4 and 6 all open DealDetailActivity; a TYPE that matches no
                // branch builds the Intent but launches nothing.
                if ("1".equals(item.getTYPE()) || "10".equals(item.getTYPE()) || "11".equals(item.getTYPE())) {  //交易明细
                    intent.setClass(context, DealDetailActivity.class);
                    // The cast that follows throws ClassCastException if context is not an
                    // Activity.
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if ("2".equals(item.getTYPE())) {
                    intent.setClass(context, CashOutDetailNewActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                } else if ("3".equals(item.getTYPE())) {
                    intent.setClass(context, GainDetailActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if ("4".equals(item.getTYPE())) {
                    intent.setClass(context, DealDetailActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                } else if ("5".equals(item.getTYPE())) {//话费充值
                    intent.setClass(context, Charge_PhoneActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if ("6".equals(item.getTYPE())) {
                    intent.setClass(context, DealDetailActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if ("7".equals(item.getTYPE())) {//手机充值退款
                    intent.setClass(context, Charge_phoneRefoundActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if ("8".equals(item.getTYPE())) {
                    intent.setClass(context, RepayIncomingActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if ("9".equals(item.getTYPE())) {//交通罚款
                    intent.setClass(context, ViolationDetailActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });

    }

    /**
     * Returns the input unchanged, so the row shows TIME exactly as received.
     */
    private String getformatCurrentYearDate(String date) {
        return date;
    }
}
