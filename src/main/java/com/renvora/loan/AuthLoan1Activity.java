/*
 * Collects a repayment bank card, phone number and SMS code, then checks them on the server and,
 * when the server accepts them, starts a face liveness check. The phone field controls the code
 * button, and the phone and code fields together control the next button. Pressing next checks
 * that no field is empty, then goes through the permission dispatcher, which calls fourElementAuth
 * only once camera and storage are granted. A server STATUS of "0" starts liveness through the
 * shared liveCheck object, and onActivityResult then uploads the face picture or resets the face
 * state. Location is re-read on every onStart and sent with the check request.
 */
package com.renvora.loan;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.sensetime.liveness.motion.MotionLivenessActivity;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.creditBorrow.AuthBean.CreditBean;
import com.renvora.creditBorrow.PopUtils;
import com.renvora.location.LocationUtil;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.LiveCheckMethod;
import com.renvora.realname.RealnameFailActivity;
import com.renvora.utils.PermissionUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * 贷款认证第一步
 **/
@RuntimePermissions
public class AuthLoan1Activity extends BaseActivity implements View.OnTouchListener{
	@BindView(R.id.tv_name)
	TextView tv_name;//姓名
	@BindView(R.id.ed_card_no)
	EditText ed_card_no;//银行卡号
	@BindView(R.id.phone_ed)
	EditText phone_ed;
	@BindView(R.id.verticode_ed)
	EditText verticode_ed;
	@BindView(R.id.get_vertified_code_btn)
	Button get_vertified_code_btn;//获取验证码
	@BindView(R.id.next)
	Button next;//下一步
	@BindView(R.id.main_layout)
	LinearLayout main_layout;
	/**
	 * 60-second countdown that locks the code button. It is created in onCreate, started by
	 * getVerification, and cancelled and set to null in onDestroy.
	 */
	private TimeCount time;
	private Context mContext;
	
	private Gson gson = new Gson();
	private CreditBean creditBean;
	/**
	 * Refreshed by getLocationData on every onStart and sent as-is with the check request, so
	 * either value can still be empty.
	 */
	public String LONGITUDE = "";
	public String LATITUDE  = "";

