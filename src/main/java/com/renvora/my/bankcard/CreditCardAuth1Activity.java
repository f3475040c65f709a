/*
 * Takes a credit card number typed by the user, strips its spaces and validates it with
 * CheckBankNumber.luhmCheck. It then sends the number with the customer id as a SWIPE_AUTH
 * request, and the reply's AUTHFLAG decides where the user goes next. The "name" and "cardpackage"
 * extras, read once in initView, select the mode. With no name the page is a step of a larger
 * flow, and a pass leads to device binding. With a name it only authenticates, and a pass opens
 * the card list or the result page. When the account already has a POS serial, a second entry
 * reads the card by swipe after Bluetooth, connection and firmware checks.
 */
package com.renvora.my.bankcard;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.businessdeal.ConfigVersion;
import com.renvora.businessdeal.MposUpdateActivity;
import com.renvora.businessdeal.ReadCardActivity;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.myDevice.activity.BindDeviceActivity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.CheckBankNumber;
import com.renvora.view.AuthStatusBar;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardAuth1Activity extends BaseActivity implements View.OnClickListener {
    
	
	AuthStatusBar auth_status_bar;
	private Button auth_creditcard_btn;
	private TextView tv_credit_name;
	private EditText et_cardno;
	private ImageView iv_more;
	// 非空表示只做认证
	private String name = "";
	// 是否卡包进入
	private String cardpackage="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.creditcard_auth1_activity);
		initView();
	}

	private void initView() {
		
		Intent data = getIntent();
		// A missing extra leaves name null, which TextUtils.isEmpty treats as empty, so isOnlyAuth
		// is false; the retry button of CreditCardAuth2Activity passes a non-empty value to force
		// only-authenticate mode.
		name = data.getStringExtra("name");
		cardpackage=data.getStringExtra("cardpackage");
		
		
		auth_creditcard_btn=(Button) findViewById(R.id.auth_creditcard_btn);
		auth_creditcard_btn.setOnClickListener(this);
		tv_credit_name=(TextView) findViewById(R.id.tv_credit_name);
		
		((TextView) findViewById(com.moxie.client.R.id.title)).setText("信用卡认证");
		
		iv_more= (ImageView) findViewById(R.id.more);
		iv_more.setImageResource(R.drawable.credit_info);
		iv_more.setOnClickListener(this);
		iv_more.setVisibility(View.VISIBLE);

		// 获取输入卡号
		et_cardno = (EditText) findViewById(R.id.et_card);
		
		// 如果已经绑定了设备，设置刷卡认证入口
		if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getPOSSN())) {
			// The swipe entry reuses the title_tv_amount view; its click listener is attached only
			// when the account has a POS serial.
			TextView title_tv_amount = (TextView) findViewById(R.id.title_tv_amount);
			title_tv_amount.setVisibility(View.GONE);
			title_tv_amount.setText("刷卡认证");
			// 刷卡认证
			title_tv_amount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checks run in order: Bluetooth on, POS connected, firmware current. Only
					// when all pass does ReadCardActivity start, with CreditCardAuth2Activity as
					// its target, and this page is removed.
					if (BluetoothManageService.enableBuletooth()) {
						if (BluetoothManageService.isOnline()) {
							if (isNeedUpdate()) {
								chooseMposUpdate(true);
							} else {
								ReadCardActivity.startReadCardActivityTakeCardNum(CreditCardAuth1Activity.this,
										CreditCardAuth2Activity.class);
								RemoveActivity("CreditCardAuth1Activity");
							}
						} else {
							// Bluetooth is on but the POS is offline, so this tap only starts the
							// connection service for the stored serial; the user must tap again
							// once it is connected.
							BluetoothManageService.startBluetoothManageService(BaseApp.mContext,
									AccountManager.getInstance().bInfo.getPOSSN());
						}
					} else {
						startBluetoothForResult();
					}
				}
			});

		}
		
		auth_status_bar = (AuthStatusBar) findViewById(R.id.auth_status_bar);
		if (auth_status_bar != null) auth_status_bar.setStatusStep(2);
		
		// In only-authenticate mode the name comes from the business info and the step bar is
		// hidden. The button reads "confirm" when the page was opened from the card package and
		// "submit authentication" otherwise.
		if(isOnlyAuth()){
			String name = AccountManager.getInstance().getBussinessInfo().getUSERNAME();
			tv_credit_name.setText(setShowName(name));
			auth_status_bar.setVisibility(View.GONE);
			
			// 区分卡包进入信用卡认证
			if(isFromCardPackage()){// 卡包
				auth_creditcard_btn.setText(R.string.ensure);//确定 
			}else{
				auth_creditcard_btn.setText(R.string.submit_auth);//提交认证  
			}
			
			
		}else{
			String name = PaperworkPicture.getInstance().getUSER_NAME();
			tv_credit_name.setText(setShowName(name));
		}
		
	}
	
	/**
	 * 只显示姓名最后一个字，其余用*代替
	 * 姓名为：张三 显示： *三
	 * @param name
	 * @return
	 */
	private String setShowName(String name) {
		if (TextUtils.isEmpty(name)) {
			return "";
		}
		// For a name of length n it appends n-1 stars and then the last character, e.g. "ABCD"
		// gives "***D"; a one-character name is shown unmasked.
		int length = name.length();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length - 1; i++) {
			sb.append("*");
		}
		sb.append(name.substring(length - 1, length));
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.auth_creditcard_btn:
			// Emptiness is checked before spaces are removed, so input made only of spaces passes
			// here and reaches luhmCheck as an empty string.
			String trim = et_cardno.getText().toString();
			if(TextUtils.isEmpty(trim)){
				toastLong("银行卡号不能为空");
				return;
			}
			String cardNo = trim.replaceAll(" ", "");
			// luhmCheck returns the string "true" on success; any other value is shown as the
			// error toast.
			String luhmCheck = CheckBankNumber.luhmCheck(cardNo);
			if("true".equals(luhmCheck)){
				doQueryCard(cardNo);
			}else{
				toastShort(luhmCheck);
			}
			break;
		}
	}

	/**
	 * Progress is shown before the request and dismissed first in both callbacks. A JSON error
	 * while the params are built is swallowed, and the request still goes out.
	 */
	private void doQueryCard(String cardNo) {
		JSONObject param = null;
		try {
			param = new JSONObject();
			param.put("USERMP", AccountManager.getInstance().getCustomerId());
			param.put("CARDNO", cardNo.trim()+"");
		} catch (Exception e) {
		}

		showProgress(CreditCardAuth1Activity.this);
		JSONObject req = WebJsonHelper.webJson(CommandBean.SWIPE_AUTH, param);
		VolleyHelper.getInstance().addSSLTask(30000, req,new VolleyCallBack() {
					
					// bodyStr and errorMsg belong to this callback object. errorMsg is set only in
					// onResponse_Error, so on the success path it is still empty when handed to
					// showCreditAuthDetail.
					private String bodyStr="";
					private String errorMsg ="";

					@Override
					public void onResponse_Error(String str, String message) {
						dismissProgress();
						errorMsg = message;
						// The code "-10" is replaced by a network-busy message. Otherwise the
						// server message is shown, or the generic failure string when that message
						// is empty.
						if("-10".equals(str)){
							errorMsg = "网络繁忙，请稍候重试";
						}
						if(!TextUtils.isEmpty(errorMsg)){
							toastShort(errorMsg);
						}else{
							toastShort(getString(R.string.credit_card_auth_fail));
						}
					}

					@Override
					public void onResponse_Body(int code, String msg, JSONObject result) throws JSONException {

						dismissProgress();
						
						bodyStr=result.toString();
						
						try {
							// 认证状态 1：认证通过 2：认证不通过，附带提示
							String authflag = result.optString("AUTHFLAG");
							
							String TYPE = result.optString("CARDTYPE");
							
							// message
							String message = result.optString("MESSAGE");
							// msgtip
							String msg1 = result.optString("MSGTIP");
							
							
							// On "1" the route depends on the mode: the full flow goes to
							// bindDevice, the card package opens MyCreditCardActivity, and plain
							// only-authenticate opens the result page with the raw reply. On "2"
							// it shows MSGTIP or the generic failure. Any other value, including a
							// missing field (optString gives ""), shows the generic failure.
							if("1".equals(authflag)){ //认证通过    AUTHFLAG==1
								
								if(isOnlyAuth()){
									if(isFromCardPackage()){
										// 卡包进入：跳转到我的信用卡
										MyCreditCardActivity.newInstance(CreditCardAuth1Activity.this);
										RemoveActivity("CreditCardAuth1Activity");
									}else{
										// 只认证  显示认证结果
										showCreditAuthDetail(bodyStr,errorMsg);
									}
								}else{
									// 去绑定设备
									bindDevice();
								}
							}else if("2".equals(authflag)){// 不合格认证  显示提示
								if(!TextUtils.isEmpty(msg1)){
									toastShort(msg1);
								}else{
									toastShort(getString(R.string.credit_card_auth_fail));
								}
							}else{
								toastShort(getString(R.string.credit_card_auth_fail));
							}
							
							// This runs after every reply with a body, whatever the flag, but only
							// in the full flow: the raw AUTHFLAG, possibly empty, becomes the
							// account's CARDSTATUS.
							if(TextUtils.isEmpty(name)){
							// 赋予认证状态值
							AccountManager.getInstance().bInfo.setCARDSTATUS(authflag+"");
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * 是否是只认证
	 * @return
	 */
	private boolean isOnlyAuth(){
		if(!TextUtils.isEmpty(name)){
			return true;
		}
		return false;
	}
	/**
	 * 是否从卡包进入
	 * @return
	 */
	private boolean isFromCardPackage(){
		if(!TextUtils.isEmpty(cardpackage)){
			return true;
		}
		return false;
	}

	/**
	 * 已绑定设备：打开认证申请页面
	 * 未绑定设备：去绑定设备
	 */
	private void bindDevice() {
		// With a POS serial already saved, the auth-success web page opens; without one the user
		// is sent to BindDeviceActivity. This page is removed in both cases.
		String possn =AccountManager.getInstance().bInfo.getPOSSN();
		AppLogger.d("JAMY", "possn:" + possn);
		if (!TextUtils.isEmpty(possn)) {  // 服务端返回已绑定
			H5Activity.newInstance(CreditCardAuth1Activity.this,"认证申请",VolleyHelper.URL_AUTH_SUCCESS,false);
		} else {
			// 客户未绑定任何设备，去绑定 
			Intent intent = new Intent(CreditCardAuth1Activity.this, BindDeviceActivity.class);
			startActivity(intent);
			switchPage();
		}
		RemoveActivity("CreditCardAuth1Activity");
	}
	
	/**
	 * 显示信用卡认证结果
	 */
	private void showCreditAuthDetail(String bodyStr, String errorMsg) { 
		// The reply and the error text travel as string extras. CreditCardAuth2Activity re-parses
		// the reply, and it closes with a toast of the error when the reply string is empty.
		Intent intent  = new Intent(CreditCardAuth1Activity.this, CreditCardAuth2Activity.class);
		intent.putExtra("cardAuthJsonStr", bodyStr+"");
		intent.putExtra("cardAuthError", errorMsg+"");
		startActivity(intent);
		RemoveActivity("CreditCardAuth1Activity");
	}
	
	/**
	 * 描述: 是否需要更新固件
	 * 		返回 true 需要更新 
	 * @return
	 */
	private boolean isNeedUpdate() {
		// Looks up a config value by POS serial; an update is needed only when that value is "0"
		// and checkPSSN accepts the serial.
		String type = ConfigVersion.getInstance().getValue(AccountManager.getInstance().bInfo.getPOSSN());
		if ("0".equals(type) && ConfigVersion.checkPSSN(AccountManager.getInstance().bInfo.getPOSSN())) {
			return true;
		}
		return false;
	}

	/**
	 * 选择固件升级，取消则继续刷卡认证
	 */
	private void chooseMposUpdate(boolean forceMandatory) {
		// The positive button opens MposUpdateActivity with UPDATE_TYPE "K200Q_ZIP_UPDATE" and
		// leaves this page open. The negative button skips the update and starts card reading just
		// as the no-update path does.
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("检测到可更新的POS机固件程序，是否前往更新？");
		builder.setTitle(getResources().getString(R.string.warm_noti));
		builder.setPositiveButton("前往", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(CreditCardAuth1Activity.this, MposUpdateActivity.class);
				intent.putExtra("UPDATE_TYPE", "K200Q_ZIP_UPDATE");
				startActivity(intent);
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ReadCardActivity.startReadCardActivityTakeCardNum(CreditCardAuth1Activity.this, CreditCardAuth2Activity.class);
				RemoveActivity("CreditCardAuth1Activity");
			}
		});
		builder.create().show();
	}
	
}
