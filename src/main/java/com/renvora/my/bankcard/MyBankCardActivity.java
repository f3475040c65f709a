/*
 * Shows the user's authenticated bank cards and lets the user delete one. On create it sends a
 * BANKCARD_BROW request. The reply's CARDLIST fills beanList, sets the account's CARDSTATUS from
 * whether any card has CARDFLAG "1", and binds a MyAdapter that wraps that same list object. A
 * long press asks for confirmation and calls deleteCard, whose success dialog clears beanList,
 * refreshes the adapter and runs the browse request again, so the list is rebuilt from the server
 * rather than edited in place. The title-bar more button hands off to
 * CommonMethodOfEnterMoney.AddBankCard.
 */
package com.renvora.my.bankcard;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.CommonMethodOfEnterMoney;
import com.renvora.view.CustomDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBankCardActivity extends BaseActivity {

	private LinearLayout layout1;
	private LinearLayout layout2;
	private ImageView ivMore;
	private ListView lv;
	private Context mContext;
	/**
	 * Shared by the browse callback, the long-click handler and the adapter, which all see the
	 * same object; it is cleared before each browse so a reload does not append to old entries.
	 */
	private List<BankcardBean> beanList = new ArrayList<BankcardBean>();
	/**
	 * Recomputed on each browse reply: true when at least one card has CARDFLAG "1".
	 */
	private boolean isBindedCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bank_card_activity);
		mContext = this;
		initViews();
		beanList.clear();
		getBankcardBrow();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initViews() {
		TextView titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText("银行卡认证");
		ivMore = (ImageView) findViewById(R.id.more);
		lv = (ListView) findViewById(R.id.my_bank_card_activity_lv);
		layout1 = (LinearLayout) findViewById(R.id.my_bank_card_activity_layout1);
		layout2 = (LinearLayout) findViewById(R.id.my_bank_card_activity_layout2);
		ivMore.setImageResource(R.drawable.base_title_more_selector);
		ivMore.setVisibility(View.VISIBLE);
	}

	@Override
	public void onMore(View v) {
		CommonMethodOfEnterMoney.AddBankCard(mContext);
	}

	private void getBankcardBrow() {

		JSONObject webJson = WebJsonHelper.webJson(CommandBean.BANKCARD_BROW, WebJsonHelper.MPOS_CONSUME());
		// Every callback of this request dismisses this progress first.
		showProgress(this);

		VolleyHelper.getInstance().addSSLTask(webJson, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String stateCode, String message) {
				dismissProgress();
				// On error only the layouts swap: layout1 is hidden and layout2 shown. The success
				// path hides layout2 and leaves layout1 as it was.
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
			}

			@Override
			public void onResponse_Body(int bodyCode, String message, JSONObject jsonObject) throws JSONException {
				dismissProgress();
				try {
					System.out.println(jsonObject.toString());

					// optJSONArray gives null when CARDLIST is absent or not an array. Then
					// array.length() throws, the catch below logs it, and CARDSTATUS, the adapter
					// and layout2 stay untouched.
					JSONArray array = jsonObject.optJSONArray("CARDLIST");

					BankcardBean bean;
					isBindedCard = false;
					for (int i = 0; i < array.length(); i++) {
						bean = new BankcardBean();
						bean.setAUTHCARD_ID(array.getJSONObject(i).optString("AUTHCARD_ID"));
						bean.setCARDNO(array.getJSONObject(i).optString("CARDNO"));
						// The bean's bank name is filled from the reply's BRANCHNAME key.
						bean.setBANKNAME(array.getJSONObject(i).optString("BRANCHNAME"));
						bean.setBANKACCNAME(array.getJSONObject(i).optString("BANKACCNAME"));
						bean.setCARD_TYPE(array.getJSONObject(i).optString("CARD_TYPE"));
						bean.setSTATUS(array.getJSONObject(i).optString("STATUS"));
						bean.setBANKCODE(array.getJSONObject(i).optString("BANKCODE"));
						bean.setCARDFLAG(array.getJSONObject(i).optString("CARDFLAG"));
						if ("1".equals(array.getJSONObject(i).optString("CARDFLAG")))
							isBindedCard = true;
						beanList.add(bean);
					}
					// The flag is written as "1" or "0" on the shared account info. For example,
					// flags "0" and "1" give "1", and an empty CARDLIST gives "0".
					if (isBindedCard) {
						AccountManager.getInstance().bInfo.setCARDSTATUS("1");
					} else {
						AccountManager.getInstance().bInfo.setCARDSTATUS("0");
					}

					layout2.setVisibility(View.GONE);
					// A new adapter is built on each reply and wraps beanList itself, so a
					// long-press position indexes the same list the rows show.
					MyAdapter adapter = new MyAdapter(MyBankCardActivity.this, beanList);
					lv.setAdapter(adapter);
					lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
							final String cardNo = beanList.get(position).getCARDNO();
							// Takes the last four characters of the card number, e.g. "6222001234"
							// gives "1234". Shorter numbers are used whole.
							String lastFour = cardNo.length() >= 4 ? cardNo.substring(cardNo.length() - 4, cardNo.length()) : cardNo;
							CustomDialog.Builder builder = new CustomDialog.Builder(MyBankCardActivity.this);
							builder.setTitle("温馨提示").setMessage("确定删除尾号为" + lastFour + "的银行卡？")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											deleteCard(cardNo);
											dialog.cancel();
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									}).create().show();
							// Returning false leaves the long press unconsumed by this listener.
							return false;
						}
					});

				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});

	}

	/**
	 * Sends DEL_AUTH_CARD with the customer id and the pressed row's card number. AUTHCARD_ID is
	 * not sent.
	 */
	private void deleteCard(String cardNo) {

		JSONObject obj = new JSONObject();
		try {
			obj.put("USERMP", AccountManager.getInstance().getCustomerId());
			obj.put("CARDNO", cardNo);
		} catch (Exception e) {
			AppLogger.e("MyBankcardActivity提交银行卡组json错误" + e.toString());
			return;
		}

		JSONObject webJson = WebJsonHelper.webJson(CommandBean.DEL_AUTH_CARD, obj);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(webJson, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String stateCode, String message) {
				dismissProgress();
				// Both buttons close the dialog. Only the positive one also calls RemoveActivity
				// for this screen and then switchPage.
				CustomDialog.Builder builder = new CustomDialog.Builder(MyBankCardActivity.this);
				builder.setTitle("错误提示").setMessage(message)
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								RemoveActivity("MyBankCardActivity");
								switchPage();
							}
						})
						.create()
						.show();
			}

			@Override
			public void onResponse_Body(int bodyCode, String message, JSONObject jsonObject) throws JSONException {
				dismissProgress();
				try {
					// MESSAGE is shown as received. The list reloads only after the user presses
					// 确定, not when the reply arrives.
					final String mesg = jsonObject.optString("MESSAGE");
					CustomDialog.Builder builder = new CustomDialog.Builder(MyBankCardActivity.this);
					builder.setTitle("温馨提示").setMessage(mesg)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									// Clearing the list and notifying the current adapter, which
									// holds this same list, empties the rows at once.
									// getBankcardBrow then refills beanList and sets a new
									// adapter.
									beanList.clear();
									((BaseAdapter) lv.getAdapter()).notifyDataSetChanged();
									getBankcardBrow();
								}
							}).create().show();

				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});
	}

	/**
	 * Holds the five row views found once per inflated row. It is stored as the row's tag so a
	 * recycled row skips findViewById.
	 */
	public final class ViewHolder {
		public ImageView imageView;
		public TextView textView1;
		public TextView textView2;
		public TextView textView3;
		public TextView textView4;
	}

	private class MyAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private List<BankcardBean> mList;

		public MyAdapter(Context c, List<BankcardBean> list) {
			mContext = c;
			mList = list;
			mInflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is given, otherwise inflates my_bank_card_one and tags it
		 * with a new ViewHolder. It then fills the tail number, icon, bank name, card type and
		 * status for that position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.my_bank_card_one, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.my_bank_card_one_iv);
				holder.textView1 = (TextView) convertView.findViewById(R.id.my_bank_card_one_tv1);
				holder.textView2 = (TextView) convertView.findViewById(R.id.my_bank_card_one_tv2);
				holder.textView3 = (TextView) convertView.findViewById(R.id.my_bank_card_one_tv3);
				holder.textView4 = (TextView) convertView.findViewById(R.id.my_bank_card_one_tv4);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			BankcardBean bean = mList.get(position);

			// This test uses > 4 where the delete dialog uses >= 4. A 16-digit number shows "尾号"
			// plus its last four, while a number exactly four long is shown whole without the
			// prefix.
			if (bean.getCARDNO().length() > 4) {
				String lastFour = bean.getCARDNO().substring(bean.getCARDNO().length() - 4, bean.getCARDNO().length());
				holder.textView2.setText("尾号" + lastFour);
			} else {
				holder.textView2.setText(bean.getCARDNO());
			}

			String bankcode = bean.getBANKCODE();
			Bitmap image = null;
			InputStream in = null;
			// Loads the icon from assets at icon_bank/bank_<BANKCODE>.png; for example, code X
			// reads bank_X.png. The file is decoded anew each time a row is bound, and a missing
			// file throws IOException and leaves image null.
			try {
				in = mContext.getAssets().open("icon_bank/bank_" + bankcode + ".png");
				image = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
				AppLogger.d("MyBankCardActivity转换图片错误");
			} finally {
				// The stream is closed on both paths; a failing close is only printed.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Null comes from a missing asset or from data BitmapFactory cannot decode, and both
			// cases fall back to bank_yl.
			if (image == null) {
				holder.imageView.setImageResource(R.drawable.bank_yl);
			} else {
				holder.imageView.setImageBitmap(image);
			}
			holder.textView1.setText(bean.getBANKNAME());
			holder.textView3.setText(bean.getCARD_TYPE());
			// "3"为激活中，"4"为已激活，其余为激活失败
			String status = bean.getSTATUS();
			if ("3".equals(status)) {
				holder.textView4.setText("激活中");
				holder.textView4.setTextColor(getResources().getColor(R.color.product_options_active));
			} else if ("4".equals(status)) {
				holder.textView4.setText("已激活");
				holder.textView4.setTextColor(getResources().getColor(R.color.mydevice_green));
			} else {
				holder.textView4.setText("激活失败");
				holder.textView4.setTextColor(getResources().getColor(R.color.deviceorder_status_4));
			}
			return convertView;
		}
	}

}
