/*
 * Resets the login password by phone in two steps. In step one, an 11-character phone number
 * enables the code button, which sends GET_IDENTCODE and starts a 60-second countdown. Next or
 * Done then sends CHK_IDENTCODE, and a non-empty desc in its reply is kept as tokenID and swaps
 * the first panel for the second. In step two, the two password fields are filled through
 * KeyboardUtil and checked by checkPwd. updateLoginPwd then sends FIND_PWD with tokenID, a SHA-256
 * hash of the phone and the AES-encrypted password; on success it stores an MD5 of the password in
 * AccountManager and closes. isFirstStep records which panel is showing so that back can return to
 * step one.
 */
package com.renvora.information.password;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisator.connect.utils.AESUtils;
import com.renvora.mpos.wxpay.MD5Util;
import com.prisator.keyboard.KeyboardTouchListener;
import com.prisator.keyboard.KeyboardUtil;
import com.prisator.keyboard.SafeEditText;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.MessageVertifyCodeUtil;
import com.renvora.utils.SHA256Util;
import com.renvora.view.ClearEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetLoginPwdActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout rl_first_step,rl_second_step;
	private ClearEditText phone_ed,verticode_ed;
	private Button get_vertified_code_btn,next,sure;
	private TimeCount time;
	private TextView var_voice;
	private RelativeLayout rootView;
	private KeyboardUtil keyboardUtil;
	private boolean isFirstStep = true;
	private SafeEditText new_pwd_ed,ensure_pwd_tv;
	private String title,tokenID;
	private CheckBox btn_switch_password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps this window out of screenshots and non-secure displays while the phone
		// number and passwords are on screen.
		getWindow().setFlags(WindowManager.LayoutParams. FLAG_SECURE,  
                WindowManager.LayoutParams. FLAG_SECURE); 
		setContentView(R.layout.information_forget_login_pwd_activity);
		// The launching intent must carry extras, because getExtras() returns null without them
		// and this line would throw; title is shown in the header and is later read by
		// checkPhoneNumberIsAble.
		title = getIntent().getExtras().getString("TITLE"); 
		findView();
		init();
		// The countdown lasts 60000 ms and ticks every 1000 ms; onTick divides with integer
		// arithmetic, so 42500 ms left shows as 42 seconds.
		time = new TimeCount(60000, 1000);
		mStackList.add(this);
	}

	/**
	 * Binds every view field; it must run before init, which attaches listeners to these fields,
	 * and it ends by wiring the custom keyboard.
	 */
	private void findView() {
		rl_first_step = (RelativeLayout)this.findViewById(R.id.phone_vertif);
		phone_ed = (ClearEditText)this.findViewById(R.id.phone_ed);
		phone_ed.setFocusable(true);
		phone_ed.setFocusableInTouchMode(true);
		phone_ed.requestFocus();
		verticode_ed = (ClearEditText)this.findViewById(R.id.verticode_ed);
		get_vertified_code_btn = (Button)this.findViewById(R.id.get_vertified_code_btn);
		next = (Button)this.findViewById(R.id.next);
		var_voice = (TextView)this.findViewById(R.id.var_voice);
		rl_second_step = (RelativeLayout)this.findViewById(R.id.update_pwd);
		new_pwd_ed = (SafeEditText)findViewById(R.id.new_pwd_ed);
		ensure_pwd_tv = (SafeEditText)findViewById(R.id.ensure_pwd_tv);
		btn_switch_password = (CheckBox) findViewById(R.id.btn_switch_password);
		sure = (Button)this.findViewById(R.id.sure);
		rootView = (RelativeLayout) findViewById(R.id.root_view);
		initSafeKeyBoard();
	}

	private void initSafeKeyBoard() {
		keyboardUtil = new KeyboardUtil(this, rootView, null);
		// The phone and code fields are handed to the keyboard separately from the two password
		// fields, which get their own touch listeners below.
		keyboardUtil.setOtherEdittext(phone_ed, verticode_ed);
		keyboardUtil.setKeyBoardStateChangeListener(new KeyBoardStateListener());
		keyboardUtil.setInputOverListener(new InputOverListener());
		new_pwd_ed.setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 6, -1));
		// A maximum of 20 here and a minimum of 6 in checkPwd give an accepted password length of
		// 6 to 20.
		new_pwd_ed.setMaxLength(20);
		ensure_pwd_tv.setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 6, -1));
		ensure_pwd_tv.setMaxLength(20);
	}
	
	/**
	 * Sets the header title and attaches every click, text, editor-action and checkbox listener
	 * used by both steps.
	 */
	private void init() {
		TextView tv_title = (TextView) findViewById(com.moxie.client.R.id.title);
		tv_title.setText(title);
		ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		get_vertified_code_btn.setOnClickListener(this);
		next.setOnClickListener(this);
		sure.setOnClickListener(this);
		var_voice.setOnClickListener(this);
		phone_ed.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only an exact length of 11 triggers validation; going from 11 digits to 10
				// disables the code button and re-evaluates next.
				if(s.toString().length() == 11){
					checkPhoneNumberIsAble();
				}else{
					get_vertified_code_btn.setEnabled(false);
					setNextStepIsAble();
				}
			}
		});
		
		verticode_ed.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				setNextStepIsAble();
			}
		});
		
		verticode_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done on the code field behaves like the next button, but only while next is
				// enabled; returning false lets the default IME handling run.
				if(next.isEnabled()){
					if (actionId == EditorInfo.IME_ACTION_DONE|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
						if(TextUtils.isEmpty(phone_ed.getText().toString())){
							toastLong(getResources().getString(R.string.information_phonenumber_not_be_null));
						}else if(TextUtils.isEmpty(verticode_ed.getText().toString())){
							toastLong(getResources().getString(R.string.informatoin_verticode_not_be_null));
						}else{
							checkIdentcode();
						}
					}else {
						return false;
					} 
				}else{
					toastLong(getResources().getString(R.string.input_current_account_phone_reset_pwd));
					return false;
				}
				return true;
			}
		});
		// Done or Enter on either password field runs the same validation and submit as the sure
		// button.
		new_pwd_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					boolean isPwd = checkPwd();
					if(isPwd){
						updateLoginPwd();
					}
				} else {
					return false;
				}
				return true;
			}
		});
		ensure_pwd_tv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					boolean isPwd = checkPwd();
					if(isPwd){
						updateLoginPwd();
					}
				} else {
					return false;
				}
				return true;
			}
		});
		
		btn_switch_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Only new_pwd_ed is toggled between shown and masked; the confirmation field
				// stays masked.
				if (arg1) {
					new_pwd_ed.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					new_pwd_ed.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Changing the transformation method can move the cursor, so it is put back at the
				// end of the text.
				new_pwd_ed.setSelection(new_pwd_ed.getText().length());
			}
		});
	}
	
	/**
	 * Reached only with 11 characters. Empty or invalid input shows a toast and disables next; a
	 * valid number enables the code button and re-checks next.
	 */
	private void checkPhoneNumberIsAble() {
		if(TextUtils.isEmpty(phone_ed.getText().toString())){
			toastLong(getResources().getString(R.string.information_phonenumber_not_be_null));
			next.setEnabled(false);
		}else if(!Util.isPhone(phone_ed.getText().toString())){
			toastLong(getResources().getString(R.string.informatoin_is_not_right));
			next.setEnabled(false);
		}else{
			title.equals(getResources().getString(R.string.information_reset_pwd));
			get_vertified_code_btn.setEnabled(true);
			setNextStepIsAble();
		}
	}
	
	private void setNextStepIsAble() {
		// Next needs a non-empty code and an 11-character phone; isPhone is not rerun here.
		if(!TextUtils.isEmpty(verticode_ed.getText().toString()) && phone_ed.getText().length() == 11){
			next.setEnabled(true);
		}else{
			next.setEnabled(false);
		}
	}
	
	 /**
	  * Validates the phone again because the button can be pressed directly; IDENTTYPE "1" matches
	  * the value later sent by checkIdentcode.
	  */
	 public void getVerification() {
			if(TextUtils.isEmpty(phone_ed.getText().toString())){
				toastLong(getResources().getString(R.string.information_phonenumber_not_be_null));
			}else if(!Util.isPhone(phone_ed.getText().toString())){
				toastLong(getResources().getString(R.string.informatoin_is_not_right));
			}else{
				JSONObject params = new JSONObject();
				try {
					params.put("USERMP", phone_ed.getText().toString());
					params.put("IDENTTYPE", "1");
				} catch (JSONException e) {
					AppLogger.e(e.toString());
				}
				JSONObject httpBody = WebJsonHelper.webJson(CommandBean.GET_IDENTCODE, params);
				showProgress(this);
				VolleyHelper.getInstance().addSSLTask(httpBody, new VolleyCallBack() {
					
					@Override
					public void onResponse_Error(String errorHeader, String errorBody) {
						dismissProgress();
						toastLong(errorBody);
						// On failure the countdown is stopped and the button label restored, so
						// the user can request another code right away.
						time.cancel();
						get_vertified_code_btn.setEnabled(true);
						get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
					}
					
					@Override
					public void onResponse_Body(int result, String desc, JSONObject bodyObject)
							throws JSONException {
						dismissProgress();
						toastLong(getResources().getString(R.string.verticode_sended));
					}
				});
				// The countdown starts as soon as the request is queued, not when the reply
				// arrives, so the button stays locked while the request is pending.
				time.start();
			}
	    }
	 
	 /**
	  * Sends the phone and the typed code for checking; the server's desc becomes the token that
	  * updateLoginPwd needs.
	  */
	 private void checkIdentcode(){
		 JSONObject params = new JSONObject();
		 try {
			params.put("USERMP", phone_ed.getText().toString());
			params.put("IDENTTYPE", "1");
			params.put("VERIFYNUM", verticode_ed.getText().toString());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject httpBody = WebJsonHelper.webJson(CommandBean.CHK_IDENTCODE, params);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(httpBody, new VolleyCallBack() {
			
			@Override
			public void onResponse_Error(String errorHeader, String errorBody) {
				dismissProgress();
				toastLong(errorBody);
			}
			
			@Override
			public void onResponse_Body(int result, String desc, JSONObject bodyObject)
					throws JSONException {
				dismissProgress();
				// An empty desc leaves the user on step one with no message.
				if(!TextUtils.isEmpty(desc)){
					tokenID = desc;
					rl_first_step.setVisibility(View.GONE);
					rl_second_step.setVisibility(View.VISIBLE);
					isFirstStep = false;
				}
			}
		});
	 }
	 
	 /**
	  * Inner countdown that drives the code button label through the outer activity's views.
	  */
	 class TimeCount extends CountDownTimer 
     {
		  public TimeCount(long millisInFuture,long countDownInterval)
		    {
		        super(millisInFuture, countDownInterval);
		    }
		 
		
		@Override  
      public void onFinish() {//计时完毕时触发  
          get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));  
          get_vertified_code_btn.setEnabled(true);
          // When the time runs out, the label is restored and both the code button and next are
          // enabled.
          next.setEnabled(true);
      }  
      @Override  
      public void onTick(long millisUntilFinished){//计时过程显示  
          // Disabling on every tick overrides checkPhoneNumberIsAble if it re-enables the button
          // mid-countdown, within at most a second.
          get_vertified_code_btn.setEnabled(false);
          get_vertified_code_btn.setText(millisUntilFinished /1000+"秒");  
      }  
   }
	 
	 /**
	  * Checks run in order: empty, then too short, then mismatch; the first failure shows a toast
	  * and returns false. For example, "abc12" in both fields fails on length because it has 5
	  * characters.
	  */
	 private boolean checkPwd() {
			if(TextUtils.isEmpty(new_pwd_ed.getValue())){
				toastLong(getResources().getString(R.string.information_new_pwd_not_be_null));
				return false;
			}
			if(TextUtils.isEmpty(ensure_pwd_tv.getValue())){
				toastLong(getResources().getString(R.string.information_new_pwd_not_be_null));
				return false;
			}
			if(new_pwd_ed.getValue().length() < 6){
				toastLong(getResources().getString(R.string.information_new_pwd_type));
				return false;
			}
			if(ensure_pwd_tv.getValue().length() < 6){
				toastLong(getResources().getString(R.string.information_new_pwd_type));
				return false;
			}
			if(!new_pwd_ed.getValue().equals(ensure_pwd_tv.getValue())){
				toastLong(getResources().getString(R.string.information_ensure_pwd_not_equals_old_pwd));
				return false;
			}
			return true;
		}
	 
	 public void updateLoginPwd() {
		 JSONObject params = new JSONObject();
		 String userMP = "";
		 String pwd = "";
			try {
				// The phone is sent as a Base-encoded SHA-256 hash rather than as the raw number.
				userMP = Util.strToBaseString(SHA256Util
						.getSHA256StrJava(phone_ed.getText().toString()));
				// The new password is AES-encrypted with the app key held by AccountManager before
				// it is Base-encoded.
				pwd = Util.byteToBaseString(AESUtils.encrypt(AccountManager
						.getInstance().getAesAppKey().getBytes(), new_pwd_ed
						.getValue().getBytes()));
				params.put("USERMP", userMP);
				params.put("NEWPWD", pwd);
			} catch (JSONException e) {
				AppLogger.e(e.toString());
			}
			JSONObject httpBody = WebJsonHelper.webJsonObject(
					CommandBean.FIND_PWD, tokenID, params,"");
			showProgress(this);
			VolleyHelper.getInstance().addSSLTask(httpBody,
					new VolleyCallBack() {

						@Override
						public void onResponse_Error(String errorHeader,
								String errorBody) {
							dismissProgress();
							toastShort(errorBody);
						}

						@Override
						public void onResponse_Body(int result, String desc,
								JSONObject bodyObject) throws JSONException {
							dismissProgress();
							// After success, the locally stored user password is replaced with the
							// MD5 of the new value.
							String md5Pwd = MD5Util.MD5Encode(new_pwd_ed.getValue(), "utf-8");
							AccountManager.getInstance().setUserPwd(
									md5Pwd);
							String message = "";
							// If MESSAGE is missing, an empty toast is shown and the activity
							// still finishes.
							try {
								message = bodyObject.getString("MESSAGE");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							toastShort(message);
							finish();
						}
					});
	 }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// In step two, back returns to step one and clears only new_pwd_ed; tokenID and the
			// confirmation field keep their values.
			if(!isFirstStep){
				isFirstStep = true;
				rl_second_step.setVisibility(View.GONE);
				rl_first_step.setVisibility(View.VISIBLE);
				new_pwd_ed.setText("");
			}else{
				finish();
			}
			break;
		case R.id.get_vertified_code_btn:
			getVerification();
			break;
		case R.id.next:
			if(TextUtils.isEmpty(phone_ed.getText().toString())){
				toastLong(getResources().getString(R.string.information_phonenumber_not_be_null));
			}else if(TextUtils.isEmpty(verticode_ed.getText().toString())){
				toastLong(getResources().getString(R.string.informatoin_verticode_not_be_null));
			}else{
				checkIdentcode();
			}
			break;
		case R.id.var_voice:
			if(TextUtils.isEmpty(phone_ed.getText().toString())){
				toastLong(getResources().getString(R.string.information_phonenumber_not_be_null));
			}else if(!Util.isPhone(phone_ed.getText().toString())){
				toastLong(getResources().getString(R.string.informatoin_is_not_right));
			}else{
				// A voice code is requested without starting the countdown, so the code button
				// stays usable.
				MessageVertifyCodeUtil.getVoiceVerificationByPhone(phone_ed.getText().toString(), this);
			}
			break;
		case R.id.sure:
				boolean isPwd = checkPwd();
				if(isPwd){
					updateLoginPwd();
				}
			break;
		}
	}

	/**
	 * Empty listeners that satisfy KeyboardUtil's setters; they react to no events.
	 */
	class InputOverListener implements KeyboardUtil.InputFinishListener{

		@Override
		public void inputHasOver(int onclickType, EditText edittext) {
			
			
		}
	}
	
	class KeyBoardStateListener implements KeyboardUtil.KeyBoardStateChangeListener{

		@Override
		public void KeyBoardStateChange(int state, EditText edittext) {
			
			
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// The timer is cancelled first so its callbacks cannot touch views after the activity is
		// destroyed.
		time.cancel();
		super.onDestroy();
		isFirstStep = true;
		AppForegroundStateManager.getInstance().removeExcludeActivity(ForgetLoginPwdActivity.class);
	}
}
