/*
 * Runs the ID-card photo step of real-name verification. The user scans the front and back of an
 * ID card in a card-scan activity, and onActivityResult handles each result. It watermarks the
 * trimmed image, saves it as JPEG, shows a preview, stores the Base64 in PaperworkPicture and
 * copies the OCR fields into IdocrBean. Next sends both images and the OCR fields with command
 * NEW_MERM_REG: a picture-only request when the status read in onCreate is "12", a full
 * registration otherwise. The static images_url map holds every saved file path, and the clear
 * routines delete those files and blank PaperworkPicture when the screen starts, on back
 * navigation and on destroy.
 */
package com.renvora.realname;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.intsig.idcardscan.sdk.ISCardScanActivity;
import com.intsig.idcardscan.sdk.ResultData;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.ZoomActivity;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.my.bankcard.CreditCardAuth1Activity;
import com.renvora.myDevice.activity.BindDeviceActivity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.JpushTools;
import com.renvora.utils.PermissionUtil;
import com.renvora.view.AuthStatusBar;
import com.renvora.view.CustomDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for both placeholders, both preview images and the Next button.
 * Scan results come back through onActivityResult, keyed by REQUESTCODE_A for the front and
 * REQUESTCODE_B for the back.
 */
public class newRealnamPhoto extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "newRealnamPhoto";
	/**
	 * Data-URI prefix. onCreate strips it from stored images, and both request builders put it
	 * back in front of ID_FRONT and ID_BACK, so PaperworkPicture holds bare Base64 after a scan.
	 */
	private final String IMAGE_TITLE = "data:image/jpg;base64,";
	private ImageView mID_front;
	private ImageView mID_back;
	/**
	 * Placeholders that start a scan when tapped. Each pairs with one ImageView, and the
	 * ShowFront/ShowBack helpers make exactly one of the pair visible.
	 */
	private View mShowBackImage;
	private View mShowFrontImage;
	private TextView mTipsText;
	private Button mNextBtn;
	AuthStatusBar auth_status_bar;
	/**
	 * Bare Base64 of the front and back images. Both clear routines empty them, and onClick
	 * reloads them from PaperworkPicture before its empty check.
	 */
	private String A_Base = "", B_Base = "";

	/**
	 * User status captured once in onCreate. "12" sends Next to postPicToServe; any other value
	 * sends it to postDataToServe.
	 */
	String staues = "";

	/**
	 * Audit state of the side last opened in lookOrNew. A value of "2" builds the rescan dialog
	 * without a cancel button.
	 */
	String auit_state = "";

	/**
	 * Success dialog built by postPicToServe. onStart shows it again whenever it is non-null, and
	 * nothing here sets it back to null, so each later onStart shows it again.
	 */
	CustomDialog successDialog = null;

	/**
	 * Markers stored in PaperworkPicture once a side has been scanned and encoded.
	 * onActivityResult compares against them to decide which view stays visible after a rejected
	 * scan.
	 */
	private String IDFRONT_AUIT_SUCCESS = "idfrontsuccess";
	private String IDBACK_AUIT_SUCCESS = "idbacksuccess";

	/**
	 * Visibility flags. SHOWFRONT (1) and SHOWBACK (3) reveal the placeholder, HIDEFRONT (2) and
	 * HIDEBACK (4) reveal the preview; any other value leaves the views unchanged.
	 */
	private int SHOWBACK = 3;
	private int HIDEBACK = 4;
	private int SHOWFRONT = 1;
	private int HIDEFRONT = 2;

	/**
	 * Static, so the recorded paths outlive this activity instance. The keys are A, AS and A0 for
	 * the front and B, BS and B0 for the back; clearCashFiles also deletes E and ES.
	 */
	public static HashMap<String, String> images_url = new HashMap<String, String>();// 存放所有照片地址

	/**
	 * The order here matters. Views are bound first. Next, A.JPG, B.JPG and every recorded image
	 * file are deleted and PaperworkPicture's images are blanked. Only then are the stored images
	 * read back and shown.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_realname_photo_activity);
		
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		((TextView) findViewById(com.moxie.client.R.id.title)).setText("实名认证");

		initView();
		initAllFile();
		clearIdAuitFiles();

		// Read once here; later changes to the account's status during this screen do not change
		// which upload Next uses.
		staues = AccountManager.getInstance().bInfo.getUSER_STATUS();
		// Stored images are read with the data-URI prefix removed. An empty result shows the
		// placeholder instead of the preview image.
		A_Base = PaperworkPicture.getInstance().getID_FRONT()
				.replaceFirst(IMAGE_TITLE, "");
		B_Base = PaperworkPicture.getInstance().getID_BACK()
				.replaceFirst(IMAGE_TITLE, "");
		if (TextUtils.isEmpty(A_Base)) {
			mShowFrontImage.setVisibility(View.VISIBLE);
			mID_front.setVisibility(View.GONE);
		} else {
			mShowFrontImage.setVisibility(View.GONE);
			mID_front.setVisibility(View.VISIBLE);
		}
		if (TextUtils.isEmpty(B_Base)) {
			mShowBackImage.setVisibility(View.VISIBLE);
			mID_back.setVisibility(View.GONE);
		} else {
			mShowBackImage.setVisibility(View.GONE);
			mID_back.setVisibility(View.VISIBLE);
		}
		// GenerateImage writes the decoded Base64 to A.JPG and reports success. Only on success
		// does write_bmp make the preview copy AS.JPG, without watermarks and at JPEG quality 50,
		// which is then decoded and shown.
		if (ImageUtil.GenerateImage(A_Base, Constants.local_file + "A.JPG")) {
			images_url.put("A", Constants.local_file + "A.JPG");
			write_bmp(images_url.get("A"), "AS", 800.0F, 480.0F, false, true);
			images_url.put("AS", Constants.local_file + "AS.JPG");
			mID_front.setImageBitmap(loadBitmap(images_url.get("AS")));
		}
		if (ImageUtil.GenerateImage(B_Base, Constants.local_file + "B.JPG")) {
			images_url.put("B", Constants.local_file + "B.JPG");
			write_bmp(images_url.get("B"), "BS", 800.0F, 480.0F, false, true);
			images_url.put("BS", Constants.local_file + "BS.JPG");
			mID_back.setImageBitmap(loadBitmap(images_url.get("BS")));
		}
	}

	
	
	/**
	 * Taken from the intent extra DeliverCardBean. PostData reads its ID number and card number,
	 * and its USERNAME is used in place of the account's name.
	 */
	private DeliverCardBean cardbean;
	private String username;
	/**
	 * Collects OCR results. A front scan fills name, sex, nationality, birthday, address, ID and
	 * completeness; a back scan fills issuing authority and validity. Both request builders read
	 * every field, so an unscanned side leaves its fields as the bean's defaults.
	 */
	private IDOcrBean IdocrBean;
	
	

	/**
	 * Binds the views and registers this activity as their click listener. It also resolves
	 * username and fills the tip line and the progress bar from the account's state.
	 */
	private void initView() {
		mTipsText = (TextView) findViewById(R.id.top_tips);
		mNextBtn = (Button) findViewById(R.id.id_btn_next);
		mID_front = (ImageView) findViewById(R.id.id_front);
		mID_back = (ImageView) findViewById(R.id.id_back);
		mShowFrontImage = findViewById(R.id.id_front_bg);
		mShowBackImage = findViewById(R.id.id_back_bg);
		mShowFrontImage.setOnClickListener(this);
		mShowBackImage.setOnClickListener(this);
		mID_front.setOnClickListener(this);
		mID_back.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		
		// The account's name is used only when the intent carries no DeliverCardBean. With no
		// intent at all, username stays null and getShowName returns an empty string.
		Intent intent_msg = getIntent();
		if(null != intent_msg){
			cardbean = (DeliverCardBean) intent_msg.getSerializableExtra("DeliverCardBean");
			if(null != cardbean){
				username = cardbean.getUSERNAME();
			}else{
				username = AccountManager.getInstance().bInfo.getUSERNAME();
			}
		}
		IdocrBean = new IDOcrBean();

		// Tip line built from HTML font tags so that only the masked name gets the accent colour.
		mTipsText.setText(Html.fromHtml("<font color='#000000'>拍照并上传</font>"
				+"<font color='#eb4f38'>"+getShowName(username)+"</font>" +
				"<font color='#000000'>有效二代身份证</font>"));
		
		auth_status_bar = (AuthStatusBar) findViewById(R.id.auth_status_bar);
		// For status "12", step 1 shows a plain orange numbered circle with its icon hidden. Steps
		// 2 to 4 show pass or not-pass from card status "1", a non-empty POSSN and a completed
		// deposit. Any other status only marks step 1 as current.
		if("12".equals(AccountManager.getInstance().bInfo.getUSER_STATUS())){
			String cardStatus = AccountManager.getInstance().bInfo.getCardStatus();
			((TextView) auth_status_bar.findViewById(R.id.tv_setep_1)).setText("1");
			((TextView) auth_status_bar.findViewById(R.id.tv_setep_1)).setBackgroundResource(R.drawable.ls_icon_circle_orangex);
			((ImageView)auth_status_bar.findViewById(R.id.im_setep_1)).setVisibility(View.GONE);
			
			if(!TextUtils.isEmpty(cardStatus) && "1".equals(cardStatus)){
				auth_status_bar.updateViewPass(2);
			}else{
				auth_status_bar.updateViewNotPass(2);
			}
			
			if(!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getPOSSN())){
				auth_status_bar.updateViewPass(3);
			}else{
				auth_status_bar.updateViewNotPass(3);
			}
			if(AccountManager.getInstance().bInfo.isDepositDone()){
				auth_status_bar.updateViewPass(4);
			}else{
				auth_status_bar.updateViewNotPass(4);
			}
		}else{
			auth_status_bar.setStatusStep(1);
		}

	}
	
	/**
	 * Masks a name for display. Names of three characters or fewer keep the first character,
	 * longer names keep the first two, and every other character becomes "*". For example, "Ann"
	 * gives "A**", "Maria" gives "Ma***", and a one-character name is returned unchanged.
	 */
	private String getShowName(String name){
		if(TextUtils.isEmpty(name)) return "";
		int len = name.length();
		StringBuffer buffer = new StringBuffer();
		if(len<=3){
			buffer.append(name.substring(0, 1));
			for(int i=1;i<len;i++){
				String s = name.substring(i,i+1);
				buffer.append(s.replace(s, "*"));
			}
		}else{
			buffer.append(name.substring(0, 2));
			for(int i=2;i<len;i++){
				String s = name.substring(i,i+1);
				buffer.append(s.replace(s, "*"));
			}
		}
		return buffer.toString();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}

	/**
	 * Next submits the images. Placeholders start a scan after the camera permission is granted. A
	 * tapped preview offers a rescan.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_btn_next:
			A_Base = PaperworkPicture.getInstance().getID_FRONT();
			B_Base = PaperworkPicture.getInstance().getID_BACK();
			// Uses PaperworkPicture's current images, not the fields loaded in onCreate. Either
			// side missing stops the submission with a toast.
			if (A_Base.equals("") || B_Base.equals("")) {
				Toast.makeText(BaseApp.mContext, "请填写正确的资料", Toast.LENGTH_LONG).show();
				return;
			}
			// Disabled to block a second submission while the request runs. Both callbacks enable
			// it again: the error path directly, the success path in its finally block.
			mNextBtn.setEnabled(false);
			if ("12".equals(staues)) {
				this.postPicToServe();
			} else {
				this.postDataToServe();
			}

			break;
		case R.id.id_front_bg:
			// Each placeholder asks for the camera permission first. If it is denied,
			// PermissionUtil's notice is shown instead of the scanner.
			new RxPermissions(this)
					.request(Manifest.permission.CAMERA)
					.subscribe(new Consumer<Boolean>() {
						@Override
						public void accept(Boolean granted) throws Exception {
							if(granted) {
								startIDCardScan(REQUESTCODE_A);
							} else {
								PermissionUtil.showCameraNoti(newRealnamPhoto.this);
							}
						}
					});
			break;
		case R.id.id_back_bg:
			new RxPermissions(this)
					.request(Manifest.permission.CAMERA)
					.subscribe(new Consumer<Boolean>() {
						@Override
						public void accept(Boolean granted) throws Exception {
							if(granted) {
								startIDCardScan(REQUESTCODE_B);
							} else {
								PermissionUtil.showCameraNoti(newRealnamPhoto.this);
							}
						}
					});
			break;
		case R.id.id_front:
			new RxPermissions(this)
					.request(Manifest.permission.CAMERA)
					.subscribe(new Consumer<Boolean>() {
						@Override
						public void accept(Boolean granted) throws Exception {
							if(granted) {
								// If the front file path has been recorded, tapping the preview
								// opens the rescan dialog. Otherwise a scan starts only when
								// A_Base already holds an image.
								if (!TextUtils.isEmpty(images_url.get("A"))) {
									lookOrNew(images_url.get("A"), REQUESTCODE_A);
								} else {// 调用扫描界面拍照
									if (!TextUtils.isEmpty(A_Base)) {
										startIDCardScan(REQUESTCODE_A);
									}
								}
							} else {
								PermissionUtil.showCameraNoti(newRealnamPhoto.this);
							}
						}
					});
			break;
		case R.id.id_back:
			new RxPermissions(this)
					.request(Manifest.permission.CAMERA)
					.subscribe(new Consumer<Boolean>() {
						@Override
						public void accept(Boolean granted) throws Exception {
							if(granted) {
								// Same rule as the front: a recorded B path opens the rescan
								// dialog, and otherwise a scan needs a non-empty B_Base.
								if (!TextUtils.isEmpty(images_url.get("B"))) {
									lookOrNew(images_url.get("B"), REQUESTCODE_B);
								} else {// 调用扫描界面拍照
									if (!TextUtils.isEmpty(B_Base)) {
										startIDCardScan(REQUESTCODE_B);
									}
								}
							} else {
								PermissionUtil.showCameraNoti(newRealnamPhoto.this);
							}
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the success dialog again when the user comes back to this screen after it was created.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (successDialog != null) {
			successDialog.show();
		}
	}

	/**
	 * Full registration request with TYPE 1 and a 60000 ms timeout. The progress indicator shown
	 * here is dismissed first in both callbacks.
	 */
	private void postDataToServe() {
		JSONObject senddata = PostData();
		JSONObject jObject = WebJsonHelper.webJson(
				CommandBean.NEW_MERM_REG, senddata);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(60000, jObject,
				new VolleyCallBack() {

					@Override
					public void onResponse_Error(String err_cde, String err_msg) {
						dismissProgress();
						mNextBtn.setEnabled(true);
						// No error dialog once the activity is finishing, because it would need a
						// live window.
						if (isFinishing()) {
							return;
						}
						new CustomDialog.Builder(newRealnamPhoto.this)
								.setTitle("出错了哦")
								.setMessage(err_msg)
								.setNegativeButton("回去重试",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										})
								.setPositiveButton("暂不提交",
										new DialogInterface.OnClickListener() {
											// Giving up on the submission closes RealnameBase,
											// RealnameCardActivity and this screen, then runs
											// switchPage.
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												newRealnamPhoto.this.RemoveActivity("RealnameBase");
												newRealnamPhoto.this
														.RemoveActivity("RealnameCardActivity");
												newRealnamPhoto.this
														.RemoveActivity("newRealnamPhoto");
												switchPage();
											}
										}).create().show();

					}

					@Override
					public void onResponse_Body(int reg_cde, String reg_msg,
							JSONObject jsonObject) throws JSONException {
						dismissProgress();
						AppLogger.d("JAMY", jsonObject.toString());
						try {

							// Customer ID and name are saved only when the reply has a non-empty
							// NAME. A missing USER_STATUS is stored as "13".
							if (!TextUtils.isEmpty(jsonObject
									.optString("NAME"))) {
								AccountManager
										.getInstance()
										.bInfo
										.setCUSTOMER_ID(
												jsonObject
														.optString("CUSTOMER_ID"));
								AccountManager.getInstance().bInfo
										.setUSERNAME(jsonObject.optString("NAME"));
							} 
							String USER_STATUS = jsonObject.optString("USER_STATUS");
							if(TextUtils.isEmpty(USER_STATUS)){
								AccountManager.getInstance().bInfo.setUSER_STATUS("13");
							}else{
								AccountManager.getInstance().bInfo.setUSER_STATUS(USER_STATUS);
							}
							String customer_id = jsonObject.optString("CUSTOMER_ID");
							// A non-empty CUSTOMER_ID counts as success and moves to the next
							// step. Otherwise only a toast is shown and the user stays on this
							// screen.
							if (!"".equals(customer_id) && customer_id != null) {
								toNextAuthStep();
								
							} else {
								toastShort("资料上传");
							}

						} catch (Exception e) {
							AppLogger.e(e.toString());
						} finally {
							mNextBtn.setEnabled(true);
						}

					}
				});
	}
	
	/**
	 * Chooses the next step. With card status "1" and no POSSN, it opens device binding. With card
	 * status "1" and a POSSN, it opens the success web page. Any other card status opens credit
	 * card verification. Every branch then runs switchPage and closes the real-name screens.
	 */
	private void toNextAuthStep(){
		String cardStatus = AccountManager.getInstance().bInfo.getCardStatus();
		if(!TextUtils.isEmpty(cardStatus) && "1".equals(cardStatus)){
			if(TextUtils.isEmpty(AccountManager.getInstance().bInfo.getPOSSN())){
				startActivity(new Intent(this, BindDeviceActivity.class));
				switchPage();
				removeRealnameSteps();
			}else{
				H5Activity.newInstance(this, "认证申请", VolleyHelper.URL_AUTH_SUCCESS, false);
				switchPage();
				removeRealnameSteps();
			}
		}else{
			startActivity(new Intent(this,CreditCardAuth1Activity.class));
			switchPage();
			removeRealnameSteps();
		}
	}
	
	/**
	 * Closes the three real-name screens by name, this one included.
	 */
	private void removeRealnameSteps(){
		newRealnamPhoto.this.RemoveActivity("RealnameBase");
		newRealnamPhoto.this.RemoveActivity("RealnameCardActivity");
		newRealnamPhoto.this.RemoveActivity("newRealnamPhoto");
	}
	
	private void authCreditCard() {
		String cardStatus = AccountManager.getInstance().bInfo.getCardStatus();
		if ("0".equals(cardStatus)) {
			startActivity(new Intent(this, CreditCardAuth1Activity.class));
			switchPage();
		} else if ("2".equals(cardStatus)) {
			startActivity(new Intent(this, CreditCardAuth1Activity.class));
			switchPage();
		} else if ("3".equals(cardStatus)) {
			getCretCardStatus();
		}
	}

	private void getCretCardStatus() {
		JSONObject jObject = WebJsonHelper.webJson(CommandBean.CREDIT_CARD_STATUS,
				WebJsonHelper.UserJsonNoPWD());
		JpushTools.ShowContextProgress(newRealnamPhoto.this);
		VolleyHelper.getInstance().addSSLTask(jObject, new VolleyCallBack() {

					@Override
					public void onResponse_Error(String err_cde, String err_msg) {
						JpushTools
								.DismissContextProgress(newRealnamPhoto.this);
					}

					@Override
					public void onResponse_Body(int reg_cde, String reg_msg,
							JSONObject jsonObject) throws JSONException {
						JpushTools
								.DismissContextProgress(newRealnamPhoto.this);
						AccountManager
								.getInstance()
								.bInfo
								.setCARDSTATUS(jsonObject.optString("AUTHSTATUS"));
					}

				});

	}

	private void bindDevice() {
		if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getPOSSN())) {
			H5Activity.newInstance(this, "认证申请", VolleyHelper.URL_AUTH_SUCCESS, false);
			switchPage();
		} else {
			startActivity(new Intent(this, BindDeviceActivity.class));
			switchPage();
		}
		newRealnamPhoto.this.RemoveActivity("newRealnamPhoto");
	}

	/**
	 * Builds the TYPE 1 body: the account's customer id, USERNAME when known, the ID number from
	 * cardbean, the card number with spaces removed, the bank code and branch from the account,
	 * every IdocrBean field and both prefixed images. It returns null if any put throws
	 * JSONException.
	 */
	private JSONObject PostData() {
		JSONObject senddata = new JSONObject();
		AppLogger.e("JAMY", "username: " + PaperworkPicture.getInstance().getUSER_NAME());
		AppLogger.e("JAMY", "id_number: " + IdocrBean.getId());
		AppLogger.e("JAMY", "birthday: " + IdocrBean.getBirthday());
		AppLogger.e("JAMY", "address: " + IdocrBean.getAddress());
		AppLogger.e("JAMY", "sex: " + IdocrBean.getSex());
		AppLogger.e("JAMY", "people: " + IdocrBean.getNational());
		AppLogger.e("JAMY", "ISSUE_AUTHORITY: " + IdocrBean.getAuthority());
		AppLogger.e("JAMY", "VALIDITY: " + IdocrBean.getValidity());
		AppLogger.e("JAMY", "IMG_INTEGRITY: " + IdocrBean.getComplete());
		try {
			senddata.put("USERMP", AccountManager.getInstance().getCustomerId());
			senddata.put("TYPE", "1");
			senddata.put("CERT_TYPE", "");
			if (!TextUtils.isEmpty(username)) {
				senddata.put("USERNAME", username);
			}
			senddata.put("IDCARDNO", cardbean.getIDNUMBER());
			senddata.put("CARDNO", cardbean.getCard_no().replaceAll(" ", ""));
			senddata.put("BANKCODE", AccountManager.getInstance().bInfo.getBANKCODE());
			senddata.put("BRANCHNAME", AccountManager.getInstance().bInfo.getBANKNAME());
			senddata.put("TokenID", "");
			
			senddata.put("OCR_NAME", IdocrBean.getName());
			senddata.put("OCR_ID_NUMBER", IdocrBean.getId());
			senddata.put("OCR_BIRTHDAY", IdocrBean.getBirthday());
			senddata.put("OCR_ADDRESS", IdocrBean.getAddress());
			senddata.put("OCR_SEX", IdocrBean.getSex());
			senddata.put("OCR_PEOPLE", IdocrBean.getNational());
			senddata.put("OCR_TYPE", "");
			senddata.put("OCR_ISSUE_AUTHORITY", IdocrBean.getAuthority());
			senddata.put("OCR_VALIDITY", IdocrBean.getValidity());
			senddata.put("OCR_IMG_INTEGRITY", IdocrBean.getComplete());
			
			
			senddata.put("ID_FRONT", IMAGE_TITLE
					+ PaperworkPicture.getInstance().getID_FRONT());
			senddata.put("ID_BACK", IMAGE_TITLE
					+ PaperworkPicture.getInstance().getID_BACK());

			return senddata;
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		return null;
	}

	/**
	 * Same layout as PostData, but with TYPE 3 and empty ID, card and bank fields, so only the
	 * username, OCR fields and images carry data.
	 */
	private JSONObject PostPicData() {
		JSONObject senddata = new JSONObject();
		AppLogger.e("JAMY", "username: " + PaperworkPicture.getInstance().getUSER_NAME());
		AppLogger.e("JAMY", "id_number: " + IdocrBean.getId());
		AppLogger.e("JAMY", "birthday: " + IdocrBean.getBirthday());
		AppLogger.e("JAMY", "address: " + IdocrBean.getAddress());
		AppLogger.e("JAMY", "sex: " + IdocrBean.getSex());
		AppLogger.e("JAMY", "people: " + IdocrBean.getNational());
		AppLogger.e("JAMY", "ISSUE_AUTHORITY: " + IdocrBean.getAuthority());
		AppLogger.e("JAMY", "VALIDITY: " + IdocrBean.getValidity());
		AppLogger.e("JAMY", "IMG_INTEGRITY: " + IdocrBean.getComplete());
		try {
			senddata.put("USERMP", AccountManager.getInstance().getCustomerId());
			senddata.put("TYPE", "3");
			senddata.put("CERT_TYPE", "");
			if (!TextUtils.isEmpty(username)) {
				senddata.put("USERNAME", username);
			}
			senddata.put("IDCARDNO", "");
			senddata.put("CARDNO", "");
			senddata.put("BANKCODE", "");
			senddata.put("BRANCHNAME", "");
			senddata.put("TokenID", "");
			
			senddata.put("OCR_NAME", IdocrBean.getName());
			senddata.put("OCR_ID_NUMBER", IdocrBean.getId());
			senddata.put("OCR_BIRTHDAY", IdocrBean.getBirthday());
			senddata.put("OCR_ADDRESS", IdocrBean.getAddress());
			senddata.put("OCR_SEX", IdocrBean.getSex());
			senddata.put("OCR_PEOPLE", IdocrBean.getNational());
			senddata.put("OCR_TYPE", "");
			senddata.put("OCR_ISSUE_AUTHORITY", IdocrBean.getAuthority());
			senddata.put("OCR_VALIDITY", IdocrBean.getValidity());
			senddata.put("OCR_IMG_INTEGRITY", IdocrBean.getComplete());
			
			
			senddata.put("ID_FRONT", IMAGE_TITLE
					+ PaperworkPicture.getInstance().getID_FRONT());
			senddata.put("ID_BACK", IMAGE_TITLE
					+ PaperworkPicture.getInstance().getID_BACK());

			return senddata;
		} catch (JSONException e) {
			AppLogger.e( e.toString());
		}
		return null;
	}

	/**
	 * Picture-only submission used for status "12". Its error dialog closes RealnameFailActivity
	 * and this screen, not the other real-name screens.
	 */
	private void postPicToServe() {
		JSONObject senddata = PostPicData();
		JSONObject jObject = WebJsonHelper.webJson(CommandBean.NEW_MERM_REG, senddata);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(60000, jObject,
				new VolleyCallBack() {

					@Override
					public void onResponse_Error(String err_cde, String err_msg) {
						dismissProgress();
						mNextBtn.setEnabled(true);
						if (isFinishing()) {
							return;
						}
						new CustomDialog.Builder(newRealnamPhoto.this)
								.setTitle("出错了哦")
								.setMessage(err_msg)
								.setNegativeButton("回去重试",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										})
								.setPositiveButton("暂不提交",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												newRealnamPhoto.this
														.RemoveActivity("RealnameFailActivity");
												newRealnamPhoto.this
														.RemoveActivity("newRealnamPhoto");
												switchPage();
											}
										}).create().show();
					}

					@Override
					public void onResponse_Body(int reg_cde, String reg_msg,
							JSONObject jsonObject) throws JSONException {

						dismissProgress();
						AppLogger.d("JAMY", jsonObject.toString());
						try {
							// A missing USER_STATUS is stored as "13". Status "02" replaces the
							// server's MESSAGE with the auditing string resource.
							String msg = jsonObject.optString("MESSAGE");
							String status = jsonObject.optString("USER_STATUS");
							if(TextUtils.isEmpty(status)){
								AccountManager.getInstance().bInfo.setUSER_STATUS("13");
							}else{
								AccountManager.getInstance().bInfo.setUSER_STATUS(status);
							}
							// The success dialog appears only when UserAuthStatusUtils returns
							// true for the updated status.
							boolean isLogin = UserAuthStatusUtils.checkUserAuthStatusWithDialog(newRealnamPhoto.this, false);
							if(isLogin){
								CustomDialog.Builder builder = new CustomDialog.Builder(
										newRealnamPhoto.this);
								builder.setTitle("提交成功");
								if("02".equals(status)){
									builder.setMessage(getString(R.string.user_realinfo_auditing));
								}else{
									builder.setMessage(msg);
								}
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												successDialog.dismiss();
												newRealnamPhoto.this
														.RemoveActivity("RealnameFailActivity");
												newRealnamPhoto.this
														.RemoveActivity("newRealnamPhoto");
											}
										});
								// Kept in the field so onStart can show it again. Touches outside
								// the dialog do not dismiss it.
								successDialog = builder.create();
								successDialog.setCanceledOnTouchOutside(false);
								successDialog.show();
							}

						} catch (Exception e) {
							AppLogger.e(e.toString());
						} finally {
							mNextBtn.setEnabled(true);
						}

					}
				});
	}

	/**
	 * Request codes for the scanner. Each one picks the side in startIDCardScan, lookOrNew and
	 * onActivityResult.
	 */
	public static final int REQUESTCODE_A = 1112; // 正面
	public static final int REQUESTCODE_B = 1113; // 反面

	/**
	 * Handles a scan result. It reads the recognition result, checks that the right side was
	 * scanned, stores OCR fields, writes watermarked files, shows the preview and saves the Base64
	 * for upload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppLogger.d("JAMY------------->" + resultCode + "  requestCode:" + requestCode);
		// A null intent, or any other request code, is ignored entirely, so a result without data
		// leaves the views as they were.
		if (data != null) {
			if (requestCode == REQUESTCODE_A || requestCode == REQUESTCODE_B) {
				// 获取识别结果对象
				ResultData mResultData = (ResultData) data.getSerializableExtra("EXTRA_KEY_RESULT");
				if (mResultData == null) {
					toastShort("身份证识别失败!");
					return;
				}
				// A result without a trimmed image path stops here, before any view or stored
				// state changes.
				if (TextUtils.isEmpty(mResultData.getTrimImagePath())) {
					toastShort("身份图片获取失败!");
					return;
				}
				String imagePath = mResultData.getTrimImagePath();
				switch (requestCode) {
				case REQUESTCODE_A:
					// A cancelled scan only restores the placeholder. Otherwise the preview is
					// shown if the front was accepted earlier, or the placeholder if not. This is
					// what stays visible if the side check below rejects the scan.
					if (resultCode == RESULT_CANCELED) {
						ShowFrontView_Or_Not(SHOWFRONT);
						break;
					} else if (IDFRONT_AUIT_SUCCESS.equals(PaperworkPicture.getInstance().getIs_front_ok())) {
						ShowFrontView_Or_Not(HIDEFRONT);
					} else {
						ShowFrontView_Or_Not(SHOWFRONT);

					}
					// A back-side scan in the front slot is rejected before any OCR field or file
					// is overwritten.
					if (!mResultData.isFront()) {// 如果是后面，(可以用作判断拍摄身份证的正反面)
						toastShort("请拍摄身份证正面照!");
						return;
					}
					IdocrBean.setName(mResultData.getName());
					IdocrBean.setSex(mResultData.getSex());
					IdocrBean.setNational(mResultData.getNational());
					IdocrBean.setBirthday(mResultData.getBirthday());
					IdocrBean.setAddress(mResultData.getAddress());
					IdocrBean.setId(mResultData.getId());
					IdocrBean.setComplete(mResultData.isComplete()+"");

					ShowFrontView_Or_Not(HIDEFRONT);
					// A and AS are written from the same trimmed image with the same arguments:
					// watermarked, quality 50. A is Base64-encoded for upload, and AS is decoded
					// for the preview.
					write_bmp(imagePath, "A", 800.0F, 480.0F, true, true);
					write_bmp(imagePath, "AS", 800.0F, 480.0F, true, true);
					String id_front_url_s = images_url.get("AS");
					String id_front_url = images_url.get("A");
					if (id_front_url != null) {
						// Clearing the URI first drops any earlier image before the new bitmap is
						// set.
						mID_front.setImageURI(null);
						mID_front.setImageBitmap(this.loadBitmap(id_front_url_s));
						A_Base = this.picToBase64(id_front_url);
						AppLogger.e("JAMY", "A_Base:   " + A_Base);
						// Marking the side as accepted and storing its Base64 is what lets Next
						// pass its empty-image check.
						PaperworkPicture.getInstance().setIs_front_ok(IDFRONT_AUIT_SUCCESS);
						PaperworkPicture.getInstance().setID_FRONT(A_Base);
					}
					break;
				case REQUESTCODE_B:
					if (resultCode == RESULT_CANCELED) {
						ShowBackView_Or_Not(SHOWBACK);
						break;
					} else if (IDBACK_AUIT_SUCCESS.equals(PaperworkPicture.getInstance().getIs_back_ok())) {
						ShowBackView_Or_Not(HIDEBACK);
					} else {
						ShowBackView_Or_Not(SHOWBACK);
					}
					if (mResultData.isFront()) {// 如果是正面，(可以用作判断拍摄身份证的正反面)
						toastShort("请拍摄身份证反面照!");
						return;
					}
					// The back side gives only issuing authority and validity; the front-side OCR
					// fields stay as they were.
					IdocrBean.setAuthority(mResultData.getIssueauthority());
					IdocrBean.setValidity(mResultData.getValidity());
					ShowBackView_Or_Not(HIDEBACK);
					// Same pipeline as the front: B is encoded for upload and BS is shown.
					write_bmp(imagePath, "B", 800.0F, 480.0F, true, true);
					write_bmp(imagePath, "BS", 800.0F, 480.0F, true, true);
					String id_back_url = images_url.get("B");
					String id_back_url_s = images_url.get("BS");
					if (id_back_url != null) {
						mID_back.setImageURI(null);
						mID_back.setImageBitmap(this.loadBitmap(id_back_url_s));
						B_Base = this.picToBase64(id_back_url);
						PaperworkPicture.getInstance().setIs_back_ok(IDBACK_AUIT_SUCCESS);
						PaperworkPicture.getInstance().setID_BACK(B_Base);
					}
				default:
					break;
				}

			}
		}
	}

	private float measureBitmapSize(String path) {
		Bitmap bitmap = loadBitmap(path);
		float size = 0.0f;
		if (bitmap != null) {
			float width = bitmap.getWidth();
			float height = bitmap.getHeight();
			if (width >= height) {
				size = width / height;
			} else {
				size = height / width;
			}
		}
		return size;
	}

	private void setImageSize(ImageView iv, String path) {
		float size = measureBitmapSize(path);
		if (size != 0.0f) {
			int rwidth = (int) (dp2px(160) * size);
			int rheight = dp2px(160);
			AppLogger.e("JAMY", "size: " + size + " width: " + rwidth + " height: " + rheight);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(rwidth, rheight);
			iv.setLayoutParams(lp);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}

	/**
	 * Converts dp to pixels and rounds to the nearest pixel. For example, 160 dp at density 2.0
	 * gives 160*2.0+0.5 = 320.5, truncated to 320; at density 1.5 it gives 240.5, truncated to
	 * 240.
	 */
	public int dp2px(float dipValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Switches the back pair between placeholder (SHOWBACK) and preview (HIDEBACK).
	 * ShowFrontView_Or_Not below does the same for the front.
	 */
	private void ShowBackView_Or_Not(int flag) {
		if (SHOWBACK == flag) {
			mShowBackImage.setVisibility(View.VISIBLE);
			mID_back.setVisibility(View.GONE);
		} else if (HIDEBACK == flag) {
			mShowBackImage.setVisibility(View.GONE);
			mID_back.setVisibility(View.VISIBLE);
		}
	}

	private void ShowFrontView_Or_Not(int flag) {
		if (SHOWFRONT == flag) {
			mShowFrontImage.setVisibility(View.VISIBLE);
			mID_front.setVisibility(View.GONE);
		} else if (HIDEFRONT == flag) {
			mShowFrontImage.setVisibility(View.GONE);
			mID_front.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The back key clears the images and their files first. The default key handling still runs,
	 * because super's result is returned.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearIdAuitFiles();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The title-bar back button clears the images and files in the same way before the base
	 * handling.
	 */
	@Override
	public void onBack(View v) {
		clearIdAuitFiles();
		super.onBack(v);
	}

	private void goToView(String id_front_url) {
		AppForegroundStateManager.getInstance().addExcludeActivity(newRealnamPhoto.class);
		Intent intent = new Intent(this, ZoomActivity.class);
		intent.putExtra("imge_url", id_front_url);
		startActivity(intent);
	}

	/**
	 * Rescan dialog for the side given by requestCode. Its rescan button dismisses the dialog and
	 * restarts the scanner for that same side. Any other request code gets a dialog with only a
	 * title.
	 */
	private void lookOrNew(final String id_back_url, final int requestCode) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("证件照");
		if (requestCode == REQUESTCODE_A) {
			auit_state = PaperworkPicture.getInstance().getID_FRONT_AUDIT();
			// Audit state "2" leaves the dialog with only the rescan button; other states also get
			// a cancel button.
			if ("2".equals(auit_state)) {
				builder.setMessage("重新识别");
				builder.setPositiveButton("重拍", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startIDCardScan(requestCode);
					}
				});
			} else {
				builder.setMessage("重新识别");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("重拍", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startIDCardScan(requestCode);
					}
				});
			}
		} else if (requestCode == REQUESTCODE_B) {
			auit_state = PaperworkPicture.getInstance().getID_BACK_AUDIT();
			if ("2".equals(auit_state)) {
				builder.setMessage("重新识别");
				builder.setPositiveButton("重拍", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startIDCardScan(requestCode);
					}
				});
			} else {
				builder.setMessage("重新识别");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("重拍", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startIDCardScan(requestCode);
					}
				});
			}
		}
		builder.create().show();
	}

	/**
	 * Registers this class with AppForegroundStateManager's exclude list before handing control to
	 * the scanner. It then prepares the scanner's output path and opens the scanner for the given
	 * side.
	 */
	private void startIDCardScan(int requesumCode) {
		AppForegroundStateManager.getInstance().addExcludeActivity(newRealnamPhoto.class);
		String msg = null;
		String camera_idcard = null;
		if (requesumCode == REQUESTCODE_A) {
			msg = "请将身份证正面放在框内识别";
			camera_idcard = "idcardfont";
		} else if (requesumCode == REQUESTCODE_B) {
			msg = "请将身份证背面放在框内识别";
			camera_idcard = "idcardback";
		}
		// The target path is local_file plus idcardfont or idcardback. If it exists, it is deleted
		// (recursively when it is a directory); if not, its parent directories are created.
		File f = new File(Constants.local_file + camera_idcard);
		if (!f.exists()) {
			f.getParentFile().mkdirs();
		} else {
			deleteFile(f);
		}
		Uri u = Uri.fromFile(f);
		if (requesumCode == REQUESTCODE_A) {
			// Path recorded under A0 or B0 so that both clear routines delete the scanner's output
			// later.
			images_url.put("A0", u.getPath());
		} else if (requesumCode == REQUESTCODE_B) {
			images_url.put("B0", u.getPath());
		}
		Intent intent = new Intent(this, ISCardScanActivity.class);
		String imagepath = null;
		if (requesumCode == REQUESTCODE_A) {
			imagepath = images_url.get("A0");

		} else if (requesumCode == REQUESTCODE_B) {
			imagepath = images_url.get("B0");
		}
		// Extras for the scanner: the output folder, frame colours (red when matched, green
		// otherwise), the side's tip text, and 1 to keep the cropped card shown after recognition.
		intent.putExtra("EXTRA_KEY_IMAGE_FOLDER", imagepath);
		intent.putExtra("EXTRA_KEY_COLOR_MATCH", Color.rgb(255, 0, 0));
		intent.putExtra("EXTRA_KEY_COLOR_NORMAL", Color.rgb(0, 255, 0));
		intent.putExtra("EXTRA_KEY_APP_KEY", "YOUR_APP_KEY");// 设置密钥
		intent.putExtra("EXTRA_KEY_TIPS", msg);// 设置提示语
		intent.putExtra("EXTRA_KEY_COMPLETECARD_IMAGE", 1);// 识别完成后是否停留显示截图画面
		// The same request code comes back to onActivityResult, which uses it to tell which side
		// was scanned.
		startActivityForResult(intent, requesumCode);

	}

	/**
	 * Deletes depth-first: for a directory, every child is deleted before the directory itself. A
	 * path that does not exist is left alone.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	/**
	 * Compresses the image at path, optionally adds watermarks when flag is true, and saves it as
	 * name.JPG in local_file. flag1 picks JPEG quality 50 (true) or 100 (false). The saved path is
	 * recorded in images_url under name.
	 */
	private void write_bmp(String path, String name, final float width, final float height, final boolean flag,
			final boolean flag1) {
		// Returns silently for a null or empty path, a missing file or a zero-length file. In that
		// case nothing is recorded, so images_url keeps any earlier value under name.
		if (path == null || "".equals(path)) {
			return;
		}
		if (!new File(path).exists()) {
			return;
		}
		if (new File(path).length() <= 0) {
			return;
		}
		FileOutputStream fos = null;
		Bitmap compressedBitmap = null;
		Bitmap markBottom = null;
		Bitmap markTop = null;
		try {
			if (flag1) {
				// The source is scaled with 700 by 700 bounds in either branch.
				compressedBitmap = ImageUtil.compWithSize(path, 700.0F, 700.0F);
			} else {
				compressedBitmap = ImageUtil.compWithSize(path, 700.0F, 700.0F);
			}
			if (compressedBitmap != null) {

				markBottom = WaterMarkUtils.readBitMap(this, R.drawable.mark_bttom);
				markTop = WaterMarkUtils.readBitMap(this, R.drawable.mark_top);

				// Watermarks are added only when flag is set and both mark bitmaps loaded: the
				// bottom mark at the lower right, then the top mark at the upper left.
				if (flag && markBottom != null && markTop != null) {
					compressedBitmap = WaterMarkUtils.createWaterMaskRightBottom(this, compressedBitmap, markBottom, 0,
							0);
					compressedBitmap = WaterMarkUtils.createWaterMaskLeftTop(this, compressedBitmap, markTop, 0, 0);

				}

				// Any earlier file of the same name is deleted first, so each call leaves a single
				// fresh JPEG.
				File f = new File(Constants.local_file, name + ".JPG");
				if (f.exists()) {
					f.delete();
				}
				f.createNewFile();
				fos = new FileOutputStream(f);
				if (flag1) {
					compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				} else {
					compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				}
				// The path is recorded only after compress succeeds. An IOException before this
				// line leaves the old map entry in place.
				images_url.put(name, f.getPath());
			} else {
				AppLogger.e("/////////////////图片处理中丢失");
				markBottom = null;
				markTop = null;
			}
		} catch (FileNotFoundException e) {
			AppLogger.e(e.toString());
		} catch (IOException e) {
			AppLogger.e(e.toString());
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
				AppLogger.e(e.toString());
			}
			// The bitmaps are recycled here, so callers reload the saved file with loadBitmap
			// rather than keep a bitmap from this method.
			if (compressedBitmap != null) {
				compressedBitmap.recycle();
			}
			if (markBottom != null) {
				markBottom.recycle();
			}
			if (markTop != null) {
				markTop.recycle();
			}
		}
	}

	/**
	 * Reads the whole file into fbyte, sized to the file length, with one read call. It encodes
	 * the bytes with NO_WRAP, so the result has no line breaks, and returns an empty string if the
	 * file cannot be opened or read.
	 */
	private String picToBase64(String path) {
		File f = new File(path);
		fbyte = new byte[Long.valueOf(f.length()).intValue()];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);
			fis.read(fbyte);
			return Base64.encodeToString(fbyte, Base64.NO_WRAP);

		} catch (FileNotFoundException e) {
			AppLogger.e(e.toString());
		} catch (IOException e) {
			AppLogger.e(e.toString());
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				AppLogger.e(e.toString());
			}
			System.gc();
		}
		return "";
	}

	/**
	 * Deletes the decoded A.JPG and B.JPG so that onCreate always starts from new files.
	 */
	private void initAllFile() {
		initFile(Constants.local_file + "A.JPG");
		initFile(Constants.local_file + "B.JPG");
	}

	/**
	 * A null or empty path does nothing, and a missing file is skipped, so the clear routines can
	 * pass map entries that were never set.
	 */
	private void initFile(String path) {
		if (TextUtils.isEmpty(path))
			return;
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * Buffer filled by picToBase64. It keeps the last encoded file's bytes after the method
	 * returns.
	 */
	byte[] fbyte = null;

	/**
	 * Runs on destroy. It does everything clearIdAuitFiles does, and also resets the face count
	 * and detection values and deletes the E and ES files.
	 */
	private void clearCashFiles() {
		PaperworkPicture.getInstance().setFACE_COUNT("");
		PaperworkPicture.getInstance().setFACE_DECT("");
		initFile(images_url.get("E"));
		initFile(images_url.get("ES"));
		initFile(images_url.get("A"));
		initFile(images_url.get("AS"));
		initFile(images_url.get("A0"));
		initFile(images_url.get("B"));
		initFile(images_url.get("BS"));
		initFile(images_url.get("B0"));
		PaperworkPicture.getInstance().setID_FRONT("");
		PaperworkPicture.getInstance().setID_BACK("");
		PaperworkPicture.getInstance().setIs_back_ok("");
		PaperworkPicture.getInstance().setIs_front_ok("");
		A_Base = "";
		B_Base = "";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, so the files and PaperworkPicture images are cleared once
		// this screen is gone.
		clearCashFiles();
	}

	/**
	 * Deletes every recorded front and back file, including the scanner outputs A0 and B0. It
	 * blanks the stored images and acceptance markers in PaperworkPicture and empties A_Base and
	 * B_Base, which makes Next refuse to submit until both sides are scanned again.
	 */
	private void clearIdAuitFiles() {
		initFile(images_url.get("A"));
		initFile(images_url.get("AS"));
		initFile(images_url.get("A0"));
		initFile(images_url.get("B"));
		initFile(images_url.get("BS"));
		initFile(images_url.get("B0"));
		PaperworkPicture.getInstance().setID_FRONT("");
		PaperworkPicture.getInstance().setID_BACK("");
		PaperworkPicture.getInstance().setIs_back_ok("");
		PaperworkPicture.getInstance().setIs_front_ok("");
		A_Base = "";
		B_Base = "";
	}

	/**
	 * Decodes as RGB_565, which uses 2 bytes per pixel instead of the 4 that ARGB_8888 takes. It
	 * returns null if decoding fails or memory runs out; both cases are logged, not thrown.
	 */
	public Bitmap loadBitmap(String path) {
		Bitmap bm = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			bm = BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
			AppLogger.e(e.toString());
		} catch (OutOfMemoryError ooe) {
			AppLogger.e(ooe.toString());
		}
		return bm;
	}
}
