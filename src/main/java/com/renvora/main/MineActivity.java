/*
 * Shows the user's account screen. It fills in the nickname, level and avatar from
 * AccountManager's cached user info and sends taps on each row to another activity with a
 * left-slide transition. onCreate sets the layout and runs activityInit, which binds views,
 * registers this activity as the shared click listener, then loads the header. onStart builds the
 * DbHelper that logout clears. Logout asks for confirmation and sends a logout command. Either
 * reply then drops Bluetooth and device links, credentials and cached data before opening the
 * login screen and calling BaseActivity.RemoveAll.
 */
package com.renvora.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.user.AccountManager;
import com.vellavia.bluetooth.BluetoothService;
import com.renvora.address.activity.AddressListActivity;
import com.renvora.base.BaseActivity;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.chargePhone.activity.SelectOrderTypeActivity;
import com.renvora.creditBorrow.db.DbHelper;
import com.renvora.information.PersonalInformationActivity;
import com.renvora.invitation.activity.ShowInvitationCodeActivity;
import com.renvora.login.LoginActivity;
import com.renvora.mpos.R;
import com.renvora.my.coupons.MyCouponsActivity;
import com.renvora.myScan.MyScanningActivity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.IncomeStatementActivity;
import com.renvora.profit.ProfitActivity;
import com.renvora.setting.SettingActivity;
import com.renvora.view.CircleImageView;
import com.renvora.view.CustomDialog;

import java.io.File;
import java.util.ResourceBundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的Activity
 */
@Deprecated
public class MineActivity extends BaseActivity implements View.OnClickListener {
	private ImageView						back_btn;

	/**
	 * Clickable rows of the account screen; each is bound in initViews and routed through onClick
	 * by its view id.
	 */
	private RelativeLayout					rl_info, rl_vip_rights, rl_my_orders, rl_my_address, rl_my_about, rl_my_valid_code,
			rl_loginout, rl_my_coupons, rl_wealth_bill, rl_wealth_profit, rl_my_msg, rl_my_scan;
	private Context							mContext;
	private CircleImageView					personalInfromationMoudle;
	private TextView										tv_name,tv_lv;
	private AsyncHttpClientHelper			asyClient;

