/*
 * Renders each order on the my-orders page as one row with order number, status name, goods name,
 * quantity, total price and an action button. getView recycles or inflates deviceorder_item1,
 * reuses a Holder cached in the row's tag, and picks the button by ORDER_STATUS. Status 0 shows a
 * pay button that calls the fragment's gotoPayOrder, and status 2 shows a confirm-receipt button
 * that asks through a CustomDialog before calling confirmRece. Any other status hides the button.
 * The fragment passed to the constructor receives both actions.
 */
package com.renvora.deviceOrder.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvora.deviceOrder.bean.DeviceOrderList;
import com.renvora.deviceOrder.fragment.BaseOrderFragment;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.mpos.R;
import com.renvora.view.CustomDialog;

/** 
 * 设备订单-我的订单页面列表adapter
 */
public class DeviceOrderAdapter1 extends MyBaseAdapter<DeviceOrderList.OrderItem> {

	
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Receives the pay and confirm-receipt actions started from a row's button.
	 */
	private BaseOrderFragment bFragment;
	
	public DeviceOrderAdapter1(Context context,BaseOrderFragment bFragment) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.bFragment = bFragment;
	}

	private static final String TAG = "DeviceOrderAdapter1";

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.deviceorder_item1, null);
		}
		// Declared final so the click listeners created below capture this row's item.
		final DeviceOrderList.OrderItem orderItem = getItem(position);
		Holder holder = getHolder(convertView);
		holder.tv_ordercode.setText(String.format(context.getResources().getString(R.string.deviceorder_item_orderno), orderItem.getORDER_ID()));
		holder.deviceorder_tv_status.setText(orderItem.getSTATUS_NAME());
		holder.tv_pos_name.setText(orderItem.getGOODSNAME());
		holder.tv_num.setText(String.format(context.getResources().getString(R.string.deviceorder_total_amount_1),orderItem.getNUM()));
		holder.tv_total_price.setText(String.format(context.getResources().getString(R.string.deviceorder_total_price),DoubleUtil.doubleToStr(orderItem.getDISCOUNT_AMOUNT())));//订单总金额
		
		if (orderItem.getORDER_STATUS()==0) {
			// Visibility, text and listener are all set again on every bind, because a recycled
			// row may still carry the button state of the order it showed before.
			holder.btn.setVisibility(View.VISIBLE);
			holder.btn.setText("立即支付");
			holder.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					bFragment.gotoPayOrder(orderItem);
				}
			});
		}else if (2==orderItem.getORDER_STATUS()) {
			holder.btn.setVisibility(View.VISIBLE);
			holder.btn.setText("确认收货");
			holder.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CustomDialog.Builder builder = new CustomDialog.Builder(context);
					builder.setTitle("提示").setMessage("是否确认收货？").setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("确认收货", new android.content.DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog is dismissed before confirmRece runs; choosing cancel
							// only dismisses it.
							dialog.dismiss();
							bFragment.confirmRece(orderItem);
						}
					}).create().show();
				}
			});
		}else{
			holder.btn.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * 根据status获取文字颜色
	 */
	private int getStatusColor(int status){
//		ORDER_STATUS_IFS  	INT 	否 	-2：已删除，-1：已取消，0：待付款，1：未让利，2：已让利，3：待发货，4：待确认，5：已完结 ,6:已付款，7：待进账，8：进账成功，9:待让利
		int color = context.getResources().getColor(R.color.deviceorder_status_0);
		// Keeps the status_0 color for unlisted codes such as 0 or negatives. Code 9 reuses the
		// color of code 1, and codes 1 to 8 each take their own color.
		switch (status) {
			case 1:color = context.getResources().getColor(R.color.deviceorder_status_1);break;
			case 2:color = context.getResources().getColor(R.color.deviceorder_status_2);break;
			case 3:color = context.getResources().getColor(R.color.deviceorder_status_3);break;
			case 4:color = context.getResources().getColor(R.color.deviceorder_status_4);break;
			case 5:color = context.getResources().getColor(R.color.deviceorder_status_5);break;
			case 6:color = context.getResources().getColor(R.color.deviceorder_status_6);break;
			case 7:color = context.getResources().getColor(R.color.deviceorder_status_7);break;
			case 8:color = context.getResources().getColor(R.color.deviceorder_status_8);break;
			case 9:color = context.getResources().getColor(R.color.deviceorder_status_1);break;
		}
		return color;
	}
	
	/**
	 * The Holder is created and stored in the tag only on the first bind of a newly inflated row.
	 */
	private Holder getHolder(View v) {
		Holder holder = (Holder) v.getTag();
		if (holder == null) {
			holder = new Holder(v);
			v.setTag(holder);
		}
		return holder;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	static class Holder {
		TextView tv_pos_name,tv_ordercode,tv_num, tv_total_price;
		TextView deviceorder_tv_status;
		ImageView iv_pos_img;
		Button btn;
		

		public Holder(View v) {
			tv_pos_name = (TextView) v.findViewById(R.id.tv_pos_name);
			tv_ordercode = (TextView) v.findViewById(R.id.tv_ordercode);
			deviceorder_tv_status = (TextView) v.findViewById(R.id.deviceorder_tv_status);
			tv_num = (TextView) v.findViewById(R.id.tv_num);
			tv_total_price = (TextView) v.findViewById(R.id.tv_total_price);
			btn = (Button) v.findViewById(R.id.btn);
			iv_pos_img = (ImageView) v.findViewById(R.id.iv_pos_img);
		}
	}

}
