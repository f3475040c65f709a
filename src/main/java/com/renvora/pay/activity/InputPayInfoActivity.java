/*
 * Collects a payer's name, ID number and bank card number, checks them locally, then makes two
 * network requests in sequence. The first request (CHBINDBANK) returns a "bind" value that decides
 * whether the user is asked to bind the card for quick payment. The second request (PAYCARD)
 * carries the order id from the CreateOrderRes shared through YeeBaoPayActivity.getRes(), plus a
 * BINDTYPE of 1 or 2. The returned PAY_URL is stored back into that shared object, and
 * YeeBaoPayActivity is started. An ACTION_FINISH broadcast closes this screen; its receiver is
 * registered in onResume and unregistered in finish, and onDestroy tolerates a second unregister.
 */
package com.renvora.pay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.deviceOrder.bean.CreateOrderRes;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.CheckBankNumber;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入付款信息
 */
public class InputPayInfoActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Broadcast action that finishReceiver listens for, so any component can close this screen
	 * while the receiver is registered.
	 */
	public static final String ACTION_FINISH = "com.action.finish.inputpayinfo";

	private static final String TAG = "InputPayInfoActivity";

	/**
	 * Read once when the activity is constructed; checkData refuses to submit if it is null or has
	 * an empty order id, which is why requestPay can call getORDERID() on it.
	 */
	private CreateOrderRes res = YeeBaoPayActivity.getRes();

	private EditText et_name;
	private EditText et_id;
	private EditText et_card;
	private Button btn_submit;
	/**
	 * Captured at construction and sent as USERMP in both the bind-check request and the payment
	 * request.
	 */
	private String USERMP = AccountManager.getInstance().getCustomerId();

	/**
	 * These three fields are filled only by checkData, so both requests carry the trimmed values
	 * from the last successful submit, not whatever the fields hold later.
	 */
	private String name;
	private String idnum;
	private String cardno;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_input_payinfo);
		initTitle();
		findViews();
		setViews();

	}

	private void findViews() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_id = (EditText) findViewById(R.id.et_id);
		et_card = (EditText) findViewById(R.id.et_card);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		// Pressing Done on the card field runs the same validation and submit path as the button;
		// returning false lets the keyboard's default Done handling still run.
		et_card.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					btn_submit.performClick();
				}
				return false;
			}
		});

	}

	private void setViews() {

		btn_submit.setOnClickListener(this);
	}

	private void initTitle() {
		((TextView) this.findViewById(com.moxie.client.R.id.title)).setText("输入支付信息");

		((ImageView) findViewById(R.id.back_btn))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which gets a toast and, for field
	 * errors, a one-second shake of that field; trimming means a name of only spaces counts as
	 * empty.
	 */
	private boolean checkData() {
		name = et_name.getText().toString().trim();
		idnum = et_id.getText().toString().trim();
		cardno = et_card.getText().toString().trim();

		if (TextUtils.isEmpty(name)) {
			toastShort("请填写姓名");
			YoYo.with(Techniques.Shake).duration(1000).playOn(et_name);
			return false;
		}
		if (TextUtils.isEmpty(idnum)) {
			toastShort("请填写身份证号");
			YoYo.with(Techniques.Shake).duration(1000).playOn(et_id);
			return false;
		}

		if (!Util.isIdentifyId(idnum)) {
			toastShort("身份证号不对");
			YoYo.with(Techniques.Shake).duration(1000).playOn(et_id);
			return false;
		}

		if (TextUtils.isEmpty(cardno)) {
			toastShort("请填写银行卡号");
			YoYo.with(Techniques.Shake).duration(1000).playOn(et_card);
			return false;
		}

		// luhmCheck returns the literal string "true" on success and otherwise an error message,
		// which is shown directly as the toast.
		String cres = CheckBankNumber.luhmCheck(cardno);

		if (!"true".equals(cres)) {
			toastShort(cres);
			YoYo.with(Techniques.Shake).duration(1000).playOn(et_card);
			return false;
		}

		// Checked last, so a user with an empty order id still sees field errors first; this
		// failure has no field to shake.
		if (res == null || TextUtils.isEmpty(res.getORDERID())) {
			toastShort("订单号为空");
			return false;
		}
		return true;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			if (checkData()) {
				// pay
				checkIfTip();
			}

			break;

		default:
			break;
		}

	}

	@SuppressWarnings("deprecation")
	private void checkIfTip() {
		// A JSONException is only printed, so the request is still sent with whatever fields were
		// put before it.
		JSONObject request_body = new JSONObject();
		try {
			request_body.put("USERMP", USERMP);
			request_body.put("BANKCARD", cardno);
			request_body.put("NAME", name);
			request_body.put("IDENTCARD", idnum);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		// Only the body is logged below; the envelope built by WebJsonHelper for the command is
		// not.
		JSONObject request = WebJsonHelper.webJson(CommandBean.CHBINDBANK,
				request_body);

		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, request_body);

		// Both callbacks dismiss this progress indicator as their first step, so it closes on
		// error and on success alike.
		showProgress(InputPayInfoActivity.this);
		VolleyHelper.getInstance().addSSLTask(request, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
				CustomDialog dialog = new CustomDialog.Builder(
						InputPayInfoActivity.this)
						.setTitle("提示")
						.setMessage(ErrorMsg)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();

				// Skips showing the dialog if the activity is already finishing, since the
				// response can arrive after the user has left.
				if (!InputPayInfoActivity.this.isFinishing()) {
					dialog.show();
				}

			}

			@Override
			public void onResponse_Body(int taskid, String longinfo,
					JSONObject resJson) throws JSONException {
				dismissProgress();

				try {
					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, resJson);
					// getInt throws when "bind" is missing or not numeric. The catch below then
					// shows a message, so no payment request is sent.
					int bind = resJson.getInt("bind");

					// Only bind == 2 prompts the user; any other value, e.g. 1 or 0, goes straight
					// to payment without binding.
					if (2 == bind) {

						CustomDialog dialog = new CustomDialog.Builder(
								InputPayInfoActivity.this)
								.setMessage("是否绑定该银行卡为快捷支付？")
								.setNegativeButton("下次再说",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 2,不绑定
												requestPay(2);
												// Payment is requested before the dialog is
												// dismissed, with BINDTYPE 2 for the decline button
												// and 1 for the bind button below.
												dialog.dismiss();
											}
										})
								.setPositiveButton("绑定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// 1,绑定
												requestPay(1);
												dialog.dismiss();
											}
										}).create();

						if (!InputPayInfoActivity.this.isFinishing()) {
							dialog.show();
						}
					} else {
						requestPay(2);
					}

				} catch (Exception e) {
					e.printStackTrace();
					toastShort("返回数据异常");
				}

			}
		});
	}

	/**
	 * 请求支付
	 * 
	 * @param i
	 *            1绑定，2不绑定
	 */
	private void requestPay(int i) {
		// Relies on checkData having passed, so res is non-null here and the card, name and ID
		// fields are set.
		JSONObject request_body = new JSONObject();
		try {
			request_body.put("USERMP", USERMP);
			request_body.put("ORDER_ID", res.getORDERID());
			request_body.put("BANKCARD", cardno);
			request_body.put("NAME", name);
			request_body.put("IDENTCARD", idnum);
			request_body.put("BINDTYPE", i);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject request = WebJsonHelper.webJson(CommandBean.PAYCARD,
				request_body);

		LogUtil.d(TAG, "请求参数：");
		LogUtil.debugJson(TAG, request_body);

		showProgress(InputPayInfoActivity.this);
		VolleyHelper.getInstance().addSSLTask(request, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String RetCode, String ErrorMsg) {
				dismissProgress();
				LogUtil.d(TAG, "出错，RetCode：" + RetCode + "ErrorMsg：" + ErrorMsg);
				CustomDialog dialog = new CustomDialog.Builder(
						InputPayInfoActivity.this)
						.setTitle("提示")
						.setMessage(ErrorMsg)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();

				if (!InputPayInfoActivity.this.isFinishing()) {
					dialog.show();
				}

			}

			@Override
			public void onResponse_Body(int taskid, String longinfo,
					JSONObject resJson) throws JSONException {
				dismissProgress();

				try {
					LogUtil.d(TAG, "返回参数：");
					LogUtil.debugJson(TAG, resJson);

					// A missing PAY_URL throws. The catch then shows a message and leaves this
					// screen in place with no navigation.
					String paym_url = resJson.getString("PAY_URL");

					// Stores the URL on the object returned by the same static accessor that
					// supplied the order id, so later code reading getRes() sees it.
					YeeBaoPayActivity.getRes().setPAY_URL(paym_url);

					Intent intent = new Intent(InputPayInfoActivity.this,
							YeeBaoPayActivity.class);

					// This screen is not finished here; it stays on the back stack until the user
					// backs out or an ACTION_FINISH broadcast arrives.
					startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
					toastShort("返回数据异常");
				}
			}
		});
	}

	// 注册接收广播结束该页面的广播
	@Override
	protected void onResume() {
		// Registered on every resume, while finish and onDestroy handle unregistering.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_FINISH);
		registerReceiver(finishReceiver, intentFilter);
		super.onResume();
	}

	@Override
	public void finish() {
		LogUtil.d(TAG, "finish...");
		// Unregistered before super.finish(); the try/catch in onDestroy covers the second
		// unregister that follows.
		unregisterReceiver(finishReceiver);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(finishReceiver);
		} catch (IllegalArgumentException e) {
			// Already unregistered in finish(), or never registered.
		}
		super.onDestroy();
	}

	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			InputPayInfoActivity.this.finish();

		}
	};
}
