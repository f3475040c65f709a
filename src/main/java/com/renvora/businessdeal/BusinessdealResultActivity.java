/*
 * Shows the outcome of a card trade or a balance inquiry from values passed in the launching
 * Intent, then offers follow-up actions. onCreate reads the extras and picks which layout sections
 * to show for the mode. It then reads the JSON result: a BIT39 of "00" shows success, the balance,
 * the trade time and the fund state. Any other code shows the code with its message. A frozen fund
 * state reveals the unfreeze button and raises a dialog that leads to the thaw screen. Back, done
 * and trade-again all go through onDone, which passes each screen name of the trade flow to
 * RemoveActivity.
 */
package com.renvora.businessdeal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.businessdeal.recepy.RecepyActivity;
import com.renvora.k200G.ReadCardActivityByK200G;
import com.renvora.mpos.R;
import com.renvora.profit.GWNewUserCashOutActivity;
import com.renvora.profit.IncomeStatementActivity;
import com.renvora.profit.NewUserCashOutActivity;
import com.renvora.realname.RealnameBase;
import com.renvora.thawfund.ThawFromFreeze;
import com.renvora.utils.JpushTools;
import com.renvora.view.CustomDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BusinessdealResultActivity extends BaseActivity {

	private TextView business_result;// 交易结果
	private View unfreeze;// 解冻
	private JSONObject resultBody;// 交易结果的json
	private Intent intent;// 交易界面传过来的数据
	private TextView card_no, money_lable, money_state_lable, orderId_lable,
			trade_time;// 交易信息界面
	private View layout0, layout1, layout2, layout3, layout4, linearLayout3,
			linerlayout0;// 结果展示时候的线性控件

	private String error = "";// 失败原因
	private boolean isInquire = false;// true表示交易查询，false表示交易确认
	private boolean isError = false;// 是否交易失败
	private String cardNo = "";// 卡号
	private String orderId = "";// 订单号
	private String amunt = "";// 交易金额
	private String latitude = "";// 纬度
	private String longitude = "";// 经度

	public Logger tLogger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessdeal_result_layout);
		tLogger = LoggerFactory.getLogger("trade");
		TextView titleTextView = (TextView) findViewById(com.moxie.client.R.id.title);
		titleTextView.setText("交易结果");
		// initView must run before the extras are read, because the consume branch below writes
		// into money_lable and orderId_lable.
		initView();
		intent = getIntent();
		if (intent != null) {
			try {
				// Both flags default to true when the extra is missing, so an Intent without them
				// is treated as a failed inquiry and only the error text is shown.
				isInquire = intent.getBooleanExtra("isInquire", true);
				isError = intent.getBooleanExtra("isError", true);
				cardNo = intent.getStringExtra("cardNo");
				latitude = intent.getStringExtra("LATITUDE");
				longitude = intent.getStringExtra("LONGITUDE");
				// Amount and order number are only read for a consume. In inquiry mode orderId
				// stays empty, which makes onRecepy refuse to open the receipt and sends an empty
				// ticketNum from onUnfreeze.
				if (!isInquire) {
					amunt = intent.getStringExtra("amunt");
					orderId = intent.getStringExtra("orderId");
					money_lable.setText(amunt + " 元");
					orderId_lable.setText(orderId);
				}
				card_no.setText(cardNo);
				// On success the resultBody extra is parsed as JSON; on failure it is kept as
				// plain text in error. A parse exception is only logged, leaving resultBody null
				// so the display falls back to error.
				if (!isError)
					resultBody = new JSONObject(
							intent.getStringExtra("resultBody"));
				else
					error = intent.getStringExtra("resultBody");
			} catch (Exception e) {
				tLogger.debug("{}",e);
			}
		}
		// Inquiry mode hides the consume details section linerlayout0 and shows linearLayout3;
		// consume mode does the reverse. layout2 and layout4 start hidden in both modes and are
		// shown only when a successful result carries FUNDSTATE or TRADETIME.
		if (isInquire) {
			linerlayout0.setVisibility(View.GONE);
			linearLayout3.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			layout4.setVisibility(View.GONE);
			layout0.setVisibility(View.GONE);
		} else {
			linerlayout0.setVisibility(View.VISIBLE);
			linearLayout3.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			layout4.setVisibility(View.GONE);
		}

		if (resultBody != null) {
			if (resultBody.has("BIT39")) {
				// This code is checked before the success test, so the sign time is reset whatever
				// text is then displayed.
				if (ERR_LEFT_MAC.equals(resultBody.optString("BIT39"))) {
					BusinessConfig.getInstance().setSignTime("00");
				}
				if (resultBody.optString("BIT39").equals("00")) {
					business_result.setText("交易成功");
					// When AMT is present it replaces the success text with the balance, converted
					// from fen by formatAmunt.
					if (resultBody.has("AMT")) {
						business_result.setText("余额:"
								+ formatAmunt(resultBody.optString("AMT"))
								+ " 元");
					}
					if (!isInquire && resultBody.has("TRADETIME")) {
						// TRADETIME is read as a yyyyMMddHHmmss string and shown as yyyy-MM-dd
						// HH:mm:ss. layout4 is made visible before parsing, so an unparsable value
						// leaves the row visible with empty text.
						SimpleDateFormat dFormat = new SimpleDateFormat(
								"yyyy-MM-dd  HH:mm:ss");
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						try {
							if (!TextUtils.isEmpty(resultBody
									.optString("TRADETIME"))) {
								layout4.setVisibility(View.VISIBLE);
								trade_time.setText(dFormat
										.format(simpleDateFormat.parse(resultBody
												.optString("TRADETIME"))));
							}

						} catch (ParseException e1) {
							trade_time.setText("");
						}
					}
					if (!isInquire && resultBody.has("FUNDSTATE")) {
						layout2.setVisibility(View.VISIBLE);
						// For FUNDSTATE "1" the label reads frozen, the unfreeze button appears
						// and the unfreeze dialog opens at once. For "0" it reads normal, and any
						// other value shows "--".
						String fount_state = "-1";
						try {
							fount_state = resultBody.optString("FUNDSTATE");
						} catch (Exception e) {
						}
						if ("1".equals(fount_state)) {
							money_state_lable.setText("冻结");
							unfreeze.setVisibility(View.VISIBLE);
							unfreezeDialog();
						} else if ("0".equals(fount_state)) {
							money_state_lable.setText("正常");
						} else {
							money_state_lable.setText("--");
						}
					} else {
						layout2.setVisibility(View.GONE);
					}
				} else {
					// A failed consume switches to the same layout as an inquiry, hiding the
					// amount, order, fund state and time rows.
					if (!isInquire) {
						linerlayout0.setVisibility(View.GONE);
						linearLayout3.setVisibility(View.VISIBLE);
						layout2.setVisibility(View.GONE);
						layout4.setVisibility(View.GONE);
					}
					if (resultBody.has("RETURNMSG")) {
						// BIT39 can be present yet empty, and with RETURNMSG that case is shown as
						// a timeout. Otherwise the code and message are joined with no separator.
						if (TextUtils.isEmpty(resultBody.optString("BIT39")))
							business_result.setText("交易超时");
						else
							business_result.setText(resultBody.optString("BIT39") + resultBody.optString("RETURNMSG"));
					} else {
						business_result.setText(resultBody.optString("BIT39")
								+ "\n交易失败");
					}
				}
			} else {
				// A body without BIT39 is shown as raw JSON text.
				business_result.setText(resultBody.toString());
			}
		} else {
			business_result.setText(error);
		}

	}

	private static final String ERR_LEFT_MAC = "L1";// 出现该返回码时重置签到时间

	private void initView() {
		business_result = (TextView) findViewById(R.id.business_result);
		unfreeze = findViewById(R.id.unfreeze);
		linerlayout0 = findViewById(R.id.linerlayout0);
		layout4 = findViewById(R.id.layout4);
		layout3 = findViewById(R.id.layout3);
		layout2 = findViewById(R.id.layout2);
		layout1 = findViewById(R.id.layout1);
		layout0 = findViewById(R.id.layout0);
		linearLayout3 = findViewById(R.id.linearLayout3);
		card_no = (TextView) findViewById(R.id.card_no);
		money_lable = (TextView) findViewById(R.id.money_lable);
		money_state_lable = (TextView) findViewById(R.id.money_state_lable);
		orderId_lable = (TextView) findViewById(R.id.orderId_lable);
		trade_time = (TextView) findViewById(R.id.trade_time);
	}

	// 分转元，保留两位小数
	private String formatAmunt(String originalAmount) {
		// Empty or null input reads as zero. Otherwise the value is divided by 100 and printed
		// with two decimals, so "12345" gives "123.45" and "5" gives "0.05". A non-numeric string
		// makes Double.valueOf throw NumberFormatException.
		if (TextUtils.isEmpty(originalAmount)) {
			return "0.00";
		}
		return String.format("%.02f", Double.valueOf(Double.valueOf(originalAmount) / 100.0));
	}

	/**
	 * 点击再交易
	 * 
	 * @param v
	 */
	@Override
	public void onMore(View v) {
		// The trade-flow screens are released first. Then inquiry mode starts a new balance read
		// and consume mode reopens amount entry.
		onDone(null);
		if (isInquire) {
			intentToReadCard();
		} else {
			Intent intent1 = new Intent(BaseApp.mContext,
					EnterMoneyActivity.class);
			this.startActivity(intent1);
		}
	}
	
	private void intentToReadCard() {
		String sn = AccountManager.getInstance().bInfo.getPOSSN();
		// Terminals whose serial starts with GW use the K200G reader screen and all others use
		// ReadCardActivity. The location received in the extras is forwarded to either one.
		if (sn.startsWith("GW")) {
			ReadCardActivityByK200G.startReadCardActivityBalance(this,
					latitude, longitude);
		} else {
			ReadCardActivity.startReadCardActivityBalance(this,
					latitude, longitude);
		}
	}

	@Override
	public void onBack(View v) {
		onDone(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed to onDone instead of the default handling, so it
		// behaves like the done button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onDone(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onDone(View v) {
		// Each screen of the trade flow, ending with this one, is handed to RemoveActivity by
		// name. The same call is used by onBack and the back key, and it is the first step of
		// onMore.
		RemoveActivity("EnterMoneyActivity");
		RemoveActivity("OrderActivity");
		RemoveActivity("ReadCardActivity");
		RemoveActivity("OrderConfirmActivity");
		RemoveActivity("SignatureDealActivity");
		RemoveActivity("BusinessdealResultActivity");
	}

	/**
	 * 解冻
	 * 
	 * @param v
	 */
	public void onUnfreeze(View v) {
		// The card number and order number go to ThawFromFreeze under the keys cardNum and
		// ticketNum.
		Intent intent = new Intent(getApplicationContext(), ThawFromFreeze.class);
		intent.putExtra("cardNum", cardNo);
		intent.putExtra("ticketNum", orderId);
		startActivity(intent);
	}

	/**
	 * 收益账单
	 * 
	 * @param v
	 */
	public void onPayList(View v) {
		startActivity(new Intent(getApplicationContext(),
				IncomeStatementActivity.class));
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * 签购单
	 * 
	 * @param v
	 */
	public void onRecepy(View v) {
		// orderId is only filled for a consume, so in inquiry mode this always shows the toast. A
		// null orderId is caught here too.
		if(TextUtils.isEmpty(orderId)){
			toastShort("订单号为空，无法查看签购单");
			return;
		}
		Intent intent = new Intent(getApplicationContext(),
				RecepyActivity.class);
		intent.putExtra("ORDERID", orderId);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * 立即提现
	 * 
	 * @param v
	 */
	public void onCrash(View v) {

		// USER_STATUS "2" goes straight to cash-out, choosing the GW screen when
		// JpushTools.isK100SByLogin is true. Statuses 1 and 6 only show a toast, 0 and 4 share one
		// dialog message, and 3 and 5 share another. Any other status does nothing.
		String auiStatus = AccountManager.getInstance().bInfo.getUSER_STATUS();
		if (auiStatus.equals("2")) {
			Intent intent = null;
			if (JpushTools.isK100SByLogin(BaseApp.mContext)) {
				intent = new Intent(BaseApp.mContext,
						GWNewUserCashOutActivity.class);
			} else {
				intent = new Intent(BaseApp.mContext,
						NewUserCashOutActivity.class);
			}
			intent.putExtra("from", "main");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		} else {
			String msgString = "";
			if (auiStatus.equals("0")) {
				msgString = getString(R.string.user_audit_realinfo);
			} else if (auiStatus.equals("1")) {
				toastLong(getString(R.string.user_realinfo_auditing));
				return;
			} else if (auiStatus.equals("4")) {
				msgString = getString(R.string.user_audit_realinfo);
			} else if (auiStatus.equals("3")) {
				msgString = getString(R.string.user_realinfo_audit_unpassed);
			} else if (auiStatus.equals("5")) {
				msgString = getString(R.string.user_realinfo_audit_unpassed);
			} else if (auiStatus.equals("6")) {
				toastLong(getString(R.string.user_realinfo_auditing2));
				return;
			} else {
				return;
			}
			CustomDialog.Builder builder = new CustomDialog.Builder(BusinessdealResultActivity.this);
			builder.setTitle(R.string.warm_noti);
			builder.setMessage(msgString);
			// The negative button only dismisses the dialog, while the positive one also opens
			// RealnameBase.
			builder.setNegativeButton(getString(R.string.unaudit_now),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.setPositiveButton(getString(R.string.realname_audit),
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent intent = new Intent(
									getApplicationContext(),
									RealnameBase.class);
							startActivity(intent);
							overridePendingTransition(
									R.anim.push_left_in,
									R.anim.push_left_out);
						}
					});
			// Any exception from creating or showing the dialog is swallowed, so the tap then has
			// no visible effect.
			try {
				builder.create().show();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Called from onCreate when FUNDSTATE is "1". The dialog has only a positive button, which
	 * leads to onUnfreeze, and touches outside it do not close it.
	 */
	private void unfreezeDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(BusinessdealResultActivity.this);
		builder.setTitle("温馨提示");
		builder.setMessage("系统检测本次交易存在风险，资金将会被冻结，将导致您无法即时提现，请立即前往解冻！");
		builder.setPositiveButton("立即解冻",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onUnfreeze(null);
					}
				});
		CustomDialog dialog;
		try {
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception e) {
		}
	}
}
