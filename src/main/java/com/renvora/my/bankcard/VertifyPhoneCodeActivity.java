/*
 * Confirms a bank-card binding with an SMS code and opens the e-bank account. Card details and the
 * bank phone arrive as intent extras. onCreate builds a 60-second countdown and at once requests a
 * code for that phone with JLCARD_MESSAGE_CODE; the countdown keeps the resend button disabled,
 * and the request's error path ends it early. Confirm sends JLCARD_OPEN_ACOUNT with the typed
 * code. Any body reply stores the returned e-bank fields in the shared account info, opens
 * JLCardMainActivity and calls RemoveActivity for the two add-card screens and this one.
 */
package com.renvora.my.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.jlcard.JLCardMainActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class VertifyPhoneCodeActivity extends BaseActivity implements View.OnClickListener {
	private String cardType;
	private String cardNo;
	private String bankName;
	private String BANKCODE;
	private String validity;
	private String safe_code;
	/**
	 * The bank phone number is both the target of the code request and the BANK_PHONE of the
	 * open-account request.
	 */
	private String phone_no;

	private ClearEditText verification_et;
	private Button get_vertified_code_btn;
	private Button btn_confirm;
	private TextView tv_noti;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vertify_phone_code_activity);
		Intent intent = getIntent();
		if (intent != null) {
			cardType = intent.getStringExtra("CARDTYPE");
			cardNo = intent.getStringExtra("cardNO");
			bankName = intent.getStringExtra("BRANCHNAME");
			BANKCODE = intent.getStringExtra("BANKCODE");
			validity = intent.getStringExtra("VALIDITY");
			safe_code = intent.getStringExtra("SAFECODE");
			phone_no = intent.getStringExtra("PHONENO");
		}
		initViews();
		initListeners();
		// The timer must exist before getVerificationByPhone runs, because its error callback
		// reaches the timer through the field. 60000 ms in 1000 ms steps gives about sixty ticks.
		phoneStep1Time = new TimeCountPhoneStep1(60000, 1000);
		getVerificationByPhone(phoneStep1Time);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from writing to the button after the activity is destroyed.
		if (phoneStep1Time != null) {
			phoneStep1Time.cancel();
		}
		super.onDestroy();
	}

	private void initViews() {
		TextView titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText("验证手机号");
		verification_et = (ClearEditText) findViewById(R.id.verification_et);
		get_vertified_code_btn = (Button) findViewById(R.id.get_vertified_code_btn);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		tv_noti = (TextView) findViewById(R.id.tv_noti);
		String maskedPhone = Util.replaceCharInString(phone_no, 3, 4, '*');
		tv_noti.setText("绑定银行卡需要确认信息，请输入" + maskedPhone + "收到的验证码");
	}

	private void initListeners() {
		get_vertified_code_btn.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			submitCard();
			break;
		case R.id.get_vertified_code_btn:
			// This is reachable only after a countdown ends, since onTick keeps the button
			// disabled while it runs.
			getVerificationByPhone(phoneStep1Time);
			break;
		}
	}

	private void submitCard() {
		String bankphone = verification_et.getText().toString();
		if (TextUtils.isEmpty(bankphone)) {
			toastShort("请输入验证码");
			return;
		}

		"借记卡".equals(cardType);
		// Disabled to block a second submit while the request is out. Only the error path turns it
		// back on; the success path leaves the screen.
		btn_confirm.setEnabled(false);
		JSONObject obj = new JSONObject();
		new JSONObject();
		// Strips spaces from the displayed number; for example, "1234 5678" becomes "12345678".
		String cardNo2 = cardNo.replaceAll(" ", "");
		try {

			// The customer id and the account holder name come from the logged-in account info,
			// not from the intent.
			obj.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
			obj.put("EBANK_TYPE", "baixin");
			obj.put("BANKNO", cardNo2);
			obj.put("BANK_ACC_NAME", AccountManager.getInstance().bInfo.getUSERNAME());
			obj.put("BANK_PHONE", phone_no);
			obj.put("PASSWORD", "");
			obj.put("PASSWORD_FACTOR", "");
			obj.put("CAPTCHA", bankphone);
			obj.put("ADDRESS", "");
		} catch (Exception e) {
			AppLogger.e("BankcardAdd2Activity提交银行卡组json错误" + e.toString());
			return;
		}

		JSONObject webJson = WebJsonHelper.webJson(CommandBean.JLCARD_OPEN_ACOUNT, obj);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(60000, webJson, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String stateCode, String message) {
				dismissProgress();
				toastShort(message);
				btn_confirm.setEnabled(true);
			}

			@Override
			public void onResponse_Body(int bodyCode, String message, JSONObject jsonObject) throws JSONException {
				dismissProgress();
				try {
					final String mesg = jsonObject.optString("MESSAGE");
					// Any body reply counts as an opened account: IS_OPEN_EBANK is set to "1"
					// without checking bodyCode.
					AccountManager.getInstance().bInfo.setIS_OPEN_EBANK("1");
					AccountManager.getInstance().bInfo.setEBANK_ACCOUNT(jsonObject.optString("EBANK_ACCOUNT"));
					AccountManager.getInstance().bInfo.setEBANK_BANKCARD(jsonObject.optString("EBANK_BANKCARD"));
					toastShort(mesg);
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
				// This sits outside the try, so navigation happens even when reading the reply
				// throws.
				Intent intent = new Intent(VertifyPhoneCodeActivity.this, JLCardMainActivity.class);
				startActivity(intent);
				RemoveActivity("BankcardAdd2Activity");
				RemoveActivity("BankcardAdd1Activity");
				RemoveActivity("VertifyPhoneCodeActivity");
			}
		});

	}

	/**
	 * Shared by onCreate, the resend click, the code request's error callback and onDestroy.
	 */
	private TimeCountPhoneStep1 phoneStep1Time;

	/**
	 * 通过手机号获取验证码
	 */
	public void getVerificationByPhone(CountDownTimer timer) {
		final JSONObject obj = new JSONObject();
		try {
			obj.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
			obj.put("BANK_PHONE", phone_no);
			obj.put("CAPTCHA_TYPE", "1");
		} catch (Exception e) {
			AppLogger.e("BankcardAdd2Activity提交银行卡组json错误" + e.toString());
			return;
		}

		JSONObject webJson = WebJsonHelper.webJson(CommandBean.JLCARD_MESSAGE_CODE, obj);

		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(webJson, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String stateCode, String message) {
				dismissProgress();
				toastLong(message);
				phoneStep1Time.cancel();
				// cancel() skips onFinish(), so re-enable the button here
				phoneStep1Time.onFinish();
			}

			@Override
			public void onResponse_Body(int bodyCode, String message, JSONObject jsonObject) throws JSONException {
				dismissProgress();
				toastLong(getResources().getString(R.string.verticode_sended));
			}
		});
		timer.start();
	}

	/**
	 * An inner class, so its callbacks can reach the activity's button and resources.
	 */
	class TimeCountPhoneStep1 extends CountDownTimer {
		public TimeCountPhoneStep1(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			get_vertified_code_btn.setEnabled(true);
			get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			get_vertified_code_btn.setEnabled(false);
			// Shows whole seconds left, rounded down: 45300 ms shows "45秒".
			get_vertified_code_btn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
