/*
 * Binds VIP order entries into list rows and reuses recycled row views through a Holder stored in
 * each view's tag. For each row it shows the order id, a paid or unpaid label, the membership
 * length in months or years, the amount divided by 100 with the value shown in orange, and the
 * update time formatted as a date.
 */
package com.renvora.vipcard.order.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvora.deviceOrder.adapter.MyBaseAdapter;
import com.renvora.invitation.utils.DateUtil;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.mpos.R;
import com.renvora.vipcard.order.VipOrderListBean;

import java.util.Date;

public class VipOrderListAdapter extends MyBaseAdapter<VipOrderListBean.ListBean> {

    private static final String TAG = "VipOrderListAdapter";
    private Context context;
    private LayoutInflater inflater;

    public VipOrderListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        // Inflates a new row only when no recycled view is passed in, and keeps its Holder as the
        // tag so later calls skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_vip_order_list, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        VipOrderListBean.ListBean item = getItem(position);

        //订单号
        holder.tv_order_no.setText(context.getResources().getString(R.string.order_no) + item.getORDERID());

        //已支付 未支付
        holder.tv_order_state.setText("3".equals(item.getSTATUS()) ? "已支付" : "未支付");

        //根据会员类型 获取月份
        String type = "(" + item.getOPMON() + "个月" + ")";
        // For example, OPMON "24" becomes "(2年)" and "6" stays "(6个月)". Non-numeric text makes
        // parseInt throw.
        if (!TextUtils.isEmpty(item.getOPMON())) {
            int opmon = Integer.parseInt(item.getOPMON());
            if (opmon % 12 == 0) {
                type = "(" + Integer.parseInt(item.getOPMON()) / 12 + "年" + ")";
            }
        }
        //超级会员 （几年/月）
        holder.tv_super_vip_user.setText(context.getResources().getString(R.string.super_vip_user) + type);

        //合计金额
        SpannableStringBuilder str = new SpannableStringBuilder("");
        // An empty amount falls back to "0". The value is divided by 100 before formatting, so
        // "1999" is passed to DoubleUtil as 19.99.
        String orderTotalMoney = TextUtils.isEmpty(item.getAMOUNT()) ? "0" : item.getAMOUNT();
        orderTotalMoney = context.getResources().getString(R.string.amount) + String.format(context.getResources().getString(R.string.deviceorder_total_price), DoubleUtil.doubleToStr(Double.valueOf(orderTotalMoney) / 100));
        str.append(orderTotalMoney);
        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.orange));
        // The orange span covers the built text from index 3 to its end, so the label text in
        // front of it is left in the default colour.
        str.setSpan(span, 3, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.tv_order_money.setText(str);

        // UPDATETIME is read as milliseconds since the epoch. A missing or non-numeric value makes
        // Long.valueOf throw.
        holder.tv_order.setText(DateUtil.dateToString(new Date(Long.valueOf(item.getUPDATETIME()))));

        return convertView;
    }

    /**
     * Caches the five TextViews of one row so recycled views are filled without looking them up
     * again.
     */
    static class Holder {
        TextView tv_order_no;
        TextView tv_order_state;
        TextView tv_super_vip_user;
        TextView tv_order_money;
        TextView tv_order;

        public Holder(View itemView) {
            tv_order_no = itemView.findViewById(R.id.tv_order_no);
            tv_order_state = itemView.findViewById(R.id.tv_order_state);
            tv_super_vip_user = itemView.findViewById(R.id.tv_super_vip_user);
            tv_order_money = itemView.findViewById(R.id.tv_order_money);
            tv_order = itemView.findViewById(R.id.tv_order);
        }
    }

}
