/*
 * Runs a two-step change of the login password. Step one asks the server to send a verification
 * code to the account's phone, by text or by voice, and starts a 60-second resend countdown. It
 * then checks the typed code, and a non-empty reply body is kept as a token and switches the
 * screen to step two. When the inherited face-check flag is set, a passed face check jumps
 * straight to step two instead. Step two validates the new password and its confirmation, sends it
 * AES-encrypted with a SHA-256 of the user name, stores its MD5 locally on success and calls the
 * app's login navigation.
 */
package com.renvora.information.password;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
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
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.thirdLogin.BaseLiveCheckActivity;
import com.renvora.utils.AppUtils;
import com.renvora.utils.MessageVertifyCodeUtil;
import com.renvora.utils.SHA256Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息管理：修改登录密码
 */
public class ResetLoginPwdActivity extends BaseLiveCheckActivity implements OnClickListener{
	//修改登录密码
	private RelativeLayout rl_first_step,rl_second_step;
	private TextView step1_tv1,var_voice;
	private TextView step1_tv2;

	private EditText setp1_verticode_ed;
	private Button step1_get_vertified_code_btn,step1_next;
	/**
	 * True while the code pane is the current step. Only a successful code check sets it false,
	 * and the back button reads it to choose between returning to step one and closing the screen.
	 */
	private boolean isFirstStep = true;

	private RelativeLayout rootView;                 //软件盘的父布局
	private SafeEditText new_pwd_ed,new_pwd_ed_confirm;
	private KeyboardUtil keyboardUtil;
	private Button sure;
	/**
	 * Created in onCreate after init. getVerification starts it; a failed code request and
	 * onDestroy cancel it.
	 */
	private TimeCount time;
	/**
	 * Reply body of a successful code check, sent with the password-change request. It stays null
	 * when step two was reached through the face check.
	 */
	private String tokenID;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps this window, which holds password fields, out of screenshots and
		// non-secure displays.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		setContentView(R.layout.information_update_login_pwd_activity);
		// getExtras() is not null-checked, so the starting Intent must carry extras. A missing
		// "TITLE" yields a null title.
		title = getIntent().getExtras().getString("TITLE");
		
