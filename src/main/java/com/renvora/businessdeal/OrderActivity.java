/*
 * Shows the payment details for a card transaction and asks the server for an order number.
 * onCreate reads the amount from the launching intent, shows it, and sends a CREATE_ORDER request
 * as an SSL Volley task. A successful reply writes ORDERID into the order_id view. onDone treats
 * that view's text as the readiness check: empty text opens a retry dialog that sends the request
 * again, and any other text starts balance card reading.
 */
package com.renvora.businessdeal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建交易订单并显示收款信息
 */
public class OrderActivity extends BaseActivity
{
	private TextView order_id;
	private TextView business_name;
	private TextView order_money;
	private String money = "";			// 刷卡金额
	private String orderId = "";
	private Intent intent = null;
	private boolean isInquire = false; 	// 是否为查询接口调起
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessdeal_order_layout);
		initView();
		Intent intent = getIntent();
		if (intent != null)
		{
			// The extra may be absent, leaving money null. formatAmunt handles that through
			// TextUtils.isEmpty, and CREATE_ORDER then receives null.
			money=intent.getStringExtra("money");
			// formatAmunt prints the amount as Java's float text. For example, "100" shows as
			// "100.0" and "12.5" stays "12.5". A non-numeric extra throws NumberFormatException
			// here.
			order_money.setText(formatAmunt(money) + " 元");
			// When the extra is missing, isInquire defaults to true. It stays false only when
			// there is no intent at all.
			isInquire = intent.getBooleanExtra("isInquire", true);
		}
		// The order request is sent even when no intent was delivered, in which case money is
		// still "".
		creat_order();
	}

	private String formatAmunt(String amount)
	{
		if (TextUtils.isEmpty(amount))
		{
			return "";
		}
		else
		{
			return "" + Float.parseFloat(amount);
		}
	}
	
	private void initView()
	{		
		TextView title =(TextView)findViewById(com.moxie.client.R.id.title);
		title.setText("收款信息");

		order_id=(TextView)findViewById(R.id.order_id);
		business_name=(TextView)findViewById(R.id.business_name);
		order_money=(TextView)findViewById(R.id.order_money);

	}
	
	/**
	 * 联网获取订单号
	 */
	private void creat_order()
	{
		JSONObject params = WebJsonHelper.webJson(CommandBean.CREATE_ORDER,WebJsonHelper.CREATE_ORDER(money));
		// An error reply does nothing here. order_id therefore stays empty, and the next onDone
		// tap offers the retry dialog.
		VolleyHelper.getInstance().addSSLTask(params, new VolleyCallBack()
		{
			@Override
			public void onResponse_Error(String errCode, String errMsg)
			{
			}

			@Override
			public void onResponse_Body(int code, String message,JSONObject jo) throws JSONException
			{
				// optString returns "" when ORDERID is absent, which also leaves the view empty
				// and leads to the retry path.
				orderId = jo.optString("ORDERID");
				order_id.setText(orderId);
			}
		});

	}

	public void onDone(View v)
	{
		// This checks the displayed text, not the orderId field, so the result depends on what the
		// callback has written to the view.
		if(TextUtils.isEmpty(order_id.getText()))
		{
			tryAginDialog();
			return;
		}else{
			startActivity_ReadCard_Balance();
			return;
		}
	}
	
	/**
	 * 重试对话框
	 */
	private void tryAginDialog()
	{
		new AlertDialog.Builder(this).setTitle("温馨提示")
			.setMessage("交易订单创建失败，是否重试一次？")
			.setNeutralButton("取消", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.dismiss();
				}
			})
			.setNegativeButton("确定", new DialogInterface.OnClickListener()
			{
				// The confirm button sends a new order request, and the dialog closes without
				// waiting for the reply.
				public void onClick(DialogInterface dialog, int which)
				{
					creat_order();
					dialog.dismiss();
				}
			}).show();
	}
	
	private void startActivity_ReadCard_Balance()
	{
		// Card reading starts with two empty strings as its extra arguments.
		ReadCardActivity.startReadCardActivityBalance(this, "", "");
	}

}
