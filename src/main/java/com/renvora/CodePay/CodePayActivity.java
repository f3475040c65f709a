/*
 * Screen that shows either an unopened layout or an opened layout holding a QR code image, and
 * switches to the opened one when the start button is clicked. initView finds every view and
 * renders the QR bitmap once, inside onCreate, so it must run after setContentView has inflated
 * code_pay. onMore, called through BaseActivity, builds a bottom popup whose cancel item and root
 * touch both dismiss it. The popup is kept in popView so onClick can close it. The activity itself
 * is the click listener for the screen views and for the popup items.
 */
package com.renvora.CodePay;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

public class CodePayActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout mUnopenedLayout;
	private RelativeLayout mCodePayCardLayout;
	private LinearLayout mOpenLayout;
	private LinearLayout mUpdateLayout;
	private Button mStartButton;
	private RelativeLayout mMore;
	private TextView mTitle;
	private TextView mScanCodeNo;
	private ImageView mLongCodeImage;
	private ImageView mSecondCodeImage;

	/**
	 * Starts false in every new instance, so onCreate always shows the unopened layout first; only
	 * the start button sets it true, and nothing saves it across recreation.
	 */
	private boolean isFirstopen = false;

	private PopupWindow popView;
	private TextView tv_record;
	private TextView tv_cancel;
	private TextView tv_nopass_setting;
	private TextView tv_notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code_pay);

		initView();
		if (!isFirstopen) {
			mUnopenedLayout.setVisibility(View.VISIBLE);
			mOpenLayout.setVisibility(View.GONE);
		} else {
			mUnopenedLayout.setVisibility(View.GONE);
			mOpenLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		mTitle = (TextView) findViewById(com.moxie.client.R.id.title);
		mTitle.setText("付款码");
		mTitle.setTextSize(18);
		mTitle.setTextColor(getResources().getColor(R.color.white));

		mUnopenedLayout = (RelativeLayout) findViewById(R.id.unopenlayout);
		mCodePayCardLayout = (RelativeLayout) findViewById(R.id.codepay_cardlayout);
		mOpenLayout = (LinearLayout) findViewById(R.id.openedlayout);
		mUpdateLayout = (LinearLayout) findViewById(R.id.update_layout);
		mStartButton = (Button) findViewById(R.id.start_button);
		mLongCodeImage = (ImageView) findViewById(R.id.long_code);
		mSecondCodeImage = (ImageView) findViewById(R.id.second_code);
		mScanCodeNo = (TextView) findViewById(R.id.scan_code);

		mStartButton.setOnClickListener(this);
		mLongCodeImage.setOnClickListener(this);
		mSecondCodeImage.setOnClickListener(this);
		mUpdateLayout.setOnClickListener(this);
		mCodePayCardLayout.setOnClickListener(this);

		 // The QR side is 400 dp converted to pixels, e.g. 800 px at density 2.0, with the app
		 // icon drawn in its centre; if encoding fails, createQRImage returns null and the image
		 // view is left empty.
		 mSecondCodeImage
		 .setImageBitmap(CodeUtils.createQRImage(
		 content,
		 CodeUtils.getInstance().dip2px(this, 400),
		 BitmapFactory.decodeResource(getResources(),
		 R.drawable.icon_renvora)));
	}

	/**
	 * Field initializers run during construction, before onCreate, so content is already set when
	 * initView encodes it.
	 */
	String content = "你是我的xiajskfjsije";

	@Override
	public void onClick(View v) {
		// Only the start button and the popup's cancel item have cases; clicks from the other
		// registered views reach no case and change nothing.
		switch (v.getId()) {
		case R.id.start_button:
			isFirstopen = true;
			mUnopenedLayout.setVisibility(View.GONE);
			mOpenLayout.setVisibility(View.VISIBLE);
			break;
		// popView stays null until onMore has built a popup, hence the check.
		case R.id.tv_cancel:
			if (popView != null) {
				popView.dismiss();
			}
			break;
		}

	}

	@Override
	public void onMore(View v) {
		super.onMore(v);
		// Each call inflates and shows a fresh PopupWindow at the bottom of the window and
		// replaces the reference held in popView.
		initPopup(this, mCodePayCardLayout);
	}

	private void initPopup(Context context, View parent) {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View view = inflater.inflate(R.layout.code_record_pop, null);

		// The final true makes the popup focusable; with outside touches disabled below, the root
		// touch listener and the cancel item are the ways this code closes it.
		popView = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popView.setTouchable(true);
		popView.setOutsideTouchable(false);
		popView.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		popView.setAnimationStyle(R.style.invitation_anim);

		tv_record = (TextView) view.findViewById(R.id.tv_record);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		tv_nopass_setting = (TextView) view.findViewById(R.id.tv_nopass_setting);
		tv_notice = (TextView) view.findViewById(R.id.tv_notice);

		tv_record.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		tv_nopass_setting.setOnClickListener(this);
		tv_notice.setOnClickListener(this);

		// Any touch that reaches the root view dismisses the popup and consumes the event; the
		// item views get their touches first and handle them as clicks.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				popView.dismiss();
				return true;
			}
		});

		popView.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

}
