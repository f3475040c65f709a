/*
 * Collects three photos for an order (an ID front, an ID back and a bank card front) and submits
 * them with the order's user details as one certificate request. Each photo comes from the system
 * camera or, for the card, from a result that may carry recognised card digits or a gallery path.
 * write_bmp turns the source into a 400x320 upload copy and a 125x75 thumbnail, both tracked by
 * key in images_url, and picToBase64 encodes the upload copy into A_Base, B_Base or C_Base. The
 * encoded strings are also kept in the ThawFundPicture singleton, tagged with the order ID, so
 * onCreate can restore them when the same order is opened again. The submit button checks the card
 * photo and the recognised digits, then submitUnFreeze sends the request and its callback routes
 * to a signature screen, a retry dialog or a failure screen.
 */
package com.renvora.thawfund;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.ZoomActivity;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.tools.Util;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.ThawFundPicture;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.businessdeal.BizdealFailActivity;
import com.renvora.businessdeal.DeliverBean;
import com.renvora.businessdeal.SignatureDealActivity;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.view.CustomDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ThawFund2 extends BaseActivity implements View.OnClickListener {
	private String TAG = "RealnamePhoto";
	private ImageView Card_A_IMG, Card_B_IMG,Card_C_IMG;
	private Button btn1;
	int count = 0;
	private Dialog dialog;
	// 获取传过来的user_number,user_name
	private String userNumber;
	private String userName;
	private String userPhone;
	private String orderId;
	private String cardNumber;

	/**
	 * Data-URI prefix: readyData prepends it to each Base64 image, and onCreate strips it from the
	 * strings cached in ThawFundPicture before decoding them.
	 */
	private final String IMAGE_TITLE = "data:image/jpg;base64,";

	/**
	 * Keys per photo: "A0", "B0" and "C0" hold the raw camera output path; "A", "B" and "C" hold
	 * the 400x320 upload copy; "AS", "BS" and "CS" hold the 125x75 thumbnail shown in the
	 * ImageViews.
	 */
	private HashMap<String, String> images_url = new HashMap<String, String>();
	private TextView tv_show_photo;
	/**
	 * Base64 of each upload copy, without the data-URI prefix; an empty string means no photo yet,
	 * and onClick only checks C_Base.
	 */
	private String A_Base = "";
	private String B_Base = "";
	private String C_Base = "";
	private String D_Base = "";

	private static final int CARDTYPE = 0;
	CustomDialog successDialog = null;
	/**
	 * Card digits from a card result with Success 2, spaces removed; while empty, onClick submits
	 * without comparing them to cardNumber.
	 */
	private String bankCard = "";// 扫码结果

	/**
	 * Copied from bean.isInquire(); both network callbacks only show dialogs or change screens
	 * when this is true.
	 */
	private boolean isFinished;
	
	/**
	 * Counts responses with FLAG 0 for this activity instance; the fourth one leads to the failure
	 * screen instead of a dialog.
	 */
	private int countFail = 0;	
	private static String TAG1 ="JAMY";
	private DeliverBean bean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.thaw_fund2_activity);
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		/*******************************************************************************************/
		if (getIntent().getSerializableExtra("DeliverBean") != null) { // 如果上一个界面有传输数据
			//转换数据类型
			bean = (DeliverBean) getIntent().getSerializableExtra(
					"DeliverBean");
			
			userName = bean.getUSERNAME();
			userPhone = bean.getPHONENUMBER();
			userNumber = bean.getUSERNUMBER();
			orderId = bean.getOrder_no();
			cardNumber = bean.getCard_no();
			isFinished = bean.isInquire();
		} else {
			bean = new DeliverBean();
		}

		TextView title = (TextView) findViewById(com.moxie.client.R.id.title);
		title.setText("刷卡");

		Card_A_IMG = (ImageView) findViewById(R.id.realname_photo_activity_iv1);
		Card_B_IMG = (ImageView) findViewById(R.id.realname_photo_activity_iv2);
		Card_C_IMG = (ImageView) findViewById(R.id.realname_photo_activity_iv3);

		tv_show_photo = (TextView) findViewById(R.id.show_photo);

		// Full-width dialog shown by showPhoto; its width is set to the display width below.
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		View view = getLayoutInflater().inflate(R.layout.realname_show_photo,
				null);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		/**
		 * 使dialog宽和屏幕一样
		 */
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = display.getWidth();
		dialog.getWindow().setAttributes(lp);
		/**
		 * 关闭dialog\
		 */

		dialog.setCanceledOnTouchOutside(true);
		btn1 = (Button) findViewById(R.id.realname_photo_activity_bt1);
		btn1.setOnClickListener(this);
		// Placeholder card image, replaced below if a cached card photo is restored.
		Card_C_IMG.setImageResource(R.drawable.realname_photo_cardfront);

		// Restores photos only when the singleton was last tagged with this order, so photos taken
		// for one order are not reused for another.
		if (orderId.equals(ThawFundPicture.getInstance().getOrderID())) {
			A_Base = ThawFundPicture.getInstance().getID_FRONT()
					.replaceFirst(IMAGE_TITLE, "");
			B_Base = ThawFundPicture.getInstance().getID_BACK()
					.replaceFirst(IMAGE_TITLE, "");
			C_Base = ThawFundPicture.getInstance().getBANK_FRONT()
					.replaceFirst(IMAGE_TITLE, "");
			// GenerateImage decodes the Base64 into A.JPG; only when that succeeds are the upload
			// path and the thumbnail recorded and shown.
			if (ImageUtil.GenerateImage(A_Base, Constants.local_file + "A.JPG")) {
				images_url.put("A", Constants.local_file + "A.JPG");
				write_bmp(images_url.get("A"), "AS", 125, 75);
				images_url.put("AS", Constants.local_file + "AS.JPG");
				Card_A_IMG.setImageURI(Uri.fromFile(new File(images_url
						.get("AS"))));
			}
			if (ImageUtil.GenerateImage(B_Base, Constants.local_file + "B.JPG")) {
				images_url.put("B", Constants.local_file + "B.JPG");
				write_bmp(images_url.get("B"), "BS", 125, 75);
				images_url.put("BS", Constants.local_file + "BS.JPG");
				Card_B_IMG.setImageURI(Uri.fromFile(new File(images_url
						.get("BS"))));
			}
			if (ImageUtil.GenerateImage(C_Base, Constants.local_file + "C.JPG")) {
				images_url.put("C", Constants.local_file + "C.JPG");
				write_bmp(images_url.get("C"), "CS", 125, 75);
				images_url.put("CS", Constants.local_file + "CS.JPG");
				Card_C_IMG.setImageURI(Uri.fromFile(new File(images_url
						.get("CS"))));
			}
		}
		
		// Tags the singleton with this order so the next visit for the same order restores the
		// cached photos.
		ThawFundPicture.getInstance().setOrderID(orderId);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// successDialog is reshown each time the activity becomes visible, if it has been set.
		if (successDialog != null) {
			successDialog.show();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else {
			int ORIENTATION_PORTRAIT = this.getResources().getConfiguration().orientation;
		}
	}

	// 再次进入时清除上次的图片
	private void initAllFile() {
		initFile(Constants.local_file + "A.JPG");
		initFile(Constants.local_file + "B.JPG");
		initFile(Constants.local_file + "C.JPG");
	}

	private void initFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the bitmaps held by the three ImageViews and clears the photo, bean and user
		// fields.
		if (Card_A_IMG != null || Card_B_IMG != null|| Card_C_IMG != null) {
			releaseImageViewResouce(Card_A_IMG);
			releaseImageViewResouce(Card_B_IMG);
			releaseImageViewResouce(Card_C_IMG);
		}
		if (A_Base != null || B_Base != null|| C_Base != null) {
			A_Base = null;
			B_Base = null;
			C_Base = null;
		}
		if (images_url != null || bean != null) {
			images_url.clear();
			bean = null;
		}
		if (userName != null || userNumber != null || userPhone != null
				|| orderId != null || cardNumber != null) {
			userNumber = null;
			userName = null;
			userPhone = null;
			orderId = null;
			cardNumber = null;
		}
		System.gc();
	}

	/**
	 * Only a BitmapDrawable is handled: its bitmap is recycled if not already, the view's image is
	 * cleared and the drawable's callback is detached; any exception is ignored.
	 */
	public void releaseImageViewResouce(ImageView imageView) {
		if (imageView == null)
			return;
		try {
			Drawable drawable = imageView.getDrawable();
			if (drawable != null && drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				imageView.setImageBitmap(null);
				if (drawable != null) {
					drawable.setCallback(null);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 点击图片：已有图片时查看或重拍，否则拍照
	 */
	public void deal_pic(View v) {
		if (v.getId() == R.id.realname_photo_activity_iv1) {// 手持正面
			if (!TextUtils.isEmpty(images_url.get("A"))) {
				lookOrNew(images_url.get("A"), REQUESTCODE_A);
			} else {
				goToCamera(REQUESTCODE_A);
			}
		} else if (v.getId() == R.id.realname_photo_activity_iv2) {// 手持反面
			if (!TextUtils.isEmpty(images_url.get("B"))) {
				lookOrNew(images_url.get("B"), REQUESTCODE_B);
			} else {
				goToCamera(REQUESTCODE_B);
			}
		} else if (v.getId() == R.id.realname_photo_activity_iv3) {// 银行卡正面
			if (!TextUtils.isEmpty(images_url.get("C"))) {
				lookOrForScan(images_url.get("C"), REQUESTCODE_C);
			} else {
				goToCamera(REQUESTCODE_C);
			}
		} 
	}

	// REQUESTCODE
	public static final int REQUESTCODE_A = 1112;

	public static final int REQUESTCODE_B = 1113;

	public static final int REQUESTCODE_C = 1114;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Undoes the addExcludeActivity call made in goToCamera before the camera was opened.
		AppForegroundStateManager.getInstance().removeExcludeActivity(
				ThawFund2.class);
		AppLogger.d("-----------1234");
		switch (requestCode) {
		// resultCode is not read here: if the capture file is missing or empty, write_bmp writes
		// nothing, so any earlier "A" and "AS" files are shown and encoded again.
		case REQUESTCODE_A:
			write_bmp(images_url.get("A0"), "A", 400, 320);
			write_bmp(images_url.get("A0"), "AS", 125, 75);
			String path1 = images_url.get("A");
			String path2 = images_url.get("AS");
			if (path1 != null) {
				Card_A_IMG.setImageURI(null);
				Card_A_IMG.setImageURI(Uri.fromFile(new File(path2)));
				// The 400x320 copy is encoded for upload, while the thumbnail only feeds the
				// ImageView.
				A_Base = picToBase64(path1);
				ThawFundPicture.getInstance().setID_FRONT(A_Base);
			}
			break;

		case REQUESTCODE_B:
			write_bmp(images_url.get("B0"), "B", 400, 320);
			write_bmp(images_url.get("B0"), "BS", 125, 75);
			String path11 = images_url.get("B");
			String path22 = images_url.get("BS");
			if (path11 != null) {
				Card_B_IMG.setImageURI(null);
				Card_B_IMG.setImageURI(Uri.fromFile(new File(path22)));
				B_Base = picToBase64(path11);
				ThawFundPicture.getInstance().setID_BACK(B_Base);
			}
			break;

		case REQUESTCODE_C:
			// Two result shapes are read. Success 2 carries an optional "full_picture" path and
			// the card digits in "StringR". Success 3 carries a gallery "Path". Any other value,
			// as from the system camera (which may return no data), keeps the "C0" capture.
			if (resultCode == RESULT_OK) {
				CharSequence full_picture = null;
				// 刷卡结果
				int Success = data != null ? data.getIntExtra("Success", 0) : 0;
				AppLogger.d(TAG1, "jinlai");
				AppLogger.d(TAG1, "" + Success);
				String path = images_url.get("C0");
				if (Success == 2) {
					// 拍摄OCR
					if (!TextUtils.isEmpty(data
							.getStringExtra("full_picture"))) {
						path = data.getStringExtra("full_picture");
					}
					char[] chars = data.getCharArrayExtra("StringR");
					if (chars != null) {
						full_picture = String.valueOf(chars).replace(" ",
								"");
						bankCard = full_picture.toString();
						bean.setOCR("1");
						AppLogger.d(TAG1,bankCard);
					} else {
						bean.setOCR("0");
					}
				} else if (Success == 3) {
					// 相册选择
					path = data.getStringExtra("Path");
				}

				// No usable source path ends the method here, so the earlier card photo and C_Base
				// stay as they were.
				if (!TextUtils.isEmpty(path)) {
					write_bmp(path, "C", 400, 320);
				}else{
					return;
				}
				String path1C = images_url.get("C");
				// The thumbnail is made from the 400x320 copy, not from the source; for example a
				// gallery path goes source → "C" at 400x320 → "CS" at 125x75.
				write_bmp(images_url.get("C"), "CS", 125, 75);
				String path2C = images_url.get("CS");
				if (path1C != null) {
					Card_C_IMG.setImageURI(null);
					Card_C_IMG.setImageURI(Uri.fromFile(new File(path2C)));
					C_Base = picToBase64(path1C);
					ThawFundPicture.getInstance().setBANK_FRONT(C_Base);
				}
			}
			AppLogger.d("------false");
			break;
		default:
		}
	}

	byte[] fbyte = null;

	/**
	 * Reads the whole file into fbyte with one read sized by the file length and returns it as
	 * Base64 without line breaks; a missing file or a read error returns "".
	 */
	private String picToBase64(String url) {
		FileInputStream fis = null;
		File file = new File(url);
		fbyte = new byte[Long.valueOf(file.length()).intValue()];
		try {
			fis = new FileInputStream(file);
			fis.read(fbyte);
		} catch (FileNotFoundException e) {
			AppLogger.e(e.toString());
			return "";
		} catch (IOException e) {
			AppLogger.e(e.toString());
			return "";
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException e) {
				AppLogger.e(e.toString());
			}
			fis = null;
			System.gc();
		}
		return Base64.encodeToString(fbyte, Base64.NO_WRAP);
	}

	Bitmap bitmap;

	/**
	 * path is a key, not a file path: the image at bitmap_path is scaled to fit width and height,
	 * saved as JPEG quality 85 to local_file/<key>.JPG and recorded in images_url under that key.
	 * A null, empty, missing or zero-length source returns without writing, and images_url keeps
	 * its old entry.
	 */
	private void write_bmp(String bitmap_path, String path, float width,
			float height) {
		if (bitmap_path == null) {
			return;
		} else if ("".equals(bitmap_path)) {
			return;
		} else {
			if (!new File(bitmap_path).exists()
					|| new File(bitmap_path).length() <= 0) {// 文件不存在
				return;
			}
		}

		FileOutputStream fos = null;
		Bitmap bitmap = null;
		try {
			// 按尺寸压缩图片
			bitmap = ImageUtil.compWithSize(bitmap_path, width, height);
			// 图片保存
			if (bitmap != null) {
				File localFile = new File(Constants.local_file, path + ".JPG");

				// The existing file is removed first so the new JPEG replaces it rather than being
				// added to it.
				if (localFile.exists()) {
					localFile.delete();
				}

				localFile.createNewFile();
				fos = new FileOutputStream(localFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);// 将位图信息写入到
																// FileOutputStream
																// 的指定输出流
				images_url.put(path, localFile.getPath());
			} else {
				AppLogger.e("/////////////////图片处理中丢失");
				fos = null;
			}
		} catch (FileNotFoundException e) {
			AppLogger.e(e.toString());
		} catch (IOException e) {
			AppLogger.e(e.toString());
		} finally { // 关闭文件流
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
				AppLogger.e(e.toString());
			}
			// The scaled bitmap is recycled once it has been written, since only the file is used
			// afterwards.
			if (bitmap != null) {
				bitmap.recycle();
			}
		}

	}

	/**
	 * path is the request code. A timestamped file name gives every capture its own file. The
	 * camera output path is recorded under "A0", "B0" or "C0".
	 */
	private void goToCamera(int path) {
		AppForegroundStateManager.getInstance().addExcludeActivity(
				ThawFund2.class);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定开启系统相机的Action
		String localFilePath = Constants.local_file
				+ System.currentTimeMillis() + ".JPG";
		File localFile = new File(localFilePath);
		// 根据文件地址创建文件
		if (!localFile.exists()) {
			// Creates the storage directory so the camera can write to the new timestamped file.
			localFile.getParentFile().mkdirs();
		}
		Uri imageUri = Uri.fromFile(localFile);
		if (path == REQUESTCODE_A) {
			images_url.put("A0", imageUri.getPath());
		} else if (path == REQUESTCODE_B) {
			images_url.put("B0", imageUri.getPath());
		} else if (path == REQUESTCODE_C) {
			images_url.put("C0", imageUri.getPath());
		}
		// EXTRA_OUTPUT makes the camera write the full image to this file; onActivityResult then
		// reads it back through the "A0", "B0" or "C0" key.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, path);// 可标识具体是哪个item
	}

	/**
	 * Opens ZoomActivity on the given file path; like goToCamera, it first adds this class to the
	 * exclude list of AppForegroundStateManager.
	 */
	private void goToView(String url) {
		AppForegroundStateManager.getInstance().addExcludeActivity(
				ThawFund2.class);
		Intent intent2 = new Intent(getApplicationContext(), ZoomActivity.class);
		intent2.putExtra("imge_url", url);
		startActivity(intent2);
	}

	/*************************************************************************************************/
	private void lookOrNew(final String url, final int REQUESTCODE) {
		// 构建对话框构建器
		CustomDialog customBuilder = new CustomDialog.Builder(this)
				.setTitle("证件照").setMessage("查看图片或重新拍照")
				.setNegativeButton("查看", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						goToView(url);
						dialog.dismiss();
					}
				}).setPositiveButton("重拍", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToCamera(REQUESTCODE);
						dialog.dismiss();
					}
				}).create();
		customBuilder.show();
	}

	// 重新扫描
	private void lookOrForScan(final String url, final int REQUESTCODE) {
		// 构建对话框构建器
		CustomDialog customBuilder = new CustomDialog.Builder(this)
				.setTitle("证件照").setMessage("查看图片或重新拍照")
				.setNegativeButton("查看", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						goToView(url);
						dialog.dismiss();
					}
				}).setPositiveButton("重拍", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToCamera(REQUESTCODE);
						dialog.dismiss();
					}
				}).create();
		customBuilder.show();
	}

	/**
	 * 提交信息到网络端
	 */
	private void submitUnFreeze() {
		// If readyData hits a JSONException, the null it returns is passed to webJson as it is.
		JSONObject data = readyData();
		JSONObject params = WebJsonHelper.webJson(
				CommandBean.MPOS_CERTIFICATE, data);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(params, new VolleyCallBack() {
			@Override
			public void onResponse_Error(String code, String message) {
				dismissProgress();
				// An error response only shows a dialog while isFinished is true; the photo views
				// are re-enabled in every case.
				try {
					if (isFinished) {
						new CustomDialog.Builder(ThawFund2.this)
								.setTitle("提示信息")
								.setMessage(message)
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										}).create().show();
					}
				} catch (Exception e) {
					AppLogger.e(e.toString());
				} finally {
					Card_A_IMG.setEnabled(true);
					Card_B_IMG.setEnabled(true);
				}
			}

			@Override
			public void onResponse_Body(int statusCode, String method,
					JSONObject obj) throws JSONException {
				dismissProgress();
				try {
					AppLogger.d("---------------------->" + obj.toString());
					final String msg = obj.optString("MESSAGE");
					// A missing FLAG or AUDITNUM becomes -1; a non-numeric value throws, and the
					// outer catch logs it with no screen change.
					int flag = TextUtils.isEmpty(obj.optString("FLAG")) ? -1
							: Integer.valueOf(obj.optString("FLAG"));
					int AUDITNUM = TextUtils.isEmpty(obj.optString("AUDITNUM")) ? -1
							: Integer.valueOf(obj.optString("AUDITNUM"));
					if (!TextUtils.isEmpty(obj.optString("AUDIT"))) {
						bean.setAUDIT(obj.optString("AUDIT"));
					}
					// The order of checks matters: AUDITNUM 1 wins over any FLAG; FLAG 0 counts as
					// a failure; any other FLAG, including a missing one (-1), goes to the
					// signature screen.
					if (isFinished) {
						if (AUDITNUM == 1) {
							// 展示失败界面
							Intent intent = new Intent(ThawFund2.this,
									BizdealFailActivity.class);
							intent.putExtra("error_msg", "认证超过3次，请重新发起交易");
							intent.putExtra("error_code", "");
							startActivity(intent);
							// Closes the listed screens by name, this one among them, so that the
							// failure screen is not followed by the flow that led to it.
							RemoveActivity("AccountBalanceDetailActivity");
							RemoveActivity("AccountBalanceActivity");
							RemoveActivity("IncomeStatementActivity");
							RemoveActivity("ThawFund1");
							RemoveActivity("ThawFund2");
							RemoveActivity("OrderConfirmActivity");
							// 关闭其他（交易，费率设置）界面
						} else if(flag == 0){
							countFail++;
							// Example: FLAG 0 three times shows three dialogs with MESSAGE; the
							// fourth brings countFail to 4 and opens the failure screen.
							if(countFail>=4){
								// 展示失败界面
								Intent intent = new Intent(ThawFund2.this,BizdealFailActivity.class);
								intent.putExtra("error_msg", "提交资料失败超过3次，请重新发起交易");
								intent.putExtra("error_code", "");
								startActivity(intent);
								RemoveActivity("AccountBalanceDetailActivity");
								RemoveActivity("AccountBalanceActivity");
								RemoveActivity("IncomeStatementActivity");
								RemoveActivity("ThawFund1");
								RemoveActivity("ThawFund2");
								RemoveActivity("OrderConfirmActivity");
							}else{
								new CustomDialog.Builder(ThawFund2.this)
								.setTitle("提示信息")
								.setMessage(msg)
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										}).create().show();
							}
						} else {
							toastShort(msg);// 签名界面
							Intent intent = new Intent(ThawFund2.this,
									SignatureDealActivity.class);
							// The bean passed on carries the AUDIT value copied above and the OCR
							// flag set when the card photo was taken.
							intent.putExtra("DeliverBean", bean);
							RemoveActivity("AccountBalanceDetailActivity");
							RemoveActivity("AccountBalanceActivity");
							RemoveActivity("IncomeStatementActivity");
							startActivity(intent);
						}

					}

				} catch (Exception e) {
					AppLogger.e(e.toString());
				} finally {
					Card_A_IMG.setEnabled(true);
					Card_B_IMG.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Builds the request body: the card number is converted by Util.strToBaseString, and the three
	 * images go out as data-URIs, with the card photo sent under SIGNPIC.
	 */
	private JSONObject readyData() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("USERMP", AccountManager.getInstance()
					.getCustomerId());
			jsonObject.put("BIT2", (Util.strToBaseString(cardNumber)));
			jsonObject.put("ORDERID", orderId);
			jsonObject.put("NAME", userName);
			jsonObject.put("SIGNPIC", IMAGE_TITLE + C_Base);
			jsonObject.put("IDCARD", userNumber);
			jsonObject.put("MOBILE", userPhone);
			jsonObject.put("IDCARD_FRONT", IMAGE_TITLE + A_Base);
			jsonObject.put("IDCARD_BACK", IMAGE_TITLE + B_Base);

			return jsonObject;
		} catch (JSONException e) {
			AppLogger.e(e.toString());
			return null;
		}
	}

	// 查看关联图片
	public void showPhoto(View v) {
		// The close button listener is set again each time the dialog is shown, and a second tap
		// does nothing while it is already showing.
		if (!dialog.isShowing()) {
			dialog.show();
			ImageView button2 = (ImageView) dialog.getWindow().findViewById(
					R.id.realname_photo_close);
			button2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * Handles the submit button only: the card photo is required, and if card digits were
	 * recognised they must equal cardNumber before submitUnFreeze runs. The ID photo views are
	 * disabled while a request is in flight and re-enabled on a mismatch or in the callbacks.
	 */
	@Override
	public void onClick(View v) {
		if (C_Base.equals("")) {
			toastShort("证件信息不全");
		} else {
			Card_A_IMG.setEnabled(false);
			Card_B_IMG.setEnabled(false);
			if(!TextUtils.isEmpty(bankCard)){
				if(cardNumber.equals(bankCard)){
					submitUnFreeze();
				}else{
					showDialog("所拍银行卡号与交易银行卡号不一致,请拍摄交易用的银行卡");
					Card_A_IMG.setEnabled(true);
					Card_B_IMG.setEnabled(true);
				}
			}else{
				submitUnFreeze();
			}
		}
	}
	
	/**
	 * Shows a one-button notice dialog that only closes itself.
	 */
	public void showDialog(String msg){
		new CustomDialog.Builder(ThawFund2.this).setTitle("提示信息")
		.setMessage(msg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		}).create().show();
	}
}
