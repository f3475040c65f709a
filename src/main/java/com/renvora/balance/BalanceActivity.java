/*
 * Shows the user's account balance and starts the swipe-card and withdraw flows. On create it
 * draws the balance already cached in AccountManager's bInfo. On every resume it sends an
 * account-data request, writes the returned fields back into bInfo and redraws. The swipe button
 * passes location and real-name checks, then an optional credit-card status gate and a
 * firmware-update check, before opening the amount-entry screen. The withdraw button opens
 * cash-out after the real-name check alone. bInfo is the state that both the network refresh and
 * the swipe flow read and write.
 */
package com.renvora.balance;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.businessdeal.ConfigVersion;
import com.renvora.businessdeal.MposUpdateActivity;
import com.renvora.businessdeal.ReadCardActivity;
import com.renvora.businessdeal.enterMoney.EnterMoneyFragmentActivity;
import com.renvora.k200G.ReadCardActivityByK200G;
import com.renvora.location.LocationUtil;
import com.renvora.mpos.R;
import com.renvora.my.bankcard.CreditCardAuth1Activity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.IncomeStatementActivity;
import com.renvora.profit.NewUserCashOutActivity;
import com.renvora.realname.UserAuthStatusUtils;
import com.renvora.utils.JpushTools;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 余额管理
 * 
 */
