/*
 * Supplies the three fixed order-type filter rows: all orders, ordinary orders and gift orders,
 * whose codes are an empty string, "1" and "2". The row at the position held in the static choosed
 * field shows the checkmark image and blue text. Every other row hides the image and uses black.
 */
package com.renvora.deviceOrder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvora.deviceOrder.bean.OrderType;
import com.renvora.mpos.R;

public class OrderTypeAdapter extends MyBaseAdapter<OrderType> {

	private static final String TAG = "OrderTypeAdapter";

	private Context context;

	private LayoutInflater layoutInflater;

	public OrderTypeAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(this.context);
		// The entries are appended in the constructor, so each new adapter adds these three rows
		// to its list.
		initData();
	}

	private void initData() {
		list.add(new OrderType("全部订单", ""));
		list.add(new OrderType("普通订单", "1"));
		list.add(new OrderType("赠送订单", "2"));
	}

	/**
	 * Static, so the chosen position is shared by every instance and outlives any one adapter; it
	 * starts at 0, the all-orders row.
	 */
	public static int choosed = 0;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = layoutInflater.inflate(
					R.layout.deviceorder_ordertype_item, null);
		}

		Holder holder = getHolder(convertView);

		final OrderType item = getItem(position);
		holder.tv_ordertype.setText(item.getTitle());// 订单类型：空为全部订单，1普通订单，2为赠送订单
		if (position == choosed) {
			holder.iv_dui.setVisibility(View.VISIBLE);
			holder.tv_ordertype.setTextColor(context.getResources().getColor(R.color.card_blue));
		} else {
			// INVISIBLE rather than GONE keeps the image's space, so the text stays in the same
			// place whether or not the row is chosen.
			holder.iv_dui.setVisibility(View.INVISIBLE);
			holder.tv_ordertype.setTextColor(context.getResources().getColor(R.color.black));
		}
		return convertView;
	}

	private Holder getHolder(View v) {
		Holder holder = (Holder) v.getTag();
		if (holder == null) {
			holder = new Holder(v);
			v.setTag(holder);
		}
		return holder;
	}

	static class Holder {
		TextView tv_ordertype;
		ImageView iv_dui;

		public Holder(View v) {
			tv_ordertype = (TextView) v.findViewById(R.id.tv_ordertype);
			iv_dui = (ImageView) v.findViewById(R.id.iv_dui);
		}
	}

}
