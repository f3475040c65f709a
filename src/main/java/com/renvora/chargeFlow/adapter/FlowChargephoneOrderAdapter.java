/*
 * Renders one row per ChargePhoneOrderList.OrderItem as a phone top-up order card, taking each
 * item from the base adapter's getItem. A row shows the order number through a format string
 * resource, the paid amount, and the phone number. It also shows the status name coloured by its
 * status code, a title built from carrier and order amount, and the order date. Rows reuse the
 * recycled view together with a Holder kept in its tag.
 */
package com.renvora.chargeFlow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvora.chargePhone.bean.ChargePhoneOrderList;
import com.renvora.deviceOrder.adapter.MyBaseAdapter;
import com.renvora.mpos.R;

public class FlowChargephoneOrderAdapter extends
    MyBaseAdapter<ChargePhoneOrderList.OrderItem> {

  private static final String TAG = FlowChargephoneOrderAdapter.class.getSimpleName();
  private Context context;
  private LayoutInflater inflater;

  public FlowChargephoneOrderAdapter(Context context) {
    this.context = context;
    this.inflater = LayoutInflater.from(this.context);
  }

  @Override
  public View getView(int position, View view, ViewGroup group) {
    if (view == null) {
      view = inflater.inflate(R.layout.chargephone_order_item, null);
    }
    ChargePhoneOrderList.OrderItem orderItem = getItem(position);
    Holder holder = getHolder(view);
    // The resource string is a format pattern that receives ORDER_ID.
    holder.tv_ordercode.setText(String.format(context.getResources().getString(R.string.deviceorder_item_orderno),orderItem.getORDER_ID()));
    holder.tv_actual_price.setText("实付款："+orderItem.getDISCOUNT_AMOUNT()+"元");
    holder.tv_phoneno.setText("手机号码："+orderItem.getPHONE());
    holder.tv_status_name.setText(orderItem.getSTATUS_NAME());
    // ORDER_STATUS must be an integer string; Integer.parseInt throws NumberFormatException on
    // anything else, including null.
    holder.tv_status_name.setTextColor(getStatusColor(Integer.parseInt(orderItem.getORDER_STATUS())));
    holder.tv_title.setText(orderItem.getCARRIER()+"手机话费充值"+orderItem.getORDER_AMOUNT()+"元");
    holder.tv_create_time.setText(orderItem.getORDER_DATE());
    return view;
  }

  /**
   * Only status 2 gets gray; 1, 3 and every other code get card_blue.
   */
  private int getStatusColor(int status) {
    int color;
    switch (status) {
      case 1:
        color = context.getResources().getColor(R.color.card_blue);
        break;
      case 2:
        color = context.getResources().getColor(R.color.gray);
        break;
      case 3:
        color = context.getResources().getColor(R.color.card_blue);
        break;
      default:
        color = context.getResources().getColor(R.color.card_blue);
        break;
    }
    return color;
  }

  private Holder getHolder(View view) {
    // A Holder is created once per inflated view and reused whenever that view is recycled.
    Holder holder = (Holder) view.getTag();
    if (holder == null) {
      holder = new Holder(view);
      view.setTag(holder);
    }
    return holder;
  }

  static class Holder {

    TextView tv_title, tv_create_time, tv_status_name, tv_actual_price, tv_phoneno,tv_ordercode;

    public Holder(View view) {
      tv_title = (TextView) view.findViewById(R.id.tv_title);
      tv_ordercode= (TextView) view.findViewById(R.id.tv_ordercode);
      tv_status_name = (TextView) view.findViewById(R.id.tv_status_name);
      tv_actual_price = (TextView) view.findViewById(R.id.tv_actual_price);
      tv_phoneno= (TextView) view.findViewById(R.id.tv_phoneno);
      tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
    }
  }
}
