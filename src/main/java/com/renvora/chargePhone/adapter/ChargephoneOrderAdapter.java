/*
 * Renders each phone top-up record from the inherited list as a row. getView reuses or inflates
 * the row and gets its cached Holder. It fills order id, paid amount, phone, status name and date,
 * and colours the status through getStatusColor. It then picks the title text and icon by RE_TYPE.
 */
package com.renvora.chargePhone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.mpos.tools.AppLogger;
import com.renvora.chargePhone.bean.ChargePhoneOrderList;
import com.renvora.deviceOrder.adapter.MyBaseAdapter;
import com.renvora.mpos.R;

/**
 * 充值记录列表的适配器
 */
public class ChargephoneOrderAdapter extends MyBaseAdapter<ChargePhoneOrderList.OrderItem> {

	private static final String TAG = "ChargephoneOrderAdapter";
	private LayoutInflater inflater;
	private Context context;

	public ChargephoneOrderAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.chargephone_order_item, null);
		}
		ChargePhoneOrderList.OrderItem item = getItem(position);
		Holder holder = getHolder(convertView);
		// 充值记录ID
		holder.tv_ordercode.setText(String.format(context.getResources().getString(R.string.deviceorder_item_orderno),
				item.getORDER_ID()));
		// 实付款
		holder.tv_actual_price.setText("实付款：" + item.getDISCOUNT_AMOUNT() + "元");
		// 充值手机号码
		holder.tv_phoneno.setText("手机号码：" + item.getPHONE());
		holder.tv_status_name.setText(item.getSTATUS_NAME());
		// ORDER_STATUS is a string parsed here. A null or non-numeric value makes Integer.parseInt
		// throw NumberFormatException from inside getView.
		holder.tv_status_name.setTextColor(getStatusColor(Integer.parseInt(item.getORDER_STATUS())));
		// 充值时间
		holder.tv_create_time.setText(item.getORDER_DATE());
		AppLogger.e("JAMY", "RE_TYPE: " + item.getRE_TYPE());
		// With RE_TYPE "1" (phone credit) the amount gets the yuan suffix and the phone icon. With
		// "2" (data) the amount is shown bare with the data icon. Any other value sets neither, so
		// a recycled row keeps its previous title and image.
		if ("1".equals(item.getRE_TYPE())) {
			// 充值费用
			holder.tv_title.setText(item.getCARRIER() + "充值" + item.getORDER_AMOUNT() + "元");
			holder.iv_picture.setImageResource(R.drawable.phone);
		} else if ("2".equals(item.getRE_TYPE())) { //流量值
			// 充值费用
			holder.tv_title.setText(item.getCARRIER() + "充值" + item.getORDER_AMOUNT());
			holder.iv_picture.setImageResource(R.drawable.liuliang);
		}
		return convertView;
	}

	/**
	 * The status parameter is reused to hold the resolved colour. Only 2 maps to gray; 1, 3 and
	 * every other value map to card_blue. For example, status 2 returns gray and 7 returns
	 * card_blue.
	 */
	private int getStatusColor(int status){
		switch (status) {
		case 1:
			status = context.getResources().getColor(R.color.card_blue);
			break;
		case 2:
			status = context.getResources().getColor(R.color.gray);
			break;
		case 3:
			status = context.getResources().getColor(R.color.card_blue);
			break;

		default:
			status = context.getResources().getColor(R.color.card_blue);
			break;
		}
		return status;
	}
	/**
	 * This is the same tag-based Holder caching as in getView: a Holder is built only when the
	 * view has none yet.
	 */
	private Holder getHolder(View view) {
		Holder holder = (Holder) view.getTag();
		if (holder == null) {
			holder = new Holder(view);
			view.setTag(holder);
		}
		return holder;
	}

	static class Holder {
		TextView tv_ordercode; // 订单编号
		TextView tv_title; // 充值标题
		TextView tv_status_name; // 订单状态名称
		TextView tv_actual_price;
		TextView tv_phoneno;
		TextView tv_create_time;
		ImageView iv_picture;

		public Holder(View view) {
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			tv_ordercode = (TextView) view.findViewById(R.id.tv_ordercode);
			tv_status_name = (TextView) view.findViewById(R.id.tv_status_name);
			tv_actual_price = (TextView) view.findViewById(R.id.tv_actual_price);
			tv_phoneno = (TextView) view.findViewById(R.id.tv_phoneno);
			tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
			iv_picture = (ImageView) view.findViewById(R.id.iv_picture);
		}
	}

}