	/**
	 * Shared singleton. initViews binds it with code 1118, but onStart runs after onCreate and
	 * rebinds it with 1119, so 1119 is the code in force when startLiveness is called.
	 */
	private LiveCheckMethod liveCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_loan1_activity);
		ButterKnife.bind(this);
		mContext = this;

		initViews();
		time = new TimeCount(60000, 1000);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the foreground, so the singleton is bound to this activity again
		// each time the screen restarts.
		initFaceDetectData();
		getLocationData();
	}

	@Override
	public void onBack(View v) {

		// The toolbar back path clears the liveness cache. onKeyDown does the same for the
		// hardware back key.
		liveCheck.clearCache();
		super.onBack(v);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			liveCheck.clearCache();
		}
		// Only the back key clears the cache. Every key, back included, still goes to super so the
		// default handling runs.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each coordinate falls back on its own to the value stored on the account. For example, an
	 * empty latitude with a present longitude takes the latitude from the account and keeps the
	 * longitude from LocationUtil.
	 */
	private void getLocationData(){
		LATITUDE = LocationUtil.getLatitude();
		LONGITUDE = LocationUtil.getLongtitude();
		if(TextUtils.isEmpty(LATITUDE))
			LATITUDE = AccountManager.getInstance().bInfo.getLATITUDE();
		if(TextUtils.isEmpty(LONGITUDE))
			LONGITUDE = AccountManager.getInstance().bInfo.getLONGTITUDE();
	}

	private void initFaceDetectData(){
		liveCheck = LiveCheckMethod.getInstance();
		liveCheck.initContext(this);
		liveCheck.setLiveRequestCode(1119);
	}

	private void initViews(){
		TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
		title.setText("绑定还款卡");
		TextView title_moeny = (TextView) findViewById(R.id.title_tv_amount);
		title_moeny.setText("查看支持银行");
		title_moeny.setVisibility(View.VISIBLE);
		title_moeny.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the supported-banks dialog inside main_layout. onDestroy clears the
				// reference that PopUtils keeps to it.
				PopUtils.getInstance().initWebviewdialog(AuthLoan1Activity.this,main_layout);
			}
		});
		// The next button checks this displayed name for emptiness, but fourElementAuth sends the
		// account's USERNAME rather than this text.
		tv_name.setText(Util.getShowName(AccountManager.getInstance().bInfo.getUSERNAME()) );
		phone_ed = (EditText) findViewById(R.id.phone_ed);
		verticode_ed = (EditText) findViewById(R.id.verticode_ed);
		liveCheck = LiveCheckMethod.getInstance();
		liveCheck.initContext(this);
		liveCheck.setLiveRequestCode(1118);

		//输入填充情况
		phone_ed.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The code button is enabled only at exactly 11 characters. Leaving that length
				// and any other change re-checks the next button, since its rule depends on the length too.
				if(s.toString().length() != 11){
					get_vertified_code_btn.setEnabled(false);
					setNextStepIsAble();
				}else{
					get_vertified_code_btn.setEnabled(true);
					setNextStepIsAble();
				}
			}
		});

		verticode_ed.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The code field only affects the next button. The code button depends on the
				// phone length alone.
				setNextStepIsAble();
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the touch still reaches other handlers after the keyboard is hidden.
		hideSKB();
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the dialog reference held by the PopUtils singleton so it does not outlive this
		// activity.
		PopUtils.getInstance().webviewDialog = null;
		if(time!=null){
			// Cancelling stops onTick and onFinish from touching views after the activity is
			// destroyed.
			time.cancel();
			time = null;
		}
	}

	private void hideSKB(){
		// getCurrentFocus() returns null when no view has focus. The catch absorbs the
		// NullPointerException that would follow.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	@OnClick({R.id.get_vertified_code_btn,R.id.next})
	public void onClickView(View v) {
		switch (v.getId()) {
			case R.id.get_vertified_code_btn:
				getVerification();
				break;
			case R.id.next:
				// The first empty field wins and stops the flow with its own message. Only
				// emptiness is checked here, because the 11-character phone rule is already
				// enforced by the next button's enabled state.
				if (TextUtils.isEmpty(tv_name.getText().toString())){
					toastShort(getResources().getString(R.string.name_can_not_null));
					return;
				}

				if (TextUtils.isEmpty(ed_card_no.getText().toString())){
					toastShort(getResources().getString(R.string.bankno_can_not_null));
					return;
				}

				if (TextUtils.isEmpty(phone_ed.getText().toString())) {
					toastLong(getResources().getString(R.string.information_phonenumber_not_be_null));
					return;
				}

				if (TextUtils.isEmpty(verticode_ed.getText().toString())) {
					toastLong(getResources().getString(R.string.informatoin_verticode_not_be_null));
					return;
				}
				// fourElementAuth is reached only through the dispatcher, after both permissions
				// are granted.
				AuthLoan1ActivityPermissionsDispatcher.showCameraAndStorageWithPermissionCheck(this);

				break;
		}
	}

	private void setNextStepIsAble(){
		// For example, a 10-character phone keeps next disabled even with a code entered. Reaching
		// 11 characters with a non-empty code enables it.
		if(!TextUtils.isEmpty(verticode_ed.getText().toString())&& phone_ed.getText().length()==11){
			next.setEnabled(true);
		}else {
			next.setEnabled(false);
		}
	}

	/**
	 * 四要素认证
	 *
	 */
	private void fourElementAuth(){
		// A JSONException is only logged, so the request is still sent with whatever fields were
		// already added.
		JSONObject params = new JSONObject();
		try {
			// USERMP carries the customer ID here, whereas getVerification puts the entered phone
			// number in the same key.
			params.put("USERMP",AccountManager.getInstance().bInfo.getCUSTOMER_ID());
			params.put("NAME",AccountManager.getInstance().bInfo.getUSERNAME().trim());
			params.put("CARD_NO",ed_card_no.getText().toString().trim());
			params.put("PHONE",phone_ed.getText().toString().trim());
			params.put("VERIFY_CODE",verticode_ed.getText().toString().trim());
			params.put("LONGITUDE",LONGITUDE);
			params.put("LATITUDE",LATITUDE);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.LOAN_AUTH_FOUR, params);
		showProgress(AuthLoan1Activity.this);
		VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String errorcode, String errorMsg) {
				dismissProgress();
				toastShort(errorMsg);
			}

			@Override
			public void onResponse_Body(int Method, String errorMsg, JSONObject succ_Body) throws JSONException {
				dismissProgress();
				String STATUS = succ_Body.optString("STATUS");
				// A missing STATUS gives "" from optString and falls to the RetMsg branch. Only
				// "0" starts liveness, whose result comes back through onActivityResult.
				if ("0".equals(STATUS)) {
					liveCheck.startLiveness();
				}else {
					String msg = succ_Body.optString("RetMsg");
					toastShort(msg);
				}
			}
		});
	}


	/**
	 * 获取验证码
	 *
	 */
	public void getVerification() {
		if (TextUtils.isEmpty(phone_ed.getText().toString())) {
			toastLong(getResources().getString(R.string.information_phonenumber_not_be_null));
			return;
		}
		// The empty check runs before Util.isPhone, so an empty field gets its own message.
		if(!Util.isPhone(phone_ed.getText().toString())){
			toastLong(getResources().getString(R.string.informatoin_is_not_right));
			return;
		}
		JSONObject params = new JSONObject();
		try {
			params.put("USERMP", phone_ed.getText().toString());
			params.put("IDENTTYPE","1");
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.GET_IDENTCODE, params);

		showProgress(AuthLoan1Activity.this);
		VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String errorcode, String errorMsg) {
				dismissProgress();
				toastLong(errorMsg);
				// On failure the countdown is cancelled and the label restored, so the user can
				// ask for a code again at once.
				if(time!=null){
					time.cancel();
				}
				get_vertified_code_btn.setEnabled(true);
				get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
			}

			@Override
			public void onResponse_Body(int Method, String errorMsg, JSONObject succ_Body) throws JSONException {
				dismissProgress();
				toastLong(getResources().getString(R.string.verticode_sended));
			}
		});
		// The countdown starts as soon as the request is queued, before any response, so the
		// button locks immediately. The error callback undoes this.
		time.start();
	}


	/**
	 * Built as 60000 ms with 1000 ms ticks, so the label counts down about once a second.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the label and enables the code button whatever the phone length is now,
			// then re-evaluates the next button.
			get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
			get_vertified_code_btn.setEnabled(true);
			setNextStepIsAble();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disabling on every tick overrides the phone watcher, which enables the button at 11
			// characters, for as long as the countdown runs.
			get_vertified_code_btn.setEnabled(false);
			// Integer division truncates. For example, 58999 ms left shows "58秒".
			get_vertified_code_btn.setText(millisUntilFinished / 1000 + "秒");// 发送验证码框更新显示的剩余时间
		}
	}



	/**
	 * Called only by the dispatcher, either directly when both permissions are already held or
	 * after the system grants them.
	 */
	@NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
	void showCameraAndStorage() {
		fourElementAuth();
	}

	@OnPermissionDenied({Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE})
	void onCameraAndStorageDenied() {
		AppLogger.e("PERMISSION", "onCameraDenied");
		PermissionUtil.showCameraAndStorageNoti(AuthLoan1Activity.this);
	}

	@OnShowRationale({Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE})
	void showRationaleForCameraAndStorage(PermissionRequest request) {
		AppLogger.e("PERMISSION", "showRationaleForCamera");
		PermissionUtil.showCameraAndStorageNoti(AuthLoan1Activity.this);
		// Shows the notice and then goes straight on to the system request, without waiting for
		// the user to respond to it.
		request.proceed();
	}

	@OnNeverAskAgain({Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE})
	void onCameraAndStorageNeverAskAgain() {
		AppLogger.e("PERMISSION", "onCameraNeverAskAgain");
		PermissionUtil.showCameraAndStorageNoti(AuthLoan1Activity.this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The dispatcher matches the request code and chooses between showCameraAndStorage, denied
		// and never-ask-again.
		AuthLoan1ActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is only logged. Every result goes through the same resultCode branches.
		AppLogger.d("NOVA------------->" + resultCode + "  requestCode:" + requestCode);
		// Runs for every result, before any branch.
		AppForegroundStateManager.getInstance().removeExcludeActivity(RealnameFailActivity.class);
		if (resultCode == Activity.RESULT_OK) {
			File file = new File(MotionLivenessActivity.RESULT_PATH);
			if (file.exists()) {
				// File.list() returns null when the path is not a directory. An existing empty
				// directory gives an empty array and still leads to the upload.
				if (file.list() != null) {
					liveCheck.postLoanFacePic(AuthLoan1Activity.this);
					// Removes ApplyLoan1Activity by name after the upload is started.
					RemoveActivity("ApplyLoan1Activity");
				} else {
					toastShort(getResources().getString(R.string.cancel_liveness));
					PaperworkPicture.getInstance().setFACE_DECT("");
					liveCheck.dealFaceFail();
				}
			} else {
				toastShort(getResources().getString(R.string.cancel_liveness));
				PaperworkPicture.getInstance().setFACE_DECT("");
				liveCheck.dealFaceFail();
			}
		} else if (resultCode == Activity.RESULT_CANCELED || resultCode == 1) {
			toastShort(getResources().getString(R.string.cancel_liveness));
			PaperworkPicture.getInstance().setFACE_DECT("");
			liveCheck.dealFaceFail();
		}else if(resultCode == 3){
			toastShort("无法获取相机权限");
		}
	}
}
