/*
 * Verifies the user's payment password before letting them go on to edit withdrawal information.
 * onCreate lays out the views, offers to set a payment password if the account has none, sets up
 * the secure keypad and gets the CA manager with this screen's handler. The confirm button and
 * handler message 1 both sign the password MD5 with the account's certificate number through
 * CaManager.signData. checkPassword then sends the signed fields as a CHECK_PAY_PWD request. A
 * "00" CAMSG reply opens the second modify page with the returned token; any other code goes to
 * CaManager.checkCAMSG.
 */
package com.renvora.realname;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.passguard.PassGuardEdit;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.renvora.base.BaseActivity;
import com.renvora.cert.CaManager;
import com.renvora.cert.CertBean;
import com.renvora.information.password.SetTradePwdActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RealnameInfoModify1Activity extends BaseActivity implements View.OnClickListener {

	private PassGuardEdit ed1;
	private TextView tv1;
	private Button btn1;
	private ImageButton imageBtn1;
	/**
	 * Set at the end of onCreate and used by both signing paths and by the CAMSG error handling.
	 */
	private CaManager ca;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realname_info_modify1_activity);

		initViews();

		// 判断是否设置支付密码
		AppLogger.d("支付密码状态为：" + AccountManager.getInstance().bInfo.getISHAVETRADEPWD());
		// Only the exact value "1" counts as set; null or any other value shows the dialog, which
		// does not stop the keypad and CA setup below from running.
		if (!"1".equals(AccountManager.getInstance().bInfo.getISHAVETRADEPWD())) {
			try {
				new CustomDialog.Builder(RealnameInfoModify1Activity.this).setTitle("温馨提示").setMessage("您还没有设置支付密码")
						.setNegativeButton("暂不设置", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
								overridePendingTransition(R.anim.push_rigt_out, R.anim.push_right_in);
							}
						}).setPositiveButton("去设置", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent = new Intent(RealnameInfoModify1Activity.this, SetTradePwdActivity.class);
								startActivity(intent);
								// This page is not finished on this path, so returning from
								// SetTradePwdActivity lands back here.
								switchPage();
							}
						}).create().show();
			} catch (Exception e) {
				AppLogger.e(e.toString());
			}
		}

		initPassGuard();

		// CA证书初始化
		ca = CaManager.getInstance(this, handler);
	}

	/**
	 * Handed to CaManager in onCreate; what 0 shows a wait toast, what 1 runs the same
	 * sign-and-check as the confirm button, and any other value is ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				toastShort("正在检测安全环境，请稍候...");
				break;
			
			case 1: 
				AppLogger.d("cahs_out", "证书申请成功...");

				String md5 = ed1.getMD5();
				AppLogger.e("Pwd length", ed1.getLength() + "");
				if (TextUtils.isEmpty(md5)) {
					Toast.makeText(RealnameInfoModify1Activity.this, "请输入密码", Toast.LENGTH_LONG).show();
					ed1.requestFocus();
				} else if (ed1.getLength() != 6) {
					Toast.makeText(RealnameInfoModify1Activity.this, "请输入六位数字密码", Toast.LENGTH_LONG).show();
					ed1.clear();
					ed1.requestFocus();
				} else {

					CertBean cb = ca.signData(AccountManager.getInstance().bInfo.getDATA_CERTNO(),
							ed1.getMD5());
					// A null signature is only logged, so the user gets no message and the button
					// state is left as it was.
					if (cb == null) {
						AppLogger.d("证书错误。。。");
					} else {
						checkPassword(cb.getSign(), cb);
					}
				}

				break;
			}
		};
	};

	private TextWatcher ed1_watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// The threshold matches setMaxLength(6); at six characters the button is enabled and
			// the secure keyboard is hidden.
			if (s.toString().length() < 6) {
				btn1.setEnabled(false);
			} else {
				btn1.setEnabled(true);
				if (ed1.isKeyBoardShowing()) {
					ed1.StopPassGuardKeyBoard();
				}
			}

			// Any edit hides the previous error message.
			tv1.setVisibility(View.GONE);
			if (TextUtils.isEmpty(s.toString())) {
				imageBtn1.setVisibility(View.GONE);
			} else {
				imageBtn1.setVisibility(View.VISIBLE);
			}

		}
	};

	private View.OnFocusChangeListener ed1_Listener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The clear button shows only while the field has focus and holds text.
			if (hasFocus && !TextUtils.isEmpty(ed1.getText().toString())) {
				imageBtn1.setVisibility(View.VISIBLE);
			} else {
				imageBtn1.setVisibility(View.GONE);
			}
		}
	};

	private void initViews() {
		((TextView) findViewById(com.moxie.client.R.id.title)).setText("提现信息修改");

		ed1 = (PassGuardEdit) findViewById(R.id.realname_info_modify1_activity_ed1);
		tv1 = (TextView) findViewById(R.id.realname_info_modify1_activity_tv1);

		btn1 = (Button) findViewById(R.id.realname_info_modify1_activity_btn1);
		imageBtn1 = (ImageButton) findViewById(R.id.realname_info_modify1_activity_imagebtn1);
		btn1.setOnClickListener(this);
		// Starts disabled until the watcher sees six characters.
		btn1.setEnabled(false);
		imageBtn1.setOnClickListener(this);

		ed1.addTextChangedListener(ed1_watcher);
		ed1.setOnFocusChangeListener(ed1_Listener);

		tv1.setVisibility(View.GONE);
	}

	private void initPassGuard() {

		// 初始化pg加密控件
		String licence = "PASSGUARD_LICENSE_PLACEHOLDER";
		PassGuardEdit.setLicense(licence);
		ed1.useNumberPad(true);
		ed1.setMaxLength(6);
		ed1.setLongClickable(false);
		ed1.setWatchOutside(true);
		ed1.setReorder(PassGuardEdit.KEY_CHAOS_SWITCH_VIEW);
		// Each character must be a letter, digit, '@', '_' or '.', even though the number pad is
		// used.
		ed1.setInputRegex("[a-zA-Z0-9@_\\.]");
		ed1.initPassGuardKeyBoard();
		// 显示软键盘
		if (!ed1.isKeyBoardShowing()) {
			ed1.StartPassGuardKeyBoard();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.realname_info_modify1_activity_btn1:
			String md5 = ed1.getMD5();
			// An empty MD5 shows an inline error and disables the button; typing six characters
			// re-enables it through the watcher.
			if (TextUtils.isEmpty(md5)) {
				tv1.setVisibility(View.VISIBLE);
				tv1.setText("请输入支付密码");
				btn1.setEnabled(false);
				return;
			}

			AppLogger.d("证书序列号为：" + AccountManager.getInstance().bInfo.getDATA_CERTNO());
			CertBean cb = ca.signData(AccountManager.getInstance().bInfo.getDATA_CERTNO(),
					md5);
			if (cb == null) {
				AppLogger.d("证书错误。。。");
			} else {
				checkPassword(cb.getSign(), cb);
			}
			break;
			
		case R.id.realname_info_modify1_activity_imagebtn1:
			// Clearing fires the watcher, which disables the confirm button and hides this clear
			// button.
			ed1.clear();
			break;
		}
	}

	private void checkPassword(String sign, CertBean cb) {

		// The request carries the CertBean's encrypted fields rather than the raw MD5; the
		// signature goes separately to webJson.
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("USERMP", AccountManager.getInstance().getCustomerId());
			jsonData.put("PAYPWD", cb.getPAYPWD());
			jsonData.put("DATA_CERTNO", cb.getDATA_CERTNO());
			jsonData.put("DATA_LENGTH", cb.getDATA_LENGTH());
		} catch (JSONException e1) {
			AppLogger.e(e1.toString());
			// Returning here comes before showProgress, so no progress dialog is left open.
			return;
		}
		JSONObject params = WebJsonHelper.webJson(CommandBean.CHECK_PAY_PWD, jsonData, sign);
		showProgress(RealnameInfoModify1Activity.this);
		VolleyHelper.getInstance().addSSLTask(params, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String errorCode, String msg) {
				dismissProgress();
				// The server's message is shown inline, and the button stays disabled until the
				// next edit.
				tv1.setVisibility(View.VISIBLE);
				tv1.setText(msg);
				btn1.setEnabled(false);
			}

			@Override
			public void onResponse_Body(int status, String token, JSONObject obj) throws JSONException {
				dismissProgress();
				try {
					String camsg = obj.optString("CAMSG");
					if ("00".equals(camsg)) {

						// Clearing the stored ID and bank photo fields means the next page starts
						// with none.
						PaperworkPicture.getInstance().setID_FRONT("");
						PaperworkPicture.getInstance().setID_BACK("");
						PaperworkPicture.getInstance().setBANK_FRONT("");
						PaperworkPicture.getInstance().setHAND_IDCARD("");
						Intent intent = new Intent(RealnameInfoModify1Activity.this, RealnameInfoModify2Activity.class);
						intent.putExtra("TokenID", token);
						startActivity(intent);
						// Removes this page by name, so the string must match what the base class
						// registered.
						RemoveActivity("RealnameInfoModify1Activity");
						switchPage();

					} else {
						ca.checkCAMSG(camsg);
					}
				} catch (Exception e) {
					// Exceptions are only logged; the progress dialog has already been dismissed.
					AppLogger.e(e.toString());
				}
			}

		});

	}
}
