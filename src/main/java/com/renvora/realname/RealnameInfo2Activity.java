/*
 * Shows the user's withdrawal bank card, with its branch name and the first and last four digits,
 * fetched from the server when the screen opens, and lets the user change it only after a
 * pay-password check passes. onCreate binds the views and then calls getUserInfos, which copies
 * the response into the shared AccountManager bInfo before filling the views. Tapping the change
 * button either offers to set a trade password or opens PayPasswordPopWin. The encoded password
 * goes through checkPassword, and a VERIFY_RESULT of "1" clears the PaperworkPicture image fields
 * and opens RealnameInfoModify2Activity with the returned token. showPassGuardDialog builds a
 * separate dialog that feeds the same check.
 */
package com.renvora.realname;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.renvora.base.BaseActivity;
import com.renvora.cert.CertBean;
import com.renvora.information.password.SetTradePwdActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.CashOutUtil;
import com.renvora.view.CustomDialog;
import com.renvora.view.pwdkeyboard.PayPasswordPopWin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 展示提现银行卡信息，验证支付密码后进入修改页面
 */
public class RealnameInfo2Activity extends BaseActivity implements View.OnClickListener {
	private Context context;
	/**
	 * tv1 receives the branch name, tv2 the first four card digits and tv6 the last four, all set
	 * in the getUserInfos success callback.
	 */
	private TextView tv1, tv2, tv6;
	/**
	 * Password field of the pass-guard dialog; it is only assigned inside showPassGuardDialog.
	 */
	private EditText ed1;

	/**
	 * Stays null until showPassGuardDialog runs, which is why the checkPassword error handler
	 * tests it before use.
	 */
	private Button btnOk;
	private Button btnCancel;

	/**
	 * Replaced each time showPassGuardDialog runs; the success handler in checkPassword
	 * null-checks it because the popup path never creates it.
	 */
	private Dialog mPassGuardDialog;

