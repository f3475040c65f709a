/*
 * Shows the user's saved credit cards for repayment and opens the next screen for a tapped card.
 * Every time the screen starts, getCardList resets mCards, asks the server for the card list and
 * rebuilds it from the DATA array in the response. It then tells CardAdapter to redraw.
 * CardAdapter renders each card with a masked number from getSpecialCardNum and a bank icon loaded
 * from assets. onItemClick hands the chosen card's fields to RepayActivity. The add-card row leads
 * to AddyCreditCardActivity.
 */
package com.renvora.repaycreditcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.renvora.base.BaseActivity;
import com.renvora.bean.CrietCardBean;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.MethodUtiles;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepayCreditCardListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView msgText;
	private RelativeLayout mAddCardsLayout;
	private CustomListView mListView;
	private Context mcontext;
	/**
	 * Header view that CardAdapter.getCount hides when there are no cards and shows otherwise.
	 */
	private View mTab;
	/**
	 * Replaced by a new empty list on each getCardList call and filled from the server response;
	 * the adapter and onItemClick read it by position.
	 */
	private ArrayList<CrietCardBean> mCards;
	private CardAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcards_layout);
		initView();
	}

	private void initView() {
		mcontext = RepayCreditCardListActivity.this;
		adapter = new CardAdapter();
		TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
		title.setText("信用卡还款");
		msgText = (TextView) findViewById(R.id.title_tv_amount);
		mTab = findViewById(R.id.tab);
		msgText.setVisibility(View.VISIBLE);
		msgText.setText("还款记录");
		msgText.setTextSize(14);
		mListView = (CustomListView) findViewById(R.id.mlistview);
		mAddCardsLayout = (RelativeLayout) findViewById(R.id.addCards);
		mAddCardsLayout.setOnClickListener(this);
		msgText.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading here rather than in onCreate refreshes the list each time the screen returns to
		// the front, for example after adding a card. mCards is emptied first, so the list shows
		// no rows until the response arrives.
		getCardList(mcontext);
		mListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addCards:
			// Passes the add-card screen class to MethodUtiles.getRealNameAuth instead of starting
			// it directly.
			MethodUtiles.getRealNameAuth(this, AddyCreditCardActivity.class);
			break;

		default:
			break;
		}

	}

	class CardAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Counting also switches mTab, so the header follows the data whenever the list asks
			// for its size.
			int size = mCards.size();
			if (0 == size) {
				mTab.setVisibility(View.GONE);
			} else {
				mTab.setVisibility(View.VISIBLE);
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return mCards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row carries its ViewHolder as its tag, so the findViewById lookups run
			// only once per inflated row.
			ViewHolder mHolder = null;
			Bitmap b = null;
			if (null != convertView) {
				mHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(RepayCreditCardListActivity.this,
						R.layout.bankcards_item, null);
				mHolder = new ViewHolder();
				mHolder.mBankImage = (ImageView) convertView
						.findViewById(R.id.image_banklogo);
				mHolder.mBankName = (TextView) convertView
						.findViewById(R.id.tv_bank);
				mHolder.mCardNum = (TextView) convertView
						.findViewById(R.id.tv_card_num);
				mHolder.mPayDay = (TextView) convertView
						.findViewById(R.id.tv_repay_day);

				convertView.setTag(mHolder);
			}
			CrietCardBean mBean = null;
			if(mCards.size() != 0){
				 mBean = mCards.get(position);
			}
			// The row shows the masked form from getSpecialCardNum, never the full number.
			String showCardNum = getSpecialCardNum(mBean.getCardnum(),
					mBean.getHoldername());
			mHolder.mBankName.setText(mBean.getBankname());
			mHolder.mCardNum.setText(showCardNum);
			String remaindtip = mBean.getRemind_tips();
			// An empty REMINDTIP hides the reminder line. The GONE branch is needed because a
			// recycled row may still show a line from an earlier card.
			if (!TextUtils.isEmpty(remaindtip)) {
				mHolder.mPayDay.setText(mBean.getRemind_tips());
				mHolder.mPayDay.setVisibility(View.VISIBLE);
			} else {
				mHolder.mPayDay.setVisibility(View.GONE);
			}
			String bankcode = mBean.getBankcode();
			AppLogger.d(showCardNum+"---"+remaindtip+"---"+mBean.getBankcode());
			// The icon is read from assets at icon_bank/bank_<bankcode>.png.
			if(!TextUtils.isEmpty(bankcode)){
				InputStream in = null;
				try {
					in = mcontext.getAssets().open("icon_bank/bank_"+bankcode+".png");
					b = BitmapFactory.decodeStream(in);
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
				}
			}
			// A missing bank code, a missing asset file or an undecodable image all leave b null,
			// so the row falls back to the bank_yl drawable.
			if(b == null){
				mHolder.mBankImage.setImageResource(R.drawable.bank_yl);
			}else{
				mHolder.mBankImage.setImageBitmap(b);
			}
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView mBankImage;
		TextView mBankName;
		TextView mCardNum;
		TextView mPayDay;
	}

	private void getCardList(Context mContext) {
		mCards = new ArrayList<CrietCardBean>();
		JSONObject json = WebJsonHelper.webJson(CommandBean.CREDIT_CARD_LIST,
				WebJsonHelper.getCardList());
		// The progress indicator is shown before the request is queued, and each callback
		// dismisses it.
		showProgress(RepayCreditCardListActivity.this);
		VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String code, String message) {
				dismissProgress();
				toastShort(message);
				AppLogger.d("1333333---------------->");
			}

			@Override
			public void onResponse_Body(int code, String message,
					JSONObject json) throws JSONException {
				dismissProgress();
				AppLogger.d("1234---------------->" + json.toString());
				JSONObject mJson = null;
				CrietCardBean mCardBean = null;
				// Each DATA element becomes one CrietCardBean. optString returns an empty string
				// for absent keys, so missing fields become empty values rather than nulls.
				JSONArray mArray = json.optJSONArray("DATA");
				for (int i = 0; i < mArray.length(); i++) {
					mCardBean = new CrietCardBean();
					mJson = mArray.getJSONObject(i);
					AppLogger.d(mJson.toString());

					mCardBean.setBankname(mJson.optString("BANKNAME"));
					mCardBean.setCardnum(mJson.optString("CARDNO"));
					mCardBean.setHoldername(mJson.optString("CARDHOLDER"));
					mCardBean.setBankcode(mJson
							.optString("BANKCODE"));
					AppLogger.d("---------->"+mJson
							.optString("BANKCODE"));
					mCardBean.setRemind_str(mJson.optString("REMIND"));
					mCardBean.setRemind_tips(mJson.optString("REMINDTIP"));
					mCards.add(mCardBean);
				}
				AppLogger.d(mCards.toString());
				// Only this call makes the adapter, already attached in onStart, pick up the cards
				// just added.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CrietCardBean mBean = mCards.get(position);
		String str = mBean.getRemind_str();
		String cardnum = mBean.getCardnum();
		String bankcode = mBean.getBankcode();
		// The masked text is recomputed so RepayActivity gets the same label the row shows, plus
		// the full number and bank details as separate extras.
		String show_cardnum = getSpecialCardNum(mBean.getCardnum(),
				mBean.getHoldername());
		String bankname = mBean.getBankname();
		String holdername = mBean.getHoldername();
		Intent mInt = new Intent(RepayCreditCardListActivity.this,
				RepayActivity.class);
		mInt.putExtra("remind", str);
		mInt.putExtra("cardnum", cardnum);
		mInt.putExtra("showcardnum", show_cardnum);
		mInt.putExtra("bankname", bankname);
		mInt.putExtra("bankcode", bankcode);
		mInt.putExtra("holdername", holdername);
		startActivity(mInt);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Masks every character before index 12 with '*', puts a tab before each fourth character
	 * after the first, and appends the holder name in parentheses. Example: "6225880112345678"
	 * with holder "Li" becomes "****\t****\t****\t5678\t(Li)". A number of 12 characters or fewer
	 * comes out fully masked.
	 */
	private String getSpecialCardNum(String num, String cardName) {
		StringBuffer mBuffer = new StringBuffer();
		char[] c_num = num.toCharArray();
		for (int i = 0; i < c_num.length; i++) {
			if (i < 12) {
				c_num[i] = '*';
			} else {
				c_num[i] = c_num[i];
			}
			if (i != 0 && i % 4 == 0) {
				mBuffer.append('\t');
			}
			mBuffer.append(c_num[i]);
		}
		mBuffer.append("\t(" + cardName + ")");
		return mBuffer.substring(0, mBuffer.length());
	}

}
