/*
 * Collects a user's real name, ID number, bank card number and optional phone number, checks them
 * locally, has the server verify the card, and then starts a face liveness check through
 * LiveCheckMethod. Data moves from the four EditTexts into goToBank, then getTBank, then
 * setBusinessInfo and the AccountManager and PaperworkPicture singletons, and finally into a
 * DeliverCardBean handed to startLiveCheck. The liveness result returns through onActivityResult,
 * which either posts the face data or shows a retry dialog. When the account is a third-app
 * registration, the fields are prefilled and locked and liveness starts as soon as the views are
 * set up; separately, getUserInfos loads stored merchant data on creation.
 */
package com.renvora.realname;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import butterknife.BindView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.sensetime.liveness.motion.MotionLivenessActivity;
import com.sensetime.liveness.motion.util.AuthLive;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.AuthStatusBar;
import com.renvora.view.CustomDialog;

import java.io.File;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RealnameBase extends BaseActivity implements OnClickListener,
		OnTouchListener {
	/**
	 * Field order is name, ID number, bank card number, then ed4, which holds the phone number
	 * that goToBank and getTBank read.
	 */
	private EditText ed1, ed2, ed3, ed4;// 姓名，身份证，银行卡
	private ImageButton imgbtn1, imgbtn2, imgbtn3, imgbtn4;
	private Button bt1;
	private LinearLayout layout, layout1;
	private TextView mSupportTextView;
	private String userName;
	private String userNumber;
	private String cardNo;
	private String phoneNummber;
	/**
	 * Card data passed to the liveness flow; it is rebuilt on each successful card check and
	 * reused by the retry button in showError.
	 */
	DeliverCardBean cardBean;
	private LiveCheckMethod liveCheck;

	/**
	 * Face attempt count read from PaperworkPicture; it keeps its last parsed value when the
	 * stored count is empty, so it starts at 1.
	 */
	private int facecount = 1;

	AuthStatusBar auth_status_bar;
	
	@BindView(R.id.realname_base_activity_layout4)View realname_base_activity_layout4;
	@BindView(R.id.ll_realname_phone)View ll_realname_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realname_base_activity);
		initViews();
		getUserInfos();
		// Must follow initViews: checkThirdRegistApp fills the fields with setText, and the text
		// watchers would otherwise leave the submit button enabled.
		bt1.setEnabled(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initViews() {
		mSupportTextView = (TextView) findViewById(R.id.realname_info_instruction);
		((TextView) findViewById(com.moxie.client.R.id.title)).setText("实名认证");
		ed1 = (EditText) findViewById(R.id.realname_base_activity_ed1);
		ed2 = (EditText) findViewById(R.id.realname_base_activity_ed2);
		ed3 = (EditText) findViewById(R.id.realname_base_activity_ed3);
		ed4 = (EditText) findViewById(R.id.realname_base_activity_ed4);
		bt1 = (Button) findViewById(R.id.realname_base_activity_bt1);
		imgbtn1 = (ImageButton) findViewById(R.id.realname_base_activity_imgbtn1);
		imgbtn2 = (ImageButton) findViewById(R.id.realname_base_activity_imgbtn2);
		imgbtn3 = (ImageButton) findViewById(R.id.realname_base_activity_imgbtn3);
		imgbtn4 = (ImageButton) findViewById(R.id.realname_base_activity_imgbtn4);
		layout = (LinearLayout) findViewById(R.id.realname_base_activity_layout);
		layout1 = (LinearLayout) findViewById(R.id.realname_base_activity_layout1);

		// 清空人脸识别次数，人脸识别识别率
		PaperworkPicture.getInstance().setFACE_COUNT("");
		PaperworkPicture.getInstance().setFACE_DECT("");

		bt1.setOnClickListener(this);
		imgbtn1.setOnClickListener(this);
		imgbtn2.setOnClickListener(this);
		imgbtn3.setOnClickListener(this);
		imgbtn4.setOnClickListener(this);
		mSupportTextView.setOnClickListener(this);

		ed1.addTextChangedListener(ed1_watcher);
		ed1.setOnFocusChangeListener(ed1_listener);
		ed2.addTextChangedListener(ed2_watcher);
		ed2.setOnFocusChangeListener(ed2_listener);
		ed3.addTextChangedListener(ed3_watcher);
		ed3.setOnFocusChangeListener(ed3_listener);
		ed4.addTextChangedListener(ed4_watcher);
		ed4.setOnFocusChangeListener(ed4_listener);

		layout.setOnTouchListener(this);
		layout1.setOnTouchListener(this);
		// Returning false leaves the IME action to the default handling.
		ed3.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int arg1, KeyEvent arg2) {
				return false;
			}
		});
		
		auth_status_bar = (AuthStatusBar) findViewById(R.id.auth_status_bar);
		// The status bar is checked for null here, but checkThirdRegistApp below hides it without
		// a check.
		if(auth_status_bar != null) {
			auth_status_bar.setStatusStep(1);
		}
		
		checkThirdRegistApp();
	}
	
	/**
	 * Runs only for third-app registrations: the name, ID and card come from stored account data,
	 * the fields are locked, and liveness starts at once without the server card check in
	 * getTBank.
	 */
	private void checkThirdRegistApp() {
		if(!AccountManager.getInstance().getBussinessInfo().isThirdAppReg()){
			return;
		}
		String realname = PaperworkPicture.getInstance().getUSER_NAME();
		String certNo = AccountManager.getInstance().getBussinessInfo().getCETTNO();
		String cardNo = AccountManager.getInstance().getBussinessInfo().getCARDNO();
		ed1.setText(realname);
		ed2.setText(certNo);
		ed3.setText(cardNo);
		ed1.setEnabled(false);
		ed2.setEnabled(false);		
		ed3.setEnabled(false);	
		cardBean = new DeliverCardBean();
		cardBean.setUSERNAME(realname);
		cardBean.setIDNUMBER(certNo);
		cardBean.setCard_no(cardNo);
		
		startLiveCheck(cardBean);
		realname_base_activity_layout4.setVisibility(View.GONE);
		auth_status_bar.setVisibility(View.GONE);
	}

	// 初始化业务员
	private void setBusinessInfo() {
		// cardNo must be set before this is called; goToBank sets it and rejects an empty value.
		// The card is saved with its display spaces removed, e.g. "6222 0201" becomes "62220201".
		PaperworkPicture.getInstance().setUSER_NAME(userName);
		AccountManager.getInstance().bInfo.setIDCARDNO(userNumber);
		String newCard = cardNo.replaceAll(" ", "");
		AccountManager.getInstance().bInfo.setCARDNO(newCard);
		// The phone number replaces the stored USERNAME only when one was entered.
		if (!TextUtils.isEmpty(phoneNummber))
			AccountManager.getInstance().bInfo.setUSERNAME(phoneNummber);

		AppLogger.d("姓名、身份证号、银行卡号已保存");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the touched layout keep handling the event after the keyboard is
		// hidden.
		hideSKB();
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.realname_base_activity_bt1:
			// The button is disabled before validation. If validation fails it stays off until any
			// field's afterTextChanged or the getTBank callbacks turn it on again.
			bt1.setEnabled(false);
			goToBank();
			break;
		case R.id.realname_base_activity_imgbtn1:
			// Clearing the text makes the watcher's afterTextChanged hide this clear button.
			ed1.setText("");
			break;
		case R.id.realname_base_activity_imgbtn2:
			ed2.setText("");
			break;
		case R.id.realname_base_activity_imgbtn3:
			ed3.setText("");
			break;
		case R.id.realname_base_activity_imgbtn4:
			ed4.setText("");
			break;

		case R.id.realname_info_instruction:
			startActivity(new Intent(this, RealnameCardExplainActivity.class));
			switchPage();
			break;

		}
	}

	/**
	 * Configures the shared LiveCheckMethod instance with this context, request code 1114 and the
	 * card data, then chooses the next step from the stored face count.
	 */
	private void startLiveCheck(DeliverCardBean bean) {
		liveCheck = LiveCheckMethod.getInstance();
		liveCheck.initContext(this);
		liveCheck.setLiveRequestCode(1114);
		liveCheck.setCardbean(bean);

		// 识别次数判断
		String count = PaperworkPicture.getInstance().getFACE_COUNT();
		// A non-numeric stored count would make parseInt throw here.
		if (!TextUtils.isEmpty(count)) {
			facecount = Integer.parseInt(count);
		}
		AppLogger.e("JAMY", "facecount: " + facecount);
		// A count of 4 or 0 skips the camera step and calls go2Next; any other value, including
		// the default 1, starts liveness. For example, a stored "4" goes straight to go2Next.
		if (facecount == 4
				|| facecount == 0)
			liveCheck.go2Next();
		else
			liveCheck.startLiveness();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (liveCheck != null)
			liveCheck.clearCache();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLogger.d("JAMY------------->" + resultCode + "  requestCode:"+ requestCode);
		// Removes this activity from the foreground manager's exclusion list whenever a result
		// arrives.
		AppForegroundStateManager.getInstance().removeExcludeActivity(RealnameBase.class);
		// liveCheck can be null here if the activity was recreated while the liveness screen was
		// open, so the shared instance is bound to this context again.
		if (liveCheck == null) {
			liveCheck = LiveCheckMethod.getInstance();
			liveCheck.initContext(this);
		}
		if (resultCode == Activity.RESULT_OK) {
			// 获取人脸跑数文件
			File file = new File(MotionLivenessActivity.RESULT_PATH);
			// Face data is posted only when RESULT_PATH exists and list() returns non-null, which
			// holds for an existing directory even when it is empty. A missing path is treated as
			// a failure even though the result code was OK.
			if(file.exists() && file.list() != null){
				liveCheck.postFacePic(resultCode);
			}else{
				// getStringExtra returns null when the extra is missing. The message builder in
				// showError then appends the text "null".
				showError(resultCode, data != null ? data.getStringExtra("result_orignal_code") :""); 
			}
		} else if(resultCode == Activity.RESULT_CANCELED){
			// A cancelled liveness screen closes this activity only for third-app registrations;
			// otherwise the form stays open.
			checkThirdLogin();
		}else {
			showError(resultCode, data != null ? data.getStringExtra("result_orignal_code") :""); 
		} 
	}

	private void showError(int resultCode, String postfix) {
		// Clears the face detection value and tells LiveCheckMethod the attempt failed before the
		// dialog opens. The dialog message joins the converted result code with the original code
		// suffix.
		toastShort(getResources().getString(R.string.cancel_liveness)); 
		PaperworkPicture.getInstance().setFACE_DECT("");
		liveCheck.dealFaceFail();
		CustomDialog.Builder builder = new CustomDialog.Builder(
				RealnameBase.this);
		builder.setMessage(
				new StringBuilder().append("人脸识别失败，请重试，错误:")
						.append(AuthLive.convertResultCode(resultCode))
						.append(postfix).toString())
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								// Retry reuses the last cardBean, so the same identity and card
								// are sent again without another server check.
								startLiveCheck(cardBean);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								checkThirdLogin();
							}
						});
		builder.create().show();
	}
	
	private void checkThirdLogin(){
		if(AccountManager.getInstance().getBussinessInfo().isThirdAppReg()){
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// LiveCheckMethod.sequence is static, so it is written into the saved state to survive
		// process death while the liveness screen is open.
		outState.putString("com.sensetime.liveness.motionSequence", LiveCheckMethod.sequence);
		AppLogger.e("JAMY", "RealnameCardActivity onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		AppLogger.e("JAMY", "RealnameCardActivity onRestoreInstanceState");
		String motionSequence = savedInstanceState.getString("com.sensetime.liveness.motionSequence");
		// The stored sequence is restored only when it is non-empty, so an existing value is never
		// overwritten with an empty one.
		if (!TextUtils.isEmpty(motionSequence))
			LiveCheckMethod.sequence = motionSequence;
		super.onRestoreInstanceState(savedInstanceState);
	}

	private TextWatcher ed1_watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Resets the red error color that goToBank sets when the name fails validation.
			ed1.setTextColor(getResources().getColor(R.color.black));

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s.toString())) {
				imgbtn1.setVisibility(View.GONE);
			} else {
				imgbtn1.setVisibility(View.VISIBLE);
				// Any non-empty field enables submit; emptying a field never disables it again.
				bt1.setEnabled(true);
			}
		}

	};

	private OnFocusChangeListener ed1_listener = new OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			// The clear button shows only while the field has focus and holds text.
			if (hasFocus
					&& !TextUtils.isEmpty(ed1.getText().toString())) {
				AppLogger.e("JAMY", "ed1_focus");
				imgbtn1.setVisibility(View.VISIBLE);
			} else {
				imgbtn1.setVisibility(View.GONE);
			}
		}
	};

	private TextWatcher ed2_watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			ed2.setTextColor(getResources().getColor(R.color.black));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s.toString())) {
				imgbtn2.setVisibility(View.GONE);
			} else {
				bt1.setEnabled(true);
				imgbtn2.setVisibility(View.VISIBLE);
			}

		}

	};

	private OnFocusChangeListener ed2_listener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus && !TextUtils.isEmpty(ed2.getText().toString())) {
				AppLogger.e("JAMY", "ed2_focus");
				imgbtn2.setVisibility(View.VISIBLE);
			} else {
				imgbtn2.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Formats the card number into groups of four digits separated by spaces and keeps the cursor
	 * in place. isChanged marks a pending reformat and also stops the watcher from reformatting
	 * the text it sets itself.
	 */
	private TextWatcher ed3_watcher = new TextWatcher() {
		// beforeTextLength and konggeNumberB (the count of spaces before the edit) are captured in
		// beforeTextChanged. They are compared with the new length and the space count after the
		// edit.
		int beforeTextLength = 0;
		int onTextLength = 0;
		private char[] tempChar;
		boolean isChanged = false;
		int location = 0;
		private StringBuffer buffer = new StringBuffer();

		int konggeNumberB = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int arg2, int count) {
			ed3.setTextColor(getResources().getColor(R.color.black));

			onTextLength = s.length();
			// buffer was cleared in beforeTextChanged, so it now holds only the full text after
			// the edit.
			buffer.append(s.toString());
			// No reformat is needed for three characters or fewer, or when the length did not
			// change. Because isChanged is true during the nested call from ed3.setText, that call
			// clears the flag and returns here.
			if (onTextLength == beforeTextLength || onTextLength <= 3
					|| isChanged) {
				isChanged = false;
				return;
			}
			isChanged = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Counting spaces before the edit lets afterTextChanged tell how many new spaces its
			// reformat added in front of the cursor.
			beforeTextLength = s.length();
			if (buffer.length() > 0) {
				buffer.delete(0, buffer.length());
			}
			konggeNumberB = 0;
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == ' ') {
					konggeNumberB++;
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s.toString())) {
				imgbtn3.setVisibility(View.GONE);
			} else {
				imgbtn3.setVisibility(View.VISIBLE);
				bt1.setEnabled(true);
			}

			// 23 characters is 19 digits plus 4 spaces, the longest value the grouping produces.
			if (s.toString().length() >= 23) {
				hideSKB();
			}

			if (isChanged) {
				location = ed3.getSelectionEnd();
				int index = 0;
				// First strips every space, so the grouping always starts from bare digits
				// whatever was pasted or deleted.
				while (index < buffer.length()) {
					if (buffer.charAt(index) == ' ') {
						buffer.deleteCharAt(index);
					} else {
						index++;
					}
				}

				index = 0;
				int konggeNumberC = 0;
				while (index < buffer.length()) {
					// Each insert shifts later characters right, so positions 4, 9, 14 and 19 each
					// begin a new gap after four digits. Example: "62220" becomes "6222 0", which
					// gives one added space.
					if (index == 4 || index == 9 || index == 14 || index == 19) {
						buffer.insert(index, ' ');
						konggeNumberC++;
					}
					index++;
				}

				// The cursor moves right by the spaces added ahead of it. Typing the fifth digit
				// moves it from 5 to 6, past the new space.
				if (konggeNumberC > konggeNumberB) {
					location += (konggeNumberC - konggeNumberB);
				}

				tempChar = new char[buffer.length()];
				buffer.getChars(0, buffer.length(), tempChar, 0);
				String str = buffer.toString();
				// The cursor is clamped to the text bounds so setSelection cannot go out of range.
				if (location > str.length()) {
					location = str.length();
				} else if (location < 0) {
					location = 0;
				}

				// setText fires this watcher again. The nested onTextChanged sees isChanged still
				// true and returns, so the text is not reformatted twice.
				ed3.setText(str);
				Editable etable = ed3.getText();
				Selection.setSelection(etable, location);
				isChanged = false;
			}

		}
	};
	private OnFocusChangeListener ed3_listener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus && !TextUtils.isEmpty(ed3.getText().toString())) {
				AppLogger.e("JAMY", "ed3_focus");
				imgbtn3.setVisibility(View.VISIBLE);
			} else {
				imgbtn3.setVisibility(View.GONE);
			}
		}
	};

	private OnFocusChangeListener ed4_listener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus && !TextUtils.isEmpty(ed4.getText().toString())) {
				AppLogger.e("JAMY", "ed4_focus");
				imgbtn4.setVisibility(View.VISIBLE);
			} else {
				imgbtn4.setVisibility(View.GONE);
			}
		}
	};
	private TextWatcher ed4_watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s.toString())) {
				imgbtn4.setVisibility(View.GONE);
			} else {
				bt1.setEnabled(true);
				imgbtn4.setVisibility(View.VISIBLE);
			}

			// Eleven characters is treated as a complete phone number and the keyboard is hidden.
			if (s.toString().length() == 11) {
				hideSKB();
			}

		}

	};

	/**
	 * Checks fields in order (name, ID, card, then phone for third-app accounts) and stops at the
	 * first failure with a toast. Only when all pass does it call getTBank.
	 */
	private void goToBank() {
		userName = ed1.getText().toString();
		if (TextUtils.isEmpty(userName)) {
			Toast.makeText(this, "请输入您的真实姓名", Toast.LENGTH_LONG).show();
			return;
		}
		// The name must be 2 to 20 CJK characters, optionally followed by more 2-to-20 segments
		// joined by a middle dot. For example "张三" passes and a single character fails.
		if (!Pattern.matches("[\\u4E00-\\u9FA5]{2,20}(?:·[\\u4E00-\\u9FA5]{2,20})*", userName)) {
			toastLong("你输入姓名不合规则，请重新输入");
			ed1.setTextColor(getResources().getColor(R.color.red));
			imgbtn1.setEnabled(true);
			return;
		}

		// The ID number is upper-cased before validation, so a trailing lowercase x is accepted.
		userNumber = ed2.getText().toString().toUpperCase();
		if ("".equals(userNumber)) {
			Toast.makeText(this, "请输入证件号码", Toast.LENGTH_LONG).show();
			return;
		}
		if (!Util.isIdentifyId(userNumber)) {
			imgbtn1.setEnabled(true);
			Toast.makeText(this, "您输入的证件号码有误，请重新输入", Toast.LENGTH_LONG).show();
			ed2.setTextColor(getResources().getColor(R.color.red));
			return;
		}

		cardNo = ed3.getText().toString();
		if(TextUtils.isEmpty(cardNo)){
			toastLong("银行卡号不能为空");
			return;
		}
		
		String newCardNo = cardNo.replaceAll(" ", "");
		// luhmCheck returns the string "true" on success; any other return is an error message
		// shown as the toast.
		String BankInfo = CheckBankNumber.luhmCheck(newCardNo);
		if(!"true".equals(BankInfo)){
			toastShort(BankInfo);
			imgbtn1.setEnabled(true);
			ed3.setTextColor(getResources().getColor(R.color.red));
			return;
		}
		
		if (userNumber.endsWith("x")) {
			userNumber = userNumber.toUpperCase();
		}
		
		// The phone number is required and must pass Util.isPhone only for third-app
		// registrations. Other accounts may leave it empty.
		if(AccountManager.getInstance().getBussinessInfo().isThirdAppReg()){
			String phone = ed4.getText().toString();
			if(TextUtils.isEmpty(phone)){
				toastShort("手机号不能为空");
				return;
			}else if(!Util.isPhone(phone)){
				toastShort("手机号输入不正确，请重新输入！");
				return; 
			}
		}
		
		getTBank(newCardNo);

	}

	private void hideSKB() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus returns null when no view has focus. The resulting exception is
			// caught and only printed.
			imm.hideSoftInputFromWindow(RealnameBase.this.getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the bare card number with the ID, name and optional phone to the card check command. A
	 * usable debit card moves on to setBusinessInfo and startLiveCheck.
	 */
	private void getTBank(String newCardNo) {
		JSONObject postBody = new JSONObject();
		try {
			postBody.put("USERMP", AccountManager.getInstance().getCustomerId());
			postBody.put("CARDNO", newCardNo);
			// The bank phone is sent and saved as NEWUSERMP only when the field is non-empty.
			// phoneNummber keeps its old value otherwise.
			if (!TextUtils.isEmpty(ed4.getText().toString())) {
				phoneNummber = ed4.getText().toString();
				postBody.put("BANK_PHONE", phoneNummber);
				AccountManager.getInstance().bInfo.setNEWUSERMP(phoneNummber);
			}
			postBody.put("USERNAME", userName);
			postBody.put("IDCARDNO", userNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject json = WebJsonHelper.webJson(
				CommandBean.CHECKBANK_AUTH_CHECKBANK,postBody);

		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String errorCode, String errorMessage) {
				dismissProgress();
				toastLong(errorMessage);
				// A network or server error turns the submit button back on so the user can try
				// again.
				bt1.setEnabled(true);
			}

			@Override
			public void onResponse_Body(int resultCode, String msg,
					JSONObject result) throws JSONException {
				dismissProgress();

				try {
					AppLogger.d(result.toString());

					String branchName = result.optString("BRANCHNAME");
					String cardType = result.optString("CARDTYPE");
					String bankCode = result.optString("BANKCODE");
					String support = result.optString("SUPPORT");

					// Credit cards are rejected by comparing CARDTYPE with the server's literal
					// type string.
					if ("信用卡".equals(cardType)) {
						toastLong("系统暂不支持信用卡作为提现卡");
						ed3.setTextColor(getResources().getColor(R.color.red));
						return;
					}

					// Any SUPPORT value other than "0", including a missing key, which optString
					// returns as "", is treated as supported.
					if (!"0".equals(support)) { // 支持非信用卡验证
						AccountManager.getInstance().bInfo.setBRANCHNAME(branchName);
						AccountManager.getInstance().bInfo.setBANKCODE(bankCode);
						setBusinessInfo();// 存储业务员

						cardBean = new DeliverCardBean();
						// The bean gets cardNo with its display spaces, while setBusinessInfo
						// stores the version without spaces.
						cardBean.setCard_no(cardNo);   
						cardBean.setCardtype(cardType);
						cardBean.setIDNUMBER(userNumber);
						cardBean.setUSERNAME(userName);
						startLiveCheck(cardBean);
					} else {
						toastShort("系统暂不支持此卡作为提现卡");
						ed3.setTextColor(getResources().getColor(R.color.red));
					}
				} catch (Exception e) {
					AppLogger.e("解析Json出错！");
					e.printStackTrace();
				}finally{
					// Runs on every outcome, including the credit card return above, so submit is
					// always enabled again after a response.
					bt1.setEnabled(true);
 				}
			}
		});

	}
	
	/**
	 * 网络判断，商户信息
	 */
	private void getUserInfos() {
		// 客户手机号查询商户是否信息完善
		AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());

		// Requests the merchant record for the current customer with TYPE "2" and copies each
		// returned field into the shared business info.
		JSONObject postBody = new JSONObject();
		try {
			postBody.put("USERMP", AccountManager.getInstance().getCustomerId());
			postBody.put("TYPE", "2");
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject json = WebJsonHelper.webJson(
				CommandBean.NEW_MER_INFO,postBody);
 

		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String errorCode, String errorMessage) {
				dismissProgress();
				toastShort(errorMessage);
			}
			@Override
			public void onResponse_Body(int resultCode, String msg,
										JSONObject result) throws JSONException {
				dismissProgress();
				try {
					AccountManager.getInstance().bInfo.setUSERID(result.optString("USERID"));
					AccountManager.getInstance().bInfo.setUSERNAME(result.optString("USERNAME"));
					AppLogger.d("JAMY", "USERNAME" + result.optString("USERNAME"));
					AccountManager.getInstance().bInfo.setIDCARDNO(result.optString("IDCARDNO"));
					AccountManager.getInstance().bInfo.setEMAIL(result.optString("EMAIL"));
					AccountManager.getInstance().bInfo.setUSER_STATUS(result.optString("USER_STATUS"));
					AccountManager.getInstance().bInfo.setCARDNO(result.optString("CARDNO"));
					AccountManager.getInstance().bInfo.setBRANCHNAME(result.optString("BRANCHNAME"));
					AccountManager.getInstance().bInfo.setBANKCODE(result.optString("BANKCODE"));

					// optString returns "" for missing keys, so replaceFirst always has a string.
					// It removes the data URL prefix and keeps only the base64 image data.
					PaperworkPicture.getInstance().setID_FRONT(
							result.optString("ID_FRONT").replaceFirst("data:image/jpg;base64,", ""));
					PaperworkPicture.getInstance().setID_BACK(
							result.optString("ID_BACK").replaceFirst("data:image/jpg;base64,", ""));
					PaperworkPicture.getInstance().setHAND_IDCARD(
							result.optString("HAND_IDCARD").replaceFirst("data:image/jpg;base64,", ""));
					PaperworkPicture.getInstance().setBANK_FRONT(
							result.optString("BANK_FRONT").replaceFirst("data:image/jpg;base64,", ""));

					// The image strings are kept only when USER_STATUS is "3"; for every other
					// status all four are cleared.
					if ("3".equals(AccountManager.getInstance().bInfo.getUSER_STATUS())) {
						getBusinessInfo();
					} else {
						PaperworkPicture.getInstance().setID_FRONT("");
						PaperworkPicture.getInstance().setID_BACK("");
						PaperworkPicture.getInstance().setBANK_FRONT("");

						PaperworkPicture.getInstance().setHAND_IDCARD("");
					}
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}

			}
		});
	}

	private void getBusinessInfo() {
	}

}