	private ImageButton imageBtn1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_card_layout);
		// Views must be bound before the request starts, because the response callback writes
		// straight into tv1, tv2 and tv6.
		initViews();
		getUserInfos();
	}

	private void initViews() {
		// The title id comes from com.moxie.client.R, not the app's R, so the layout's title view
		// has to carry that id.
		TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
		title.setText("提现账号");
		tv1 = (TextView) findViewById(R.id.bank_card_type);
		tv2 = (TextView) findViewById(R.id.bank_card_number1);
		tv6 = (TextView) findViewById(R.id.bank_card_number2);
		Button changeButton = (Button) findViewById(R.id.change_bank_card);
		changeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.change_bank_card:
				// Only the exact string "1" counts as having a trade password; an empty, missing
				// or any other value leads to the setup prompt.
				if (!"1".equals(AccountManager.getInstance().bInfo.getISHAVETRADEPWD())) {
					try {
						CustomDialog.Builder builder = new CustomDialog.Builder(this);
						builder.setTitle("温馨提示").setMessage("您还没有设置支付密码").setNegativeButton("暂不设置",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Declining closes this screen with a slide animation, since the
								// card cannot be changed without a pay password.
								finish();
								overridePendingTransition(R.anim.push_rigt_out,
										R.anim.push_right_in);
							}
						}).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent = new Intent(RealnameInfo2Activity.this, SetTradePwdActivity.class);
								startActivity(intent);
								switchPage();
							}
						});
						CustomDialog mDialog = null;
						mDialog = builder.create();
						mDialog.show();
					} catch (Exception ex) {
						AppLogger.e(ex.toString());
					}

				} else {
					showPwdPoupwin();
				}
				break;
		}
	}

    private void getUserInfos() {
		// The log shows the user name, while the request sends the customer id as USERMP.
		AppLogger.d("用户手机号usermp: " + AccountManager.getInstance().getUserName());
		JSONObject sendData = new JSONObject();
		try {
			sendData.put("USERMP", AccountManager.getInstance().getCustomerId());
			sendData.put("TYPE", "2");
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}

		JSONObject jsonPost = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO,
				sendData);
		// The progress indicator shown here is dismissed first thing in both callbacks.
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jsonPost,
				new VolleyCallBack() {
					@Override
					public void onResponse_Error(String errorKey,
							String errorMsg) {
						dismissProgress();
						final CustomDialog.Builder builder = new CustomDialog.Builder(
								RealnameInfo2Activity.this);
						builder.setTitle(getResources().getString(R.string.realname_wenxin_tishi))
								.setMessage(errorMsg)
								.setNegativeButton("暂不查看",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
																int which) {
												dialog.dismiss();
												RemoveActivity("RealnameInfo1Activity");
											}
										})
								.setPositiveButton("重试看看",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
																int which) {
												// Retrying reissues the whole request, with a fresh
												// progress indicator, before this dialog is
												// cancelled.
												getUserInfos();
												dialog.cancel();
											}

										});

						CustomDialog mDialog = null;
						mDialog = builder.create();
						mDialog.show();

					}

					@Override
					public void onResponse_Body(int statusCode,
							String tokenId, JSONObject json)
							throws JSONException {
						dismissProgress();
						JSONObject bodyJson = json;
						try {

							// optString returns an empty string for absent keys, so any missing
							// field overwrites the earlier bInfo value with "".
							AccountManager.getInstance().bInfo.setUSERID(bodyJson
									.optString("USERID"));
							AccountManager.getInstance().bInfo
									.setUSERNAME(bodyJson.optString("USERNAME"));
							AccountManager.getInstance().bInfo.setIDCARDNO(bodyJson
									.optString("IDCARDNO"));
							AccountManager.getInstance().bInfo.setEMAIL(bodyJson
									.optString("EMAIL"));
							AccountManager.getInstance().bInfo
									.setUSER_STATUS(bodyJson.optString("USER_STATUS"));

							AccountManager.getInstance().bInfo.setCARDNO(bodyJson
									.optString("CARDNO"));
							AccountManager.getInstance().bInfo
									.setBRANCHNAME(bodyJson.optString("BRANCHNAME"));
							AccountManager.getInstance().bInfo
									.setBANKCODE(bodyJson.optString("BANKCODE"));

							AccountManager.getInstance().bInfo.getUSERNAME();
							String cardNo = AccountManager.getInstance().bInfo
									.getCARDNO();
							// A missing card number or one under 10 characters shows a toast and
							// leaves every view unfilled. With at least 10 characters the two
							// four-character slices cannot overlap; for example,
							// "6222021234567890" puts "6222" in tv2 and "7890" in tv6.
							if (TextUtils.isEmpty(cardNo) || cardNo.length() < 10) {
								toastShort("银行卡号输入有误，请重新输入");
								return;
							} else {
								String firstFour = cardNo.substring(0, 4);
								String lastFour = cardNo.substring(cardNo.length() - 4,
										cardNo.length());
								tv2.setText(firstFour);
								tv6.setText(lastFour);

								tv1.setText(AccountManager.getInstance().bInfo
										.getBRANCHNAME());

							}
						} catch (Exception e) {
							AppLogger.e(e.toString());
						}

					}
				});
	}

	private void showPwdPoupwin() {
		final PayPasswordPopWin popwin = new PayPasswordPopWin(RealnameInfo2Activity.this);
		// The popup is anchored to the window's root view, reached through tv1.
		popwin.showPop(tv1.getRootView());

		popwin.setOnInputDoneListener(new PayPasswordPopWin.OnInputDoneListener() {
			@Override
			public void onInputSuccess(final String result) {
				// The popup closes before the request is sent, so on a failed check the user has
				// to tap the change button again.
				popwin.dismiss();
				CertBean certBean = new CertBean();
				// Only the pswEncode result is stored in the bean; the raw digits go no further.
				certBean.setPAYPWD(CashOutUtil.pswEncode(result));
				certBean.setDATA_CERTNO("");
				certBean.setDATA_LENGTH("");
				certBean.setSign("");
				// The sign argument is always the empty string set just above.
				checkPassword(certBean.getSign(), certBean);
			}
		});
	}

	private void showPassGuardDialog(final Context mContext) {
		mPassGuardDialog = new Dialog(mContext, R.style.Pic_dialog_style);
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.dialog_passguard, null);

		// Outside taps do not close the dialog; the cancel button does, and a successful check
		// dismisses it.
		mPassGuardDialog.setCanceledOnTouchOutside(false);
		btnOk = (Button) popupView.findViewById(R.id.btn_pass_guard_ok);
		btnCancel = (Button) popupView.findViewById(R.id.btn_pass_guard_cancel);
		ed1 = (EditText) popupView.findViewById(R.id.passguardedit1);
		imageBtn1 = (ImageButton) popupView
				.findViewById(R.id.realname_info_modify1_activity_imagebtn1);
		ed1.addTextChangedListener(ed1_watcher);
		ed1.setOnFocusChangeListener(ed1_Listener);
		btnCancel.setSelected(true);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tempStr = ed1.getText().toString();
				// the entered password itself is not written to the log
				AppLogger.d("输入的md5是：******");
				// Empty input shows a toast and returns before any other checks run.
				if (TextUtils.isEmpty(tempStr)) {
					toastShort("请输入支付密码");
					btnOk.setEnabled(true);
					return;
				}

                if (TextUtils.isEmpty(tempStr)) {
                    Toast.makeText(mContext, "请输入密码", Toast.LENGTH_LONG).show();
                    ed1.requestFocus();
				} else if (ed1.getText().length() != 6) {
                    Toast.makeText(mContext, "请输入六位数字密码", Toast.LENGTH_LONG).show();
                    ed1.requestFocus();
				} else {
					CertBean certBean = new CertBean();
					certBean.setPAYPWD(CashOutUtil.pswEncode(tempStr));
					certBean.setDATA_CERTNO("");
					certBean.setDATA_LENGTH("");
					certBean.setSign("");
					checkPassword(certBean.getSign(), certBean);
				}

			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPassGuardDialog.cancel();
			}
		});

		imageBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ed1.setText("");
			}
		});

		mPassGuardDialog.setContentView(popupView);
		mPassGuardDialog.show();
	}

	private void checkPassword(String sign, CertBean certBean) {
		JSONObject sendData = new JSONObject();
		try {
			sendData.put("USERMP",
					AccountManager.getInstance().getCustomerId());
			sendData.put("PAYPWD", certBean.getPAYPWD());
			sendData.put("DATA_CERTNO", certBean.getDATA_CERTNO());
			sendData.put("DATA_LENGTH", certBean.getDATA_LENGTH());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
			// When building the JSON fails, nothing is sent and no progress indicator is shown.
			return;
		}

		JSONObject jsonPost = WebJsonHelper.webJson(
				CommandBean.CHECK_PAY_PWD, sendData, sign);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jsonPost,
				new VolleyCallBack() {
					@Override
					public void onResponse_Error(String errorKey,
							final String errorMsg) {
						dismissProgress();
						AppLogger.d(errorKey + "--------------------<>");
						AppLogger.d(errorMsg + "--------------------<>");
						Toast.makeText(RealnameInfo2Activity.this, errorMsg,
								Toast.LENGTH_LONG).show();
						// btnOk is only non-null after the dialog path has run, so only then does
						// an error re-enable it and clear the typed password.
						if (btnOk != null) {
							btnOk.setEnabled(true);
							ed1.setText("");
						}
					}

					@Override
					public void onResponse_Body(int statusCode,
							String msg, JSONObject json) throws JSONException {
						dismissProgress();
						JSONObject bodyJson = json;
						// With optString, a missing VERIFY_RESULT becomes "" and takes the failure
						// branch, because only "1" proceeds.
						String camsg = bodyJson.optString("CAMSG");
						String verifyResult = bodyJson
								.optString("VERIFY_RESULT");

						try {

							AppLogger.d(camsg + "1-------------------------------------------->");
							if ("1".equals(verifyResult)) {
								// The four ID and bank-card image fields of the PaperworkPicture
								// singleton are emptied before the modify screen starts.
								PaperworkPicture.getInstance().setID_FRONT("");
								PaperworkPicture.getInstance().setID_BACK("");
								PaperworkPicture.getInstance().setBANK_FRONT("");
								PaperworkPicture.getInstance().setHAND_IDCARD("");
								Intent intent = new Intent(RealnameInfo2Activity.this,
										RealnameInfoModify2Activity.class);
								if (mPassGuardDialog != null)
									mPassGuardDialog.dismiss();
								// The callback's second argument, named tokenId in getUserInfos,
								// is passed on as the TokenID extra.
								intent.putExtra("TokenID", msg);
								RealnameInfo2Activity.this.startActivity(intent);
								switchPage();
							} else {
								AppLogger.d(camsg + "2-------------------------------------------->");
							}
						} catch (Exception e) {
							AppLogger.e(e.toString());
							AppLogger.d(camsg + "3-------------------------------------------->");
							AppLogger.d(e.toString());
						}
						AppLogger.d(camsg + "4-------------------------------------------->");
					}
				});
	}



	private TextWatcher ed1_watcher = new TextWatcher() {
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
			// Whatever the input length, the OK button stays enabled, so the six-character rule is
			// enforced only when OK is clicked.
			if (s.toString().length() < 6) {
				btnOk.setEnabled(true);
			} else {
				btnOk.setEnabled(true);
			}
			// Both branches hide the clear button, so it stays hidden whether or not text is
			// present.
			if (TextUtils.isEmpty(s.toString())) {
				imageBtn1.setVisibility(View.GONE);
			} else {
				imageBtn1.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * EditText焦点变化监听接口实现类
	 */
	private View.OnFocusChangeListener ed1_Listener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The clear button is hidden whatever the focus or text state.
			if (hasFocus
					&& !TextUtils.isEmpty(ed1.getText().toString())) {
				imageBtn1.setVisibility(View.GONE);
			} else {
				imageBtn1.setVisibility(View.GONE);
			}
		}
	};

}
