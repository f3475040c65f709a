/*
 * Offers a fixed menu of four phone top-up amounts to a list view. The constructor fills the
 * inherited list, and getView reuses or inflates a row, gets its cached Holder from the view tag,
 * and shows the amount followed by the yuan suffix.
 */
package com.renvora.chargePhone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvora.chargePhone.bean.ChargeAmount;
import com.renvora.deviceOrder.adapter.MyBaseAdapter;
import com.renvora.mpos.R;

/**
 * 充值金额的适配器
 */
public class ChargeAmountAdapter extends MyBaseAdapter<ChargeAmount> {

	private static final String TAG = "ChargeAmountAdapter";
	/**
	 * This is static and public, so every adapter instance shares one value, which starts at -1.
	 */
	public static int choosed = -1;

	private Context context;
	private LayoutInflater layoutInflater;

	public ChargeAmountAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(this.context);
		initData();
	}

	/**
	 * This runs from the constructor, so the list is full before the first getView. Position order
	 * matches insertion order: for example, position 2 is ChargeAmount(3, 300) and displays as
	 * "300元".
	 */
	private void initData() {
		list.add(new ChargeAmount(1, 50));
		list.add(new ChargeAmount(2, 100));
		list.add(new ChargeAmount(3, 300));
		list.add(new ChargeAmount(4, 500));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.chargephone_amount_item, null);
		}
		// The Holder is attached once per row view, so a recycled convertView skips the
		// findViewById lookups.
		Holder holder = getHolder(convertView);
		ChargeAmount item = getItem(position);

		holder.tv_title.setText(item.getAmount() + "元");

		return convertView;
	}

	/**
	 * The tag is null only on a freshly inflated view. Later calls with the same recycled view get
	 * back the Holder stored here.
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
		TextView tv_title;
		RelativeLayout rl_bg;

		public Holder(View view) {
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			rl_bg = (RelativeLayout) view.findViewById(R.id.rl_bg);
		}

	}

}
