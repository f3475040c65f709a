/*
 * Confirms a card transaction after the card has been read, then routes it onward. onCreate parses
 * the trade JSON passed in the intent to show the masked card number, the amount and the account
 * fee. onDone sends a trade whose BIT55 value is non-empty straight to SignatureDealActivity. Any
 * other trade triggers a TRADECARD_FREEZE_FLAG request, and the returned FLAG picks
 * SignatureDealActivity (0) or ThawFund1 (1). The card-reader handle is fetched in onResume and
 * released in onDestroy. The back key and the back button both reset the reader and then remove
 * this activity.
 */
package com.renvora.businessdeal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.nexgo.oaf.apiv2.APIProxy;
import com.nexgo.oaf.apiv2.RequestCardInterface;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.thawfund.ThawFund1;
import com.renvora.utils.Base64Coder;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import java.util.Locale;

public class OrderConfirmActivity extends BaseBusinessActivity
{
	public RequestCardInterface requestCard;
	public Logger tLogger;
	private  TextView money_textView;
	private  TextView bank_card_number;
	private  TextView tv_fee;
	private String sign = "";
	private String trade_json_str = "";
	private JSONObject trade_json;
	private String cardNo = "";
	private String amunt = "";
	private String OrderID;
	/**
	 * The flag stays -1 until the server's FLAG reply arrives in getFlag.
	 */
	int flag = -1;
	private String latitude = "";
	private String longitude = "";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The screen stays on while confirmation is pending. onDestroy clears this flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.businessdeal_order_confirm);
		tLogger = LoggerFactory.getLogger("trade");
		initView();
		Intent intent = getIntent();
		if(intent != null)
		{
			sign = intent.getStringExtra("sign");
			trade_json_str = intent.getStringExtra("trade_json");
			latitude = intent.getStringExtra("LATITUDE");
			longitude = intent.getStringExtra("LONGITUDE");
			try
			{

				// A null or malformed trade_json_str throws here, which leaves trade_json, cardNo
				// and OrderID unset. The empty checks in onDone then stop the flow.
				trade_json = new JSONObject(trade_json_str);
				cardNo = Util.stringDeBaseStr(trade_json.optString("BIT2"));
				OrderID = trade_json.optString("ORDERID");
				bank_card_number.setText(handleCardno(cardNo));
				// BIT4 is decoded and then scaled by formatAmunt.
				amunt = formatAmunt(Util.stringDeBaseStr(trade_json.optString("BIT4")));
				money_textView.setText(amunt);
				// The fee comes from the account singleton's bInfo, not from the trade JSON.
				tv_fee.setText(DoubleUtil.doubleToStr(AccountManager.getInstance().bInfo.getFEE()));
			} catch (Exception e) 
			{
				// Any failure in the block is only logged, and the screen shows whatever views
				// were already filled.
				tLogger.debug("{}",e);
			}
		}
		// This runs whether or not parsing succeeded.
		RemoveActivity("ReadCardActivity");
	}

	private String formatAmunt(String amount)
	{
		if (TextUtils.isEmpty(amount))
		{
			return "0.00";
		}
		else
		{
			// The decoded value is divided by 100 and shown with two decimals, so "1234" becomes
			// "12.34". Locale.US keeps the decimal point as '.'.
			return String.format(Locale.US, "%.02f", Double.valueOf(Double.valueOf(amount) / 100));
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		requestCard = APIProxy.getCard(this);
	}
	@Override
	public void onReceiveReset() {

	}
	@Override
	protected void onDestroy() {
		try {
			// The reader handle is released with a null context. Any exception is ignored so that
			// the finally block still runs super.onDestroy.
			requestCard = APIProxy.getCard(null);
		} catch (Exception e){

		}
		finally {
			super.onDestroy();
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
	private String handleCardno(String cardno)
	{
		int lenth = 0;
		String card_num_str = "";
		if (!TextUtils.isEmpty(cardno))
		{
			lenth = cardno.length();
			// The card number needs at least four characters, or substring throws. For example,
			// "6222021234567890" becomes "6222 **** **** 7890".
			card_num_str = cardno.substring(0, 4)+" **** **** "+ cardno.substring(lenth - 4, lenth);
		}
		return card_num_str;
	}
	private void initView()
	{
		TextView title =(TextView)findViewById(com.moxie.client.R.id.title);
		title.setText("刷卡确认");

		money_textView=(TextView)findViewById(R.id.money_textView);
		bank_card_number=(TextView)findViewById(R.id.bank_card_number);
		tv_fee=(TextView)findViewById(R.id.tv_fee);

	}
	
	public void onDone(View v)
	{
		if(TextUtils.isEmpty(OrderID) || TextUtils.isEmpty(cardNo))
		{
			toastShort("卡号或订单号不能为空");
			return;
		}
		
		try
		{
			// getString throws JSONException when BIT55 is missing. The empty catch then swallows
			// it, so the tap has no effect.
			if(!TextUtils.isEmpty(trade_json.getString("BIT55")))//IC卡
			{
				DeliverBean bean = new DeliverBean();
				bean.setOrder_no(OrderID);
				bean.setSign(sign);
				bean.setCard_no(cardNo);
				bean.setAmount(amunt);
				// This path re-serialises the parsed JSON, whereas the FLAG path forwards the
				// original string.
				bean.setTrade_json(trade_json.toString());
				bean.setLatitude(latitude);
				bean.setLongitude(longitude);
				bean.setIsInquire(true);
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SignatureDealActivity.class);
				bean.setAUDIT("2");
				bean.setOCR("2");
				intent.putExtra("DeliverBean", bean);
				startActivity(intent);
			}else//磁条卡
			{
				// The card number is Base64-encoded before it is sent with the order id.
				getFlag(Base64Coder.encodeString(cardNo),OrderID);
			}
		} catch (Exception e)
		{
		}
	}
	/**
	 * 校验当前卡片的状态
	 * @param cardno
	 * @param orderid
	 */
	private void getFlag(String cardno,String orderid) {
		JSONObject jo_params = WebJsonHelper.webJson(CommandBean.TRADECARD_FREEZE_FLAG, WebJsonHelper
				.getFlag(cardno, orderid));
		// Both callbacks dismiss this progress indicator before doing anything else.
		showProgress(this);
		VolleyCallBack bc = new VolleyCallBack()
		{
			@Override
			public void onResponse_Error(String errCode, String errMsg)
			{
				dismissProgress();
				toastShort(errMsg);
			}
			@Override
			public void onResponse_Body(int code, String message, JSONObject jo_body) throws JSONException
			{
				dismissProgress();
				// A missing FLAG makes opt return null and toString throw. Non-numeric text throws
				// NumberFormatException instead.
				flag = Integer.parseInt(jo_body.opt("FLAG").toString());
				DeliverBean bean = new DeliverBean();
				bean.setOrder_no(OrderID);
				bean.setSign(sign);
				bean.setCard_no(cardNo);
				bean.setAmount(amunt);
				bean.setTrade_json(trade_json_str);
				bean.setIsInquire(true);
				Intent intent = new Intent();
				if (flag == 0) {
					// Only the FLAG 0 route passes the location coordinates.
					bean.setLatitude(latitude);
					bean.setLongitude(longitude);
					intent.setClass(getApplicationContext(), SignatureDealActivity.class);
					bean.setAUDIT("2");
					bean.setOCR("2");
					intent.putExtra("DeliverBean", bean);
				} else if (flag == 1) {
					intent.setClass(getApplicationContext(), ThawFund1.class);
					bean.setOCR("0");
					intent.putExtra("DeliverBean", bean);
				}
				startActivity(intent);

			}
		};
		VolleyHelper.getInstance().addSSLTask(jo_params, bc);
	}
	
	@Override
	public void onBack(View v)
	{
		onResetMPos();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			onResetMPos();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void onResetMPos()
	{
		try
		{
			// The reader is reset after a 200 ms pause on the calling thread. If onResume has not
			// run, requestCard is null and the exception is only logged.
			Thread.sleep(200);
			requestCard.requestReset();
			RemoveActivity("OrderConfirmActivity");
		} catch (Exception e)
		{
			tLogger.debug("{}", e);
		}
	}

}
