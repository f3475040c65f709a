/*
 * Runs a face liveness check and uploads the resulting face image through one shared instance,
 * moving between screens based on the replies. A caller sets the context with initContext and a
 * request code with setLiveRequestCode. startLiveness then asks for the camera permission and
 * opens the liveness screen for a result. LiveCheck uploads the liveness result file and posts
 * LIVE_CHECK_SUCCESS or LIVE_CHECK_FAIL to the handler chosen by getHandler, and that handler
 * uploads the body built by PostFacePic through postFacePic. The static facecount, mirrored in
 * PaperworkPicture, counts failed checks, while images_url and E_Base carry the cached face image
 * between write_bmp, setFaceChache and dealFaceFail.
 */
package com.renvora.realname;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.melsalio.LiveSettings;
import com.sensetime.liveness.motion.MotionLivenessActivity;
import com.renvora.FaceDetect.FaceCheckBean;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseFragmentActivity;
import com.renvora.loan.ApplyLoanActivity;
import com.renvora.loan.AuthLoan2Activity;
import com.renvora.loan.AuthLoanInfoActivity;
import com.renvora.location.LocationUtil;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.FileUtils;
import com.renvora.utils.PermissionUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveCheckMethod {

	/**
	 * Maps an order key such as "E" or "ES" to the path of the file written for it; write_bmp
	 * fills it, setFaceChache and dealFaceFail read it.
	 */
	private HashMap<String, String> images_url = new HashMap<String, String>();
	/**
	 * Base64 text of the "ES" image, set by setFaceChache and decoded back to a file by
	 * dealFaceFail, so dealFaceFail only has data once setFaceChache has run.
	 */
	private String E_Base;
	String auit_state = "0";

	/**
	 * Last handler picked by getHandler; LiveCheck reads this field directly right after calling
	 * getHandler.
	 */
	Handler handler = null;

	public static final int FAIL = 111110;
	public static final int SUCCESS = 111111;
	public static final int HANDLECARD = 1116;
	public static final int PHOTO = 1120;
	public static final int CAHSOUT = 1115;
	public static final int REALNAME = 1119;
	public static final int MODIFYCASHOUT = 1118;
	public static final int QUERY = 1117;
	public static final int REALNAMEPHOTO = 1114;
	public static final int LIVE_CHECK_SUCCESS = 2111;
	public static final int LIVE_CHECK_FAIL = 2112;
	/**
	 * LOAN shares the value 1119 with REALNAME, so a request code of either takes the LOAN
	 * branches in postFacePic.
	 */
	public static final int LOAN = 1119;
	public static final int DISMISS = 2113;
	public static final int SHOW = 2114;

	/**
	 * Stays -1 until setLiveRequestCode runs; it selects the handler, the upload type and the next
	 * screen, and is the code passed to startActivityForResult.
	 */
	public int requestcode = -1;
	/**
	 * switchPage casts this to Activity and startLiveness casts it to FragmentActivity without
	 * checking.
	 */
	private Context context;

	private static volatile LiveCheckMethod mLiveCheckMethod = null;
	private FaceCheckBean facebean;
	/**
	 * Folder prefix for the liveness result file; if it is still null when LiveCheck runs, string
	 * concatenation gives a path starting with "null".
	 */
	public static String storageFolder;
	/**
	 * Default handler for every request code except MODIFYCASHOUT, created with the no-argument
	 * constructor and so tied to the looper of the thread that first builds the singleton. It
	 * handles only the two liveness messages, so SUCCESS and FAIL from the uploads fall to
	 * default.
	 */
	Handler other = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LiveCheckMethod.LIVE_CHECK_SUCCESS:
				toastShort("活体检测成功!");
				// A pass clears the failure count, caches the face image and uploads it.
				facecount = 0;
				PaperworkPicture.getInstance().setFACE_COUNT(facecount + "");
				setFaceChache();
				postFacePic(requestcode);
				break;
			case LiveCheckMethod.LIVE_CHECK_FAIL:
				toastShort("活体检测失败,请重试!");
				// Reads the count back from PaperworkPicture instead of using the static field.
				facecount = Integer.parseInt(PaperworkPicture.getInstance().getFACE_COUNT());
				AppLogger.e("JAMY", "facecount: " + facecount);
				// At four failures the image is uploaded anyway; for example, a count of 3 that
				// fails once more in LiveCheck becomes 4, and this branch uploads instead of
				// rebuilding the image.
				if (4 == facecount) {
					setFaceChache();
					postFacePic(requestcode);
				} else {
					dealFaceFail();
				}
				break;

			default:
				break;
			}
		}
	};

	Handler modifty;
	/**
	 * Static failure counter that starts at 1, is reset to 0 on a pass, and is saved as text in
	 * PaperworkPicture on every change.
	 */
	public static int facecount = 1;
	private Thread newThread;
	private DeliverCardBean cardbean;
	public static String sequence;
	private List<String> mDatas;
	private Bitmap[] mBitmaps;

	private LiveCheckMethod() {
	}

	public void setCardbean(DeliverCardBean cardbean) {
		this.cardbean = cardbean;
	}

	/**
	 * Builds the single instance on first call; every caller shares its context, request code,
	 * handlers and cached images.
	 */
	public static LiveCheckMethod getInstance() {
		if (mLiveCheckMethod == null) {
			synchronized (LiveCheckMethod.class) {
				mLiveCheckMethod = new LiveCheckMethod();
			}
		}
		return mLiveCheckMethod;
	}

	public void initContext(Context context) {
		this.context = context;
	}

	public void setLiveRequestCode(int requestcode) {
		this.requestcode = requestcode;
	}

	/**
	 * For MODIFYCASHOUT this returns the handler given to setHandler; if none was given, it
	 * returns whichever handler was chosen before, which may still be null.
	 */
	public Handler getHandler() {
		if (requestcode == MODIFYCASHOUT) {
			if (modifty != null) {
				handler = modifty;
			}
		} else {
			handler = other;
		}
		return handler;
	}

	public void setHandler(Handler modifty) {
		this.modifty = modifty;
	}

	/**
	 * Shows or hides progress only for a BaseActivity or BaseFragmentActivity context; any other
	 * context or stage value does nothing.
	 */
	private void HandleProgress(int stage) {
		if (stage == DISMISS) {
			if (context instanceof BaseActivity) {
				((BaseActivity) context).dismissProgress();
			} else if (context instanceof BaseFragmentActivity) {
				((BaseFragmentActivity) context).dismissProgress();
			}
		} else if (stage == SHOW) {
			if (context instanceof BaseActivity) {
				((BaseActivity) context).showProgress(context);
			} else if (context instanceof BaseFragmentActivity) {
				((BaseFragmentActivity) context).showProgress(context);
			}
		}
	}

	public void postFacePic(int requesstype) {
		postFacePic(requesstype, false);
	}

	/**
	 * Example: postFacePic(-1, true) with requestcode REALNAMEPHOTO adds VERYFY_TYPE "1", uploads
	 * as NEW_MERM_REG_PIC and, on a reply, opens newRealnamPhoto.
	 */
	public void postFacePic(int requesstypes, boolean veryfy) {
		int requesstype;
		if (requesstypes == -1) {
			requesstype = requestcode;
		} else {
			requesstype = requesstypes;
		}
		JSONObject object = PostFacePic();
		int type = CommandBean.NEW_MERM_REG_PIC;
		if (requesstype == LOAN) {
			type = CommandBean.LOAN_AUTH_FACE;
		}
		if (veryfy) {
			try {
				object.put("VERYFY_TYPE", "1");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		JSONObject postObj = WebJsonHelper.webJson(type, object);
		final int sdType = requesstype;
		HandleProgress(SHOW);
		// Passes 30000 to addSSLTask, where postLoanFacePic passes 60000; both callbacks hide the
		// progress dialog shown just before.
		VolleyHelper.getInstance().addSSLTask(30000, postObj, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String error_code, String error_info) {
				HandleProgress(DISMISS);
				// The handler is looked up again when the reply arrives, so a request code changed
				// in the meantime changes where the message goes.
				Message msg = getHandler().obtainMessage();
				msg.what = FAIL;
				getHandler().sendMessage(msg);
				toastShort(error_info);
			}

			@Override
			public void onResponse_Body(int statusCode, String header, JSONObject body) throws JSONException {
				HandleProgress(DISMISS);
				String faceStatus = "";
				if (null != body) {
					String message = body.optString("MESSAGE");
					faceStatus = body.optString("faceStatus");
				}
				Message msg = getHandler().obtainMessage();
				msg.what = SUCCESS;
				// faceStatus stays empty when the body is null.
				msg.obj = faceStatus;
				getHandler().sendMessage(msg);

				// Only REALNAMEPHOTO, PHOTO and LOAN move to another screen; other codes get only
				// the handler message.
				if (sdType == REALNAMEPHOTO || sdType == PHOTO) {
					go2Next();
				} else if (sdType == LOAN) {
					goLoanAuthResult();
				}
				AppLogger.e("JAMY", "body:" + body);
			}
		});
	}

	/**
	 * Sends the customer id and current coordinates as LOAN_INFO_POST. An error opens
	 * ApplyLoanActivity with ERROR_NOTI "0", and a reply opens AuthLoan2Activity. It hides the
	 * progress dialog that postFacePic showed.
	 */
	public void goLoanAuthResult() {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
			jobj.put("LONGITUDE", LocationUtil.getLongtitude());
			jobj.put("LATITUDE", LocationUtil.getLatitude());
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject postObject = WebJsonHelper.webJson(CommandBean.LOAN_INFO_POST, jobj);
		VolleyHelper.getInstance().addSSLTask(postObject, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String error_code, String error_info) {
				HandleProgress(DISMISS);
				toastShort(error_info);
				Intent intent = new Intent(context, ApplyLoanActivity.class);
				intent.putExtra("ERROR_NOTI", "0");
				context.startActivity(intent);
			}

			@Override
			public void onResponse_Body(int statusCode, String header, JSONObject body) throws JSONException {
				HandleProgress(DISMISS);
				Intent intent = new Intent(context, AuthLoan2Activity.class);
				context.startActivity(intent);
				switchPage();
			}
		});
	}

	/**
	 * When the location utility returns empty values, the coordinates stored on the account are
	 * sent in their place.
	 */
	public void postLoanFacePic(final Activity activity) {
		JSONObject object = PostFacePic();
		int type = CommandBean.LOAN_AUTH_FACE;
		String longtitude = LocationUtil.getLongtitude();
		String latitude = LocationUtil.getLatitude();
		if (TextUtils.isEmpty(latitude)) {
			latitude = AccountManager.getInstance().bInfo.getLATITUDE();
		}
		if (TextUtils.isEmpty(longtitude)) {
			longtitude = AccountManager.getInstance().bInfo.getLONGTITUDE();
		}
		try {
			object.put("LONGITUDE", longtitude);
			object.put("LATITUDE", latitude);
		} catch (Exception e) {
		}
		JSONObject postObj = WebJsonHelper.webJson(type, object);
		HandleProgress(SHOW);
		VolleyHelper.getInstance().addSSLTask(60000, postObj, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String error_code, String error_info) {
				HandleProgress(DISMISS);
				Message msg = getHandler().obtainMessage();
				msg.what = FAIL;
				getHandler().sendMessage(msg);
				toastShort(error_info);
			}

			@Override
			public void onResponse_Body(int statusCode, String header, JSONObject body) throws JSONException {
				HandleProgress(DISMISS);
				if (body != null) {
					String retmsg = body.optString("RetMsg");
					String status = body.optString("STATUS");
					// Only STATUS "0" opens AuthLoanInfoActivity and finishes the given activity;
					// any other status shows RetMsg, and a null body only hides progress.
					if (status.equals("0")) {
						Intent intent = new Intent(context, AuthLoanInfoActivity.class);
						context.startActivity(intent);
						switchPage();
						// 关闭上一页
						activity.finish();
					} else {
						toastShort(retmsg);
					}
				}
			}
		});
	}

	public void go2Next() {
		Intent intent = new Intent(context, newRealnamPhoto.class);
		// cardbean is forwarded only when setCardbean supplied one.
		if (null != cardbean) {
			intent.putExtra("DeliverCardBean", cardbean);
		}
		context.startActivity(intent);
		switchPage();
	}

	public void switchPage() {
		((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void toastShort(String text) {
		// Null or empty text shows nothing; other text shows as a short toast 80 pixels above the
		// bottom.
		if (TextUtils.isEmpty(text)) {
			return;
		}
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 80);
		toast.show();
	}

	/**
	 * Returns null on JSONException. Otherwise the body holds USERMP, PIC and TYPE, plus NAME when
	 * a user name is set. ID is the card number for REALNAMEPHOTO when one is known, and empty for
	 * other codes.
	 */
	public JSONObject PostFacePic() {
		JSONObject object = new JSONObject();
		String imagePath = "";
		try {
			File mResultDir = new File(MotionLivenessActivity.RESULT_PATH);
			// The folder counts as holding results if it exists or can be listed; the first name
			// from filterFacesImgs is appended straight to RESULT_PATH.
			boolean hasResult = mResultDir.exists() || mResultDir.list() != null;
			if (hasResult) {
				List<String> mDatas = FileUtils.filterFacesImgs(mResultDir);
				if (mDatas != null && !mDatas.isEmpty())
					imagePath = MotionLivenessActivity.RESULT_PATH + mDatas.get(0);
			}
			object.put("USERMP", AccountManager.getInstance().getCustomerId());
			// With no image found, imagePath stays empty and PIC is the data-URI prefix followed
			// by whatever picToBase64 returns for that path.
			object.put("PIC", "data:image/jpg;base64," + picToBase64(imagePath));
			object.put("TYPE", "13");
			if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getUSERNAME()))
				object.put("NAME", AccountManager.getInstance().bInfo.getUSERNAME());
			if (REALNAMEPHOTO == requestcode) {
				if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getIDCARDNO()))
					object.put("ID", AccountManager.getInstance().bInfo.getIDCARDNO());
			} else {
				object.put("ID", "");
			}
		} catch (JSONException e) {
			AppLogger.e(e.toString());
			return null;
		}
		return object;
	}

	public void startLiveness() {
		RxPermissions rxPermission = new RxPermissions((FragmentActivity) context);
		// A granted camera permission starts the liveness screen; a refusal shows the camera
		// notice.
		rxPermission.request(Manifest.permission.CAMERA).subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(Boolean aBoolean) throws Exception {
				if (aBoolean) {
					toStartLiveness();
				}
				else{
					PermissionUtil.showCameraNoti(context);
				}
			}
		});
	}

	public void toStartLiveness() {
		// The current activity class is excluded from foreground tracking before the app leaves it
		// for the liveness screen; the voice flag comes from the "notice" preference, which
		// defaults to true.
		AppForegroundStateManager.getInstance().addExcludeActivity(context.getClass());
		SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		boolean played_tips_voice = setting.getBoolean("notice", true);
		Intent intent = new Intent();
		intent.setClass(context, MotionLivenessActivity.class);
		intent.putExtra("extra_difficulty", LiveSettings.INSTANCE.getDifficulty(context.getApplicationContext()));
		intent.putExtra("extra_voice", played_tips_voice);
		intent.putExtra("extra_sequences",
				LiveSettings.INSTANCE.getSequencesInt(context.getApplicationContext()));

		// Nothing starts unless the context is a BaseActivity or BaseFragmentActivity, and that
		// activity receives the result under requestcode.
		if (context instanceof BaseActivity) {
			((BaseActivity) context).startActivityForResult(intent, requestcode);
		} else if (context instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) context).startActivityForResult(intent, requestcode);
		}
	}

	public void LiveCheck() {
		// One Message is obtained up front and filled by whichever branch runs.
		final Message msg = getHandler().obtainMessage();
		String facedetectfPath = storageFolder + "livenessResult";
		handler.post(runnableshowProgress);
		VolleyHelper.getInstance().addFileTask(VolleyHelper.facedetectRootUrl, null, 30000, facedetectfPath,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						AppLogger.e("JAMY", "response:   " + response);
						getHandler().post(runnabledismissProgress);
						if (TextUtils.isEmpty(response)) {
							facecount++;
							PaperworkPicture.getInstance().setFACE_COUNT(facecount + "");
							dealFaceFail();
							msg.what = LIVE_CHECK_FAIL;
							getHandler().sendMessage(msg);
							return;
						}
						try {
							JSONObject obj = new JSONObject(response);
							if (facebean == null)
								facebean = new FaceCheckBean();
							facebean.score = obj.optDouble("score");
							facebean.reason = obj.optString("reason");
							facebean.liveness_data_id = obj.optString("liveness_data_id");
							facebean.request_id = obj.optString("request_id");
							facebean.status = obj.optString("status");
							// A pass needs status "OK" and a score below 0.98. For example, OK
							// with 0.5 passes, while 0.99 or any other status raises the count.
							if ("OK".equals(facebean.status) && 0.98 > facebean.score) {
								facecount = 0;
								PaperworkPicture.getInstance().setFACE_COUNT(facecount + "");
								msg.what = LIVE_CHECK_SUCCESS;
								getHandler().sendMessage(msg);
							} else {
								facecount++;
								PaperworkPicture.getInstance().setFACE_COUNT(facecount + "");
								dealFaceFail();
								msg.what = LIVE_CHECK_FAIL;
								getHandler().sendMessage(msg);
							}
						} catch (JSONException e) {
							AppLogger.e(e.toString());
							facecount++;
							PaperworkPicture.getInstance().setFACE_COUNT(facecount + "");
							msg.what = LIVE_CHECK_FAIL;
							getHandler().sendMessage(msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppLogger.e("JAMY", "error:   " + error.toString());
						facecount++;
						PaperworkPicture.getInstance().setFACE_COUNT(facecount + "");
						getHandler().post(runnabledismissProgress);
						msg.what = LIVE_CHECK_FAIL;
						getHandler().sendMessage(msg);
					}
				});
	}

	public void deleteFiles(String filePath) {
		File dir = new File(filePath);
		// Only regular files directly inside the folder are deleted; subfolders stay, and a
		// missing path or a non-folder is ignored.
		if (dir == null || !dir.exists() || !dir.isDirectory() || dir.listFiles() == null)
			return;
		for (File file : dir.listFiles()) {
			if (file.isFile())
				file.delete();

		}
	}

	/**
	 * Holds the bytes of the last image read by picToBase64.
	 */
	byte[] fbyte = null;

	// 将图片转为Base64字符串
	public String picToBase64(String imgpath) {
		// The buffer is sized to the file length and filled by a single read. A missing or
		// unreadable file returns an empty string; otherwise NO_WRAP gives Base64 without line
		// breaks.
		File imgFile = new File(imgpath);
		fbyte = new byte[Long.valueOf(imgFile.length()).intValue()];
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(imgFile);
			fin.read(fbyte);
		} catch (FileNotFoundException e) {
			AppLogger.e(e.toString());
			return "";
		} catch (IOException e) {
			AppLogger.e(e.toString());
			return "";
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					AppLogger.e(e.toString());
				}
			}
			System.gc();
		}
		return Base64.encodeToString(fbyte, Base64.NO_WRAP);
	}

	/**
	 * Skips a null, empty, missing or zero-length path. It scales the image to maxw by maxh when
	 * compressing, or to 700 by 700 otherwise, and adds both watermarks only when iswater is set
	 * and both load. It writes order.JPG into Constants.local_file at quality 50 or 100 and
	 * records the path under order.
	 */
	public void write_bmp(String path, String order, float maxw, float maxh, boolean iswater, boolean needCompress) {
		if (path == null || "".equals(path))
			return;
		if (!new File(path).exists() || new File(path).length() <= 0)
			return;
		FileOutputStream fos = null;
		Bitmap newBitmap = null;
		Bitmap bottomMark = null;
		Bitmap topMark = null;
		try {
			if (needCompress) {
				newBitmap = ImageUtil.compWithSize(path, maxw, maxh);
			} else {
				newBitmap = ImageUtil.compWithSize(path, 700, 700);
			}
			if (newBitmap != null) {
				bottomMark = WaterMarkUtils.readBitMap(context, R.drawable.mark_bttom);
				topMark = WaterMarkUtils.readBitMap(context, R.drawable.mark_top);
				if (iswater && bottomMark != null && topMark != null) {
					newBitmap = WaterMarkUtils.createWaterMaskRightBottom(context, newBitmap, bottomMark, 0, 0);
					newBitmap = WaterMarkUtils.createWaterMaskLeftTop(context, newBitmap, topMark, 0, 0);
				}
				File file = new File(Constants.local_file, order + ".JPG");
				// Replaces any older file with the same name.
				if (file.exists())
					file.delete();
				file.createNewFile();
				fos = new FileOutputStream(file);
				if (needCompress) {
					newBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				} else {
					newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				}
				images_url.put(order, file.getPath());

			} else {
				AppLogger.e("/////////////////图片处理中丢失");
				newBitmap = null;
				bottomMark = null;
				topMark = null;
			}
		} catch (FileNotFoundException e) {
			AppLogger.e(e.toString());
		} catch (IOException e) {
			AppLogger.e(e.toString());
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					AppLogger.e(e.toString());
				}
			}

			// All bitmaps are recycled here, so the only output is the file and its images_url
			// entry.
			if (newBitmap != null) {
				newBitmap.recycle();
				newBitmap = null;
			}
			if (bottomMark != null) {
				bottomMark.recycle();
				bottomMark = null;
			}
			if (topMark != null) {
				topMark.recycle();
				topMark = null;
			}
		}
	}

	/**
	 * Writes the bytes unchanged to a file named exactly order, with no extension added, and
	 * records its path; a null array does nothing.
	 */
	public void write_bmp(byte[] path, String order, float maxw, float maxh) {
		if (path == null)
			return;
		FileOutputStream fos = null;
		try {
			File file = new File(Constants.local_file, order);
			if (file.exists())
				file.delete();
			file.createNewFile();
			fos = new FileOutputStream(file);
			fos.write(path);
			images_url.put(order, file.getPath());
		} catch (FileNotFoundException e) {
			AppLogger.e(e.toString());
		} catch (IOException e) {
			AppLogger.e(e.toString());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					AppLogger.e(e.toString());
				}
			}
		}
	}

	public void setFaceChache() {
		// Nothing changes until an "ES" image has been written.
		String path = images_url.get("ES");
		if (path != null) {
			E_Base = picToBase64(path);
			AppLogger.e("JAMY", "E_Base :" + E_Base);
			PaperworkPicture.getInstance().setFACE_DECT(E_Base);
		}
	}

	public void dealFaceFail() {
		// If E_Base decodes into E.JPG, ES.JPG is rebuilt from it at 800 by 800, compressed and
		// without a watermark. The cached Base64 in PaperworkPicture is then cleared.
		if (ImageUtil.GenerateImage(E_Base, Constants.local_file + "E.JPG")) {
			images_url.put("E", Constants.local_file + "E.JPG");
			write_bmp(images_url.get("E"), "ES", 800, 800, false, true);
			images_url.put("ES", Constants.local_file + "ES.JPG");
			PaperworkPicture.getInstance().setFACE_DECT("");// 重置base64
		}
	}

	public void initFile(String imgpath) {
		// An empty path or a missing file is left alone.
		if (TextUtils.isEmpty(imgpath)) {
			return;
		}
		File file = new File(imgpath);
		if (file.exists()) {
			file.delete();
		}
	}

	public void clearCache() {
	}

	/**
	 * Posted through the handler so that progress changes run on the handler's thread.
	 */
	Runnable runnableshowProgress = new Runnable() {

		@Override
		public void run() {
			HandleProgress(SHOW);
		}
	};
	Runnable runnabledismissProgress = new Runnable() {

		@Override
		public void run() {
			HandleProgress(DISMISS);
		}
	};
	/**
	 * The same data-URI prefix that PostFacePic writes as a literal.
	 */
	private final String IMAGE_TITLE = "data:image/jpg;base64,";
}
