/*
 * Shows the outcome of a card transaction or balance inquiry from Intent extras. isInquire picks
 * the inquiry or payment layout, and isError picks whether resultBody holds JSON or a plain error
 * message. onCreate reads the response code BIT39 to show either success details (balance, trade
 * time, fund state) or a failure message, and a frozen fund state opens the unfreeze dialog.
 * Button handlers lead to follow-up screens. Leaving through back, more or done goes through
 * onDone, which passes the flow's screen names to RemoveActivity.
 */
package com.renvora.businessdeal.recepy;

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
import com.renvora.businessdeal.BusinessConfig;
import com.renvora.businessdeal.EnterMoneyActivity;
import com.renvora.businessdeal.ReadCardActivity;
import com.renvora.k200G.ReadCardActivityByK200G;
import com.renvora.mpos.R;
import com.renvora.profit.IncomeStatementActivity;
import com.renvora.profit.NewUserCashOutActivity;
import com.renvora.realname.RealnameBase;
import com.renvora.thawfund.ThawFund1;
import com.renvora.view.CustomDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BusinessdealResultActivity extends BaseActivity {
	private TextView business_result;
	private View linerlayout0;
	private Intent intent;
	private View layout0;
	private TextView trade_time;
	private View layout1;
	private TextView card_no;
	private View linearLayout3;
	private TextView money_lable;
	private View layout4;
	private View layout3;
	private View layout2;
	private TextView money_state_lable;
	private TextView orderId_lable;
	private JSONObject resultBody;
	private String error = "";
	private boolean isInquire = false;
	private boolean isError = false;
	private String cardNo = "";
	private String orderId = "";
	private String amunt = "";
	private View unfreeze;

	public Logger tLogger;

	/**
	 * Response code that, when returned in BIT39, resets the stored sign time to "00".
	 */
	private static final String ERR_LEFT_MAC = "L1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessdeal_result_layout);
		tLogger = LoggerFactory.getLogger("trade");
		TextView title_msg = (TextView) findViewById(com.moxie.client.R.id.title);
		title_msg.setText("交易结果");
		initView();
		intent = getIntent();
		if (null != intent) {
			try {
				// Both flags default to true, so a missing extra is treated as an inquiry whose
				// resultBody is an error message.
				isInquire = intent.getBooleanExtra("isInquire", true);
				isError = intent.getBooleanExtra("isError", true);
				cardNo = intent.getStringExtra("cardNo");
				// Amount and order number are read only for payments; the order number is also
				// what onRecepy and onUnfreeze pass on.
				if (!isInquire) {
					amunt = intent.getStringExtra("amunt");
					orderId = intent.getStringExtra("orderId");
					money_lable.setText(amunt + " 元");
					orderId_lable.setText(orderId);
				}

				card_no.setText(cardNo);
				if (!isError) {
					// A parse failure jumps to the catch below and leaves resultBody null, so the
					// last branch shows the error string instead.
					resultBody = new JSONObject(intent.getStringExtra("resultBody"));
				} else {
					error = intent.getStringExtra("resultBody");
				}
			} catch (Exception e) {
				tLogger.debug("{}", e);
			}
		}

		// Initial arrangement for each mode; the response handling below may then show layout2 and
		// layout4 or, on a failed payment, switch to the inquiry arrangement.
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
		if (null != resultBody) {
			if (resultBody.has("BIT39")) {
				// Checked apart from the success test, so the sign time is reset before the
				// failure message is built.
				if (resultBody.optString("BIT39").equals(ERR_LEFT_MAC)) {
					BusinessConfig.getInstance().setSignTime("00");
				}
				// BIT39 "00" is success; any other value, including an empty one, goes to the
				// failure branch.
				if (resultBody.optString("BIT39").equals("00")) {
					business_result.setText("交易成功");
					// AMT replaces the success text with the balance, e.g. "12345" is shown as
					// 123.45.
					if (resultBody.has("AMT")) {
						business_result.setText(
								"余额:" + formatAmunt(resultBody.optString("AMT")) + " 元");
					}
					if (!isInquire) {

						if (resultBody.has("TRADETIME")) {
							// TRADETIME arrives as yyyyMMddHHmmss and is reformatted for display;
							// layout4 is made visible before parsing, so an unparsable non-empty
							// value shows the row with a blank time.
							SimpleDateFormat format = new SimpleDateFormat(
									"yyyy-MM-dd  HH:mm:ss");
							SimpleDateFormat format1 = new SimpleDateFormat(
									"yyyyMMddHHmmss");
							try {
								if (!TextUtils.isEmpty(resultBody
										.optString("TRADETIME"))) {
									layout4.setVisibility(View.VISIBLE);
									trade_time.setText(format.format(
											format1.parse(resultBody
													.optString("TRADETIME"))));
								}
							} catch (ParseException e) {
								trade_time.setText("");
							}
						}
					}

					if (!isInquire) {
						if (resultBody.has("FUNDSTATE")) {
							layout2.setVisibility(View.VISIBLE);
							String fundState = "-1";
							try {
								fundState = resultBody.optString("FUNDSTATE");
							} catch (Exception e) {
								fundState = "-1";
							}
							// FUNDSTATE "1" marks the funds frozen: the unfreeze button appears
							// and the unfreeze dialog opens at once; "0" shows normal and any
							// other value shows "--".
							if ("1".equals(fundState)) {
								money_state_lable.setText("冻结");
								unfreeze.setVisibility(View.VISIBLE);
								unfreezeDialog();
							} else if ("0".equals(fundState)) {
								money_state_lable.setText("正常");
							} else {
								money_state_lable.setText("--");
							}
						} else {
							layout2.setVisibility(View.GONE);
						}
					} else {
						layout2.setVisibility(View.GONE);
					}
				}else{
					// A failed payment hides the payment rows and uses the inquiry arrangement to
					// show the message.
					if(!isInquire){
						linerlayout0.setVisibility(View.GONE);
						linearLayout3.setVisibility(View.VISIBLE);
						layout2.setVisibility(View.GONE);
						layout4.setVisibility(View.GONE);
					}
					if(resultBody.has("RETURNMSG")){
						// With RETURNMSG present, an empty BIT39 is reported as a timeout;
						// otherwise the code is put in front of the message.
						if(TextUtils.isEmpty(resultBody.optString("BIT39")))
						{
						 business_result.setText("交易超时");
						}else{
							business_result.setText(resultBody.optString("BIT39") + resultBody
							.optString("RETURNMSG"));
						}
				}else{
						business_result.setText(
								resultBody.optString("BIT39") + "\n交易失败");
					}
				}
			} else {
				// Without BIT39 the raw JSON text is shown as it is.
				business_result.setText(resultBody.toString());
			}
		} else {
			// Error path: the plain message taken from the resultBody extra.
			business_result.setText(error);
		}
	}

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

	/**
	 * Divides the amount by 100 and formats it with two decimals, e.g. "5" becomes "0.05"; empty
	 * or null gives "0.00", and a non-numeric value throws NumberFormatException from
	 * Double.valueOf.
	 */
	private String formatAmunt(String amnut) {
		if (TextUtils.isEmpty(amnut)) {
			return "0.00";
		}
		return String.format("%.02f", Double.valueOf(amnut) / 100);
	}

	/**
	 * <b>描述：</b><br>
	 * 更多
	 * 
	 * @param view
	 */
	@Override
	public void onMore(View view) {
		// onDone runs first, so the flow's screen names reach RemoveActivity before the next
		// screen starts: a new card read for inquiries, a new amount entry for payments.
		onDone(null);
		if (isInquire) {
			intentToReadCard();
		} else {
			startActivity(new Intent(BaseApp.mContext, EnterMoneyActivity.class));
		}
	}

	private void intentToReadCard() {
		// Terminal serial numbers starting with "GW" use the K200G reader screen; all others use
		// the default reader.
		if (AccountManager.getInstance().bInfo.getPOSSN().startsWith("GW")) {
			ReadCardActivityByK200G.startReadCardActivityBalance(this, "", "");
		} else {
			ReadCardActivity.startReadCardActivityBalance(this, "", "");
		}
	}

	@Override
	public void onBack(View view) {
		onDone(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back is consumed and routed through onDone, the same as the on-screen back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onDone(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * <b>描述：</b><br>
	 * 结束界面
	 * 
	 * @param view
	 */
	public void onDone(View view) {
		// 移除不要的activity
		RemoveActivity("EnterMoneyActivity");
		// Each earlier step of the flow is named, ending with this screen's own name.
		RemoveActivity("OrderActivity");
		RemoveActivity("ReadCardActivity");
		RemoveActivity("OrderConfirmActivity");
		RemoveActivity("SignatureDealActivity");
		RemoveActivity("BusinessdealResultActivity");

	}

	public void onUnfreeze(View view) {
		// ThawFund1 receives this transaction's card number and order number as cardNum and
		// ticketNum.
		Intent intent = new Intent(getApplicationContext(), ThawFund1.class);
		intent.putExtra("cardNum", cardNo);
		intent.putExtra("ticketNum", orderId);
		startActivity(intent);
	}

	/**
	 * <b>描述：</b><br>
	 * 点击查看收益明细
	 * 
	 * @param view
	 */
	public void onPayList(View view) {

		startActivity(
				new Intent(getApplicationContext(), IncomeStatementActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void onRecepy(View view) {
		// Without an order number, which inquiries never set, only a toast is shown.
		if (TextUtils.isEmpty(orderId)) {
			toastShort("订单号为空，无法查看签购单");
		} else {
			Intent intent = new Intent(getApplicationContext(), RecepyActivity.class);
			intent.putExtra("ORDERID", orderId);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	public void onCrash(View view) {
		String whichpos;
		String user_STATUS = AccountManager.getInstance().bInfo.getUSER_STATUS();
		// USER_STATUS "2" goes straight to cash-out. "1" and "6" only toast, and unlisted statuses
		// do nothing. "0", "3", "4" and "5" go on to a dialog offering real-name verification.
		if (user_STATUS.equals("2")) {
			Intent intent = new Intent(getApplicationContext(), NewUserCashOutActivity.class);
			intent.putExtra("from", "main");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			return;
		}
		if (user_STATUS.equals("0")) {
			whichpos = getString(R.string.user_audit_realinfo);
		} else if (user_STATUS.equals("1")) {
			toastLong(getString(R.string.user_realinfo_auditing));
			return;
		} else if ((user_STATUS.equals("3")) || (user_STATUS.equals("5"))) {
			whichpos = getString(R.string.user_realinfo_audit_unpassed);
		} else if (user_STATUS.equals("4")) {
			whichpos = getString(R.string.user_audit_realinfo);
		} else {
			if (user_STATUS.equals("6")) {
				toastLong(getString(R.string.user_realinfo_auditing2));
			}
			return;
		}

		// The negative button just closes the dialog and the positive one opens RealnameBase; any
		// exception from showing it is swallowed.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.warm_noti);
		builder.setMessage(whichpos);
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
						startActivity(new Intent(
								getApplicationContext(), RealnameBase.class));
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				});
		try {
			builder.create().show();
		} catch (Exception e) {

		}
	}

	/**
	 * Modal prompt: touches outside do not cancel it, and its only button closes it and calls
	 * onUnfreeze.
	 */
	private void unfreezeDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("系统检测本次交易存在风险，资金将会被冻结，将导致您无法即时提现，请立即前往解冻！");
		builder.setPositiveButton("立即解冻", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				onUnfreeze(null);
			}
		});

		try {
			CustomDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception e) {

		}
	}

}
