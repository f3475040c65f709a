/*
 * Shows an account screen: the header carries the nickname, level name and head photo from the
 * AccountManager singleton, and a tap on a row opens another activity with a left-slide
 * transition. onCreateView inflates the layout, then binds views, then attaches listeners, then
 * fills the header, so every field that onClick and initHeadInformation read is set before any
 * tap. Logging out goes through a confirmation dialog and then a logout request through
 * VolleyHelper. Its error and success callbacks run the same teardown and then open the login
 * screen. One static progress dialog is shared by every caller of showProgress and
 * dismissProgress.
 */
package com.renvora.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.businessdeal.CustomProgressDialog;
import com.renvora.chargePhone.activity.SelectOrderTypeActivity;
import com.renvora.creditBorrow.db.DbHelper;
import com.renvora.information.PersonalInformationActivity;
import com.renvora.invitation.activity.ShowInvitationCodeActivity;
import com.renvora.mpos.R;
import com.renvora.my.coupons.MyCouponsActivity;
import com.renvora.myScan.MyScanningActivity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.profit.IncomeStatementActivity;
import com.renvora.profit.ProfitActivity;
import com.renvora.setting.SettingActivity;
import com.renvora.utils.AppUtils;
import com.renvora.view.CircleImageView;
import com.renvora.view.CustomDialog;

