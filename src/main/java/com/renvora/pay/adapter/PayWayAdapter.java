/*
 * Lists two fixed payment options, Alipay and WeChat Pay, each with a type code, a label and a
 * logo. The constructor fills the inherited list, and getView binds each row through a Holder
 * cached in the row's tag. The static field choosed decides which row shows its selection mark.
 */
package com.renvora.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvora.deviceOrder.adapter.MyBaseAdapter;
import com.renvora.mpos.R;
import com.renvora.pay.bean.PayWay;

/**
 * 支付方式适配器
 *
 */
public class PayWayAdapter extends MyBaseAdapter<PayWay> {

	private static final String TAG = "PayWayAdapter";
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * This field is static, so every instance shares the chosen type; the default 2 matches the
	 * Alipay entry, which therefore starts marked.
	 */
	public static int choosed = 2;
	public PayWayAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(this.context);
		initData();
	}
	
	
	private void initData() {
		// Type codes 2 and 3 are the values compared against choosed in getView.
		list.add(new PayWay(2, "支付宝支付", R.drawable.pay_alipay));
		list.add(new PayWay(3, "微信支付", R.drawable.pay_weixin));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = layoutInflater.inflate(R.layout.pay_payway_item, null);
		}
		Holder holder = getHolder(convertView);
		PayWay payWay = getItem(position);
		holder.tv_name.setText(payWay.getName());
		holder.iv_logo.setImageResource(payWay.getIv_id());
		
		// Only the unselected branch sets the name color, to black; the selected branch changes
		// only the flag's visibility.
		if (PayWayAdapter.choosed == payWay.getType()) {
			holder.iv_select_flag.setVisibility(View.VISIBLE);
		} else {
			holder.iv_select_flag.setVisibility(View.GONE);
			holder.tv_name.setTextColor(context.getResources().getColor(R.color.black));
		}
		
		return convertView;
	}

	static class Holder {
		TextView tv_name;
		ImageView iv_logo;
		ImageView iv_select_flag;
		public Holder(View view) {
			tv_name 		= (TextView) view.findViewById(R.id.tv_name);
			iv_logo	 		= (ImageView) view.findViewById(R.id.iv_logo);
			iv_select_flag	= (ImageView) view.findViewById(R.id.iv_select_flag);
		}
	}
	
	private Holder getHolder(View view) {
		Holder holder = null;
		Object obj = view.getTag();
		// The first bind of a row creates its Holder and stores it as the tag, and later binds
		// reuse it without calling findViewById.
		if (null == obj) {
			holder = new Holder(view);
			view.setTag(holder);
		} else {
			holder = (Holder) obj;
		}
		return holder;
	}
	
}
