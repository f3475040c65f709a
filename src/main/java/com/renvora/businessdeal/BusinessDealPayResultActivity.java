/*
 * Shows the outcome of a card payment or balance inquiry, built from the extras passed in the
 * starting Intent. onCreate reads the mode flags, card number, amount and order id. It then either
 * parses resultBody as JSON or keeps it as plain error text. A BIT39 of "00" leads to setPayTime
 * and checkFundstate, which uses FUNDSTATE to pick between setPayResult, setTopResult and the
 * unfreeze dialog. The button handlers reuse cardNo and orderId from onCreate for the follow-up
 * screens, and the back paths close the whole flow through onDone.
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
import com.renvora.businessdeal.view.StatusTextView;
import com.renvora.businessdeal.view.StatusTextView.Status;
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

public class BusinessDealPayResultActivity extends BaseActivity {
	/**
	 * Parsed only when isError is false. It stays null on an error or a failed parse, which sends
	 * onCreate to show the error text instead.
	 */
	private JSONObject resultBody;//交易后返回结果
	private String error="";
	private TextView business_result,card_no;//交易结果，卡号
	private TextView money_lable,money_state_lable,orderId_lable;//交易金额，资金状态
	private TextView sucess_or_freeze_tv;
	/**
	 * Both flags are overwritten from the intent in onCreate, where each defaults to true when its
	 * extra is absent.
	 */
	private boolean isInquire=false,isError=false;
	private Intent intent;
	private TextView trade_time;
	private StatusTextView crash_status_tv;//提现状态
	private StatusTextView recepy_status_tv;//签单状态
	private StatusTextView title_tv_amount;
	private View linearLayout3;
	private TextView freeze_img_tv;
	/**
	 * amunt and orderId are read from the intent only when isInquire is false. For an inquiry they
	 * stay empty, so onRecepy shows a toast instead of opening the receipt.
	 */
	private String cardNo="",orderId="",amunt="";//卡号，机构订单号
	public Logger tLogger;
	/**
	 * A BIT39 equal to this value makes onCreate reset the stored sign time to "00" before the
	 * success check.
	 */
	private static final String ERR_LEFT_MAC="L1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_deal_pay_result_activity);
		tLogger= LoggerFactory.getLogger("trade");
		TextView textView=(TextView)findViewById(com.moxie.client.R.id.title);
		textView.setText("交易结果");
		// initView must run before the intent is read, because the extras are written straight
		// into the views it looks up.
		initView();

			intent = getIntent();
			if (null != intent) {
				// Any failure in this block, including a bad JSON string, is only logged.
				// resultBody then stays null and business_result shows error, which is still ""
				// unless the error branch set it.
				try{
				isInquire = intent.getBooleanExtra("isInquire", true);
				isError = intent.getBooleanExtra("isError", true);
				cardNo=intent.getStringExtra("cardNo");//获取卡号
				if (!isInquire) {
					amunt=intent.getStringExtra("amunt");//获取交易金额
					orderId=intent.getStringExtra("orderId");//获取订单号
					money_lable.setText(amunt + " 元");
					orderId_lable.setText(orderId);
				}
				card_no.setText(cardNo);
				if (!isError) {
					resultBody = new JSONObject(intent.getStringExtra("resultBody"));
				} else {
					error = intent.getStringExtra("resultBody");
				}
				}catch(Exception e){
					tLogger.debug("{}",e);
				}
			}


		// A resultBody without BIT39 leaves the result area unchanged apart from the card, amount
		// and order fields already filled.
		if(null != resultBody){
			if (resultBody.has("BIT39")) {
				if(ERR_LEFT_MAC.equals(resultBody.optString("BIT39"))){//更新本地签到时间
					BusinessConfig.getInstance().setSignTime("00");
				}
				// Only "00" counts as success. Any other value, including ERR_LEFT_MAC after its
				// sign time reset, falls to the failure branch.
				if(resultBody.optString("BIT39").equals("00")){//交易成功
					setPayTime();//设置交易时间

					checkFundstate();

				}else{
					// On failure the title status becomes LXKF, the status that onDone checks to
					// show a contact-service toast instead of closing.
					linearLayout3.setVisibility(View.GONE);
					title_tv_amount.setStatus(Status.LXKF);
					if(resultBody.has("RETURNMSG"))
					{
						// BIT39 can be present but empty, and that case is shown as a timeout.
						// Otherwise the code and message are joined, e.g. "05" plus the RETURNMSG
						// text.
						if(TextUtils.isEmpty(resultBody.optString("BIT39"))){
							business_result.setText("交易超时");
						}else{
							business_result.setText(resultBody.optString("BIT39")+resultBody.optString("RETURNMSG"));
						}

					}else {
						business_result.setText(resultBody.optString("BIT39")+"\n交易失败");
					}
				}
			}
		}else {
			business_result.setText(error);
		}
	}


	/**
	 * 检查交易资金状况
	 */
	private void checkFundstate() {
		// An inquiry shows the balance only and skips the fund state and status widgets.
		if (isInquire) {
			//设置账户余额
			setPayResult(false);
			return;
		}
		// When FUNDSTATE is absent, the money state and status widgets keep their layout defaults.
		if (!isInquire&&resultBody.has("FUNDSTATE")) {

			String fundState = "-1";
			try {

				fundState = resultBody.optString("FUNDSTATE");
			} catch (Exception e) {

			}
			// Any value other than "1" or "0" ends in the last branch, which shows "--" as the
			// money state.
			if ("1".equals(fundState)) {//1为冻结，0为正常
				//设置账户余额
				setPayResult(true);
				crash_status_tv.setStatus(StatusTextView.Status.JD);//提现变为解冻
				recepy_status_tv.setStatus(StatusTextView.Status.QGD_GREEN);
				setTopResult(true);
				//弹出对话框，提醒用户可以解冻
				unfreezeDialog();

			}else if ("0".equals(fundState)) {

				money_state_lable.setText("正常");
				//设置账户余额
				setPayResult(false);

				setTopResult(false);
				}else {
					setPayResult(false);
					money_state_lable.setText("--");
				}

			}
	}

	/**
	 * isjd true shows the freeze icon and the frozen label; false hides the icon and shows the
	 * success label.
	 */
	private void setTopResult(boolean isjd) {
		if (isjd) {
			freeze_img_tv.setVisibility(View.VISIBLE);
			sucess_or_freeze_tv.setText("冻结");
			sucess_or_freeze_tv.setTextColor(0xff00ff00);
		}else{
			freeze_img_tv.setVisibility(View.GONE);
			sucess_or_freeze_tv.setText("成功");
			sucess_or_freeze_tv.setTextColor(0xff0000ff);
		}

	}


	/**
	 * 设置账户交易余额信息
	 * @param isjd true 表示已冻结
	 */
	private void setPayResult(boolean isjd) {
		String txt;
		// With AMT, the balance is shown in yuan through formatAmunt, e.g. AMT "12345" gives
		// "余额:123.45 元". Text colour and size are left unchanged.
		if(resultBody.has("AMT")){

//			AMT: string 实时余额
			//				交易成功或余额交易之后通知 AMT (余额)
			txt = "余额:" + formatAmunt(resultBody.optString("AMT")) + " 元";

			business_result.setText(txt);
		}else{
			//显示交易金额
			if (isjd) {

				business_result.setTextColor(0xff00ff00);
			}else{

				business_result.setTextColor(0xff000000);
			}

			// Without AMT, the intent amount is shown with a leading "+". For an inquiry amunt is
			// empty, so the text is just "+".
			txt="+" + amunt;
			business_result.setText(txt);
			business_result.setTextSize(24.0f);
		}
	}

	/**
	 * 设置交易后返回的时间
	 */
	private void setPayTime() {
		// Applies to payments only. A 14-digit yyyyMMddHHmmss value is rewritten with two spaces
		// between date and time. An empty value keeps the layout text, and an unparseable one
		// clears the field.
		if (!isInquire&&resultBody.has("TRADETIME")) {//交易时间

			//平台返回交易时间：yyyyMMddHHmmss
			//客户端要求显示:yyyy-MM-dd  HH:mm:ss
			SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
			SimpleDateFormat tradetimeFormat=new SimpleDateFormat("yyyyMMddHHmmss");
			try{
				if(!TextUtils.isEmpty(resultBody.optString("TRADETIME"))){
					trade_time.setText(dateFormat.format(tradetimeFormat.parse(resultBody.optString("TRADETIME"))));
				}
				}catch(ParseException e){
					trade_time.setText("");
				}
		}
	}

	private void initView() {
		business_result=(TextView)findViewById(R.id.business_result);
		card_no=(TextView)findViewById(R.id.card_no);
		money_lable=(TextView)findViewById(R.id.money_lable);
		money_state_lable=(TextView)findViewById(R.id.money_state_lable);
		orderId_lable=(TextView)findViewById(R.id.orderId_lable);
		trade_time=(TextView)findViewById(R.id.trade_time);
		crash_status_tv=(StatusTextView)findViewById(R.id.crash_status_tv);
		recepy_status_tv=(StatusTextView)findViewById(R.id.recepy_status_tv);
		title_tv_amount=(StatusTextView)findViewById(R.id.title_tv_amount);
		linearLayout3=findViewById(R.id.linearLayout3);
		sucess_or_freeze_tv=(TextView)findViewById(R.id.sucess_or_freeze_tv);
		freeze_img_tv=(TextView)findViewById(R.id.freeze_img_tv);
	}

	/**
	 * Converts fen to yuan with two decimals, e.g. "5" gives "0.05", and an empty input gives
	 * "0.00". It formats with the default locale, so the decimal mark follows the device.
	 */
	private String formatAmunt(String amunt){
		if(TextUtils.isEmpty(amunt)){

			return "0.00";
		}

		return String.format("%.02f",Double.valueOf(amunt)/100);

	}


	@Override
	public void onMore(View v) {
		// onDone(null) always takes the closing branch, so the earlier steps are removed before
		// the next card read or amount entry starts.
		onDone(null);

		if (isInquire) {
			intentToReadCard();
		}else{
			startActivity(new Intent(BaseApp.mContext,EnterMoneyActivity.class));

		}

	}

	private void intentToReadCard() {
		// A POS serial number starting with "GW" uses the K200G card reader screen for the balance
		// read.
		if (AccountManager.getInstance().bInfo.getPOSSN().startsWith("GW")) {
			ReadCardActivityByK200G.startReadCardActivityBalance(this,"","");
		}else{
			ReadCardActivity.startReadCardActivityBalance(this,"","");

		}
	}

	@Override
	public void onBack(View v) {
		onDone(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the whole flow through onDone, and returning true stops the default
		// finish.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			onDone(null);
			return true;
		}
	    return super.onKeyDown(keyCode, event);
	}

	public void showFreezeMsg(View v){
		toastLong("冻结须知");
	}

	public void onDone(View v) {
		//v 为 null 时直接关闭交易流程页面
		if (v != null && ((StatusTextView)v).getStatus() == Status.LXKF) {
			this.toastLong("联系客服");
		}else {


			// Each earlier step of the flow is removed by name through RemoveActivity from
			// BaseActivity.
			RemoveActivity("EnterMoneyActivity");
			RemoveActivity("OrderActivity");
		    RemoveActivity("ReadCardActivity");
		    RemoveActivity("OrderConfirmActivity");
			RemoveActivity("SignatureDealActivity");
			RemoveActivity("BusinessdealResultActivity");
		}
	}

	public void onPayList(View view) {
		//我的流水
		Intent intent = new Intent(this.getApplicationContext(),IncomeStatementActivity.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void onRecepy(View view) {
		// orderId is empty for inquiries and for any intent without an "orderId" extra.
		if (TextUtils.isEmpty(orderId)) {
			this.toastShort("订单号为空，无法查看签购单");
		}else{
			//电子签单
			Intent intent = new Intent(this.getApplicationContext(),RecepyActivity.class);
			intent.putExtra("ORDERID",orderId);
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}


	public void onCrash(View v) {
		// Only TX and JD act here; any other status does nothing. checkFundstate sets JD in its
		// frozen branch.
		Status status = ((StatusTextView)v).getStatus();
		switch(status){
		case TX:
			//去提现
			toDoCrash();
			break;//进入提现界面
			case JD://解冻资金
				onUnfreeze(null);
				break;//进入解冻界面
		}
	}

	public void onUnfreeze(View v) {
		//解冻
		Intent intent = new Intent(this.getApplicationContext(),ThawFromFreeze.class);
		// The card and order numbers are passed under the "cardNum" and "ticketNum" keys.
		intent.putExtra("cardNum",cardNo);
		intent.putExtra("ticketNum",orderId);
		startActivity(intent);


	}


	private void toDoCrash() {
		// Only status "2" opens a cash-out screen. Statuses 1 and 6 show a toast, 0, 3, 4 and 5
		// offer the real-name dialog, and any other value does nothing.
		String status = AccountManager.getInstance().bInfo.getUSER_STATUS();
		// 0 未提交审核，1 审核中，2 审核成功，3审核失败，4，未提交审核修改中,5失败并修改中
		if (status.equals("2")) {
			//新用户提现
			Intent intent=null;
			// The device check picks between the two cash-out screens.
			if (JpushTools.isK100SByLogin(BaseApp.mContext)) {
				intent=new Intent(BaseApp.mContext,GWNewUserCashOutActivity.class);
				
			} else {
				intent=new Intent(BaseApp.mContext,NewUserCashOutActivity.class);
			}
			intent.putExtra("from", "main");

			startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		} else {
			String msg = "";
			if (status.equals("0")) {
				msg = this.getString(R.string.user_audit_realinfo);
			} else if (status.equals("1")) {
				this.toastLong(this.getString(R.string.user_realinfo_auditing));
				return;
			} else if (status.equals("3") || status.equals("5")) {
				msg = this.getString(R.string.user_realinfo_audit_unpassed);
			} else if (status.equals("4")) {
				msg = this.getString(R.string.user_audit_realinfo);
			} else if (status.equals("6")) {
				//认证成功稍后进行
				this.toastLong(this.getString(R.string.user_realinfo_auditing2));
				return;
			} else {
				return;
			}
			// The negative button only dismisses the dialog; the positive one dismisses it and
			// opens RealnameBase.
			CustomDialog.Builder buidler = new CustomDialog.Builder(this);
			buidler.setTitle(R.string.warm_noti);
			buidler.setMessage(msg);
			buidler.setNegativeButton(this.getString(R.string.unaudit_now), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					return;
				}
			});
			buidler.setPositiveButton(this.getString(R.string.realname_audit), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Intent intent = new Intent(BusinessDealPayResultActivity.this.getApplicationContext(),RealnameBase.class);
					BusinessDealPayResultActivity.this.startActivity(intent);
					BusinessDealPayResultActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			// Errors while building or showing the dialog are swallowed, so the tap then has no
			// visible effect.
			try{
			CustomDialog dialog = buidler.create();
			dialog.show();
			}catch(Exception e){

			}
		}
	}

	/**
	 * 对话框提示是否要解冻现金信息
	 */
	private void unfreezeDialog() {
		// Shown only from the frozen branch of checkFundstate. Its single button leads to
		// onUnfreeze.
		CustomDialog.Builder builder = new CustomDialog.Builder(
				BusinessDealPayResultActivity.this);
		builder.setTitle("温馨提示");
		builder.setMessage("系统检测本次交易存在风险，资金将会被冻结，将导致您无法即时提现，请立即前往解冻！");

		builder.setPositiveButton("立即解冻", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				onUnfreeze(null);
			}
		});

		CustomDialog dialog = null;
		try {
			dialog = builder.create();
			// Touches outside the dialog do not close it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

		} catch (Exception e) {

		}
		;
	}

}
