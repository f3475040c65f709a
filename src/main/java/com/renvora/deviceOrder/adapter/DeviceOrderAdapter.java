/*
 * Renders each order in an order-information list as one row. getView reuses a recycled row or
 * inflates deviceorder_item, takes the Holder cached in the row's tag, then fills the title, type
 * icon, price, status and order number from the item at that position. BUY_STATUS picks the title
 * template and icon, and ORDER_STATUS picks the status text color through getStatusColor.
 */
package com.renvora.deviceOrder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvora.deviceOrder.bean.DeviceOrderList;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.mpos.R;

/** 
 * 设备订单-订单信息列表adapter
 */
public class DeviceOrderAdapter extends MyBaseAdapter<DeviceOrderList.OrderItem> {

	
	private LayoutInflater inflater;
	private Context context;
	
	/**
	 * The inflater is built once from the given context and reused for every row that has to be
	 * inflated.
	 */
	public DeviceOrderAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	private static final String TAG = "DeviceOrderAdapter";

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when the list has no view to recycle; a recycled row is
			// rebound below with the new item's data.
			convertView = inflater.inflate(R.layout.deviceorder_item, null);
		}
		DeviceOrderList.OrderItem orderItem = getItem(position);
		Holder holder = getHolder(convertView);
		// For a BUY_STATUS other than 1 or 2, neither the title nor the icon is set in this
		// method.
		if (1==orderItem.getBUY_STATUS()) { // 1：为自己购买
			holder.deviceorder_tv_title.setText(context.getResources().getString(R.string.deviceorder_item_order_to_self));
			holder.iv_type.setImageResource(R.drawable.deviceorder_item_self);
		}else if (2==orderItem.getBUY_STATUS()) { // 2：代理买给朋友
			holder.deviceorder_tv_title.setText(String.format(context.getResources().getString(R.string.deviceorder_item_order_to_friend), orderItem.getACCEPT_PERSON_PHONE()));
			holder.iv_type.setImageResource(R.drawable.deviceorder_item_friend);
		}
		// The discount amount is turned into text by DoubleUtil.doubleToStr before it goes into
		// the price template.
		String price = DoubleUtil.doubleToStr(orderItem.getDISCOUNT_AMOUNT());
		holder.deviceorder_tv_price.setText(String.format(context.getResources().getString(R.string.deviceorder_item_order_price), price));
		holder.deviceorder_tv_status.setText(orderItem.getSTATUS_NAME());
		holder.deviceorder_tv_status.setTextColor(getStatusColor(orderItem.getORDER_STATUS()));
		holder.deviceorder_tv_orderno.setText(String.format(context.getResources().getString(R.string.deviceorder_item_orderno), orderItem.getORDER_ID()));
		return convertView;
	}

	/**
	 * 根据status获取文字颜色
	 */
	private int getStatusColor(int status){
		// Starts from the status_0 color, so any status outside 1 to 8 (0, 9 or a negative value)
		// keeps it; status 3, for example, replaces it with deviceorder_status_3.
		int color = context.getResources().getColor(R.color.deviceorder_status_0);
		switch (status) {
			case 1:color = context.getResources().getColor(R.color.deviceorder_status_1);break;
			case 2:color = context.getResources().getColor(R.color.deviceorder_status_2);break;
			case 3:color = context.getResources().getColor(R.color.deviceorder_status_3);break;
			case 4:color = context.getResources().getColor(R.color.deviceorder_status_4);break;
			case 5:color = context.getResources().getColor(R.color.deviceorder_status_5);break;
			case 6:color = context.getResources().getColor(R.color.deviceorder_status_6);break;
			case 7:color = context.getResources().getColor(R.color.deviceorder_status_7);break;
			case 8:color = context.getResources().getColor(R.color.deviceorder_status_8);break;
		}
		return color;
	}
	
	/**
	 * The first call on a freshly inflated row finds no tag, looks up its child views once and
	 * stores the Holder as the tag; later binds of the same row reuse it.
	 */
	private Holder getHolder(View v) {
		Holder holder = (Holder) v.getTag();
		if (holder == null) {
			holder = new Holder(v);
			v.setTag(holder);
		}
		return holder;
	}

	static class Holder {
		TextView deviceorder_tv_title;
		TextView deviceorder_tv_price;
		TextView deviceorder_tv_status;
		TextView deviceorder_tv_orderno;
		ImageView iv_type;
		

		public Holder(View v) {
			deviceorder_tv_title = (TextView) v.findViewById(R.id.deviceorder_tv_title);
			deviceorder_tv_price = (TextView) v.findViewById(R.id.deviceorder_tv_price);
			deviceorder_tv_status = (TextView) v.findViewById(R.id.deviceorder_tv_status);
			deviceorder_tv_orderno = (TextView) v.findViewById(R.id.deviceorder_tv_orderno);
			iv_type = (ImageView) v.findViewById(R.id.iv_type);
		}
	}

}