	private TextView		title_tv_msg;
	/**
	 * Rebuilt in every onStart, so it exists before any click can reach the logout callbacks that
	 * call deleteAll on it.
	 */
	DbHelper helper ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_activity);
		activityInit();
	}

	private void activityInit() {
		asyClient = AsyncHttpClientHelper.getInstance(mContext);
		// onClick, the dialog builder and both logout callbacks use mContext for intents and
		// dialogs, so it must be set before any of them run.
		mContext = this;
		// initViews must come before initListeners, because initListeners dereferences every view
		// field and would throw a NullPointerException on unbound ones.
		initViews();
		initListeners();
		// 初始化头像信息
		initHeadInformation();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new helper is made on every start, replacing the previous instance rather than reusing
		// it.
		helper	=new DbHelper(this);
	}

	private void initViews() {
		TextView isVip = (TextView) findViewById(R.id.lv);
		// The selected state lets state-list drawables or colours and TextView marquee scrolling
		// react to the level label.
		isVip.setSelected(true);
		rl_info = (RelativeLayout) findViewById(R.id.rl_my_info);
		rl_vip_rights = (RelativeLayout) findViewById(R.id.rl_vip_rights);
		rl_my_orders = (RelativeLayout) findViewById(R.id.rl_my_orders);
		rl_my_address = (RelativeLayout) findViewById(R.id.rl_my_address);
		rl_my_about = (RelativeLayout) findViewById(R.id.rl_my_about);

		rl_my_valid_code = (RelativeLayout) findViewById(R.id.rl_my_valid_code);
		rl_loginout = (RelativeLayout) findViewById(R.id.login_out);
		personalInfromationMoudle = (CircleImageView) findViewById(R.id.main_feishua_pic);
		rl_my_coupons = (RelativeLayout) findViewById(R.id.rl_my_coupons);
		rl_wealth_bill = (RelativeLayout) findViewById(R.id.rl_wealth_bill);
		rl_wealth_profit = (RelativeLayout) findViewById(R.id.rl_wealth_profit);

		rl_my_scan = (RelativeLayout) findViewById(R.id.rl_my_scan);

		tv_name = (TextView) findViewById(R.id.name);
		tv_lv=(TextView)findViewById(R.id.lv);
		back_btn 	= (ImageView) findViewById(R.id.back_btn);
	}

	private void initListeners() {
		personalInfromationMoudle.setOnClickListener(this);
		rl_vip_rights.setOnClickListener(this);
		rl_info.setOnClickListener(this);
		rl_my_orders.setOnClickListener(this);

		rl_my_address.setOnClickListener(this);
		rl_my_about.setOnClickListener(this);
		rl_my_valid_code.setOnClickListener(this);
		rl_wealth_bill.setOnClickListener(this);
		rl_wealth_profit.setOnClickListener(this);
		rl_loginout.setOnClickListener(this);
		rl_my_coupons.setOnClickListener(this);
		back_btn.setOnClickListener(this);

		rl_my_scan.setOnClickListener(this);

	}

	/**
	 * 初始化头像
	 */
	public void initHeadInformation() {
		try {
			// The level name is written only when the level code is non-empty; otherwise the label
			// keeps its layout text.
			if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getLEVEL()))
			tv_lv.setText(AccountManager.getInstance().bInfo.getLEVELNAME());
			if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getNICKNAME())) {
			
			tv_name.setText(AccountManager.getInstance().bInfo.getNICKNAME());
			} else {
				// Fallback text meaning "nickname not set" for an empty or null nickname.
				tv_name.setText("昵称未设置");
			}
			// Strips the JPEG data-URI prefix so only the base64 payload is passed on. If
			// HEADPHOTO is null, this call throws, the catch below handles it, and the avatar
			// keeps its layout image.
			String headPhoto = AccountManager.getInstance().bInfo.getHEADPHOTO().replace("data:image/jpg;base64,", "");
			if (!TextUtils.isEmpty(headPhoto)) {
				// The image is written to headPhotoPath, and only when GenerateImage returns true
				// is that file read back into a bitmap for the avatar.
				if (ImageUtil.GenerateImage(headPhoto, Constants.headPhotoPath)) {
					personalInfromationMoudle.setImageBitmap(ImageUtil.getimage(new File(Constants.headPhotoPath).getPath()));
					// The bitmap is already in memory, so the temporary file is removed and the
					// decoded avatar does not stay on disk between visits.
					File file = new File(Constants.headPhotoPath);
					if (file.exists()) {
						file.delete();
					}
				}
			}

		} catch (Exception e) {
			// Any failure is only logged. Fields set before the failure keep their values: for
			// example, a name already shown stays when the photo step throws.
			AppLogger.e(e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id. Both the info row and the avatar open the personal information
		// screen. The back button finishes this activity, and ids with no case fall to default and
		// do nothing.
		switch (v.getId()) {
			case R.id.rl_my_info:
				startActivity(new Intent(mContext, PersonalInformationActivity.class));
				// overridePendingTransition applies to the transition just requested, so it must
				// follow startActivity to give the left-slide animation.
				MineActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.main_feishua_pic:
				startActivity(new Intent(mContext, PersonalInformationActivity.class));
				MineActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.rl_my_orders:
				startActivity(new Intent(mContext, SelectOrderTypeActivity.class));
				MineActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.rl_my_valid_code:
				startActivity(new Intent(mContext, ShowInvitationCodeActivity.class));
				MineActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.rl_my_address:
				startActivity(new Intent(mContext, AddressListActivity.class));
				MineActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.rl_my_about:
				startActivity(new Intent(mContext, SettingActivity.class));
				MineActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.login_out:
				// A confirmation dialog is shown first: cancel only dismisses, and only the
				// positive button starts the logout request.
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setMessage(getResources().getString(R.string.ensure_exit_aap));
				builder.setTitle(getResources().getString(R.string.noti));
				builder.setNegativeButton(getResources().getString(R.string.cancel),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton(getResources().getString(R.string.ensure),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								showProgress(mContext);
								// The dialog is dismissed and a progress indicator shown before
								// the request, so the user cannot confirm twice while it is
								// pending.
								liginOUT();
							}
						}).create().show();

				break;
			case R.id.rl_my_coupons:
				startActivity(new Intent(mContext, MyCouponsActivity.class));
				MineActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.rl_my_customer:
				String url="http://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&partnerId="+AccountManager.getInstance().bInfo.getCUSTOMER_ID()+"&uname="+AccountManager.getInstance().getUserName()+"&tel="+AccountManager.getInstance().getUserName()+"&email="+AccountManager.getInstance().bInfo.getEMAIL()+"&groupId=YOUR_SOBOT_GROUP_ID";
				H5Activity.newInstance(mContext,"人工客服", url,false);
				MineActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.rl_wealth_bill:
				startActivity(new Intent(mContext, IncomeStatementActivity.class));
				MineActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.rl_wealth_profit:
				startActivity(new Intent(mContext, ProfitActivity.class));
				MineActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.rl_my_scan:
				startActivity(new Intent(mContext, MyScanningActivity.class));
				MineActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;

			case R.id.back_btn:
				finish();

				break;

			default:
				break;
		}
	}

	/**
	 * Both callbacks end the session locally and open the login screen, whatever the server
	 * returns. Both also clear the contact flag, the DbHelper rows and bInfo.
	 */
	private void liginOUT() {
		// Builds the request JSON from the logout command code and the LOGIN_OUT payload that
		// WebJsonHelper prepares.
		JSONObject loginOut = WebJsonHelper.webJson(CommandBean.USER_LOGOUT,
				WebJsonHelper.LOGIN_OUT());
		showProgress(this);
		// The request is sent asynchronously; the local teardown happens only inside the
		// callbacks, never before the server replies or fails.
		VolleyHelper.getInstance().addSSLTask(loginOut, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String status, String message) {
				// The progress indicator is cleared first, so it is gone before the login screen
				// is opened.
				dismissProgress();
				BluetoothManageService.disConnect();
				// Blanks the stored password and resets the contact and function flags, so the
				// next login starts from cleared account settings.
				AccountManager.getInstance().setUserPwd("");
				AccountManager.getInstance().setPostContact(false);
				helper.deleteAll();
				AccountManager.getInstance().setFuncionsclose(false);
				// bInfo is the same cached user info that initHeadInformation reads; clearing it
				// keeps the next user from seeing this profile.
				AccountManager.getInstance().bInfo.clear();
				// Clears the ResourceBundle cache so bundles are reloaded on next use.
				ResourceBundle.clearCache();
				// disconnect is called before stop on the same getSmit() object, followed by
				// exiting the Bluetooth service connection.
				AccountManager.getInstance().getSmit().disconnect();
				AccountManager.getInstance().getSmit().stop();
				BluetoothService.getInstance().connectExit();

				// mContext is an Activity, so the login screen can be started without adding a
				// new-task flag.
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				// The login activity is requested before RemoveAll runs, so the app still has a
				// screen to show once the existing activities are removed.
				BaseActivity.RemoveAll();
			}

			@Override
			public void onResponse_Body(int status, String message, JSONObject rspBody) throws JSONException {
				// The teardown here follows the same steps and order as onResponse_Error.
				dismissProgress();
				BluetoothManageService.disConnect();
				AccountManager.getInstance().setUserPwd("");
				AccountManager.getInstance().setPostContact(false);
				helper.deleteAll();
				AccountManager.getInstance().setFuncionsclose(false);
				AccountManager.getInstance().bInfo.clear();
				ResourceBundle.clearCache();
				AccountManager.getInstance().getSmit().disconnect();
				AccountManager.getInstance().getSmit().stop();
				BluetoothService.getInstance().connectExit();
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				BaseActivity.RemoveAll();
			}
		});
	}
}
