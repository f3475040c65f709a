/*
 * Shows the outcome of a credit card authentication from the reply that CreditCardAuth1Activity
 * passes as the "cardAuthJsonStr" string extra. onCreate parses the reply into fields before
 * initViews binds them to the screen, so those two steps must stay in that order. An empty reply
 * closes the page with the "cardAuthError" text instead. AUTHFLAG picks the icon, the colours and
 * the tip visibility. The retry button reopens CreditCardAuth1Activity in only-authenticate mode,
 * and a Bluetooth-enable result restarts the POS connection service.
 */
package com.renvora.my.bankcard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardAuth2Activity extends BaseActivity implements View.OnClickListener{
	
	private TextView authFalgTv ,authtipTV;
	private ImageView authFalgBtn;
	
	private Button btn1;
	/**
	 * bankName, cardType and cardNo come from the reply; BANKCODE and CARDNO are read only by
	 * submitCard.
	 */
	private String bankName ,BANKCODE ,CARDNO,cardType,cardNo;
	private Button done;
	
	private String authflag,message,msgtip;
	
	private boolean isCashOut ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creditcard_auth2_activity);
		
		Intent intent = getIntent();
		if(intent!=null){
			String CreditStr = intent.getStringExtra("cardAuthJsonStr");
			AppLogger.e("JSONSTR", CreditStr);
			
			// With an empty or missing reply, the error text is toasted and the page is closed
			// before initViews, so no view is set up.
			if(TextUtils.isEmpty(CreditStr)){

				String error = intent.getStringExtra("cardAuthError");
				AppLogger.e("JSONERROR", error);
				toastShort(error);
				RemoveActivity("CreditCardAuth2Activity");
				return;
		}
			
			// optString yields an empty string for any missing field. A malformed string is
			// swallowed by the catch, which leaves the fields null, and the views then show empty
			// text.
			try {
				
				JSONObject json = new JSONObject(CreditStr);
				
				// 认证状态
				authflag = json.optString("AUTHFLAG");
				
				// message
				message = json.optString("MESSAGE");
				// msgtip
				msgtip = json.optString("MSGTIP");
				
				 cardType = json.optString("CARDTYPE");
				 cardNo = json.optString("CARDNO");
				 bankName = json.optString("BANKNAME");
				
			} catch (Exception e) {
			}
			
		}
		
		initViews();
	}

	private void initViews() {
		
		((TextView) findViewById(com.moxie.client.R.id.title)).setText("认证结果");
		
		authFalgBtn = (ImageView) this.findViewById(R.id.authFalgBtn);
		authFalgTv = (TextView) this.findViewById(R.id.authFalgTv);
		authtipTV = (TextView) findViewById(R.id.authtip_tv);
		
		TextView bank_card_add2_tv1 = (TextView)findViewById(R.id.bank_card_add2_tv1);
		TextView bank_card_add2_tv2 = (TextView)findViewById(R.id.bank_card_add2_tv2);
		TextView bank_card_add2_tv3 = (TextView)findViewById(R.id.bank_card_add2_tv3);
		
		btn1 = (Button)findViewById(R.id.bank_card_add2_btn1);
		done = (Button)findViewById(R.id.done);	
		
		btn1.setOnClickListener(this);
		done.setOnClickListener(this);
		
		bank_card_add2_tv1.setText(bankName);
		bank_card_add2_tv2.setText(cardType);
		bank_card_add2_tv3.setText(cardNo);
		
		authFalgTv.setText(message);
		
		// The visibility set here from MSGTIP is overridden below for flags 1, 2 and 3: the tip is
		// hidden on a pass even when present, and visible on a fail or freeze even when empty. Any
		// other flag keeps this visibility and the layout's default icon and colours.
		if(!TextUtils.isEmpty(msgtip)){
			authtipTV.setVisibility(View.VISIBLE);
			authtipTV.setText(msgtip);
		}else{
			authtipTV.setVisibility(View.GONE);
		}
		
		// 认证状态 1：认证通过 2：认证不通过 3：冻结
		
		if("1".equals(authflag)){ // 认证通过
			authFalgBtn.setImageResource(R.drawable.biz_dui);
			authtipTV.setVisibility(View.GONE);
			authFalgTv.setTextColor(getResources().getColor(R.color.green));
			authtipTV.setTextColor(getResources().getColor(R.color.gray));
		}else if("2".equals(authflag)){ // 认证不通过
			authFalgBtn.setImageResource(R.drawable.biz_error);
			authtipTV.setVisibility(View.VISIBLE);
			authFalgTv.setTextColor(getResources().getColor(R.color.red));
			authtipTV.setTextColor(getResources().getColor(R.color.red));
		}else if("3".equals(authflag)){
			authFalgBtn.setImageResource(R.drawable.biz_freeze);
			authtipTV.setVisibility(View.VISIBLE);
			authFalgTv.setTextColor(getResources().getColor(R.color.biz_result_freeze));
			authtipTV.setTextColor(getResources().getColor(R.color.biz_result_freeze));
		}
		
		
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bank_card_add2_btn1:
			// 重新认证
			Intent intent = new Intent(CreditCardAuth2Activity.this, CreditCardAuth1Activity.class);
			// Any non-empty "name" extra puts CreditCardAuth1Activity in only-authenticate mode,
			// so a retry skips device binding and does not overwrite CARDSTATUS.
			intent.putExtra("name", "name");
			startActivity(intent);
			RemoveActivity("CreditCardAuth2Activity");
			break;
		case R.id.done:
			RemoveActivity("CreditCardAuth2Activity");
			break;
		}
	}  

	/**********************************
	 * Description: 这里处理从蓝牙设置界面返回后，根据手机适配器状态返回数据.
	 * 
	 ******************************************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 选择是否打开蓝牙
		if (requestCode == ENABLE_BLUETOOTH) {
			// 适配器已启动
			if (resultCode == Activity.RESULT_OK) {
				// Even after RESULT_OK the adapter state is checked again. The connection service
				// starts only when a POS serial is stored; otherwise nothing more happens.
				if (!BluetoothManageService.enableBuletooth()) {
					toastLong("蓝牙权限被拒绝，无法与POS机通讯");
					return;
				}

				String possn = AccountManager.getInstance().bInfo.getPOSSN();
				if (!TextUtils.isEmpty(possn)) {
					BluetoothManageService.startBluetoothManageService(BaseApp.mContext, possn);
				}
			} else {
				toastLong("蓝牙权限被拒绝，无法与POS机通讯");
			}
		}
	}
	
	/**
	 * Opens the given activity, finishes this one, then runs switchPage for the page transition.
	 */
	private void backTo(Class clazz){
		startActivity(new Intent(this , clazz));
		finish();
		switchPage();
	}

	
	/***************************
	 * Description:提交申请数据 
	 * 
	 *************************/
	private void submitCard() {

		// The button stays disabled while ADD_AUTH_CARD is in flight, and each callback re-enables
		// it in its finally block.
		btn1.setEnabled(false);
		
		JSONObject param = new JSONObject();
		try {
			param.put("USERMP", AccountManager.getInstance().getCustomerId());
			param.put("CARDNO", CARDNO);
			param.put("BANKCODE", BANKCODE);
			param.put("BRANCHNAME", bankName);
		} catch (Exception e) {
			AppLogger.e("BankcardAdd2Activity提交银行卡组json错误" + e.toString());
			return;
		}

		JSONObject req = WebJsonHelper.webJson(CommandBean.ADD_AUTH_CARD, param);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(req, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String str, String message) {

				try {
					dismissProgress();
					new CustomDialog.Builder(CreditCardAuth2Activity.this)
							.setTitle("错误提示")
							.setMessage(message)
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									})
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
											// Confirming the error dialog removes the card-adding
											// pages listed here by their registered names, not
											// this page.
											RemoveActivity("BankcardAddActivity");
											RemoveActivity("MyBankCardActivity");
											// 结束动画
											switchPage();
										}
									}).create().show();
				} catch (Exception e) {
					AppLogger.e(e.toString());
				} finally {
					btn1.setEnabled(true);

				}
			}

			@Override
			public void onResponse_Body(int code, String message, JSONObject body) throws JSONException {

				dismissProgress();
				try {

					// 更新激活状态
					if (!"1".equals(AccountManager.getInstance().bInfo.getCardStatus())) {
						String auth = body.optString("AUTHSTATUS");
						String cardflag = body.optString("CARDFLAG");
						// 认证已通过 设置状态
						if ("1".equals(auth)) {
							// 提交一张卡 未激活
							if ("0".equals(cardflag)) {
								if (!"1".equals(AccountManager.getInstance().bInfo.getCardStatus())) {
									AccountManager.getInstance().bInfo.setCARDSTATUS("4");
								}
							} else if ("1".equals(cardflag)) {
								// 设置状态为 已激活
								AccountManager.getInstance().bInfo.setCARDSTATUS("1");
							}
						} else {
							// 认证未通过，保存返回的认证状态
							AccountManager.getInstance().bInfo.setCARDSTATUS(auth);
						}
					}

					String msg = body.optString("MESSAGE");
					// The success dialog cannot be dismissed by touching outside it, so the user
					// must confirm, and that removes the card-adding pages.
					RemoveActivity("BankcardAdd1Activity");
					CustomDialog dialog = new CustomDialog.Builder(CreditCardAuth2Activity.this)
							.setTitle("温馨提示")
							.setMessage(msg)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
											RemoveActivity("BankcardAdd2Activity");
											RemoveActivity("BankcardAdd1Activity");
											RemoveActivity("BankcardAddActivity");
										}
									}).create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				} catch (Exception e) {
					AppLogger.e(e.toString());

				} finally {
					btn1.setEnabled(true);
				}

			}
		});

	}
	
}
