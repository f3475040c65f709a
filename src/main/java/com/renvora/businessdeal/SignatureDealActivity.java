/*
 * Collects a cardholder's handwritten signature for a card payment, saves it as a per-order PNG,
 * sends it with the trade data to the consume service, and then opens a success, freeze or failure
 * screen. onCreate reads the trade details from the launching Intent. onDone saves the drawing,
 * adds the base64 image and location to trade_json, and posts the request. When a successful reply
 * carries BIT55 chip data, that data goes back to the card reader for second authorization;
 * onReceivePbocSecondAuthorize then uploads the TC and shows the result kept in bodyString.
 * onDestroy resets the reader and deletes the signature file.
 */
package com.renvora.businessdeal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elrinex.mpos.AsyncHttpClientHelper;
import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.ByteUtils;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.tools.ImageUtil;
import com.elrinex.mpos.user.AccountManager;
import com.vellavia.util.XGDByteUtils;
import com.nexgo.oaf.apiv2.APIProxy;
import com.nexgo.oaf.apiv2.RequestCardInterface;
import com.renvora.base.BaseApp;
import com.renvora.cert.PinCaManager;
import com.renvora.invitation.utils.DoubleUtil;
import com.renvora.location.LocationUtil;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignatureDealActivity extends BaseBusinessActivity implements OnTouchListener {

	private TextView mSignText;

	private Button clear_btn, save_btn, back_btn;
	private DrawView drawView;
	private Logger tLogger;

	/**
	 * These are filled from the DeliverBean in onCreate. The empty-string defaults keep them
	 * non-null before that.
	 */
	private String sign = "", trade_json_str = "", cardNo = "", amunt = "",
			ocr = "", audit = "", orderNo = "";

	/**
	 * Parsed from trade_json_str. onDone adds SIGNPIC, AUDIT, OCR and location fields to it before
	 * it is sent.
	 */
	private JSONObject trade_json;
	private RequestCardInterface requestCard;
	/**
	 * Appended after Constants.local_file and orderNo, so each order gets its own signature path.
	 */
	private static final String signature = "signature.png";// 签名图片名称
	/**
	 * When a failure reply carries this BIT39 code, toResultActivity sets the sign time in
	 * BusinessConfig to "00".
	 */
	private static final String ERR_LEFT_MAC = "L1"; // 离线MAC错误

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.businessdeal_signature_deal_layout);
		tLogger = LoggerFactory.getLogger("trade");
		// mHandler is already built here because field initializers run before onCreate. It turns
		// messages 1 and 2 into CA result screens.
		pinCa = PinCaManager.getInstance(this,
				AsyncHttpClientHelper.getInstance(this), mHandler);
		initView();
		Intent intent = getIntent();
		if (null != intent) {
			// The DeliverBean supplies the sign value, the trade JSON, the card number, the
			// amount, OCR, audit and the order number.
			DeliverBean b = (DeliverBean) intent
					.getSerializableExtra("DeliverBean");
			sign = b.getSign();
			trade_json_str = b.getTrade_json();
			cardNo = b.getCard_no();
			amunt = b.getAmount();
			ocr = b.getOCR();
			audit = b.getAUDIT();
			orderNo = b.getOrder_no();
			try {
				trade_json = new JSONObject(trade_json_str);
			} catch (Exception e) {
			}
		}
		// With the cache on, saveBitmap can read the strokes back through getDrawingCache.
		drawView.setDrawingCacheEnabled(true);
	}

	private void initView() {
		drawView = (DrawView) findViewById(R.id.DrawView);
		mSignText = (TextView) findViewById(R.id.sign);
		clear_btn = (Button) findViewById(R.id.clear_btn);
		save_btn = (Button) findViewById(R.id.save_btn);
		back_btn = (Button) findViewById(R.id.back);
		back_btn.setSelected(true);
		// Touches are watched only so the prompt text can be hidden once drawing starts.
		drawView.setOnTouchListener(this);
	}

	public void back_to_first(View v) {
		onBackPressed();
	}

	/**
	 * Erases the strokes and shows the prompt again after onTouch hid it.
	 */
	public void clear(View v) {
		drawView.clear();
		mSignText.setVisibility(View.VISIBLE);
	}

	private void closeBtn() {
		// Called before the consume request so the save button cannot send a second request while
		// the first is pending.
		save_btn.setEnabled(false);
	}

	private void openBtn() {
		save_btn.setEnabled(true);
	}

	protected void onResume() {
		super.onResume();
		// The reader handle is fetched again on each resume. Second authorization and reset both
		// use it.
		requestCard = APIProxy.getCard(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		onResetMPos();
		// Deletes the same per-order path that savePhotoToLocal writes.
		File caphotofile = new File(Constants.local_file + orderNo + signature);
		if (caphotofile.exists()) {
			caphotofile.delete();
			caphotofile = null;
		}
	}

	private void onResetMPos() {
		try {
			// Waits 300 ms before asking the reader to reset. Any exception, including an
			// interrupt, is only logged.
			Thread.sleep(300);
			requestCard.requestReset();
		} catch (Exception e1) {
			tLogger.debug("{}", e1);
		}
	}

	/**
	 * Builds the upload body from the account ids, the ISO fields in trade_json and the TC, with
	 * BIT64 left empty. Both callbacks ignore the reply. If a key is missing, the JSONException is
	 * logged and nothing is sent.
	 */
	private void TC_UP(String tc) {

		JSONObject body = new JSONObject();
		try {
			body.put("USERMP", AccountManager.getInstance().getCustomerId());
			body.put("POSSN", AccountManager.getInstance().bInfo.getPOSSN());
			body.put("ORDERID", trade_json.getString("ORDERID"));
			body.put("BIT2", trade_json.getString("BIT2"));
			body.put("BIT4", trade_json.getString("BIT4"));
			body.put("BIT22", trade_json.getString("BIT22"));
			body.put("BIT23", trade_json.getString("BIT23"));
			body.put("BIT62", trade_json.getString("BIT62"));
			body.put("BIT64", "");
			body.put("TC", tc);
			JSONObject json = WebJsonHelper.webJson(
					CommandBean.MPOS_TC_UPLOAD, body);
			VolleyHelper.getInstance().addSSLTask(json,
					new VolleyCallBack() {

						@Override
						public void onResponse_Error(String RetCode,
								String ErrorMsg) {

						}

						@Override
						public void onResponse_Body(int arg1, String arg2,
								JSONObject result) throws JSONException {

						}
					});
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
	}

	@Override
	public void onReceiveReset() {

	}

	@Override
	public void onReceivePbocSecondAuthorize(byte[] result) {

		JSONObject tradeResultJson = null;
		try {

			tradeResultJson = new JSONObject(bodyString);

			String field55 = "";
			if (null != result) {
				// The reply is turned into hex, TLV-decoded and mapped by lowercase tag. The df75
				// value is compared with its tag and length still attached.
				String strResp = XGDByteUtils.byteArray2HexString(result);
				Map<String, String> pbocSecResp = BusinessDealUtil
						.TLVListToMap(BusinessDealUtil.decodingTLV(strResp));
				field55 = pbocSecResp.get("df75");

				if (field55.equals("df750101")) {
				} else if (field55.equals("df750102")) {
				} else if (field55.equals("df750104")) {
				}

				// Only card type 2 asks the reader to end the PBOC flow with option 1.
				if (Long.parseLong(BusinessConfig.getInstance()
						.getCardType()) == 2) {
					requestCard.requestPbocEndOption(1);
				}

				String tc = pbocSecResp.get("9f26");
				// Strips the leading tag, so "9f26" followed by X becomes X.
				if (tc.startsWith("9f26")) {
					tc = tc.substring(4, tc.length());
				}
				TC_UP(tc);

			}
		} catch (Exception e) {
			AppLogger.e(e.toString());

		} finally {
			// These run whether or not parsing fails. If bodyString is not valid JSON,
			// tradeResultJson stays null and toResultActivity returns without opening any screen.
			toResultActivity(false, tradeResultJson);
			onResetMPos();
		}

	}

	/**
	 * Returns false when nothing was drawn, which stops onDone before any request is made.
	 */
	private boolean saveBitmap() {
		if (!drawView.isModify) {
			mSignText.setText("请持卡人在此签名");
			toastShort("请持卡人签名");
			return false;
		}
		Bitmap bitmap = null;
		// savePhotoToLocal turns the cache off after each save, so a retry has to turn it back on.
		if (drawView.getDrawingCache() == null) {
			drawView.setDrawingCacheEnabled(true);
			tLogger.debug("getDrawingCache==null");
		}
		bitmap = drawView.getDrawingCache();
		return savePhotoToLocal(bitmap);
	}

	/**
	 * Returns false if the bitmap is null, if external storage is not mounted, or if the file
	 * cannot be opened or closed.
	 */
	private boolean savePhotoToLocal(Bitmap bitmap) {
		if (bitmap == null)
			return false;
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			tLogger.debug("sdStatus!=MEDIA_MOUNTED");
			return false;
		}

		FileOutputStream b = null;
		File file = new File(Constants.local_file);
		if (!file.exists())
			file.mkdirs();
		// Any earlier signature for the same order is removed before the new one is written.
		File caphotofile = new File(Constants.local_file + orderNo + signature);
		if (caphotofile.exists()) {
			caphotofile.delete();
			caphotofile = null;
		}
		try {
			b = new FileOutputStream(Constants.local_file + orderNo + signature);
			// Android ignores the quality value for PNG because PNG is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 1, b);
		} catch (FileNotFoundException e) {
			tLogger.debug("{}", e);
			return false;
		} finally {
			try {
				// Recycling the bitmap and disabling the cache force the next save to build a
				// fresh bitmap.
				bitmap.recycle();
				bitmap = null;
				drawView.setDrawingCacheEnabled(false);
				// the stream is null when it could not be opened
				if (b != null) {
					b.flush();
					b.close();
				}
			} catch (IOException e) {
				tLogger.debug("{}", e);
				return false;
			}
		}
		return true;

	}

	/**
	 * The signature must save and the location must succeed; if either fails, the method returns
	 * without a message from here.
	 */
	public void onDone(View view) {
		if (!saveBitmap())
			return;

		if (!LocationUtil.getInstance().isLocationSuccess(this)) {
			return;
		}

		try {
			trade_json.put("SIGNPIC", "data:image/jpg;base64,"
					+ ImageUtil.picToBase64(Constants.local_file + orderNo
							+ signature));
			trade_json.put("AUDIT", audit);
			trade_json.put("OCR", ocr);
			trade_json.put("LATITUDE", LocationUtil.getLatitude());
			trade_json.put("LONGITUDE", LocationUtil.getLongtitude());
			trade_json.put("ADDR", LocationUtil.getCity());
			trade_json.put("ADDRESS_DETAIL", LocationUtil.getAddressDetail());
		} catch (JSONException e) {
			tLogger.debug("{}", e);
			return;
		}
		// Wraps trade_json with the sign value received from the previous screen.
		JSONObject json = WebJsonHelper.webJson(CommandBean.MPOS_CONSUME,
				trade_json, sign);
		closeBtn();
		showProgress(this);
		// Uses a 60-second timeout.
		VolleyHelper.getInstance().addSSLTask(60 * 1000, json,
				new VolleyCallBack() {

					@Override
					public void onResponse_Error(String RetCode, String ErrorMsg) {
						dismissProgress();
						tLogger.debug("{}", "RetCode->" + RetCode
								+ "  ErrorMsg->" + ErrorMsg);
						// On a transport error, opens the failure screen and closes every activity
						// of this payment flow, including this one.
						Intent i = new Intent(SignatureDealActivity.this,
								BizdealFailActivity.class);
						i.putExtra("error_msg", ErrorMsg);
						startActivity(i);
						RemoveActivity("OrderActivity");
						RemoveActivity("ReadCardActivity");
						RemoveActivity("ThawFund1");
						RemoveActivity("ThawFund2");
						RemoveActivity("OrderConfirmActivity");
						RemoveActivity("SignatureDealActivity");
					}

					@Override
					public void onResponse_Body(int arg1, String arg2,
							JSONObject json2) throws JSONException {
						dismissProgress();
						// KSTATUS "00" continues the trade. Any other value goes to
						// pinCa.checkCAMSG, which may lead to mHandler messages.
						String workkey = json2.optString("KSTATUS");
						if ("00".equals(workkey)) {
							try {
								// Kept so onReceivePbocSecondAuthorize can show this reply after
								// the reader answers.
								bodyString = json2.toString();
								if (json2.has("BIT39")){
									if (!TextUtils.isEmpty(json2.optString("BIT39")) && json2.optString("BIT39").equals("00")) {
										if(json2.has("BIT55")){
											if (!TextUtils.isEmpty(json2.optString("BIT55"))) {
												String field = json2.optString("BIT55");
												if (!TextUtils.isEmpty(field)) {
													PbocSecondAuth chip ;
													chip = new PbocSecondAuth();
													// Base64 is decoded into bytes and then into a hex
													// string. The prefix is the byte count as four
													// digits; for example, 20 hex characters give
													// "0010". The return skips the result screen here,
													// because the reader callback shows it later.
													String field55 = ByteUtils.bcd2AscStr(Base64.decode(field, Base64.DEFAULT));
													chip.setAuthenticate(String.format("%04d",field55.length() / 2)+ field55);
													chip.setAuthorizationResponse("3030");
													byte[] result = chip.getTLVData();
													requestCard.requestPbocSecondAuthorize(result);
													return;
												}
											}
										}
									}
								}
							} catch (Exception e) {
								Log.e("PbocSecondAuth--", e.toString());
							}
							// Reached when BIT39 is not "00", when BIT55 is missing or empty, or
							// when building the chip data throws.
							toResultActivity(false, json2);
							onResetMPos();
						} else {
							pinCa.checkCAMSG(workkey);
						}
					}

				});
	}

	/**
	 * A null reply returns early, so the flow's activities stay open. Every other path closes
	 * them.
	 */
	private void toResultActivity(boolean success, JSONObject json2) {
		if (json2 == null)
			return;
		// For approved replies, FUNDSTATE "1" opens the freeze screen and "0" opens the success
		// screen. Any other value only shows a toast. An empty FUNDSTATE opens nothing.
		if (json2.optString("BIT39").equals("00")) {
			String FUNDSTATE = json2.optString("FUNDSTATE");
			if (TextUtils.isEmpty(FUNDSTATE)) {
				// 错误或无FUNDSTATE状态
			} else {
				double fee = AccountManager.getInstance().bInfo.getFEE();
				// The credited amount is the swipe amount minus the fee; for example, 100 with a
				// fee of 0.6 gives 99.4.
				double money = Double.parseDouble(amunt);
				ResultBean bundle = new ResultBean();
				bundle.setCard_no(cardNo);
				bundle.setFee(DoubleUtil.doubleToStr(fee));
				bundle.setOrder_no(trade_json.optString("ORDERID"));
				bundle.setSwipe_mount(DoubleUtil.doubleToStr(money));
				bundle.setAdd_mount(DoubleUtil.doubleToStr(money - fee));
				bundle.setIs_offen_use_card(json2.optString("FLAG"));

				if ("1".equals(FUNDSTATE)) {
					// 跳转冻结页面
					Intent intent = new Intent(this, BizdealFreezeActivity.class);
					intent.putExtra("ResultBean", bundle);
					startActivity(intent);
				} else if ("0".equals(FUNDSTATE)) {
					// 跳交易结果页面
					BaseApp.IS_REFRESH_ACCOUNT = true;
					String isIcc = null;
					// isIcc is "1" when the original trade carried chip data in BIT55.
					if (!TextUtils.isEmpty(trade_json.optString("BIT55"))) {
						isIcc = "1";
					} else {
						isIcc = "0";
					}
					Intent intent = new Intent(this,
							BizdealSuccessActivity.class);
					intent.putExtra("ResultBean", bundle);
					intent.putExtra("isIcc", isIcc);
					startActivity(intent);
				} else {
					// 未知状态
					toastShort("未知的结果状态FUNDSTATE：" + FUNDSTATE);
				}
			}
		} else {
			String errStr = json2.optString("RETURNMSG");
			String errCode = json2.optString("BIT39");

			// An empty BIT39 is shown to the user as a transaction timeout.
			if (TextUtils.isEmpty(errCode)) {
				errCode = "交易超时";
				errStr = "交易超时";
			}

			if (ERR_LEFT_MAC.equals(errCode)) {
				BusinessConfig.getInstance().setSignTime("00");
			}

			Intent intent = new Intent(this, BizdealFailActivity.class);
			intent.putExtra("error_msg", errStr);
			intent.putExtra("error_code", errCode);
			startActivity(intent);
		}

		RemoveActivity("OrderActivity");
		RemoveActivity("ReadCardActivity");
		RemoveActivity("ThawFund1");
		RemoveActivity("ThawFund2");
		RemoveActivity("OrderConfirmActivity");
		RemoveActivity("SignatureDealActivity");
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false lets the DrawView still handle the event and draw the stroke.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (mSignText.getVisibility() == View.VISIBLE) {
				mSignText.setVisibility(View.GONE);
			}
		}
		return false;
	}

	private final String IMAGE_TITLE = "data:image/jpg;base64,";
	private String bodyString = "";
	/**
	 * Messages 1 and 2 both use BIT39 "CA", which is not "00", so each one opens the failure
	 * screen with its certificate message.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				try {
					JSONObject json = new JSONObject();
					json.put("BIT39", "CA");
					json.put("RETURNMSG", "证书更新成功，请重新交易");
					toResultActivity(false, json);
				} catch (Exception e) {
					e.getMessage();
				}
				break;
			case 2:
				try {
					JSONObject json = new JSONObject();
					json.put("BIT39", "CA");
					json.put("RETURNMSG", "证书更新失败，请重试");
					toResultActivity(false, json);
				} catch (Exception e) {
					e.getMessage();
				}
				break;
			default:
				break;
			}
		};
	};

	PinCaManager pinCa = null;

}
