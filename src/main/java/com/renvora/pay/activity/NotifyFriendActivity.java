/*
 * Sends an invitation SMS, built from an invitation code passed in the Intent, to a phone number
 * the user types or picks from contacts. onCreate finds the views but defers the title, click
 * listeners, the sent PendingIntent and the SIM check to a Handler post that runs on the main
 * thread after onCreate returns. sendMsg splits the text with SmsManager and sends it as one or
 * several parts, each tagged with the same sentPI. sendReceiver, registered in onResume, receives
 * the SENT_SMS_ACTION results, dismisses the progress indicator and shows at most one success
 * toast per send.
 */
package com.renvora.pay.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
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
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;

import java.util.ArrayList;

/**
 * 发短信给朋友的页面
 */
public class NotifyFriendActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Intent extra holding the code that is substituted into the invitation text; without it
	 * content stays null and sending is blocked.
	 */
	public static final String KEY_INVITATION_CODE = "invitation_code";

	private static final String TAG = "NotifyFriendActivity";

	private TextView tv_content;
	private Button btn_send;
	private ImageView iv_contacts;
	private EditText et_friend_phoneno;
	private String USERMP = AccountManager.getInstance().getUserName();
	private String invitationCode;
	private String content;

	/**
	 * Set by checkData and used as the destination by sendMsg.
	 */
	private String phoneNUm;

	private final static int REQUESTCODE_PIC_CONTACK = 1;
	private static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";

	/**
	 * Fires a SENT_SMS_ACTION broadcast for each sent part; sendReceiver handles it.
	 */
	PendingIntent sentPI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_notify_friend);
		findViews();

		// The click listeners are attached in the same runnable as sentPI, so no send can start
		// before sentPI exists.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				initTitle();
				setViews();
				Intent sentIntent = new Intent(SENT_SMS_ACTION);
				sentPI = PendingIntent.getBroadcast(NotifyFriendActivity.this,
						0, sentIntent, 0);
				// Only the send button is disabled when the SIM is not ready; the contacts picker
				// still works.
				if (!ifAvailable()) {
					toastShort("sim卡未插入或者不可用");
					btn_send.setEnabled(false);
				}
			}

		});
	}

	private void findViews() {
		tv_content = (TextView) this.findViewById(R.id.tv_content);
		btn_send = (Button) this.findViewById(R.id.btn_send);
		iv_contacts = (ImageView) this.findViewById(R.id.iv_contacts);
		et_friend_phoneno = (EditText) this.findViewById(R.id.et_friend_phoneno);
	}

	private void setViews() {
		Intent data = this.getIntent();
		// Listeners are attached only when the Intent is present.
		if (data != null) {
			invitationCode = data.getStringExtra(KEY_INVITATION_CODE);

			if (!TextUtils.isEmpty(invitationCode)) {
				// The invitation_content string resource is a format string; the code fills its
				// placeholder.
				content = String.format(getResources().getString(
						R.string.invitation_content), invitationCode);
				SpannableString ss = new SpannableString(content);
				tv_content.setText(ss);
			}

			btn_send.setOnClickListener(this);
			iv_contacts.setOnClickListener(this);

		}
	}

	private void initTitle() {
		((TextView) this.findViewById(com.moxie.client.R.id.title)).setText("发送短信");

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
	 * One send can produce several sent broadcasts, one per part; this flag makes the first
	 * RESULT_OK toast and suppresses the rest until the next send resets it.
	 */
	private boolean toastSuccess = true;
	
	private void sendMsg() {
		showProgress(this);
		SmsManager sm = SmsManager.getDefault();
		// divideMessage splits the text into parts that each fit in a single SMS.
		ArrayList<String> list = sm.divideMessage(content);
		if (list != null && list.size() >= 1) {
			if (list.size() == 1) {
				// 正常短信
				LogUtil.d(TAG, "正常短信");
				toastSuccess = true;
				for (String text : list) {
					// The delivery intent is null, so only sent results are reported, not
					// delivery.
					sm.sendTextMessage(phoneNUm, null, text, sentPI, null);
				}
			} else {
				LogUtil.d(TAG, "长短信");
				toastSuccess = true;
				// 长短信
				ArrayList<PendingIntent> sentPIs = new ArrayList<PendingIntent>();
				for (String text : list) {
					sentPIs.add(sentPI);
				}
				sm.sendMultipartTextMessage(phoneNUm, null, list, sentPIs, null);
			}
		} else {
			LogUtil.d(TAG, "出错，短信内容为空");
		}

	}

	/**
	 * The number must be non-empty and pass Util.isPhone, and the invitation text must exist; each
	 * failure shows a toast and returns false.
	 */
	private boolean checkData() {
		phoneNUm = et_friend_phoneno.getText().toString().trim();

		if (TextUtils.isEmpty(phoneNUm)) {
			toastShort(getResources().getString(
					R.string.deviceorder_toast_no_friend_no));
			return false;
		}

		if (!Util.isPhone(phoneNUm)) {
			toastShort("手机号格式不对");
			return false;
		}

		if (TextUtils.isEmpty(content)) {
			toastShort("短信内容为空");
			return false;
		}

		return true;

	}

	private void gotoPicContacts() {

		// Excluded from foreground tracking while the contact picker is open; onActivityResult
		// removes the exclusion for this request code whatever the result.
		AppForegroundStateManager.getInstance().addExcludeActivity(
				NotifyFriendActivity.class);

		Intent intent = new Intent(Intent.ACTION_PICK);
		// This MIME type picks phone-number rows, so the returned Uri points at a row with a
		// Phone.NUMBER column.
		intent.setType("vnd.android.cursor.dir/phone_v2");
		startActivityForResult(intent, REQUESTCODE_PIC_CONTACK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUESTCODE_PIC_CONTACK) {

			AppForegroundStateManager.getInstance().removeExcludeActivity(
					NotifyFriendActivity.class);

			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					return;
				}

				Uri contactsDataUri = data.getData();
				Cursor cursor = getContentResolver().query(contactsDataUri,
						null, null, null, null);
				cursor.moveToFirst();

				String phoneResult = cursor.getString(cursor
						.getColumnIndex(Phone.NUMBER));
				cursor.close();
				// 用取到的数据设置 EditText 内容
				// 去掉手机号前的 +86、空格和 - 字符
				if (phoneResult.startsWith("+86")){
					phoneResult = phoneResult.substring(3);
				}
				phoneResult = phoneResult.replaceAll("\\s*", "");
				phoneResult = phoneResult.replaceAll("-","");

				et_friend_phoneno.setText(phoneResult);
				// Places the cursor at the end of the inserted number.
				et_friend_phoneno.setSelection(phoneResult.length());

			}
		}
	}
	// 注册接收发送短信 结束广播
	@Override
	protected void onResume() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SENT_SMS_ACTION);
		registerReceiver(sendReceiver, intentFilter);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(sendReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver sendReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any sent result dismisses the progress indicator, so the first part's result closes
			// it even for multipart messages.
			dismissProgress();
			// The send outcome arrives as the broadcast result code; only RESULT_OK reaches the
			// user, and the failure codes are only logged.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				if (toastSuccess){
					toastShort("短信发送成功");
					toastSuccess = false;
				}
				LogUtil.d(TAG, "短信发送成功");
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				LogUtil.d(TAG, "RESULT_ERROR_GENERIC_FAILURE");
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				LogUtil.d(TAG, "RESULT_ERROR_NULL_PDU");
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				LogUtil.d(TAG, "RESULT_ERROR_RADIO_OFF");
				break;
			default:
				break;
			}
		}
	};

	/*
	 * @return 判断sim卡是否可用
	 */
	private boolean ifAvailable() {

		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Only SIM_STATE_READY counts as available; absent, locked or unknown states all return
		// false.
		if (manager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			return true;
		}
		LogUtil.d(TAG, "sim卡未插入或者不可用");
		return false;
	}

	/*
	 * 运营商
	 */
	private void checkOperator() {
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String operator = manager.getSimOperator();
		// 判断运营商
		if (operator != null) {
			if (operator.equals("46000") || operator.equals("46002")) {
				LogUtil.d(TAG, "中国移动");
			} else if (operator.equals("46001")) {
				LogUtil.d(TAG, "中国联通");
			} else if (operator.equals("46003")) {
				LogUtil.d(TAG, "中国电信");
			}
		}
	}
}
