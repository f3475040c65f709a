/*
 * Lets the signed-in user replace the phone number bound to the account across two screens. Step
 * one proves identity with a code sent either to the stored email (TAG "1") or to the current
 * phone, and a successful server check returns a token that is kept in tokenID. Step two collects
 * the new number and its own code, then sends both with that token. When the inherited face-check
 * flag is set, a passed face check opens step two directly instead. Three 60-second timers
 * throttle the send-code buttons, and each request built here shows a progress dialog that both of
 * its callbacks dismiss.
 */
package com.renvora.information;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.thirdLogin.BaseLiveCheckActivity;
import com.renvora.utils.MessageVertifyCodeUtil;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改电话；两个渠道，一个是手机一个是邮箱
 * 
 */
public class UpdateBindingPhoneNumberActivity extends BaseLiveCheckActivity implements View.OnClickListener {

	/**
	 * first_step and second_step are the two screens and are shown alternately; their visibility
	 * also decides which timer an error in getVerificationByPhone resets.
	 */
	private RelativeLayout first_step, second_step;
	private LinearLayout ll_step1;
	private View divider;

	private TextView step1_tv1;
	private TextView step1_tv2;
	private TextView step1_tv4;

	private EditText setp1_verticode_ed;
	private Button step1_get_vertified_code_btn, step1_next;
	private EditText phone_num_et;
	private TextView var_voice1;
	private TextView var_voice2;
	private TextView phone_number_state_rb;
	private EditText step2_verticode_ed;
	private Button step2_get_vertified_code_btn, step2_sure;
	private String tag = "0";// 0默认状态，1邮箱，2手机

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The launching intent is expected to carry "TAG": UpdatePhoneActivity passes "1" for
			// the email route and "2" for the phone route, and any value other than "1" is handled
			// as the phone route.
			tag = getIntent().getStringExtra("TAG");
		} catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
		setContentView(R.layout.info_update_bind_phone_number);

		initView();

		init();

		mStackList.add(this);
		// Each timer runs 60 s with 1 s ticks; they are created before onCreate returns, so they
		// exist before any button click is handled.
		phoneStep1Time = new TimeCountPhoneStep1(60 * 1000, 1 * 1000);
		emailTime = new TimeCountEmailStep(60 * 1000, 1 * 1000);
		phoneStep2Time = new TimeCountPhoneStep2(60 * 1000, 1 * 1000);
	}

	private void initView() {
		first_step = (RelativeLayout) findViewById(R.id.first_step);
		second_step = (RelativeLayout) findViewById(R.id.second_step);

		step1_tv1 = (TextView) findViewById(R.id.step1_tv1);
		step1_tv2 = (TextView) findViewById(R.id.step1_tv2);
		step1_tv4 = (TextView) findViewById(R.id.step1_tv4);
		setp1_verticode_ed = (EditText) findViewById(R.id.setp1_verticode_ed);
		step1_get_vertified_code_btn = (Button) findViewById(R.id.setp1_get_vertified_code_btn);
		step1_next = (Button) findViewById(R.id.step1_next);
		voice_layout = (LinearLayout) findViewById(R.id.voice_layout);
		ll_step1 = (LinearLayout) findViewById(R.id.ll_step1);
		divider = findViewById(R.id.divider);

		var_voice1 = (TextView) findViewById(R.id.var_voice1);
		phone_num_et = (EditText) findViewById(R.id.phone_num_et);
		phone_number_state_rb = (TextView) findViewById(R.id.phone_number_state_rb);
		step2_verticode_ed = (EditText) findViewById(R.id.step2_verticode_ed);
		step2_get_vertified_code_btn = (Button) findViewById(R.id.stet2_get_vertified_code_btn);
		step2_sure = (Button) findViewById(R.id.step2_sure);
		var_voice2 = (TextView) findViewById(R.id.var_voice2);
	}

	private void init() {

		TextView titleTextView = (TextView) findViewById(com.moxie.client.R.id.title);
		titleTextView.setText(getResources().getString(R.string.information_update_phone));
		ImageView backButton = (ImageView) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);

		// The email route shows the stored address partly masked by
		// Util.replaceCharWithLengthInString and reveals the divider, while the phone route masks
		// the user name, which this screen treats as the current phone number.
		if (tag.equals("1")) { // 邮箱
			step1_tv1.setText(R.string.check_code_send_to_email);
			step1_tv2.setText(Util.replaceCharWithLengthInString(AccountManager.getInstance().bInfo.getEMAIL(), 2, 4, '*'));
			step1_tv2.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		} else {
			step1_tv1.setText(R.string.check_code_send_to_phone2);
			step1_tv2.setText(Util.replaceCharInString(AccountManager.getInstance().getUserName(), 3, 4, '*'));
			Log.e("init1", "账户：" + AccountManager.getInstance().getCustomerId() + "电话：" + AccountManager.getInstance().getUserName());
			step1_tv4.setText(Util.replaceCharInString(AccountManager.getInstance().getUserName(), 3, 4, '*'));
		}

		step1_get_vertified_code_btn.setOnClickListener(this);
		step1_next.setOnClickListener(this);
		var_voice1.setOnClickListener(this);
		var_voice2.setOnClickListener(this);
		step2_get_vertified_code_btn.setOnClickListener(this);
		step2_sure.setOnClickListener(this);

		phone_num_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Eleven characters is the trigger: typing the 11th digit shows the availability
				// label and enables both step-two buttons, while any other length hides the label
				// and disables only the send-code button.
				if (s.toString().length() == 11) {
					checkPhoneNumberIsAble();
				} else {
					phone_number_state_rb.setVisibility(View.GONE);
					step2_get_vertified_code_btn.setEnabled(false);
				}

			}
		});

		setp1_verticode_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's Done action or a hardware Enter key submits the code just as the
				// Next button does, and returning true consumes the event; event can be null for
				// IME actions, hence the null check before reading its key code.
				if (actionId == EditorInfo.IME_ACTION_DONE || event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
					if (TextUtils.isEmpty(setp1_verticode_ed.getText().toString())) {
						toastLong(getResources().getString(R.string.informatoin_verticode_not_be_null));
					} else {
						checkIdentcode();
					}
					return true;
				}
				return false;
			}
		});

		step2_verticode_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()) {
					// Same validation chain as the Confirm button: the number must pass checPhone
					// and a code must be typed before updatePhone runs.
					if (checPhone() && checkCaptcha()) {
						updatePhone();
					}

					return true;
				}
				return false;
			}
		});

		// 如果用人脸识别验证
		if (isUse_Face_valid) {
			// A passed face check skips step one and shows the new-number screen; a failure shows
			// a dialog whose button closes the activity, and cancelling closes it at once.
			startFaceCheck(new LiveCheckListener() {

				@Override
				public void onSuccess() {
					showFirstStep(false);
				}

				@Override
				public void onFail() {
					CustomDialog.Builder builder = new CustomDialog.Builder(UpdateBindingPhoneNumberActivity.this);
					builder.setMessage("人脸识别失败！");
					builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});

					builder.create().show();
				}

				@Override
				public void onCancle() {
					finish();
				}
			});
		} else {
			showFirstStep(true);
		}

	}

	/**
	 * true shows the identity-check screen, false the new-number screen.
	 */
	private void showFirstStep(boolean isFirst) {
		if (isFirst) {
			first_step.setVisibility(View.VISIBLE);
			second_step.setVisibility(View.GONE);
		} else {
			first_step.setVisibility(View.GONE);
			second_step.setVisibility(View.VISIBLE);
		}
	}

	private TimeCountPhoneStep1 phoneStep1Time;
	private TimeCountEmailStep emailTime;
	private TimeCountPhoneStep2 phoneStep2Time;
	private LinearLayout voice_layout;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setp1_get_vertified_code_btn:
			if (tag.equals("1")) { // 发送邮件
				getVerificationByEmail();
			} else {
				// The phone route passes the current user name as the number, though
				// getVerificationByPhone sends the customer id instead whenever one exists for
				// this command.
				getVerificationByPhone(CommandBean.GET_IDENTCODE, AccountManager.getInstance().getUserName(), phoneStep1Time);
			}
			break;

		case R.id.step1_next:
			if (TextUtils.isEmpty(setp1_verticode_ed.getText().toString())) {
				toastLong(getResources().getString(R.string.informatoin_verticode_not_be_null));
				return;
			}

			checkIdentcode();
			break;
		case R.id.back_btn:
			// Both visible states close the activity, so back never returns from step two to step
			// one.
			if (first_step.getVisibility() == View.VISIBLE) {
				finish();
			} else if (second_step.getVisibility() == View.VISIBLE) {
				finish();
			}
			break;
		case R.id.step2_sure:
			if (checPhone() && checkCaptcha()) {
				updatePhone();
			}
			break;

		case R.id.stet2_get_vertified_code_btn:
			if (checPhone()) {
				// phoneStep2Time only starts once checPhone accepts the number, so an invalid
				// entry does not lock the button for 60 s.
				getVerificationByPhone(CommandBean.GET_IDENTCODE_UPDATE_PHONE, phone_num_et.getText().toString(), phoneStep2Time);
			}
			break;

		case R.id.var_voice1:
			// The voice code for step one is requested with the customer id, while step two uses
			// the typed number.
			MessageVertifyCodeUtil.getVoiceVerificationByPhone(AccountManager.getInstance().getCustomerId(), this);
			break;

		case R.id.var_voice2:
			if (checPhone()) {
				MessageVertifyCodeUtil.getVoiceVerificationByPhone(phone_num_et.getText().toString(), this);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Makes no request: it marks any 11-character input as available and enables both step-two
	 * buttons.
	 */
	private void checkPhoneNumberIsAble() {
		phone_number_state_rb.setVisibility(View.VISIBLE);
		phone_number_state_rb.setText(getResources().getString(R.string.phone_is_able));
		step2_get_vertified_code_btn.setEnabled(true);
		step2_sure.setEnabled(true);
	}

	/**
	 * Empty input and numbers rejected by Util.isPhone each show their own long toast and return
	 * false, and callers stop on false.
	 */
	private boolean checPhone() {
		if (TextUtils.isEmpty(phone_num_et.getText().toString())) {
			toastLong(getResources().getString(R.string.information_phonenumber_not_be_null));
			return false;
		} else if (!Util.isPhone(phone_num_et.getText().toString())) {
			toastLong(getResources().getString(R.string.informatoin_is_not_right));
			return false;
		}
		return true;
	}

	/**
	 * Only checks that a step-two code was typed; the code itself is judged by the server when
	 * updatePhone sends it.
	 */
	private boolean checkCaptcha() {

		if (TextUtils.isEmpty(step2_verticode_ed.getText())) {
			toastShort(getResources().getString(R.string.informatoin_verticode_not_be_null));
			return false;
		}
		return true;

	}

	/**
	 * Token returned by the step-one check in checkIdentcode; updatePhone sends it with the
	 * UPDATE_PHONE command, so on the non-face path step one must succeed first.
	 */
	private String tokenID;

	// 更新用户绑定的电话号码
	private void updatePhone() {

		// A JSONException while filling the body is only logged, and the request is still sent
		// with whatever fields were already put.
		JSONObject bizJsonObject = new JSONObject();
		try {
			bizJsonObject.put("USERMP", AccountManager.getInstance().getCustomerId());
			bizJsonObject.put("NEWPHONE", phone_num_et.getText().toString());
			bizJsonObject.put("NEWPHONECAPTCHA", step2_verticode_ed.getText().toString());

		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject jsonObject = WebJsonHelper.webJsonObject(CommandBean.UPDATE_PHONE, tokenID, bizJsonObject, "");
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String error_code, String error_msg) {
				dismissProgress();
				toastShort(error_msg);
			}

			@Override
			public void onResponse_Body(int code, String token, JSONObject jsonObject) throws JSONException {
				dismissProgress();
				// If the reply has no MESSAGE key, the toast shows this empty string.
				String message = "";
				try {
					message = jsonObject.getString("MESSAGE");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				toastShort(message);
				// The account's stored user name, which this screen displays and sends as the
				// phone number, is switched to the new number before the activity closes.
				AccountManager.getInstance().setUserName(phone_num_et.getText().toString());
				finish();
			}
		});
	}

	private boolean hadCaptach = false;

	/**
	 * Requests an SMS code and starts countDownTimer at once without waiting for the reply, so the
	 * button locks immediately. For GET_IDENTCODE_UPDATE_PHONE the typed new number goes out as
	 * USERMP; for other commands CUSTOMER_ID is sent when the account has one, falling back to
	 * USERMP with phoneNumber.
	 */
	public void getVerificationByPhone(int command, String phoneNumber, CountDownTimer countDownTimer) {
		hadCaptach = true;
		JSONObject jsonObject = new JSONObject();
		try {
			if (command == CommandBean.GET_IDENTCODE_UPDATE_PHONE) {
				jsonObject.put("USERMP", phoneNumber);
			} else {
				String custId = AccountManager.getInstance().getCustomerId();
				if (!TextUtils.isEmpty(custId)) {
					jsonObject.put("CUSTOMER_ID", custId);
				} else {
					jsonObject.put("USERMP", phoneNumber);
				}
			}
			jsonObject.put("IDENTTYPE", "1");

		} catch (JSONException e1) {
			AppLogger.e(e1.toString());
		}
		JSONObject jsonObject1 = WebJsonHelper.webJson(command, jsonObject);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jsonObject1, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String error_code, String error_msg) {
				dismissProgress();
				toastLong(error_msg);
				// The timer to reset is chosen by which screen is visible, not by the
				// countDownTimer argument: on step one phoneStep1Time is cancelled, otherwise
				// phoneStep2Time, and the matching button gets back its normal label and enabled
				// state.
				if (first_step.getVisibility() == View.VISIBLE) {
					phoneStep1Time.cancel();
					step1_get_vertified_code_btn.setEnabled(true);
					step1_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
				} else {
					phoneStep2Time.cancel();
					step2_get_vertified_code_btn.setEnabled(true);
					step2_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
				}
			}

			@Override
			public void onResponse_Body(int code, String token, JSONObject jsonObject) throws JSONException {
				dismissProgress();
				toastLong(getResources().getString(R.string.verticode_sended));
			}
		});
		// Started after the request is queued; the error callback may cancel it later.
		countDownTimer.start();
	}

	/**
	 * Drives the step-one send button and re-enables Next when done. Example: 59,400 ms left shows
	 * "59秒", since integer division by 1000 drops the remainder.
	 */
	class TimeCountPhoneStep1 extends CountDownTimer {

		public TimeCountPhoneStep1(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			step1_next.setEnabled(true);
			step1_get_vertified_code_btn.setEnabled(true);
			step1_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			step1_get_vertified_code_btn.setEnabled(false);
			step1_get_vertified_code_btn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Step-two counterpart; onFinish re-enables both the send button and Confirm.
	 */
	class TimeCountPhoneStep2 extends CountDownTimer {

		public TimeCountPhoneStep2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			step2_get_vertified_code_btn.setEnabled(true);
			step2_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
			step2_sure.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			step2_get_vertified_code_btn.setEnabled(false);
			step2_get_vertified_code_btn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Behaves like TimeCountPhoneStep1 on the same step-one buttons, but is started by the email
	 * request, so the two routes keep separate timers.
	 */
	class TimeCountEmailStep extends CountDownTimer {

		public TimeCountEmailStep(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			step1_next.setEnabled(true);
			step1_get_vertified_code_btn.setEnabled(true);
			step1_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			step1_get_vertified_code_btn.setEnabled(false);
			step1_get_vertified_code_btn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	// 发送邮件验证码
	public void getVerificationByEmail() {
		// Sends the customer id and stored email; emailTime starts right after the request is
		// queued, an error cancels it and restores the button, and success toasts the server
		// MESSAGE or an empty string.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("USERMP", AccountManager.getInstance().getCustomerId());
			jsonObject.put("EMAIL", AccountManager.getInstance().bInfo.getEMAIL());
			jsonObject.put("IDENTTYPE", "2");

		} catch (JSONException e1) {
			AppLogger.e(e1.toString());
		}
		JSONObject jsonObject1 = WebJsonHelper.webJson(CommandBean.GET_IDENTCODE, jsonObject);
		showProgress(UpdateBindingPhoneNumberActivity.this);
		VolleyHelper.getInstance().addSSLTask(jsonObject1, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String error_code, String error_msg) {
				dismissProgress();
				toastLong(error_msg);
				emailTime.cancel();
				step1_get_vertified_code_btn.setEnabled(true);
				step1_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
			}

			@Override
			public void onResponse_Body(int code, String token, JSONObject jsonObject) throws JSONException {
				dismissProgress();
				String msg = jsonObject.optString("MESSAGE");
				toastShort(msg);

			}
		});
		emailTime.start();
	}

	/**
	 * Submits the step-one code with the IDENTTYPE and, for the email route, the address; on
	 * success with a non-empty token it stores tokenID and switches to step two. An empty token
	 * leaves step one showing with no message, and an error leaves it showing with a toast.
	 */
	private void checkIdentcode() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("USERMP", AccountManager.getInstance().getCustomerId());
			if (tag.equals("1")) {
				jsonObject.put("EMAIL", AccountManager.getInstance().bInfo.getEMAIL());
				jsonObject.put("IDENTTYPE", "02");
			}else{
				jsonObject.put("IDENTTYPE", "1");
			}
			
			jsonObject.put("VERIFYNUM", setp1_verticode_ed.getText().toString());

		} catch (JSONException e1) {
			AppLogger.e(e1.toString());
		}
		JSONObject jsonObject1 = WebJsonHelper.webJson(CommandBean.CHK_IDENTCODE, jsonObject);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jsonObject1, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String error_code, String error_msg) {
				dismissProgress();
				toastLong(error_msg);
			}

			@Override
			public void onResponse_Body(int code, String token, JSONObject jsonObject) throws JSONException {
				dismissProgress();
				if (!TextUtils.isEmpty(token)) {
					tokenID = token;
					first_step.setVisibility(View.GONE);
					second_step.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hadCaptach = false;
		// Cancels all three timers so no tick or finish callback updates the views of a destroyed
		// activity.
		phoneStep1Time.cancel();
		emailTime.cancel();
		phoneStep2Time.cancel();
	}
}
