/*
 * Second step of adding a bank card. onCreate reads the card type, bank name, card number and bank
 * code from the launching Intent, initViews shows them and hides or shows the expiry and
 * security-code block, and initListeners routes four buttons to onClick. onClick checks the inputs
 * against that block's visibility. When they pass, it forwards the entered values and the incoming
 * extras to VertifyPhoneCodeActivity. The three info buttons instead open an image hint dialog
 * through showBitmapNoti.
 */
package com.renvora.my.bankcard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.mpos.tools.Util;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.view.ClearEditText;
import com.renvora.view.CustomDialog;

public class BankcardAdd2Activity extends BaseActivity implements View.OnClickListener{

	private Context mContext;
	private ClearEditText et_validity,et_safe_code;//有效期
	private ClearEditText et_phone;//手机口
	private Button btn1;
	private LinearLayout ll_bank_card_info;
	private ImageButton phone_info,secury_info,valid_info;
	/**
	 * Copied once from the Intent in onCreate and reused unchanged when building the next Intent;
	 * each stays null if the launcher did not supply that extra.
	 */
	private String cardType,bankName,cardNo,BANKCODE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.codepay_card_message);
		mContext = this;
		Intent intent = getIntent();
		if(intent!=null){
			cardType = intent.getStringExtra("CARDTYPE");
			bankName = intent.getStringExtra("BRANCHNAME");
			cardNo = intent.getStringExtra("CARDNO");
			BANKCODE = intent.getStringExtra("BANKCODE");
		}
		// initViews must run before initListeners, because initListeners dereferences the buttons
		// that initViews assigns.
		initViews();
		initListeners();
	}

	private void initViews() {
		((TextView) findViewById(com.moxie.client.R.id.title)).setText("填写银行卡信息");
		TextView bank = (TextView) findViewById(R.id.bank_card_add2_tv1);
		TextView type = (TextView) findViewById(R.id.bank_card_add2_tv2);
		et_validity = (ClearEditText) findViewById(R.id.et_validity);
		et_safe_code = (ClearEditText) findViewById(R.id.et_safe_code);
		et_phone = (ClearEditText) findViewById(R.id.et_phone);
		ll_bank_card_info = (LinearLayout) findViewById(R.id.ll_bank_card_info);
		// Only the semi-credit and credit card type strings show the expiry and security-code
		// block. Any other value, including null, hides it, and onClick then skips those two
		// checks.
		if("准贷记卡".equals(cardType)||"贷记卡".equals(cardType)){
			ll_bank_card_info.setVisibility(View.VISIBLE);
		}else{
			ll_bank_card_info.setVisibility(View.GONE);
		}
		btn1 = (Button) findViewById(R.id.bank_card_add2_btn1);
		bank.setText(bankName);
		type.setText(cardType);

		phone_info = (ImageButton) findViewById(R.id.phone_info);
		secury_info = (ImageButton) findViewById(R.id.secury_info);
		valid_info = (ImageButton) findViewById(R.id.valid_info);


	}

	private void initListeners() {
		btn1.setOnClickListener(this);
		phone_info.setOnClickListener(this);
		secury_info.setOnClickListener(this);
		valid_info.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.bank_card_add2_btn1:
				String validity = et_validity.getText().toString();
				String safe_code = et_safe_code.getText().toString();
				String phone = et_phone.getText().toString();
				// The visibility set in initViews serves as the card-type flag here, so a card
				// whose block is hidden passes with an empty expiry and security code.
				if(ll_bank_card_info.getVisibility() == View.VISIBLE){
					if(TextUtils.isEmpty(validity)){
						toastShort("请输入有效期");
						return;
					}
				}

				if(ll_bank_card_info.getVisibility() == View.VISIBLE){
					if(TextUtils.isEmpty(safe_code)){
						toastShort("请输入安全码");
						return;
					}
				}

				// The phone number is checked for every card type. A non-empty value must also
				// pass Util.isPhone, or the generic incorrect-information string resource is
				// shown.
				if(TextUtils.isEmpty(phone)){
					toastShort("请输入手机号");
					return;
				}
				if (!Util.isPhone(phone)) {
					toastShort(getResources().getString(R.string.informatoin_is_not_right));
					return;
				}


				Intent intent = new Intent(BankcardAdd2Activity.this,VertifyPhoneCodeActivity.class);
				intent.putExtra("CARDTYPE",cardType);
				// The card number goes out under both the cardNO and CARDNO keys.
				intent.putExtra("cardNO",cardNo);
				intent.putExtra("BRANCHNAME",bankName);

				intent.putExtra("BANKCODE",BANKCODE);
				intent.putExtra("CARDNO",cardNo);
				// When the info block is hidden, VALIDITY and SAFECODE can be empty strings.
				intent.putExtra("VALIDITY",validity);
				intent.putExtra("SAFECODE",safe_code);
				intent.putExtra("PHONENO",phone);
				startActivity(intent);
				break;
			case R.id.phone_info:
				//提示弹框
				showBitmapNoti(mContext.getResources().getDrawable(R.drawable.bank_card_phone_noti));
				break;
			case R.id.secury_info:
				//提示弹框
				showBitmapNoti(mContext.getResources().getDrawable(R.drawable.bank_card_safe_code_noti));
				break;
			case R.id.valid_info:
				//提示弹框
				showBitmapNoti(mContext.getResources().getDrawable(R.drawable.bank_card_expiried_state));
				break;
			default:
				break;

		}

	}
	/**
	 * Builds a dialog with a fixed title and the given drawable as its body. The positive button
	 * only cancels it, so dismissing the hint changes no state on this screen.
	 */
	private void showBitmapNoti(Drawable drawable) {
		CustomDialog dialog = new CustomDialog.Builder(this).setTitle("提示").setDrawable(drawable).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override

			public void onClick(DialogInterface dialog, int which) {

				dialog.cancel();
			}
		}).create();
		dialog.show();
	}
}
