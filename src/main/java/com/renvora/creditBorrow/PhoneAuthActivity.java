/*
 * Lets the user enter a phone number, submits it to the /Mobile endpoint with operate set to save,
 * and hands the parsed result back to the calling activity through setResult before finishing. A
 * text watcher and a focus listener keep the clear button's visibility in step with the field's
 * content and focus, and the watcher enables the submit button once any text is entered. A tap on
 * submit trims the input and sends a request only when it is non-empty. The response callback
 * builds the result intent from the parsed PhoneBean and the status it carries.
 */
package com.renvora.creditBorrow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.creditBorrow.AuthBean.PhoneBean;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneAuthActivity extends BaseActivity implements View.OnClickListener {

	private EditText ed_phone;

	private Button mPostBtn;

	private ImageButton phoneImageBtn;

	private Gson gson = new Gson();

	private PhoneBean phonebean;
	/**
	 * Holds the status sent back as the phonestatues extra; it ends up as the bean's
	 * getMobileAuthStatus value, not the raw body field.
	 */
	private String phonestatues = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_auth_activity);
		initView();
	}

	private void initView() {
		((TextView) findViewById(com.moxie.client.R.id.title)).setText("手机号认证");
		ed_phone = (EditText) findViewById(R.id.ed_phone);
		mPostBtn = (Button) findViewById(R.id.post);
		phoneImageBtn = (ImageButton) findViewById(R.id.phone_imgbtn);

		mPostBtn.setOnClickListener(this);
		phoneImageBtn.setOnClickListener(this);
		// The watcher and focus listener are field initialisers, which run at construction before
		// onCreate, so both are already non-null here.
		ed_phone.addTextChangedListener(phone_watcher);
		ed_phone.setOnFocusChangeListener(phone_listener);
	}

	/**
	 * 获取手机认证的信息
	 */
	private void getPhoneAuthData(String moblil) {
		AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
		JSONObject json = new JSONObject();
		try {
			json.put("USERMP", AccountManager.getInstance().getCustomerId());
			json.put("operate", "save");
			json.put("mobile", moblil);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		// The payload is wrapped by WebJsonHelper.webJson before sending; the progress indicator
		// shown next is dismissed first in both callbacks.
		JSONObject value = WebJsonHelper.webJson(CommandBean.COMMONBEAN, json);
		showProgress(PhoneAuthActivity.this);
		VolleyHelper.getInstance().addSSLTask("/Mobile", value, new VolleyCallBack() {

			public void onResponse_Error(String errCode, String errMsg) {
				dismissProgress();
				toastShort(errMsg);
			}

			@Override
			public void onResponse_Body(int uid, String interfaceUrl, JSONObject body) {
				dismissProgress();
				try {
					phonebean = gson.fromJson(body.toString(), PhoneBean.class);
					// phonestatues is first read from the body's own field and then replaced by
					// the bean's getMobileAuthStatus, so only the bean value reaches the result
					// intent.
					phonestatues = body.optString("phonestatues");
					AppLogger.e("JAMY", "phonestatues1：" + phonestatues);
					phonestatues = phonebean.getMobileAuthStatus();
					AppLogger.e("JAMY", "phonestatues2：" + phonestatues);
					Intent intent = new Intent();
					if (phonebean != null) {
						AppLogger.e("JAMY", "phonebean is not null");
						// PhoneBean must be Serializable or Parcelable for a putExtra overload to
						// accept it.
						intent.putExtra("PhoneBean", phonebean);
						intent.putExtra("phonestatues", phonestatues);
					}
					// RESULT_OK is returned even without extras; if parsing throws, control jumps
					// to the catch, so the activity neither sets a result nor finishes and stays
					// on screen.
					setResult(RESULT_OK, intent);
					finish();
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});
	}

	private TextWatcher phone_watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Empty text hides the clear button but leaves the submit button's enabled state as it
			// was; any non-empty text enables submit.
			if (TextUtils.isEmpty(s.toString())) {
				phoneImageBtn.setVisibility(View.GONE);
			} else {
				mPostBtn.setEnabled(true);
				phoneImageBtn.setVisibility(View.VISIBLE);
			}
			// Hides the keyboard each time the length becomes exactly 11, e.g. after typing the
			// 11th character or deleting from 12 back to 11.
			if (s.toString().length()==11){
				hideSKB();
			}
		}

	};

	private void hideSKB() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus returns null when no view has focus; the resulting exception is
			// caught and printed rather than propagated.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	private View.OnFocusChangeListener phone_listener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The clear button shows only while the field both has focus and holds text; losing
			// focus hides it whatever the content.
			if (hasFocus && !TextUtils.isEmpty(ed_phone.getText().toString())) {
				phoneImageBtn.setVisibility(View.VISIBLE);
			} else {
				phoneImageBtn.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_imgbtn:
			// Clearing the text fires afterTextChanged, which in turn hides this button.
			ed_phone.setText("");
			break;
		case R.id.post:
			// Only emptiness after trimming is checked; a non-blank string of any length is sent
			// as is.
			String phone = ed_phone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				toastShort("请填写需认证的手机号");
			} else {
				getPhoneAuthData(phone);
			}
			break;
		}
	}
}
