/*
 * Supplies notification rows to a ListView and shows each NotiBean's title and date in an inflated
 * notifcation_item row. getView reuses recycled rows through a Holder stored in the view's tag, so
 * findViewById runs only when a row is first inflated. The list passed to the constructor is kept
 * as is, not copied.
 */
package com.renvora.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvora.bean.NotiBean;
import com.renvora.mpos.R;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {
	private ListView mCustomListView;
	private Context mContext;
	private List<NotiBean> lists;

	protected static final String TAG = "NewsAdapter";

	public NotificationAdapter(Context mContext, List<NotiBean> lists,
			ListView mCustomListView) {
		super();
		this.mContext = mContext;
		this.lists = lists;
		this.mCustomListView = mCustomListView;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows.
		if (lists != null) {
			return lists.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {

		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		Holder holder = null;
		final NotiBean notiBean = lists.get(position);
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.notifcation_item, null);
			holder = new Holder();
			holder.tv_name = (TextView) view.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) view.findViewById(R.id.tv_date);
			view.setTag(holder);
		} else {
			view = convertView;
			// Recycled rows come from this method's inflate branch, which sets a Holder as their
			// tag.
			holder = (Holder) view.getTag();
		}
		holder.tv_name.setText(notiBean.getTitle());
		holder.tv_time.setText(notiBean.getDate());

		return view;
	}

	/**
	 * Caches the row's title and date views; the other two fields are never assigned here.
	 */
	class Holder {
		ImageView iv;
		TextView tv_name;
		TextView tv_time;
		TextView tv_feel;

	}


}
