/*
 * Lists the user's coupons. Each onStart empties beanList and asks the server for coupons again,
 * and the response callback refills beanList and then hands a copy of it to MyAdapter on the
 * ListView. Two layouts track the result: lLayout1 is hidden on an error, an empty result or a
 * parse failure, and lLayout2 is hidden only once coupons are shown. MyAdapter and ViewHolder turn
 * each CouponsBean into one row with its ID, date range, amount and type.
 */
package com.renvora.my.coupons;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponsActivity extends BaseActivity {
	private ListView lv;
	private LinearLayout lLayout1;
	private LinearLayout lLayout2;
	/**
	 * Filled only by the response callback and emptied in onStart, it collects rows before any
	 * adapter sees them.
	 */
	private List<CouponsBean> beanList = new ArrayList<CouponsBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_coupons_activity);
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Without this clear, returning to the screen would append a second set of the same
		// coupons to those from the previous fetch.
		beanList.clear();
		getCoupons();
	}

	private void initViews() {
		TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
		title.setText("我的优惠券");

		lv = (ListView) findViewById(R.id.my_coupons_activity_lv);
		lLayout1 = (LinearLayout) findViewById(R.id.my_coupons_activity_layout1);
		lLayout2 = (LinearLayout) findViewById(R.id.my_coupons_activity_layout2);
	}

	private void getCoupons() {
		JSONObject json = WebJsonHelper.webJson(CommandBean.GETGIFT, WebJsonHelper.MPOS_CONSUME());
		showProgress(getParent());
		VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String code, String message) {
				dismissProgress();
				lLayout1.setVisibility(View.GONE);

				android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
				CustomDialog dialog = new CustomDialog.Builder(MyCouponsActivity.this).setTitle("提示").setMessage(message)
						.setPositiveButton("确定", listener).create();
				// Skips the dialog once the activity is finishing, when its window may no longer
				// be able to host one.
				if (!isFinishing()) {
					dialog.show();
				}
			}

			@Override
			public void onResponse_Body(int code, String message, JSONObject body) throws JSONException {
				dismissProgress();
				try {
					// optJSONArray gives null when COUPONS is missing, so the length call throws
					// and the catch below hides lLayout1. getString throws the same way for a
					// coupon lacking any of the five keys, and beans added before that coupon stay
					// in beanList with no adapter set.
					JSONArray giftArray = body.optJSONArray("COUPONS");
					for (int i = 0; i < giftArray.length(); i++) {
						CouponsBean bean = new CouponsBean();
						bean.setCUSGIFTID(giftArray.getJSONObject(i).getString("CUSGIFTID"));
						bean.setEND_DATE(giftArray.getJSONObject(i).getString("END_DATE"));
						bean.setSTART_DATE(giftArray.getJSONObject(i).getString("START_DATE"));
						bean.setGIFT_TYPE(giftArray.getJSONObject(i).getString("GIFT_TYPE"));
						bean.setGIFTVALUE(giftArray.getJSONObject(i).getString("GIFTVALUE"));
						beanList.add(bean);
					}

					// An empty array leaves lLayout2 visible and sets no adapter.
					if (beanList.size() == 0) {
						lLayout1.setVisibility(View.GONE);
						return;
					}
					lLayout2.setVisibility(View.GONE);
					// The adapter reads its own copy of beanList, so the clear in the next onStart
					// leaves the list it shows untouched.
					MyAdapter adapter = new MyAdapter(MyCouponsActivity.this, new ArrayList<CouponsBean>(beanList));
					lv.setAdapter(adapter);

				} catch (Exception e) {
					lLayout1.setVisibility(View.GONE);
					AppLogger.e("下载优惠券信息出错");
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Stored in each row's tag so that a recycled row skips the four findViewById lookups.
	 */
	public final class ViewHolder {
		public TextView textView1;
		public TextView textView2;
		public TextView textView4;
		public TextView textView5;
	}

	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private List<CouponsBean> mList;

		public MyAdapter(Context context, List<CouponsBean> list) {
			mContext = context;
			mList = list;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row ID.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				// With a null parent nothing is attached, and the layout params on the row's root
				// element in the XML are dropped.
				convertView = mInflater.inflate(R.layout.my_coupons_one, null);
				holder = new ViewHolder();
				holder.textView1 = (TextView) convertView.findViewById(R.id.my_coupons_one_tv1);
				holder.textView2 = (TextView) convertView.findViewById(R.id.my_coupons_one_tv2);
				holder.textView4 = (TextView) convertView.findViewById(R.id.my_coupons_one_tv4);
				holder.textView5 = (TextView) convertView.findViewById(R.id.my_coupons_one_tv5);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			CouponsBean bean = mList.get(position);
			holder.textView1.setText(bean.getCUSGIFTID());
			// Dates are shown as received, joined by a single hyphen with no reformatting.
			holder.textView2.setText(bean.getSTART_DATE() + "-" + bean.getEND_DATE());
			// Wraps the amount string as is, e.g. a GIFTVALUE of "10" displays as ￥10元.
			holder.textView4.setText("￥" + bean.getGIFTVALUE() + "元");
			holder.textView5.setText(bean.getGIFT_TYPE());

			return convertView;
		}
	}
}