public class BalanceActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The two action buttons route through this activity's onClick; tv_balance shows BALANCE
	 * converted to two decimals.
	 */
	private Button btn_swiping, btn_withdraw;
	private TextView tv_balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);
		initTitle();
		// Views must be bound before initAccountFromLocal, which writes to tv_balance.
		initView();
		// The cached balance is drawn at once, so the screen has a value before the network
		// response arrives.
		initAccountFromLocal();
	}

	private void initTitle() {
		((TextView) findViewById(com.moxie.client.R.id.title)).setText("余额");
	}

	private void initView() {
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		btn_swiping = (Button) findViewById(R.id.btn_swiping);
		btn_withdraw = (Button) findViewById(R.id.btn_withdraw);
		btn_swiping.setOnClickListener(this);
		btn_withdraw.setOnClickListener(this);
		((TextView) findViewById(R.id.title_tv_amount)).setText(R.string.detail);
		((TextView) findViewById(R.id.title_tv_amount)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_tv_amount)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BalanceActivity.this, IncomeStatementActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so values changed while another screen was in front are fetched
		// again.
		initAccountInfoFromNetWork();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_swiping:
			// Swiping returns silently when location is not ready; withdrawing has no location
			// check.
			if(!LocationUtil.getInstance().isLocationSuccess(this)) return;
			if(UserAuthStatusUtils.checkUserAuthStatusWithDialog(this)){
				handleCard(AccountManager.getInstance().bInfo.getUSER_STATUS());
			}
			break;
		case R.id.btn_withdraw:
			if(UserAuthStatusUtils.checkUserAuthStatusWithDialog(this)){
				startActivity(new Intent(BalanceActivity.this, NewUserCashOutActivity.class));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 从网络加载账户信息
	 */
	public void initAccountInfoFromNetWork() {
		JSONObject requestJson = new JSONObject();
		try {
			// If putting USERMP fails, the error is only logged and the request is still sent.
			requestJson.put("USERMP", AccountManager.getInstance().getCustomerId());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject json = WebJsonHelper.webJson(CommandBean.ACCOUNT_DATA, requestJson);
		VolleyHelper.getInstance().addSSLTask(json, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String responseCode, String errorMsg) {
				// The server's error message is shown as is, and the cached values stay unchanged.
				Toast.makeText(BalanceActivity.this, errorMsg, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onResponse_Body(int responseType, String referenceNo, JSONObject body) throws JSONException {
				// The global refresh flag is cleared on any successful response, even if parsing
				// below fails.
				BaseApp.IS_REFRESH_ACCOUNT = false;
				try {
					String profit = body.optString("PROFIT");
					if (!TextUtils.isEmpty(profit)) {
						// PROFIT and CURPROFIT are divided by 100 and stored with two decimals;
						// for example "12345" becomes "123.45". CASH and BALANCE are stored raw.
						double proDou = Double.parseDouble(profit) / 100;
						AccountManager.getInstance().bInfo.setPROFIT(String.format(String.format("%.02f", proDou)));
					}
					String curProfit = body.optString("CURPROFIT");
					if (!TextUtils.isEmpty(curProfit)) {
						double proProfit = Double.parseDouble(curProfit) / 100;
						AccountManager.getInstance().bInfo.setCURPROFIT(String.format("%.02f", proProfit));
					}
					String cash = body.optString("CASH");
					if (!TextUtils.isEmpty(cash)) {
						AccountManager.getInstance().bInfo.setCASH(cash);
					}
					String balance = body.optString("BALANCE");
					if (!TextUtils.isEmpty(balance)) {
						AccountManager.getInstance().bInfo.setBALANCE(balance);
					}
					// Redraws only after all four fields are written; an exception above skips
					// this redraw and may leave bInfo partly updated.
					initAccountFromLocal();
				} catch (Exception e) {
					AppLogger.e(e.getMessage());
				}
			}
		});
	}

	/**
	 * 从本地加载账户信息
	 */
	public void initAccountFromLocal() {
		Double httpCash = 0d;
		Double outCash = 0d;
		String proString = AccountManager.getInstance().bInfo.getPROFIT();
		String curProString = AccountManager.getInstance().bInfo.getCURPROFIT();

		if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getCASH())) {
			httpCash = Double.parseDouble(AccountManager.getInstance().bInfo.getCASH());
		}
		// When BALANCE is empty, tv_balance keeps whatever text it already had.
		if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getBALANCE())) {
			double balance = Double.parseDouble(AccountManager.getInstance().bInfo.getBALANCE());
			// BALANCE is divided by 100 for display, so "250" shows "2.50". Zero or negative
			// values show "0.00".
			if (balance > 0) {
				tv_balance.setText(String.format("%.02f", balance / 100));
			} else {
				tv_balance.setText("0.00");
			}
		}
	}

	private void handleCard(String status) {
		// The credit-card status gate applies only when isK100SByLogin is true; otherwise the flow
		// goes straight to goToHandleCard.
		if (JpushTools.isK100SByLogin(this)) {
			String isCret = AccountManager.getInstance().bInfo.getCardStatus();
			// An empty card status stops the flow with no message to the user.
			if ( TextUtils.isEmpty(isCret)){
				// 赋值异常
				return;
			}
			// For status "3", getCretCardStatus is called and the status is read again from bInfo.
			// Any value other than "1" then leads to the authentication dialog.
			if ("3".equals(isCret)) {
				JpushTools.getCretCardStatus(this);
				isCret = AccountManager.getInstance().bInfo.getCardStatus();
			}
			if ("1".equals(isCret)) {
				goToHandleCard();
			} else {
				showCrietCardDialog();
			}
		} else {
			goToHandleCard();
		}
	}

	/**
	 * The positive button opens credit-card authentication; the negative one only closes the
	 * dialog.
	 */
	private void showCrietCardDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("温馨提示").setMessage("需要认证一张信用卡才能进行刷卡，是否进行立马认证")
				.setNegativeButton("暂不认证", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setPositiveButton("立马认证", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(BalanceActivity.this, CreditCardAuth1Activity.class);
						startActivity(intent);
						dialog.cancel();
					}
				});
		builder.create().show();
	}

	/**
	 * If an update is needed but the Bluetooth service is offline, this only starts the service
	 * for the POS serial number. The user must tap again to continue.
	 */
	private void goToHandleCard() {
		if (isNeedUpdate()) {
			if (BluetoothManageService.isOnline()) {
				chooseMposUpdate(false);
			} else {
				BluetoothManageService.startBluetoothManageService(BaseApp.mContext,AccountManager.getInstance().bInfo.getPOSSN());
			}
		} else {
			goToEnterMoney();
		}
	}

	/**
	 * An update is needed only when ConfigVersion holds "0" for this POS serial number and
	 * checkPSSN also returns true.
	 */
	private boolean isNeedUpdate() {
		ConfigVersion configVersion = ConfigVersion.getInstance();
		if ("0".equals(configVersion.getValue(AccountManager.getInstance().bInfo.getPOSSN()))) {
			return ConfigVersion.checkPSSN(AccountManager.getInstance().bInfo.getPOSSN());
		} else {
			return false;
		}
	}

	/**
	 * isToReadCard decides where Cancel leads; this screen passes false, so Cancel goes to amount
	 * entry.
	 */
	private void chooseMposUpdate(final boolean isToReadCard) {
		CustomDialog.Builder dialog = new CustomDialog.Builder(this);
		dialog.setMessage("检测到可更新的POS机固件程序，是否前往更新？");
		dialog.setTitle(getResources().getString(R.string.warm_noti));
		dialog.setPositiveButton("前往", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent mposIntent = new Intent(BalanceActivity.this, MposUpdateActivity.class);
				// Tells MposUpdateActivity which update to run.
				mposIntent.putExtra("UPDATE_TYPE", "K200Q_ZIP_UPDATE");
				startActivity(mposIntent);
			}
		});
		dialog.setNegativeButton(getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (isToReadCard) {
					intentToReadCard();
				} else {
					goToEnterMoney();
				}
			}
		});
		dialog.create().show();
	}

	private void intentToReadCard() {
		// Repeats the location check, because the read-card screens receive the latitude and
		// longitude.
		if(!LocationUtil.getInstance().isLocationSuccess(this)) return;
		// K200G 机具的序列号以 "GW" 开头
		if (AccountManager.getInstance().bInfo.getPOSSN().startsWith("GW")){
			ReadCardActivityByK200G.startReadCardActivityBalance(this,LocationUtil.getLatitude(),LocationUtil.getLongtitude());
		}else {
			ReadCardActivity.startReadCardActivityBalance(this,LocationUtil.getLatitude(),LocationUtil.getLongtitude());
		}
	}

	private void goToEnterMoney() {
		// MIMER_STATUS is reset to "0" before the amount-entry screen opens, which is started from
		// the application context.
		AccountManager.getInstance().bInfo.setMIMER_STATUS("0");
		startActivity(new Intent(BaseApp.mContext, EnterMoneyFragmentActivity.class));
		switchPage();
	}
}
