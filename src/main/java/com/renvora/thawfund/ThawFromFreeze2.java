/*
 * An activity that collects three camera photos and submits them, together with the order's user
 * details, as a fund-unfreeze request. onCreate reads a serialized DeliverBean from the intent and
 * wires the views. Tapping an image slot goes through deal_pic, which either opens the camera or
 * offers to view or retake the photo. The camera writes to a timestamped file whose path is kept
 * under "A0", "B0" or "C0" in images_url. onActivityResult recompresses that file to A.JPG, B.JPG
 * or C.JPG, stores the new path under "A", "B" or "C", shows it and caches its Base64 text. The
 * submit button builds JSON from those strings and the bean fields, sends it through VolleyHelper
 * and shows a result dialog.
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
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.businessdeal.DeliverBean;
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

public class ThawFromFreeze2 extends BaseActivity implements View.OnClickListener{

	private TextView tv_show_photo;

	/**
	 * These codes go to startActivityForResult and come back in onActivityResult, where each picks
	 * the slot (A, B or C) to fill. goToCamera also uses them to choose the raw-path key.
	 */
	public static final int REQUESTCODE_A = 1112;
	public static final int REQUESTCODE_B = 1113;
	public static final int REQUESTCODE_C = 1114;

	/**
	 * "A0", "B0" and "C0" hold raw camera output paths, set before capture. "A", "B" and "C" hold
	 * recompressed paths, set by write_bmp after a non-empty capture. deal_pic treats a non-empty
	 * "A", "B" or "C" entry as an existing photo.
	 */
	private HashMap<String, String> images_url = new HashMap<String, String>();
	private Button btn1;
	private Dialog dialog;
	private DeliverBean bean;
	/**
	 * readyData puts this before each Base64 string so every photo is sent as a data URI. An empty
	 * Base64 string still yields the bare prefix.
	 */
	private final String IMAGE_TITLE = "data:image/jpg;base64,";
	private ImageView Card_A_IMG;
	private ImageView Card_B_IMG;
	private ImageView Card_C_IMG;

	/**
	 * These start as "" so onClick can compare C_Base with equals. picToBase64 also returns ""
	 * when a read fails, so a failed read leaves the slot looking empty.
	 */
	private String A_Base = "";
	private String B_Base = "";
	private String C_Base = "";
	private String D_Base = "";

	private String userName;
	private String userPhone;
	private String userNumber;
	private String orderId;
	private String cardNumber;
	private boolean isFinished;

	CustomDialog successDialog = null;
	private static final String TAG = "RealnamePhoto";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freeze2_layout_activity);
		
		if (getActionBar() != null) 
			getActionBar().hide();

		// Without the bean, finish() is called but onCreate still goes on to set up the views, and
		// the user fields stay null.
		if (getIntent().getSerializableExtra("DeliverBean") != null) {
			bean = (DeliverBean) getIntent().getSerializableExtra("DeliverBean");
			userName = bean.getUSERNAME();
			userPhone = bean.getPHONENUMBER();
			userNumber = bean.getUSERNUMBER();
			orderId = bean.getOrder_no();
			cardNumber = bean.getCard_no();
			isFinished = bean.isInquire();
		}
		else finish();
		
		((TextView) findViewById(com.moxie.client.R.id.title)).setText("资金解冻");
		Card_A_IMG = (ImageView) findViewById(R.id.realname_photo_activity_iv1);
		Card_B_IMG = (ImageView) findViewById(R.id.realname_photo_activity_iv2);
		Card_C_IMG = (ImageView) findViewById(R.id.realname_photo_activity_iv3);

		tv_show_photo = (TextView) findViewById(R.id.show_photo);

		// This full-width dialog shows the realname_show_photo layout and is opened by showPhoto.
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);

		View view = getLayoutInflater().inflate(R.layout.realname_show_photo, null);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		Display d = getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); //获取对话框当前的参数值
		p.width = d.getWidth(); //宽度设置为屏幕宽度
		dialog.getWindow().setAttributes(p); //设置生效
		dialog.setCanceledOnTouchOutside(true);

		btn1 = (Button) findViewById(R.id.realname_photo_activity_bt1);
		btn1.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (successDialog != null)
			successDialog.show();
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

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}

	private void initAllFile() {
		initFile(Constants.local_file + "A.JPG");
		initFile(Constants.local_file + "B.JPG");
		initFile(Constants.local_file + "C.JPG");
	}

	private void initFile(String url) {
		File file = new File(url);
		if (file.exists())
			file.delete();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// releaseImageViewResouce returns early for a null view, so each of the three calls is
		// guarded on its own.
		if (Card_A_IMG != null || Card_B_IMG != null || Card_C_IMG != null) {
			releaseImageViewResouce(Card_A_IMG);
			releaseImageViewResouce(Card_B_IMG);
			releaseImageViewResouce(Card_C_IMG);
		}

		if (A_Base != null || B_Base != null || C_Base != null) {
			A_Base = null;
			B_Base = null;
			C_Base = null;
		}

		if (images_url != null || bean != null) {
			images_url.clear();
			bean = null;
		}

		if (userName != null || userNumber != null || userPhone != null || orderId != null || cardNumber != null) {
			userNumber = null;
			userName = null;
			userPhone = null;
			orderId = null;
			cardNumber = null;
		}
		System.gc();

	}

	/**
	 * 回收ImageView占用的Bitmap内存
	 * */
	public void releaseImageViewResouce(ImageView imageView) {
		// Only BitmapDrawable content is recycled, and only if its bitmap is not already recycled.
		// Drawing a recycled bitmap throws, so this runs only from onDestroy.
		if (imageView == null)
			return;
		Drawable drawable = imageView.getDrawable();
		if (drawable != null && drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if (bitmap != null && !bitmap.isRecycled())
				bitmap.recycle();
		}
	}

	/**
	 * If the slot already has a recompressed path, lookOrNew lets the user view or retake it.
	 * Otherwise the camera opens straight away with that slot's request code.
	 */
	public void deal_pic(View v) {
		if (v.getId() == R.id.realname_photo_activity_iv1) {
			if (!TextUtils.isEmpty(images_url.get("A")))
				lookOrNew(images_url.get("A"), REQUESTCODE_A);
			else
				goToCamera(REQUESTCODE_A);
		} else if (v.getId() == R.id.realname_photo_activity_iv2) {
			if (!TextUtils.isEmpty(images_url.get("B")))
				lookOrNew(images_url.get("B"), REQUESTCODE_B);
			else
				goToCamera(REQUESTCODE_B);
		} else if (v.getId() == R.id.realname_photo_activity_iv3) {
			if (!TextUtils.isEmpty(images_url.get("C")))
				lookOrNew(images_url.get("C"), REQUESTCODE_C);
			else
				goToCamera(REQUESTCODE_C);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// goToCamera added this class to the manager's exclude list. It is removed here for every
		// request code, whether the capture succeeded or was cancelled.
		AppForegroundStateManager.getInstance().removeExcludeActivity(ThawFromFreeze2.class);
		switch (requestCode) {
		// write_bmp runs first so that "A" points at the fresh recompressed file. If the capture
		// was cancelled, the raw file is missing, write_bmp does nothing, and any earlier "A" path
		// is simply reloaded.
		case REQUESTCODE_A: {
			write_bmp(images_url.get("A0"), "A");
			String path_A = images_url.get("A");
			if (path_A != null) {
				// Setting null first makes the ImageView reload. A.JPG keeps the same URI on each
				// retake, and setImageURI skips reloading when given a URI equal to its current
				// one.
				Card_A_IMG.setImageURI(null);
				Card_A_IMG.setImageURI(Uri.fromFile(new File(path_A)));
				A_Base = picToBase64(path_A);
			}
		}
			break;
		case REQUESTCODE_B: {
			write_bmp(images_url.get("B0"), "B");
			String path_B = images_url.get("B");
			if (path_B != null) {
				Card_B_IMG.setImageURI(null);
				Card_B_IMG.setImageURI(Uri.fromFile(new File(path_B)));
				B_Base = picToBase64(path_B);
			}
		}
			break;
		case REQUESTCODE_C: {
			write_bmp(images_url.get("C0"), "C");
			String path_C = images_url.get("C");
			if (path_C != null) {
				Card_C_IMG.setImageURI(null);
				Card_C_IMG.setImageURI(Uri.fromFile(new File(path_C)));
				C_Base = picToBase64(path_C);
			}
		}
			break;
		}
	}

	byte[] fbyte = null;
	/**
	 * Reads the whole file into a buffer sized from file.length() with one read call, then encodes
	 * it with NO_WRAP so no line breaks reach the JSON. For example, a 30,000-byte JPEG becomes
	 * 40,000 characters (4 for every 3 bytes). A missing file or an IO error is logged, and the
	 * method returns "".
	 */
	private String picToBase64(String url) {
		File file = new File(url);
		fbyte = new byte[Long.valueOf(file.length()).intValue()];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			fis.read(fbyte);
			return Base64.encodeToString(fbyte, Base64.NO_WRAP);
		} catch (FileNotFoundException e) {
			AppLogger.e(e.toString());
		} catch (IOException e) {
			AppLogger.e(e.toString());
		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (IOException e) {
					AppLogger.e(e.toString());
				}
			System.gc();
		}
		return "";
	}

	/**
	 * Skips a null or empty url and any missing or zero-length file. ImageUtil.comp's bitmap is
	 * written as JPEG at quality 80 to <name>.JPG under Constants.local_file, replacing any
	 * earlier file. The bitmap is recycled in finally whether or not the write succeeded.
	 */
	private void write_bmp(String url, String name) {
		if (url == null || "".equals(url))
			return;

		if (new File(url).exists() && new File(url).length() > 0) {
			Bitmap input_bitmap = null;
			FileOutputStream fos = null;

			try {
				input_bitmap = ImageUtil.comp(url);
				if (input_bitmap != null) {
					// 图片路径
					File img_bmp_url = new File(Constants.local_file, name + ".JPG");
					if (img_bmp_url.exists())
						img_bmp_url.delete();
					img_bmp_url.createNewFile();
					fos = new FileOutputStream(img_bmp_url);

					// 图片处理
					input_bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
					// The path is stored only after the file is written. An IOException from
					// createNewFile or the stream skips this, so the slot keeps its earlier entry.
					images_url.put(name, img_bmp_url.getPath());
				} else
					AppLogger.e("/////////////////图片处理中丢失");
			} catch (FileNotFoundException e) {
				AppLogger.e(e.toString());
			} catch (IOException e) {
				AppLogger.e(e.toString());
			} finally {
				if (fos != null)
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						AppLogger.e(e.toString());
					}
				if (input_bitmap != null)
					input_bitmap.recycle();
			}
		}
	}

	/**
	 * 去拍照
	 * */
	private void goToCamera(int requestCode) {
		// This activity is excluded from foreground tracking while the camera is in front. The
		// output file is named by System.currentTimeMillis(), so each capture gets a new raw file.
		// Only the parent directory is created here; the camera app writes the file. The path is
		// stored under the slot's "0" key before launch so onActivityResult can find it.
		AppForegroundStateManager.getInstance().addExcludeActivity(ThawFromFreeze2.class);
		Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File dir = new File(Constants.local_file + System.currentTimeMillis() + ".JPG");
		if (!dir.exists())
			dir.getParentFile().mkdirs();
		Uri photoUri = Uri.fromFile(dir);

		if (requestCode == REQUESTCODE_A)
			images_url.put("A0", photoUri.getPath());
		else if (requestCode == REQUESTCODE_B)
			images_url.put("B0", photoUri.getPath());
		else if (requestCode == REQUESTCODE_C)
			images_url.put("C0", photoUri.getPath());

		in.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(in, requestCode);
	}

	/**
	 * Opens ZoomActivity with the file path under the "imge_url" extra key. Like the camera, it
	 * first adds this class to the exclude list.
	 */
	private void goToView(String url) {
		AppForegroundStateManager.getInstance().addExcludeActivity(ThawFromFreeze2.class);
		Intent intent = new Intent(getApplicationContext(), ZoomActivity.class);
		intent.putExtra("imge_url", url);
		startActivity(intent);
	}

	/**
	 * "查看" shows the recompressed file. "重拍" reopens the camera with the same request code, which
	 * replaces the slot's raw path.
	 */
	private void lookOrNew(final String url, final int REQUESTCODE) {
		new CustomDialog.Builder(this).setTitle("证件照").setMessage("查看图片或重新拍照")
				.setNegativeButton("查看", new DialogInterface.OnClickListener() {

					@Override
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
				}).create().show();
	}

	/**
	 * The payload is wrapped with UNFREEZE_FUNDS, a progress indicator is shown, and the request
	 * goes out through addSSLTask. Both callbacks dismiss the progress indicator and re-enable the
	 * A and B image views that onClick disabled. On an error, the user can exit, which leaves this
	 * screen and removes "ThawFromFreeze", or stay and retry. On success, confirming leaves this
	 * screen and removes the listed activities by name.
	 */
	private void submitUnFreeze() {
		JSONObject json = readyData();

		JSONObject jSONObject = WebJsonHelper.webJson(CommandBean.UNFREEZE_FUNDS, json);

		showProgress(this);

		VolleyHelper.getInstance().addSSLTask(jSONObject, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String CODE, String MSG) {
				dismissProgress();
				try {
					new CustomDialog.Builder(ThawFromFreeze2.this).setTitle("出错了")
							.setMessage(MSG + "\n是否退出解冻页面？")
							.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									onBackPressed();
									RemoveActivity("ThawFromFreeze");
									overridePendingTransition(R.anim.push_rigt_out, R.anim.push_right_in);
								}
							})
							.setNegativeButton("返回重试", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();		
								}
							}).create().show();
				} catch (Exception e) {
					AppLogger.e(e.toString());
				} finally {			
					Card_A_IMG.setEnabled(true);
					Card_B_IMG.setEnabled(true);
				}
			}

			@Override
			public void onResponse_Body(int CODE_, String CODE, JSONObject response) throws JSONException {
				dismissProgress();
				try {
					String Content = response.optString("MESSAGE");
					AppLogger.d("---------------------->" + response.toString());
					new CustomDialog.Builder(ThawFromFreeze2.this).setTitle("提示信息")
							.setMessage(Content).setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									onBackPressed();
									RemoveActivity("AccountBalanceDetailActivity");
									RemoveActivity("AccountBalanceActivity");
									RemoveActivity("IncomeStatementActivity");
									RemoveActivity("ThawFromFreeze");
									overridePendingTransition(R.anim.push_rigt_out, R.anim.push_right_in);
								}
							}).create().show();

				} catch (Exception e) {
					AppLogger.e(e.toString());
				} finally {
					setUIStatues();
				}
			}
		});
	}

	private void setUIStatues() {
		Card_A_IMG.setEnabled(true);
		Card_B_IMG.setEnabled(true);
	}

	/**
	 * Keys follow the order in the comment below. The card number goes through
	 * Util.strToBaseString. Photo C is sent as SIGNPIC, A as IDCARD_FRONT and B as IDCARD_BACK,
	 * each as a data URI. On a JSONException this returns null, and submitUnFreeze passes that to
	 * webJson.
	 */
	private JSONObject readyData() {
		// USERMP|BIT2|ORDERID|NAME|SIGNPIC|IDCARD|MOBILE|IDCARD_FRONT|IDCARD_BACK
		JSONObject jj = null;
		try {
			jj = new JSONObject();
			jj.put("USERMP", AccountManager.getInstance().getCustomerId());
			jj.put("BIT2", Util.strToBaseString(cardNumber));
			jj.put("ORDERID", orderId);
			jj.put("NAME", userName);
			jj.put("SIGNPIC", IMAGE_TITLE + C_Base);
			jj.put("IDCARD", userNumber);
			jj.put("MOBILE", userPhone);
			jj.put("IDCARD_FRONT", IMAGE_TITLE + A_Base);
			jj.put("IDCARD_BACK", IMAGE_TITLE + B_Base);
			return jj;
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}

		return null;
	}

	/**
	 * Acts only when the sample dialog is hidden, and sets the close icon's listener each time it
	 * opens.
	 */
	public void showPhoto(View v) {
		if (!dialog.isShowing()) {
			dialog.show();
			ImageView imageView = (ImageView) dialog.getWindow().findViewById(R.id.realname_photo_close);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * In the shown code, only btn1 has this listener. Submission needs a non-empty C_Base; A_Base
	 * and B_Base are not checked, so an empty one is sent as the bare prefix. The A and B image
	 * views are disabled until a response arrives, which blocks new captures for those slots.
	 */
	@Override
	public void onClick(View v) {
	
		if (C_Base.equals("")) {
			toastShort("证件信息不全");
			return;
		}
		
		Card_A_IMG.setEnabled(false);
		Card_B_IMG.setEnabled(false);
		
		submitUnFreeze();
	}

}