		findView();
		init();
		// 60000 ms with 1000 ms ticks gives a resend countdown of about sixty one-second steps.
		time = new TimeCount(60000, 1000);
	}

	private void findView() {
		rl_first_step = (RelativeLayout)findViewById(R.id.first_step);
		step1_tv1 =(TextView)findViewById(R.id.step1_tv1);
		step1_tv2 =(TextView)findViewById(R.id.step1_tv2);
		setp1_verticode_ed =(EditText)findViewById(R.id.setp1_verticode_ed);
		setp1_verticode_ed.setFocusable(true);
		setp1_verticode_ed.setFocusableInTouchMode(true);
		setp1_verticode_ed.requestFocus();
		step1_get_vertified_code_btn =(Button)findViewById(R.id.setp1_get_vertified_code_btn);
		step1_next =(Button)findViewById(R.id.step1_next);
		var_voice = (TextView)findViewById(R.id.var_voice);

		rl_second_step =(RelativeLayout)findViewById(R.id.update_pwd);
		new_pwd_ed =(SafeEditText)findViewById(R.id.new_pwd_ed);
		new_pwd_ed_confirm =(SafeEditText)findViewById(R.id.new_pwd_ed_confirm);
		sure = (Button)findViewById(R.id.sure);
	}

	private void init() {
		step1_tv1.setText(R.string.check_code_send_to_phone2);
		// Shows the user name with characters replaced by '*', using the positions 3 and 4 passed
		// to Util.replaceCharInString.
		step1_tv2.setText(Util.replaceCharInString(AccountManager.getInstance().getUserName(),3,4,'*'));
		((TextView) findViewById(com.moxie.client.R.id.title)).setText(title);
		((ImageView) findViewById(R.id.back_btn)).setOnClickListener(this);
		step1_get_vertified_code_btn.setOnClickListener(this);
		step1_next.setOnClickListener(this);
		sure.setOnClickListener(this);
		var_voice.setOnClickListener(this);

		setp1_verticode_ed.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// Both the IME Done action and a hardware Enter submit the code. The event is null
				// for plain IME actions, hence the check. Returning true consumes the action.
				if((actionId==EditorInfo.IME_ACTION_DONE)||((event!=null)&&(event.getKeyCode()==KeyEvent.KEYCODE_ENTER))) {
					if(TextUtils.isEmpty(setp1_verticode_ed.getText().toString())){
						ResetLoginPwdActivity.this.toastLong(getResources().getString(R.string.informatoin_verticode_not_be_null));
					}else{
						ResetLoginPwdActivity.this.checkIdentcode();
					}
					return true;
				}
				return false;
			}

		});
		new_pwd_ed.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// Returning false leaves the default editor-action handling in place.
				return false;
			}

		});



		// isUse_Face_valid comes from BaseLiveCheckActivity. A pass shows step two and a failure
		// shows step one; cancelling closes the screen. After a pass, isFirstStep stays true, so
		// back then closes the screen.
		if(isUse_Face_valid){
			startFaceCheck(new LiveCheckListener() {
				@Override
				public void onSuccess() {
					showCheckPass(true);
				}

				@Override
				public void onFail() {
					showCheckPass(false);
				}

				@Override
				public void onCancle() {
					finish();
				}
			});
		}else{
			showCheckPass(false);
		}
		// rootView must be found before initSafeKeyBoard, which hands it to KeyboardUtil.
		rootView =(RelativeLayout)findViewById(R.id.root_view);
		initSafeKeyBoard();
	}


	private void initSafeKeyBoard(){
		keyboardUtil =new KeyboardUtil(this,rootView,null);
		keyboardUtil.setOtherEdittext(setp1_verticode_ed);
		keyboardUtil.setKeyBoardStateChangeListener(new KeyBoardStateListener());
		keyboardUtil.setInputOverListener(new InputOverListener());

		// Both password fields open the in-app keyboard on touch with the same arguments and cap
		// input at 20 characters.
		new_pwd_ed.setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 6, -1));
		new_pwd_ed.setMaxLength(20);
		new_pwd_ed_confirm.setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 6, -1));
		new_pwd_ed_confirm.setMaxLength(20);

	}

	class InputOverListener implements KeyboardUtil.InputFinishListener{

		@Override
		public void inputHasOver(int onclickType,EditText edit) {

		}

	}

	/**
	 * 系统软键盘变化回调。
	 */
	class KeyBoardStateListener implements KeyboardUtil.KeyBoardStateChangeListener{
		@Override
		public void KeyBoardStateChange(int state,EditText edit) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				// Going back from step two clears only the new-password field, not the
				// confirmation.
				if(!isFirstStep){
					isFirstStep = true;
					rl_second_step.setVisibility(View.GONE);
					rl_first_step.setVisibility(View.VISIBLE);
					new_pwd_ed.setText("");
				}else{
					ResetLoginPwdActivity.this.finish();
				}
				break;
			case R.id.setp1_get_vertified_code_btn:
				getVerification();
				break;
			case R.id.step1_next:
				if(TextUtils.isEmpty(setp1_verticode_ed.getText().toString())){
					ResetLoginPwdActivity.this.toastLong(getResources().getString(R.string.informatoin_verticode_not_be_null));
				}else{
					checkIdentcode();
				}
				break;
			case R.id.sure:
				if(checkPwd()){
					updateLoginPwd();
				}
				break;
			case R.id.var_voice:
				// Voice delivery is keyed by the customer id alone and does not start the
				// countdown.
				MessageVertifyCodeUtil.getVoiceVerificationByPhone(AccountManager.getInstance().getCustomerId(),ResetLoginPwdActivity.this);
				break;
			default:
				break;
		}

	}
	/**点击获取验证码*/
	public void getVerification(){

		JSONObject jsonChild=new JSONObject();
		try {
			String customerId = AccountManager.getInstance().getCustomerId();
			// TextUtils.isEmpty also covers null, so a missing customer id falls back to the user
			// name under USERMP.
			if (!TextUtils.isEmpty(customerId)) {
				jsonChild.put("CUSTOMER_ID", customerId);
			}else{
				jsonChild.put("USERMP", AccountManager.getInstance().getUserName());
			}
			jsonChild.put("IDENTTYPE", "1");
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject jsonObj = WebJsonHelper.webJson(CommandBean.GET_IDENTCODE, jsonChild);

		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jsonObj, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String code, String desc) {
				dismissProgress();
				ResetLoginPwdActivity.this.toastLong(desc);
				// On failure the countdown is stopped and the button regains its label and enabled
				// state, so a retry is possible at once.
				time.cancel();
				step1_get_vertified_code_btn.setEnabled(true);
				step1_get_vertified_code_btn.setText(getResources().getString(R.string.information_get_verti_number));
			}

			@Override
			public void onResponse_Body(int method, String body, JSONObject object) throws JSONException {
				dismissProgress();
				ResetLoginPwdActivity.this.toastLong(getResources().getString(R.string.verticode_sended));

			}
		});
		// The countdown starts when the request is queued, not when the reply arrives.
		time.start();
	}

	/**判断验证码*/
	private void checkIdentcode(){

		JSONObject jsonChild=new JSONObject();
		try {
			// Here USERMP carries the customer id, not the user name used in getVerification.
			jsonChild.put("USERMP", AccountManager.getInstance().getCustomerId());
			jsonChild.put("IDENTTYPE", "1");
			jsonChild.put("VERIFYNUM", setp1_verticode_ed.getText().toString());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject jsonObj = WebJsonHelper.webJson(CommandBean.CHK_IDENTCODE, jsonChild);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jsonObj, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String code, String desc) {
				dismissProgress();
				ResetLoginPwdActivity.this.toastLong(desc);
			}

			@Override
			public void onResponse_Body(int method, String body, JSONObject object) throws JSONException {
				dismissProgress();
				// An empty reply body leaves the screen on step one without any message.
				if(!TextUtils.isEmpty(body)){
				tokenID = body;
				rl_first_step.setVisibility(View.GONE);
				rl_second_step.setVisibility(View.VISIBLE);
				isFirstStep = false;
				}
			}
		});
	}


	/**判断密码*/
	private boolean checkPwd() {
		// Checks run in order (empty, then format via Util.isLoginPwd, then equality with the
		// confirmation), and the first failure shows its toast. For example, an empty new password
		// reports only the empty-field message.
		if (TextUtils.isEmpty(new_pwd_ed.getValue())) {
			this.toastLong(getResources().getString(R.string.information_new_pwd_not_be_null));
			return false;
		} else if (!Util.isLoginPwd(new_pwd_ed.getValue())) {
			this.toastLong(getResources().getString(R.string.information_new_pwd_type));
			return false;
		} else if (!new_pwd_ed.getValue().equals(new_pwd_ed_confirm.getValue())) {
			this.toastLong(getResources().getString(R.string.information_ensure_pwd_not_equals_old_pwd));
			return false;
		}
		return true;
	}

	/**修改用户登录密码*/
	public void updateLoginPwd(){

		JSONObject jsonChild = new JSONObject();
		try {
			// USERMP is the SHA-256 of the user name passed through Util.strToBaseString. NEWPWD
			// is the password bytes AES-encrypted with the app key bytes, then passed through
			// Util.byteToBaseString. getBytes() uses the platform default charset, which is UTF-8
			// on Android.
			String USERMP = Util.strToBaseString(SHA256Util.getSHA256StrJava(AccountManager.getInstance().getUserName().toString()));
			String NEWPWD = Util.byteToBaseString(AESUtils.encrypt(AccountManager.getInstance().getAesAppKey().getBytes(), new_pwd_ed.getValue().getBytes()));
			jsonChild.put("USERMP", USERMP);
			jsonChild.put("NEWPWD", NEWPWD);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		// The token from the code check travels as the separate token argument, not inside
		// jsonChild.
		JSONObject jsonObj = WebJsonHelper.webJsonObject(CommandBean.FIND_PWD, tokenID, jsonChild, "");

		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jsonObj, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String code, String desc) {
				dismissProgress();
				ResetLoginPwdActivity.this.toastShort(desc);
			}

			@Override
			public void onResponse_Body(int method, String body, JSONObject object) throws JSONException {
				dismissProgress();
				// The locally stored password is the MD5 of the new password's UTF-8 bytes. It is
				// saved before the reply message is read.
				AccountManager.getInstance().setUserPwd(MD5Util.MD5Encode(new_pwd_ed.getValue(),"utf-8"));
				String tipsMsg = "";
				try {
					// A reply without MESSAGE shows an empty toast and still goes on to login.
					tipsMsg = object.getString("MESSAGE");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ResetLoginPwdActivity.this.toastShort(tipsMsg);


				AppUtils.gotoLogin();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from updating views of a destroyed activity.
		time.cancel();
		isFirstStep = true;
		AppForegroundStateManager.getInstance().removeExcludeActivity(ResetLoginPwdActivity.class);
	}

	/*验证码倒计时时间*/
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			step1_get_vertified_code_btn.setText(getResources().getString(
					R.string.information_get_verti_number));
			step1_get_vertified_code_btn.setEnabled(true);
			step1_next.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disabling on every tick keeps the button off for the whole countdown. Integer
			// division shows whole seconds, e.g. 59999 ms left gives "59秒".
			step1_get_vertified_code_btn.setEnabled(false);
			step1_get_vertified_code_btn.setText(millisUntilFinished / 1000
					+ "秒");
		}
	}

	/**
	 * @param isPass:是否已经通过了人脸识别检测
	 *                    false: 进入修改密码页面，需要验证手机号。
	 *                    true: 直接输入修改的密码。
     */
	private void showCheckPass(boolean isPass){
		// Only the visibility of the two panes changes here; isFirstStep and tokenID are left as
		// they are.
		if(isPass){
			rl_first_step.setVisibility(View.GONE);
			rl_second_step.setVisibility(View.VISIBLE);
		}else{
			rl_first_step.setVisibility(View.VISIBLE);
			rl_second_step.setVisibility(View.GONE);
		}
	}
}
