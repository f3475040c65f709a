/*
 * Lists the fixed transaction-type filter options, each with a title and a code, and highlights
 * the row whose position equals the shared choosed index. The codes 1, 0, 2 and 6 are the type
 * codes that JLCardStatementAdapter labels, and "3" belongs to the 全部 entry.
 */
package com.renvora.jlcard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvora.deviceOrder.adapter.MyBaseAdapter;
import com.renvora.mpos.R;
import com.renvora.profit.entity.TradeType;

public class JLCardTypeAdapter extends MyBaseAdapter<TradeType> {

    private static final String TAG = "JLCardTypeAdapter";

    private LayoutInflater layoutInflater;
    private Context context;

    /**
     * This is a list position, not a type code, so 0 selects the first entry. It is static, so
     * every instance shares one selection and it persists across screens.
     */
    public static int choosed = 0;

    public JLCardTypeAdapter(Context context) {
	super();
	this.context = context;
	this.layoutInflater = LayoutInflater.from(this.context);
	// Entries are appended in this order, so positions 0 to 4 are what choosed refers to; for
	// example, choosed 1 selects 转入 with code "1".
	initData();
    }

    private void initData() {
	list.add(new TradeType("全部", "3"));
	list.add(new TradeType("转入", "1"));
	list.add(new TradeType("转出", "0"));
	list.add(new TradeType("工资代发", "2"));
	list.add(new TradeType("立贷放款", "6"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

	Holder holder = null;

	if (convertView == null) {
	    convertView = layoutInflater.inflate(R.layout.profit_tradetype_item, null);
	}

	// The holder is created lazily and stored in the tag, so this works both for rows inflated
	// here and for recycled ones.
	holder = getHolder(convertView);

	TradeType tradeType = getItem(position);
	holder.tv_tradetype.setText(tradeType.getTitle());

	// Both branches set the text colour and the background, so a recycled row never keeps an old
	// highlight; a new choosed value shows only when rows are redrawn, as after
	// notifyDataSetChanged.
	if (position == choosed) {
	    holder.tv_tradetype.setTextColor(context.getResources().getColor(R.color.white));
	    holder.rl_bg.setBackgroundResource(R.drawable.profit_tradetype_bg_sel);
	} else {
	    holder.tv_tradetype.setTextColor(context.getResources().getColor(R.color.black));
	    holder.rl_bg.setBackgroundResource(R.drawable.profit_tradetype_bg_unsel);
	}

	return convertView;
    }

    /**
     * Caches one row's title text and its background container.
     */
    static class Holder {
	TextView tv_tradetype;
	RelativeLayout rl_bg;

	public Holder(View v) {
	    tv_tradetype = (TextView) v.findViewById(R.id.tv_tradetype);
	    rl_bg = (RelativeLayout) v.findViewById(R.id.rl_bg);
	}
    }

    private Holder getHolder(View convertView) {
	Holder holder = (Holder) convertView.getTag();
	if (holder == null) {
	    holder = new Holder(convertView);
	    convertView.setTag(holder);
	}
	return holder;
    }
}
