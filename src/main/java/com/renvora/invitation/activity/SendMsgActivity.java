/*
 * Sends an invitation SMS to a friend. The intent's template is formatted with the invitation code
 * and shown, and the friend's number is typed in or picked from contacts. On send, the number and
 * content are checked, the button is locked behind a "sending" dialog, and SmsManager sends the
 * text as one or several parts. Every part reports through one shared sent PendingIntent. A
 * receiver registered from onResume to onPause gets those broadcasts and unlocks the button. A
 * 30-second handler timeout also unlocks it if the dialog is still showing.
 */
package com.renvora.invitation.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.businessdeal.CustomProgressDialog;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;

import java.util.ArrayList;

/**
 * 发送短信页面
 * 
 */
public class SendMsgActivity extends BaseActivity implements View.OnClickListener {

	public static final String KEY_INVITATION_CODE = "invitation_code";
	/**
	 * Extra key for a format template; its placeholder receives the invitation code in setViews.
	 */
	public static final String CONTENT = "sharecontent";
	private static final int REQUESTCODE_PIC_CONTACK = 1;
	private static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	private static final String TAG = SendMsgActivity.class.getSimpleName();
	/**
	 * In seconds; showProgress multiplies it by 1000 for postDelayed.
	 */
	private static final int DELAY_TIME = 30;// 发送短信超时的时间
	private TextView tv_content;
	private Button btn_send;
	private ImageView iv_contacts;
	private EditText et_friend_phoneno;
	private String invitationCode;
	private String phoneNUm;
	private String content;
	private String USERMP = AccountManager.getInstance().getUserName();
	/**
	 * Built once in the posted setup runnable and reused for every part. Each part's outcome is
	 * broadcast as SENT_SMS_ACTION to sendReceiver.
	 */
	PendingIntent sentPI;
	/**
	 * Set to true before each send and cleared after the first success toast. A message split into
	 * three parts fires three broadcasts but shows only one toast.
	 */
	private boolean toastSuccess = true;
	private CustomProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitation_send_msg);
		// 1.获得控件对象
		findViews();
		// The runnable is posted to the main looper, so title, views and the PendingIntent are set
		// up after onCreate returns.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				// 设置标题
				initTitle();
				// 设置控件显示
				setViews();
				// 发送校验
				Intent sentIntent = new Intent(SENT_SMS_ACTION);
				// 完整的意图
				sentPI = PendingIntent.getBroadcast(SendMsgActivity.this, 0,
						sentIntent, 0);
				// When the SIM is not ready, sending stays disabled for the activity's lifetime,
				// because nothing re-enables the button except releaseBtn.
				if(!ifAvailable()){
					toastShort("sim卡未插入或者不可用");
					btn_send.setEnabled(false);
				}
			}
		});
	}

	/**
	 * 获得控件对象
	 */
	private void findViews() {
		tv_content = (TextView) findViewById(R.id.tv_content);
		btn_send = (Button) findViewById(R.id.btn_send);
		iv_contacts = (ImageView) findViewById(R.id.iv_contacts);
		et_friend_phoneno = (EditText) findViewById(R.id.et_friend_phoneno);
	}
	
	/**
	 * 设置控件显示
	 */
	private void setViews() {
		// 获得传递数据
		Intent intent = getIntent();
		if(intent!=null){
			invitationCode = intent.getStringExtra(KEY_INVITATION_CODE);
			content = intent.getStringExtra(CONTENT);
			// Formatting happens only when both extras are non-empty. Otherwise content stays as
			// received, possibly null, and checkData rejects it when it is empty.
			if(!TextUtils.isEmpty(invitationCode)&&!TextUtils.isEmpty(content)){
				content = String.format(content, invitationCode);
				// 显示内容
				SpannableString ss = new SpannableString(content);
				tv_content.setText(ss);
			}
			// 设置监听器
			btn_send.setOnClickListener(this);
			iv_contacts.setOnClickListener(this);
		}
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		((TextView) findViewById(com.moxie.client.R.id.title)).setText("发送短信");
		((ImageView) findViewById(R.id.back_btn))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			// 发送短信
			if (checkData()) {
				sendMsg();
			}

			break;
		case R.id.iv_contacts:
			gotoPicContacts();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送短信
	 */
	private void sendMsg() {
		// 锁定按钮
		lockBtn();
		showProgress();
		SmsManager smsManager = SmsManager.getDefault();
		// 拆分短信
		ArrayList<String> divideMessages = smsManager.divideMessage(content);
		if (divideMessages == null || divideMessages.size() < 1) {
			LogUtil.d(TAG, "出错，短信内容为空");
		} else if (divideMessages.size() == 1) {
			LogUtil.d(TAG, "正常短信");
			toastSuccess = true;
			// 遍历发送
			for (String content : divideMessages) {
				smsManager.sendTextMessage(phoneNUm, null, content, sentPI,
						null);
			}
		} else {
			LogUtil.d(TAG, "长短信");
			toastSuccess = true;
			// One entry is added per part, all the same sentPI, so the list length matches
			// divideMessages.
			ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
			for (String content : divideMessages) {
				sentIntents.add(sentPI);
			}
			smsManager.sendMultipartTextMessage(phoneNUm, null,
					divideMessages, sentIntents, null);
		}
	}
	/**
	 * 锁定按钮
	 * 防止多次点击
	 */
	private void lockBtn(){
		btn_send.setEnabled(false);
		// 弹出对话框 正在发送
		showProgress();
	}
	
	
	/**
	 * 解锁按钮
	 */
	private void releaseBtn(){
		// 解锁按钮
		btn_send.setEnabled(true);
		// 取消对话框
		dismissProgress();
	}

	/**
	 * 校验数据正确性
	 */
	private boolean checkData() {
		// 校验手机号
		phoneNUm = et_friend_phoneno.getText().toString().trim();
		// 判空
		if (TextUtils.isEmpty(phoneNUm)) {
			toastShort(getResources().getString(R.string.deviceorder_toast_no_friend_no));
			return false;
		}
		// 格式是否正确
		if (!Util.isPhone(phoneNUm)) {
			toastShort("手机号格式不对");
			return false;
		}
		// 校验短信内容
		if (TextUtils.isEmpty(content)) {
			toastShort("短信内容为空");
			return false;
		}
		return true;
	}

	/**
	 * 跳转到系统从通讯录界面
	 */
	private void gotoPicContacts() {
		// The activity stays on AppForegroundStateManager's exclude list while the picker is open.
		// onActivityResult removes it for this request code, whatever the result.
		AppForegroundStateManager.getInstance().addExcludeActivity(SendMsgActivity.class);
		Intent contack = new Intent(Intent.ACTION_PICK);
		contack.setType("vnd.android.cursor.dir/phone_v2");
		startActivityForResult(contack, REQUESTCODE_PIC_CONTACK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == REQUESTCODE_PIC_CONTACK) {
			AppForegroundStateManager.getInstance().removeExcludeActivity(SendMsgActivity.class);
			if (resultCode == RESULT_OK) {
				if (data == null) {
					return;
				}
				Cursor cursor = null;
				try {
					Uri uri = data.getData();
					cursor = getContentResolver().query(uri, null,null, null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							// For phone rows the "data1" column holds the number. A failure here,
							// such as a missing column, falls into the catch and shows the
							// manual-entry toast.
							String phoneNo = cursor.getString(cursor
									.getColumnIndex("data1"));
							// Normalization example: "+86 123-4567" loses the prefix, then
							// whitespace, then dashes, giving "1234567".
							if (phoneNo.startsWith("+86")) {
								phoneNo = phoneNo.substring(3);
							}
							phoneNo = phoneNo.replaceAll("\\s*", "");
							phoneNo = phoneNo.replaceAll("-", "");
							et_friend_phoneno.setText(phoneNo);
							et_friend_phoneno
									.setSelection(phoneNo.length());
						}
					}
				} catch (Exception e) {
					toastLong("亲，选择失败了，改为手动输入试试吧！");
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Registered on every resume and unregistered in onPause. A sent result that arrives while
		// paused is not delivered to this receiver.
		registerReceiver(sendReceiver, new IntentFilter(SENT_SMS_ACTION));
		super.onResume();
	}

	@Override
	protected void onPause() {
		try {
			unregisterReceiver(sendReceiver);
		}catch(IllegalArgumentException e){
			LogUtil.d(TAG, e.getMessage());
		} catch (Exception e) {
		}finally{
			super.onPause();
		}
	}

	/**
	 * 短信发送结果广播接受者
	 */
	private BroadcastReceiver sendReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 解锁按钮
			releaseBtn();
			// The result code is the one the SMS stack set when it fired sentPI.
			int resultCode = getResultCode();
			switch (resultCode) {
			case Activity.RESULT_OK:
				if(toastSuccess){
					toastShort("短信发送成功");
					toastSuccess = false;
				}
				LogUtil.d(TAG, "短信发送成功");
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				LogUtil.d(TAG, "RESULT_ERROR_RADIO_OFF");
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				LogUtil.d(TAG, "RESULT_ERROR_NULL_PDU");
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				LogUtil.d(TAG, "RESULT_ERROR_GENERIC_FAILURE");
				break;
			default:
				break;
			}
		}
	};

	Handler handler = new Handler();

	/**
	 * 判断sim卡是否可用
	 */
	private boolean ifAvailable() {
		// 取得相关系统服务
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// 取手机卡状态，判断手机卡是否可用
		if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
			return true;
		}
		LogUtil.d(TAG, "sim卡未插入或者不可用");
		return false;
	}
	
	/**
	 * 查看运营商
	 */
	private void checkOperator(){
		// 获取运营商名字
		TelephonyManager tel = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simOperator = tel.getSimOperator();
		if (simOperator != null) {
			if (simOperator.equals("46000") || simOperator.equals("46002")) {
				LogUtil.d(TAG, "中国移动");
			} else if (simOperator.equals("46001")) {
				LogUtil.d(TAG, "中国联通");
			} else if (simOperator.equals("46003")) {
				LogUtil.d(TAG, "中国电信");
			}
		}
	}

	/**
	 * 显示Progress--发送验证码显示
	 */
	public void showProgress() {
		// 30 秒定时
		final Runnable run = new Runnable() {
			
			@Override
			public void run() {
				
				// 判断对话框是否存在
				if(progressDialog!=null&&progressDialog.isShowing()){
					// 取消对话框
					releaseBtn();
				}
			}
		};
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = new CustomProgressDialog(this,"正在发送...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
		// 添加监听器
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				handler.removeCallbacks(run);
			}
		});
		// DELAY_TIME of 30 gives 30000 ms.
		handler.postDelayed(run, DELAY_TIME*1000);
	}
	
	/**
	 * 取消Progress的显示
	 */
	@Override
	public void dismissProgress() {
		// dismiss triggers the OnDismissListener set in showProgress, which cancels the pending
		// timeout.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

}
