/*
 * Supplies FunctionBean items to an AdapterView, drawing each row as an icon and a name. getView
 * reuses a recycled row when one is offered, and getHolder caches that row's child views in its
 * tag so they are looked up once per row. The icon is picked at run time by building a drawable
 * name from the item's id, with a fixed default when no such drawable exists.
 */
package com.renvora.main.FunctionList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvora.mpos.R;

import java.util.ArrayList;
import java.util.List;

public class FunctionAdapter extends BaseAdapter{
	LayoutInflater inflater;
	List<FunctionBean> funList;
	Context mContext;
	public FunctionAdapter(ArrayList<FunctionBean> funList,Context context){
		// The list is kept by reference, not copied, so changes the caller makes to it show up
		// only after the adapter is told its data changed.
		this.funList = funList;
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return funList.size();
	}

	@Override
	public Object getItem(int position) {
		return funList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they are not stable when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			// A row is inflated only when no recycled view is passed in; otherwise the old row is
			// refilled below.
			convertView = inflater.inflate(R.layout.feishua_function_item, null);
		}
		holder = getHolder(convertView);

		FunctionBean functionBean = (FunctionBean) getItem(position);

		//按功能id查找图标资源，找不到时使用默认图标
		int id = mContext.getResources().getIdentifier("module4"+functionBean.getId(),
				"drawable", mContext.getApplicationInfo().packageName);
		// getIdentifier returns 0 when no drawable has the built name; for example, an item id of
		// 7 looks up module47, and if that is absent the default icon is used.
		if(id != 0){
			holder.iv_img.setImageResource(id);
		}else {
			holder.iv_img.setImageResource(R.drawable.module4_default);
		}
		
		holder.tv_name.setText(functionBean.getName());
		return convertView;
	}
	
	public Holder getHolder(View convertView){
		// A freshly inflated row has no tag, so its Holder is built and stored once; a recycled
		// row returns the Holder it already carries.
		Holder holder = (Holder) convertView.getTag();
		if(holder == null){
			holder = new Holder(convertView);
			convertView.setTag(holder);
		}
		return holder;
	}

	static class Holder{
		TextView tv_name;
		ImageView iv_img;
		public Holder(View view){
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			iv_img = (ImageView) view.findViewById(R.id.iv_img);
		}
	}

}
