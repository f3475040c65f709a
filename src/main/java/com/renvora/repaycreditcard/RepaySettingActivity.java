/*
 * Manages one card's repayment reminder and lets the user delete the card. The card number and
 * current reminder value come in as intent extras, and the reminder value is kept in remind.
 * Turning the switch off, or confirming a new day in the wheel popup, sends remind to the server
 * through setDateTip. The back button returns the updated remind with result code 110. initPopup
 * builds the popup each time it is opened. updateDays keeps the wheel's selection at or below
 * index 27 and rebuilds DateArrayAdapter so the selected row is highlighted.
 */
package com.renvora.repaycreditcard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.repaycreditcard.wheelView.OnWheelChangedListener;
import com.renvora.repaycreditcard.wheelView.OnWheelScrollListener;
import com.renvora.repaycreditcard.wheelView.WheelView;
import com.renvora.repaycreditcard.wheelView.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class RepaySettingActivity extends BaseActivity implements
		View.OnClickListener {

	private SwitchImageView mToggbutton;
	private TextView mTv_notice_date;
	private LinearLayout mTipsLayout;
	private LinearLayout mDeleteLayout;
	/**
	 * Labels from R.array.notice_date; a reminder value n of 1 or more maps to items[n - 1].
	 */
	private String[] items;
	private TextView mTv_cancel;
	private TextView mTv_OK;
	private WheelView popDay;
	private PopupWindow popView;
	private Context mContext;
	/**
	 * Reminder setting as a decimal string. "0" means off; any other value is the 1-based index
	 * into items. It is sent to the server and returned to the caller.
	 */
	String remind;
	String cardnum;
	/**
	 * The wheel index plus one, as picked when OK is pressed.
	 */
	int temp;
	public static final int STATE_OPEN = 0;
	public static final int STATE_CLOSE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repayday_setting);
		mContext = this;
		items = getResources().getStringArray(R.array.notice_date);
		initView();
		Intent mInt = getIntent();
		remind = mInt.getStringExtra("remind");
		cardnum = mInt.getStringExtra("cardnum");
		
		// The extra must parse as an integer. For example, "3" shows items[2] with the switch on,
		// and "0" hides the reminder row with the switch off.
		if(Integer.parseInt(remind) == 0){
			mTipsLayout.setVisibility(View.GONE);
			mToggbutton.setmState(STATE_CLOSE);
		}
		else{
			mTipsLayout.setVisibility(View.VISIBLE);
			mTv_notice_date.setText(items[Integer.parseInt(remind) - 1]);
			mToggbutton.setmState(STATE_OPEN);
		}
		
		AppLogger.d("-------------->"+remind);
	}

	@Override
	public void onBack(View v) {
		finish();
	}

	private void initView() {
		ImageView mBack = (ImageView) findViewById(R.id.back_btn);
		mBack.setOnClickListener(this);
		TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
		title.setText("还款设置");
		
		mToggbutton = (SwitchImageView) findViewById(R.id.toggbutton);
		mTipsLayout = (LinearLayout) findViewById(R.id.repaytips_layout);
		mDeleteLayout = (LinearLayout) findViewById(R.id.delete_cards);
		mTv_notice_date = (TextView)findViewById(R.id.tv_date);
		mDeleteLayout.setOnClickListener(this);
		// This replaces the click listener SwitchImageView sets on itself, because a view keeps
		// one OnClickListener. That is why the branch below calls switchState itself.
		mToggbutton.setOnClickListener(this);
		mTipsLayout.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toggbutton:
			mToggbutton.switchState();
			// Switching on only shows the day row; nothing is sent until a day is confirmed.
			// Switching off sends "0" at once.
			if (mToggbutton.isOpened()) {
				mTipsLayout.setVisibility(View.VISIBLE);
			} else {
				remind = "0";
				mTipsLayout.setVisibility(View.GONE);
				setDateTip(cardnum,remind);
			}
			break;
		case R.id.repaytips_layout:
			initPopup();
			break;
		case R.id.delete_cards:
			// deleteCard only queues the request, so the two RemoveActivity calls run without
			// waiting for the server's reply.
			deleteCard(cardnum);
			RemoveActivity("RepaySettingActivity");
			RemoveActivity("RepayActivity");
			break;
		case R.id.back_btn:
			Intent intent = new Intent();
			intent.putExtra("remind", remind);
			// Result code 110 carries the possibly changed remind back to the screen that opened
			// this one.
			setResult(110,intent);
			onBackPressed();
			break;
		}
	}

	/**
	 * Sends the card number and reminder value to the server and shows the server's MESSAGE text
	 * as a toast.
	 */
	private void setDateTip(String cardnum, String remind) {
		JSONObject json = WebJsonHelper.webJson(
				CommandBean.REMIND_CREDIT_CARD,
				WebJsonHelper.setDate(cardnum,remind));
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
				String msg = json.optString("MESSAGE");
				toastShort(msg);
			}
		});
	}

	private void deleteCard(String cardnum) {
		JSONObject json = WebJsonHelper.webJson(
				CommandBean.DELETE_CREDIT_CARD,
				WebJsonHelper.getCardCode(cardnum));
		showProgress(RepaySettingActivity.this);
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
				String msg = json.optString("MESSAGE");
				toastShort(msg);
			}
		});
	}

	@SuppressLint("NewApi")
	void updateDays(WheelView year) {
		// Clamps the wheel to at most index 27, the 28th label. For example, index 30 gives
		// min(28, 31) - 1 = 27, while index 5 gives min(28, 6) - 1 = 5, which is unchanged.
		int day = Math.min(28, year.getCurrentItem() + 1) - 1;
		year.setCurrentItem(day, true);

		// A new adapter is built on each call so the row matching the clamped day is drawn
		// highlighted.
		DateArrayAdapter adapter = new DateArrayAdapter(RepaySettingActivity.this,
				items, day);
		year.setViewAdapter(adapter);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initPopup() {
		LayoutInflater inflater = getLayoutInflater();
		View mView = inflater.inflate(R.layout.popwindow_layout, null);
		int with = LayoutParams.MATCH_PARENT;
		int height = LayoutParams.WRAP_CONTENT;
		// The last argument makes the popup focusable, so it takes input while it is shown.
		popView = new PopupWindow(mView, with, height, true);
		popView.setTouchable(true);
		popView.setOutsideTouchable(false);
		popView.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		popView.setAnimationStyle(R.style.invitation_anim);
		popDay = (WheelView) mView.findViewById(R.id.pop_day);
		mTv_OK = (TextView) mView.findViewById(R.id.tv_pop_oK);
		mTv_cancel = (TextView) mView.findViewById(R.id.tv_pop_cancle);
		// Cyclic scrolling lets the wheel wrap from the last label back to the first.
		popDay.setCyclic(true);

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(popDay);
			}
		};
		popDay.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Re-clamping when scrolling stops keeps the wheel's final position within the
				// allowed range.
				updateDays(popDay);
			}
		});
		mTv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popView.dismiss();
			}
		});
		mTv_OK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = popDay.getCurrentItem();
				temp = index + 1;		
				// Picking the value already in remind only shows a toast and leaves the popup
				// open. For example, with remind "2", choosing index 1 gives temp 2 and nothing is
				// sent.
				if(Integer.parseInt(remind) == temp){
					toastShort("与上次设置日期一样，请重新选择");
				}
				else{
					mTv_notice_date.setText(items[index]);
					remind = temp+"";
					popView.dismiss();
					setDateTip(cardnum, remind);
				}
			}
		});

		// Applies the clamp and highlight once before the popup is first shown.
		updateDays(popDay);
		// A touch on the popup's root view that no child consumes closes the popup without saving.
		mView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				popView.dismiss();
				return true;
			}
		});
		
		// mDeleteLayout serves only as the anchor that supplies the window; Gravity.BOTTOM places
		// the popup at the bottom of the screen.
		popView.showAtLocation(mDeleteLayout, Gravity.BOTTOM, 0, 0);
	}

	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		/**
		 * Index of the row being built, stored in getItem so configureTextView can compare it with
		 * currentValue.
		 */
		int currentItem;
		/**
		 * The index to highlight, fixed for the adapter's lifetime.
		 */
		int currentValue;

		public DateArrayAdapter(Context context, String[] items,
				int current) {
			super(context, items);

			this.currentValue = current;
			setTextSize(18);
		}

		@SuppressLint("ResourceAsColor")
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// The highlighted row is black at 19sp; the others are 17sp in sbc_input_text.
			if (currentItem == currentValue) {
				view.setTextColor(Color.BLACK);
				view.setTextSize(19);
			} else {
				view.setTextSize(17);
				view.setTextColor(RepaySettingActivity.this.getResources().getColor(R.color.sbc_input_text));
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Recorded before the call to super.getItem, so any styling done while the row is
			// being built sees this row's index.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

}
