/*
 * Supplies row views for a fixed menu of trade-type filters, each pairing a display title with a
 * type code, and highlights the entry whose position equals the static choosed index. Items live
 * in the list inherited from MyBaseAdapter and are filled once by the constructor. Row views are
 * recycled, with their child views cached in a Holder stored as the view's tag.
 */
package com.renvora.profit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvora.deviceOrder.adapter.MyBaseAdapter;
import com.renvora.mpos.R;
import com.renvora.profit.entity.TradeType;

public class TradeTypeAdapter extends MyBaseAdapter<TradeType> {
	private static final String TAG = "TradeTypeAdapter";
	private Context context;
	private LayoutInflater layoutInflater;
    /**
     * Static, so one selection index is shared by every instance; it starts at 0, highlighting the
     * first entry.
     */
    public static int choosed;

	public TradeTypeAdapter(Context context) {
		super();
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		initData();
	}

	/**
	 * Insertion order fixes the positions that choosed refers to; position 0 holds the "0" entry.
	 */
	private void initData() {
		list.add(new TradeType("全部", "0"));
		list.add(new TradeType("个人交易", "1"));
		list.add(new TradeType("提现", "2"));
		list.add(new TradeType("冻结", "4"));
		list.add(new TradeType("充值消费", "5"));
		list.add(new TradeType("有退款", "7"));
		list.add(new TradeType("还款", "8"));
		list.add(new TradeType("违章代缴", "9"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = layoutInflater.inflate(
					R.layout.profit_tradetype_item, null);
		}
		Holder holder = getHolder(convertView);
		TradeType tradeType = getItem(position);
		holder.tv_tradetype.setText(tradeType.getTitle());
		
        // Both branches set color and background, so a recycled row never keeps the other state's
        // styling.
        if (position == choosed) {
        	holder.tv_tradetype.setTextColor(context.getResources().getColor(R.color.white));
        	holder.rl_bg.setBackgroundResource(R.drawable.profit_tradetype_bg_sel);
		} else {
			holder.tv_tradetype.setTextColor(context.getResources().getColor(R.color.black));
			holder.rl_bg.setBackgroundResource(R.drawable.profit_tradetype_bg_unsel);
		}

		return convertView;
	}

	static class Holder {
		TextView tv_tradetype;
		RelativeLayout rl_bg;

		public Holder(View view) {
			tv_tradetype = (TextView) view.findViewById(R.id.tv_tradetype);
			rl_bg = (RelativeLayout) view.findViewById(R.id.rl_bg);
		}
	}

	private Holder getHolder(View convertView) {
		Holder holder = (Holder) convertView.getTag();
		// Created on first sight of a view without a tag, so newly inflated and passed-in views
		// both end up cached.
		if (null == holder) {
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}
		return holder;
	}
}
