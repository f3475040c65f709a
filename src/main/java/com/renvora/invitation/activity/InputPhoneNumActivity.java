/*
 * Shows a phone-number entry screen with cancel and confirm buttons. Cancel simply finishes the
 * activity. Confirm trims the field, validates it in checkData and starts a CheckPhoneNumTask only
 * when validation passes. Failures are written into tv_tips and success shows a short toast. A
 * one-shot Timer opens the soft keyboard on the number field 498 ms after creation.
 */
package com.renvora.invitation.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvora.base.BaseActivity;
import com.renvora.invitation.utils.PhoneNoUtils;
import com.renvora.mpos.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 输入号码弹窗
 */
public class InputPhoneNumActivity extends BaseActivity{	
	
	
	private EditText et_phonenum;
	private TextView tv_tips;
	private Button btn_cancel;
	private Button btn_ok;
	
	
	/**
	 * Holds the trimmed text from the most recent checkData call and is overwritten on every
	 * confirm press.
	 */
	private String phoneNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_input_phonenum);
		et_phonenum = (EditText)findViewById(R.id.et_phonenum);
		tv_tips = (TextView) findViewById(R.id.tv_tips);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 校验数据正确性
				if (checkData()) {
					// TODO 下一步
					CheckPhoneNumTask task = new CheckPhoneNumTask();
					task.execute();
				}
			}
		});
		// The task cancels its own Timer inside run, so the timer fires exactly once and its
		// thread ends after the keyboard request.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) et_phonenum.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_phonenum, 0); 
				timer.cancel();
			}
		}, 498);
	}
	/**
	 * 校验手机号的正确性（不为空，是手机号）
	 */
	private boolean checkData() {
		// Trimming makes input of only spaces count as empty: "   " becomes "" and is rejected by
		// the empty check before the format check runs.
		phoneNum = et_phonenum.getText().toString().trim();
		// 判空
		if (TextUtils.isEmpty(phoneNum)) {
			tv_tips.setText("手机号不能为空");
			return false;
		}
		// Empty input never reaches PhoneNoUtils.isMobileNO, because the empty check above returns
		// first.
		if(!PhoneNoUtils.isMobileNO(phoneNum)){
			tv_tips.setText("手机号不正确");
			return false;
		}
		Toast.makeText(this, "手机号正确", Toast.LENGTH_SHORT).show();
		return true;
	}
	
	private class CheckPhoneNumTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
}
