/*
 * Lists payment methods and keeps the current selection in the static field PayWayAdapter.choosed,
 * starting from the KEY_CHOOSED extra or PayWay's default type. On confirm, a caller that passed
 * FROM_CREATE_ORDER gets RESULT_OK with no data, so the choice is left only in that static field.
 * Otherwise the choice is recorded through AccountManager and the activity for type 1 or type 2 is
 * started before this screen finishes.
 */
package com.renvora.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.pay.adapter.PayWayAdapter;
import com.renvora.pay.alipay.AlipayActivity;
import com.renvora.pay.bean.PayWay;

public class SelectPayWayActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Values for the KEY_FROM extra; a missing extra is treated as FROM_NORMAL.
	 */
	public static final int FROM_CREATE_ORDER = 1;
	public static final int FROM_NORMAL = 2;
	public static final String KEY_FROM = "from";
	public static final String KEY_CHOOSED = "choosed";

	private static final String TAG = "SelectPayWayActivity";

	private ListView lv_payway;
	private PayWayAdapter adapter;
	private Button btn_ok;
	private String USERMP = AccountManager.getInstance().getUserName();

	private int from = FROM_NORMAL;
	private int defaultChoosed = PayWay.getDefaultType();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_select_payway);
		initTitle();
		findViews();
		setViews();
		Intent data = this.getIntent();
		if (data != null) {
			from = data.getIntExtra(KEY_FROM, FROM_NORMAL);
			// choosed is static, so the value set here is shared by every user of PayWayAdapter
			// and survives this activity.
			PayWayAdapter.choosed = data.getIntExtra(KEY_CHOOSED, defaultChoosed);

		}
	}

	private void findViews() {
		lv_payway = (ListView) findViewById(R.id.lv_payway);
		btn_ok = (Button) this.findViewById(R.id.btn_ok);
	}

	private void setViews() {
		btn_ok.setOnClickListener(this);
		adapter = new PayWayAdapter(SelectPayWayActivity.this);
		lv_payway.setAdapter(adapter);
		lv_payway.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				PayWay item = adapter.getItem(position);

				// Tapping the already selected item does nothing; any other item becomes the
				// choice and the list is redrawn.
				if (PayWayAdapter.choosed == item.getType()) {
					return;
				}

				PayWayAdapter.choosed = item.getType();
				adapter.notifyDataSetChanged();

			}
		});

	}

	private void initTitle() {
		((TextView) this.findViewById(com.moxie.client.R.id.title)).setText("选择支付方式");

		((ImageView) findViewById(R.id.back_btn)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			if (from == FROM_CREATE_ORDER) {
				setResult(RESULT_OK);
				finish();
			} else {
				AccountManager.getInstance().setFunctionUsePay(1);
				// A selection other than 1 or 2 only records setFunctionUsePay(1) and leaves this
				// screen open.
				switch (PayWayAdapter.choosed) {
				case 1:
					// 易宝
					startYeebaopay();
					break;
				case 2:
					// 支付宝
					startAlipay();
					break;
				default:
					break;
				}

			}
			break;
		case R.id.back_btn:
			onBackPressed();
			break;

		default:
			break;
		}

	}

	private void startYeebaopay() {

		Intent intent = new Intent(this, ChooseCardListActivity1.class);
		this.startActivity(intent);
		// Finished after starting the next screen, so going back from it skips this selection
		// screen.
		this.finish();

	}

	public void startAlipay() {
		Intent intent = new Intent(this, AlipayActivity.class);
		this.startActivity(intent);
		this.finish();
	}
}