import java.io.File;
import java.util.ResourceBundle;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class MineFragment extends Fragment implements View.OnClickListener {
	/**
	 * Root of the inflated layout; every findViewById in initViews reads from it, so it must be
	 * set before activityInit runs.
	 */
	private View mBaseView;
	private Context mContext;
	private CircleImageView personalInfromationMoudle;
	private RelativeLayout rl_my_orders, rl_my_address, rl_my_about,
			rl_vip_rights, rl_my_valid_code, rl_loginout, rl_wealth_bill,
			rl_wealth_profit,rl_my_coupons,rl_my_scan;
	private RelativeLayout rl_my_msg, rl_info;
	private TextView title_tv_msg;
	private ImageView back_btn;
	private AsyncHttpClientHelper asyClient;
	private TextView tv_name, tv_lv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// The host activity serves as the context for intents, dialogs, the AsyncHttpClientHelper
		// instance and DbHelper.
		mContext = getActivity();
		// With a null root, the container's layout params are not applied and nothing is attached
		// here; the framework attaches the returned view itself.
		mBaseView = inflater.inflate(R.layout.mine_activity, null);
		activityInit();
		return mBaseView;
	}

	/**
	 * The order is required: listeners need the bound views, and the header text needs tv_name and
	 * tv_lv.
	 */
	private void activityInit() {
		asyClient = AsyncHttpClientHelper.getInstance(mContext);
		initViews();
		initListeners();
		initHeadInformation();
	}
    /**
     * Created in onStart, not in onCreateView, and replaced on each start; both logout callbacks
     * call deleteAll on it, so they rely on onStart having run before any tap.
     */
    DbHelper helper;
	@Override
	public void onStart() {
		super.onStart();
		helper = new DbHelper(mContext);
	}
	
	private void initViews() {
		// This is the same view that is bound again as tv_lv below; selecting it lets a TextView
		// scroll if the layout gives it marquee ellipsizing.
		TextView lv = (TextView) mBaseView.findViewById(R.id.lv);
		lv.setSelected(true);
		rl_info = (RelativeLayout) mBaseView.findViewById(R.id.rl_my_info);
		rl_vip_rights = (RelativeLayout) mBaseView
				.findViewById(R.id.rl_vip_rights);
		rl_my_orders = (RelativeLayout) mBaseView
				.findViewById(R.id.rl_my_orders);
		rl_my_address = (RelativeLayout) mBaseView
				.findViewById(R.id.rl_my_address);
		rl_my_about = (RelativeLayout) mBaseView.findViewById(R.id.rl_my_about);
		rl_my_valid_code = (RelativeLayout) mBaseView
				.findViewById(R.id.rl_my_valid_code);
		// The layout id login_out is stored as rl_loginout; onClick matches it on R.id.login_out.
		rl_loginout = (RelativeLayout) mBaseView.findViewById(R.id.login_out);
		personalInfromationMoudle = (CircleImageView) mBaseView
				.findViewById(R.id.main_feishua_pic);
		rl_my_coupons = (RelativeLayout) mBaseView.findViewById(R.id.rl_my_coupons);
		rl_wealth_bill = (RelativeLayout) mBaseView
				.findViewById(R.id.rl_wealth_bill);
		rl_wealth_profit = (RelativeLayout) mBaseView
				.findViewById(R.id.rl_wealth_profit);
		rl_my_scan = (RelativeLayout) mBaseView
				.findViewById(R.id.rl_my_scan);
		tv_name = (TextView) mBaseView.findViewById(R.id.name);
		tv_lv = (TextView) mBaseView.findViewById(R.id.lv);
		back_btn = (ImageView) mBaseView.findViewById(R.id.back_btn);
	}

	/**
	 * The fragment itself is the single listener and onClick dispatches on view id, so a new row
	 * needs both a registration here and a case there.
	 */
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
	 * The level name is shown only when the LEVEL code is non-empty; otherwise tv_lv keeps the
	 * text from the layout. An empty nickname falls back to a fixed placeholder string.
	 */
	public void initHeadInformation() {
		try {
			if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo
					.getLEVEL())) {
				tv_lv.setText(AccountManager.getInstance().bInfo.getLEVELNAME());
			}
			if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo
					.getNICKNAME())) {
				tv_name.setText(AccountManager.getInstance().bInfo.getNICKNAME());
			} else {
				tv_name.setText("昵称未设置");
			}
			// A null bInfo or a null head photo throws here or below; the catch at the end logs it
			// and skips the remaining steps.
			String headPhoto = AccountManager.getInstance().bInfo.getHEADPHOTO();
			// Only the jpg data-URI prefix is stripped, so "data:image/jpg;base64,ABCD" becomes
			// "ABCD"; any other prefix is passed on unchanged.
			headPhoto = headPhoto.replace("data:image/jpg;base64,", "");
			if (!TextUtils.isEmpty(headPhoto)) {
				// GenerateImage writes the decoded bytes to Constants.headPhotoPath. Only when it
				// returns true is that file read back as a bitmap, and it is deleted straight
				// after loading, so the file lives only between the write and the load.
				if (ImageUtil.GenerateImage(headPhoto,
						Constants.headPhotoPath)) {
					personalInfromationMoudle.setImageBitmap(ImageUtil
							.getimage(new File(Constants.headPhotoPath)
									.getPath()));
					File headPhotoFile = new File(Constants.headPhotoPath);
					if (headPhotoFile.exists()) {
						headPhotoFile.delete();
					}
				}
			}
		} catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_out:
			CustomDialog.Builder builder2 = new CustomDialog.Builder(mContext);
			builder2.setMessage(getResources().getString(
					R.string.ensure_exit_aap));
			builder2.setTitle(getResources().getString(R.string.noti));
			builder2.setNegativeButton(getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					});
			// The positive button dismisses the dialog, calls showProgress and then liginOUT,
			// which calls showProgress again; that second call cancels the first dialog, so only
			// one stays on screen.
			builder2.setPositiveButton(getResources().getString(R.string.ensure),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
							showProgress(mContext);
							liginOUT();
						}
					}).create().show();
			break;
		case R.id.main_feishua_pic: // 修改个人信息
			startActivity(new Intent(mContext, PersonalInformationActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.rl_my_customer: // 联系专属客服
			// The chat page URL carries the customer id, the email, and the user name twice, once
			// as uname and once as tel.
			String url = "http://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&partnerId="
					+ AccountManager.getInstance().bInfo.getCUSTOMER_ID()
					+ "&uname="
					+ AccountManager.getInstance().getUserName()
					+ "&tel="
					+ AccountManager.getInstance().getUserName()
					+ "&email="
					+ AccountManager.getInstance().bInfo.getEMAIL()
					+ "&groupId=YOUR_SOBOT_GROUP_ID";
			H5Activity.newInstance(mContext, "人工客服", url, false);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.rl_my_info: // 个人信息
			startActivity(new Intent(mContext, PersonalInformationActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);

			break;

		case R.id.rl_my_orders: // 个人订单
			startActivity(new Intent(mContext, SelectOrderTypeActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.rl_my_address: // 收获地址
			startActivity(new Intent(mContext, SelectOrderTypeActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.rl_my_about: // 设置
			startActivity(new Intent(mContext, SettingActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.rl_my_coupons: // 我的优惠劵
			startActivity(new Intent(mContext, MyCouponsActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.rl_my_valid_code: // 邀请码
			startActivity(new Intent(mContext, ShowInvitationCodeActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.rl_wealth_bill:
			// 交易账单
		startActivity(new Intent(mContext, IncomeStatementActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.rl_wealth_profit:
			// 收益查询
		 startActivity(new Intent(mContext, ProfitActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.rl_my_scan:
			// 扫一扫
			startActivity(new Intent(mContext, MyScanningActivity.class));
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		default:
			break;
		}

	}
	/**
	 * Builds the logout command JSON and sends it over SSL. The server's reply is never inspected:
	 * both callbacks clear the local session the same way.
	 */
	private void liginOUT() {
		JSONObject cc = WebJsonHelper.webJson(CommandBean.USER_LOGOUT,
				WebJsonHelper.LOGIN_OUT());

		showProgress(mContext);
		VolleyHelper.getInstance().addSSLTask(cc, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String error_title, String error_msg) {
				// Like the success path, this one also clears bInfo, the DbHelper rows and the
				// post-contact flag.
				dismissProgress();
				// The session state and device links are cleared before gotoLogin, which comes
				// last, so the login screen never sees stale account data.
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
				AppUtils.gotoLogin();
			}

			@Override
			public void onResponse_Body(int bodysize, String type_action,
										JSONObject result) throws JSONException {
				// This is the same teardown as the error path: Bluetooth disconnect, password
				// reset, flags, DbHelper rows, bInfo, the ResourceBundle cache, the getSmit
				// session stopped, and BluetoothService exit, in that order.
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
				AppUtils.gotoLogin();

			}
		});
	}
	/**
	 * Static, so one dialog is shared across all instances and all callers; it keeps a reference
	 * to the context it was built with until it is dismissed.
	 */
	private static CustomProgressDialog progressDialog = null;

	/** 显示加载进度条度条 */
	public static void showProgress(Context mContext) {
		// Passes a null message through to CustomProgressDialog.
		showProgress(null,mContext);
	}

	/** 显示进度条度条 */
	public static void showProgress(String msg, Context mContext) {
		try {
			// Repeated calls cancel the previous dialog first, so dialogs never stack.
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			progressDialog = new CustomProgressDialog(mContext, msg);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			// The TYPE_TOAST window type is set before show. Any exception here is only logged, so
			// progressDialog can be left pointing at a dialog that was never shown.
			progressDialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_TOAST);
			progressDialog.show();
		} catch (Exception e) {
			Log.e("MyAsyncHttpHandler", e.toString());
		}
	}

	/** 关闭进度条度条 */
	public static void dismissProgress() {
		try {
			// Nulling the field after dismiss makes a second dismissProgress call do nothing and
			// lets the next showProgress build a fresh dialog.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			Log.e("MyAsyncHttpHandler", e.toString());
		}
	}
	
	/**
	 * A shorter teardown than the logout callbacks: it does not delete DbHelper rows, reset the
	 * post-contact flag, stop the getSmit session or exit BluetoothService before opening the
	 * login screen.
	 */
	private Runnable Loginout = new Runnable() {
		@Override
		public void run() {
			dismissProgress();
			BluetoothManageService.disConnect();
			AccountManager.getInstance().setUserPwd("");
			AccountManager.getInstance().setFuncionsclose(false);
			AccountManager.getInstance().bInfo.clear();
			ResourceBundle.clearCache();
			AppUtils.gotoLogin();
		}

	};
}
