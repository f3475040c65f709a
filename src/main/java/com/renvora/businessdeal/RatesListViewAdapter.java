/*
 * Adapts a list of RatesBean items for a ListView. Each row shows a checkmark when the bean is
 * checked, plus the rate message and the channel value. A cap amount is added when the cap is
 * non-zero. A new row view is inflated on every call, and when the list has exactly one entry its
 * row is hidden.
 */
package com.renvora.businessdeal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvora.bean.RatesBean;
import com.renvora.mpos.R;

import java.util.ArrayList;

public class RatesListViewAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<RatesBean> arrayList;
	
	public RatesListViewAdapter(Context context,ArrayList<RatesBean> arrayList)
	{
		this.context = context;
		this.arrayList = arrayList;
	}

	@Override
	public int getCount()
	{
		return arrayList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The item id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RatesBean bean = arrayList.get(position);
		// convertView is overwritten, so rows are never reused.
		convertView = LayoutInflater.from(context).inflate(R.layout.businessdeal_rates_item_layout, null);
		TextView msg_tv = (TextView)convertView.findViewById(R.id.msg_tv);
		View mark_checkbox = convertView.findViewById(R.id.mark_checkbox);
		if(bean.isChecked())
		{
			mark_checkbox.setVisibility(View.VISIBLE);
		}else 
		{
			mark_checkbox.setVisibility(View.INVISIBLE);
		}
		
		
		// A zero cap shows only the rate, for example "msg    0.6% ". A cap of 20 appends "    封顶
		// 20  元".
		if(bean.getChannelrateceil()==0)
		{
			msg_tv.setText(bean.getRateMsg()+"    "+bean.getChannelvalue()+"% ");
		}else 
		{
			msg_tv.setText(bean.getRateMsg()+"    "+bean.getChannelvalue()+"%    封顶  "+bean.getChannelrateceil()+"  元");
		}
		
		if(arrayList.size()==1){
			// The single row stays invisible but still takes up its space in the list.
			convertView.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

}
