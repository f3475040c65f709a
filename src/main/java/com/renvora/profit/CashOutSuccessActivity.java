/*
 * Shows the outcome of a finished cash-out, filled from a CashOutResultBean passed in the
 * launching Intent under the key "ResultBean". onCreate sets the layout and title, then binds the
 * views, then fills them. findViews must run before setViews, because setViews writes into the
 * fields that findViews assigns. The confirm button closes the cash-out screens, and tapping the
 * "more" row shows or hides an extra details panel.
 */
package com.renvora.profit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

public class CashOutSuccessActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout ll_layout_more;
	private LinearLayout ll_layout_info;

	private TextView tv_time_noti;
	private TextView tv_bankcard_name;
	private TextView tv_add_amount;
	private TextView tv_fee;
	private TextView tv_cash_out_amount;
	private TextView tv_cash_out_type;
	private TextView tv_cash_out_date;
	private ImageView img_more;
	private TextView tv_more;
	private Button btn_ensure;

	/**
	 * Stays null when the Intent or its "ResultBean" extra is missing; in that case every text
	 * view keeps its layout text.
	 */
	private CashOutResultBean bean;

	private static final String TAG = "CashOutSuccessActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash_out_result_success);
		initTitle();
		findViews();
		setViews();
	}

	private void findViews() {
		ll_layout_more = (LinearLayout) findViewById(R.id.ll_layout_more);
		ll_layout_info = (LinearLayout) findViewById(R.id.ll_layout_info);

		tv_time_noti = (TextView) findViewById(R.id.tv_time_noti);
		tv_bankcard_name = (TextView) findViewById(R.id.tv_bankcard_name);
		tv_add_amount = (TextView) findViewById(R.id.tv_add_amount);
		tv_fee = (TextView) findViewById(R.id.tv_fee);
		tv_cash_out_amount = (TextView) findViewById(R.id.tv_cash_out_amount);
		tv_cash_out_type = (TextView) findViewById(R.id.tv_cash_out_type);
		tv_cash_out_date = (TextView) findViewById(R.id.tv_cash_out_date);
		btn_ensure = (Button) findViewById(R.id.btn_ensure);

		img_more = (ImageView) findViewById(R.id.img_more);
		tv_more = (TextView) findViewById(R.id.tv_more);

		// Both listeners point to this activity, so both taps arrive in onClick, which tells them
		// apart by view id.
		btn_ensure.setOnClickListener(this);
		ll_layout_more.setOnClickListener(this);
	}

	private void setViews() {
		Intent intent = getIntent();
		if (intent != null) {
			bean = (CashOutResultBean) intent.getSerializableExtra("ResultBean");
		}
		// Each getter's string is shown as it arrives; nothing here formats or checks the values.
		if (bean != null) {
			tv_time_noti.setText(bean.getAdd_account_time());
			tv_bankcard_name.setText(bean.getBank_name());
			tv_add_amount.setText(bean.getAdd_account_amount());
			tv_fee.setText(bean.getFee());
			tv_cash_out_amount.setText(bean.getCash_out_amount());
			tv_cash_out_type.setText(bean.getCash_out_type());
			tv_cash_out_date.setText(bean.getCash_out_time());
		}
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
		title.setText("提现成功");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ensure:
			// RemoveActivity is given the simple class names of the two cash-out entry screens and
			// of this screen. finish() then closes this screen whatever those calls do.
			RemoveActivity("NewUserCashOutActivity");
			RemoveActivity("GWNewUserCashOutActivity");
			RemoveActivity("CashOutSuccessActivity");
			finish();
			break;
		case R.id.ll_layout_more:
			// Any state other than VISIBLE, including INVISIBLE, counts as hidden. After each tap
			// the arrow icon and the label ("更多", more / "收起", collapse) match the panel's new
			// state.
			if (ll_layout_info.getVisibility() == View.VISIBLE) {
				ll_layout_info.setVisibility(View.GONE);
				img_more.setImageResource(R.drawable.more_down);
				tv_more.setText("更多");
			} else {
				ll_layout_info.setVisibility(View.VISIBLE);
				img_more.setImageResource(R.drawable.more_up);
				tv_more.setText("收起");
			}
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unused")
	private String handleCardno(String cardnoflag) {
		String cardno = "";
		if (!TextUtils.isEmpty(cardnoflag)) {
			int length = cardnoflag.length();
			cardno = cardnoflag.substring(0, 4) + " **** **** " + cardnoflag.substring(length - 4, length);
		}
		return cardno;
	}
}
