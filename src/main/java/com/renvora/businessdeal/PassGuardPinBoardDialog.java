/*
 * A modal PIN-entry dialog built on the PassGuardEdit secure keyboard, which shows a reordered
 * numeric pad that accepts up to 12 characters. The entered PIN is encrypted with remark as the
 * cipher key. Results go back to the caller as Handler messages. OK sends 23 when isIcCard is set
 * and 22 otherwise, with the AES ciphertext attached. Cancel and the back key both send 25. The
 * second constructor stores no handler, so its buttons only close the dialog.
 */
package com.renvora.businessdeal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.passguard.PassGuardEdit;

import com.moxie.client.R;
import com.renvora.myDevice.LogUtils.LogUtil;

/**
 * 刷卡--录入密码界面
 *
 */
public class PassGuardPinBoardDialog extends Dialog implements android.view.View.OnClickListener
{
	private Context context;
	/**
	 * Set only by the first constructor. It decides which message code the OK button sends.
	 */
	private boolean isIcCard;
	private String oderType;
	/**
	 * Neither constructor assigns tokenID.
	 */
	private String tokenID;
	private String pwd;
	private String txAmt;
	private String remark = "";
	private PassGuardEdit edit_pwd;
	private Button btn_cancel;
	private Handler handler;
	
	// 交易卡密码录入，传入handler与主线程交互
	public PassGuardPinBoardDialog(Activity context, boolean isIcCard, String txAmt, String remark, Handler handler)
	{
		super(context, R.style.Base_Theme_AppCompat_Light_Dialog);
		// Window features must be requested before setContentView, which is why these calls come
		// first.
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.setContentView(com.renvora.mpos.R.layout.dialog_passguard);
		
		// Outside touches do not close the dialog. The back key still does, and it sends
		// message 25.
		this.setCanceledOnTouchOutside(false);
		
		this.context = context;
		this.isIcCard = isIcCard;
		this.txAmt = txAmt;
		this.remark = remark;
		this.handler = handler;
		initView();
	}
	
	/**
	 * No handler is stored here, so onClick and onBackPressed send no messages and isIcCard stays
	 * false.
	 */
	public PassGuardPinBoardDialog(Context context, String oderType, String tokenID, String txAmt, String remark)
	{
		super(context, R.style.Base_Theme_AppCompat_Light_Dialog);
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.setContentView(com.renvora.mpos.R.layout.dialog_passguard);
		
		this.setCanceledOnTouchOutside(false);
		
		this.context = context;
		this.oderType = oderType;
		this.txAmt = txAmt;
		this.remark = remark;
		
		initView();
	}
	
	private void toastShort(String info)
	{
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}
	
	private void initView()
	{
		edit_pwd = (PassGuardEdit) this.findViewById(com.renvora.mpos.R.id.passguardedit1);
		
		((TextView) this.findViewById(com.renvora.mpos.R.id.textview)).setText("请输入卡密码");
		
		// License text for the PassGuard keyboard, passed unchanged to the static setLicense.
		String base64info = "ZUcycmJIdEFBK1kxUkxJYmhkWVZOYzdNMzJSNC9wakY1bWUwUmZIc3YxSTJWeDJPOUNlZE1HQnhSK0lUOHd3MHY0" + "Qm5oWHhQQlZSNkhOQ0VDekpEV3kzZVFQU010eWFQNDM1M1J0SDhkVVhUelBXS1BlTEtWMTRVcGVBSTh2cS8x"
				+ "VnprdHJNNkVwS214S2x0WkozbGhvcVJTbjgwWEVDLzZIVCtmdHl1dWVRPXsiaWQiOjAsInR5cGUiOiJwcm9k" + "dWN0IiwicGFja2FnZSI6WyJjb20uc2h1YWJlaS5tcG9zIl0sImFwcGx5bmFtZSI6WyLnq4vliLciXSwicGxh"
				+ "dGZvcm0iOjJ9";
		
		// The license is set on the class before this instance's keyboard is initialised.
		PassGuardEdit.setLicense(base64info);
		// remark becomes the key that getAESCiphertext uses on the OK path, so callers must pass
		// the key they expect to decrypt with.
		edit_pwd.setCipherKey(remark);
		edit_pwd.setHint("请输入卡密码");
		
		edit_pwd.useNumberPad(true);
		edit_pwd.setMaxLength(12);
		edit_pwd.setLongClickable(false);
		// These options are set before initPassGuardKeyBoard, which is called last, followed by
		// the focus request.
		edit_pwd.setWatchOutside(true);
		edit_pwd.setButtonPress(false);// 按键是否需要高亮
		edit_pwd.setButtonPressAnim(false);
		edit_pwd.setReorder(PassGuardEdit.KEY_CHAOS_SWITCH_VIEW);
		edit_pwd.initPassGuardKeyBoard();
		edit_pwd.requestFocus();
		
		btn_cancel = (Button)findViewById(com.renvora.mpos.R.id.btn_pass_guard_cancel);
		btn_cancel.setOnClickListener(this);
		btn_cancel.setSelected(true);
		findViewById(com.renvora.mpos.R.id.btn_pass_guard_ok).setOnClickListener(this);
		
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		// A transparent background with top gravity places the dialog at the top of the screen.
		getWindow().setGravity(Gravity.TOP);
		
		LogUtil.e("currentThread:" + Thread.currentThread().getName());
	}
	
	@Override
	public void onBackPressed()
	{
		// 通知调用方密码输入已取消
		if (handler != null) handler.obtainMessage(25).sendToTarget();
		super.onBackPressed();
	}
	
	/** 清空密码 */
	public void cleanPassword()
	{
		// Clears the entered digits so the user can enter the PIN again without reopening the
		// dialog.
		edit_pwd.setText("");
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == com.renvora.mpos.R.id.btn_pass_guard_cancel)
		{
			// 通知调用方密码输入已取消
			if (handler != null) handler.obtainMessage(25).sendToTarget();
			if (isShowing()) dismiss();
		}
		else if (v.getId() == com.renvora.mpos.R.id.btn_pass_guard_ok)
		{
			// 通知调用方：芯片卡 23，磁条卡 22，附加密后的密码
			if (handler != null) handler.obtainMessage(isIcCard ? 23 : 22, edit_pwd.getAESCiphertext()).sendToTarget();
			if (isShowing()) dismiss();
		}
	}
	
}
