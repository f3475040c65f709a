/*
 * Shows the electronic sales slip for the order id passed as the "ORDERID" extra. onCreate binds
 * the views, then getSalesSlip posts a request and writes the parsed SalesSlip into the text
 * fields and the signature image. The title-bar "more" text opens a share dialog that is built
 * once. Its options capture the slip's ScrollView as a JPEG through getBitmapByView and saveImg
 * and then send it to WeChat or keep it in the album; others open SendRecepyActivity to text the
 * slip, or ShowOrderCodeActivity with URL. filePath holds the last written image for reuse and for
 * deletion in onDestroy.
 */
package com.renvora.businessdeal.recepy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.base.BaseApp;
import com.renvora.bean.SalesSlip;
import com.renvora.invitation.utils.GsonUtils;
import com.renvora.mpos.R;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.DataUtil;
import com.renvora.view.CustomDialog;
import com.renvora.view.OverScrollView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RecepyActivity extends BaseActivity implements OnClickListener{
	private static final int ON_COMPLETE = 0;
	private static final int ON_ERROR = 1;
	private static final int ON_CANCEL = 2;
	private LinearLayout ad_ll_layout;
	private String adAddress;
	private TextView msgText;
	private OverScrollView ad_srcollView;
	private ImageView ad_iv;
	private Bitmap bigADBit;
	private Bitmap smallBitmap;
	private Button enter_btn;
	private Context mContext;
	private String orderId;
	private LinearLayout ll_sales_slip;
	private ScrollView scr_sales_slip;
	private TextView tv_account_no,tv_terminal_no,tv_order_no,tv_bank_name,tv_date_time;
	private TextView tv_account_name,tv_card_no,tv_amount;
	private ImageView iv_sign;
	private final String IMAGE_TITLE = "data:image/jpg;base64,";
	private String filePath,URL;
	private String Pic_path = null;
	private boolean savedToAlbum = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_recepy_layout_2);
		// An empty or null order id ends the activity before any view is bound or request sent, so
		// every later step can rely on orderId being set.
		orderId = getIntent().getExtras().getString("ORDERID");
		if(TextUtils.isEmpty(orderId)){
			finish();
			return;
		}
		initView();
		getSalesSlip();
		// The activity is added to the shared stack list only after the order id passes the check.
		mStackList.add(this);
	}
	
	/**
	 * Posts the customer id and the order id under "ORDER_ID" with request code 1822. A server
	 * error shows its message; a parse failure is only logged, so the fields keep their layout
	 * defaults.
	 */
	private void getSalesSlip(){
		JSONObject object = new JSONObject();
		try{
			object.put("USERMP", AccountManager.getInstance().getCustomerId());
			object.put("ORDER_ID", orderId);
		}catch(JSONException e){
			AppLogger.e(e.toString());
		}
		JSONObject jsonObject = WebJsonHelper.webJson(1822, object);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
			
			@Override
			public void onResponse_Error(String code, String msg) {
				dismissProgress();
				toastLong(msg);
			}
			
			@Override
			public void onResponse_Body(int respCode, String respMsg, JSONObject response)
					throws JSONException {
				dismissProgress();
				try {
					// The whole response object is mapped by Gson onto SalesSlip; any exception
					// while mapping or filling views is caught here.
					SalesSlip salesSlip = GsonUtils.toBean(response.toString(), SalesSlip.class);
					updateSalesSlip(salesSlip);
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
			}
		});
	}
	
	/**
	 * A null slip leaves every view untouched; the amount goes through DataUtil.getAmountValue and
	 * gets an "RMB" prefix.
	 */
	private void updateSalesSlip(SalesSlip salesSlip){
		if(salesSlip != null){
			tv_account_name.setText(salesSlip.getMERCH_NAME());
			tv_account_no.setText(salesSlip.getMERCH_NO());
			tv_terminal_no.setText(salesSlip.getTERM_NO());
			tv_bank_name.setText(salesSlip.getCARD_ISSUER());
			tv_card_no.setText(salesSlip.getCARD_NO());
			tv_order_no.setText(salesSlip.getORDER_ID());
			tv_date_time.setText(salesSlip.getTRANS_TIME());
			tv_amount.setText("RMB" + DataUtil.getAmountValue(salesSlip.getAMOUNT()));
			//签名
			Bitmap bitmap = pngBase64toBitmap(salesSlip.getSIGN_PIC());
			if(bitmap != null){
				iv_sign.setImageBitmap(bitmap);
			}
		}
	}
	
	/**
	 * Unlike getSalesSlip, this request sends the order id under "ORDERID". On error it opens the
	 * retry prompt, whose confirm button calls this method again, so each failed attempt can raise
	 * a new prompt.
	 */
	private void initRecepy(){
		JSONObject webDataJson = new JSONObject();
		try {
			webDataJson.put("USERMP",AccountManager.getInstance().getCustomerId());
			webDataJson.put("ORDERID", orderId);
		} catch (JSONException e) {
			AppLogger.e(e.toString());
		}
		JSONObject jsonObject = WebJsonHelper.webJson(CommandBean.POS_SALE_SLIP, webDataJson);
		showProgress(this);
		VolleyHelper.getInstance().addSSLTask(jsonObject, new VolleyCallBack() {
			
			@Override
			public void onResponse_Error(String errorCode, String msg) {
				dismissProgress();
				tryAginReceper();
			}
			
			@Override
			public void onResponse_Body(int respCode, String respMsg, JSONObject response)
					throws JSONException {
				dismissProgress();
				try {
					// The "RECEIPT" field holds a base64 image; when it is missing or cannot be
					// decoded, pngBase64toBitmap returns null and ad_iv keeps its current image.
					String base64PNG = response.optString("RECEIPT");
					smallBitmap = pngBase64toBitmap(base64PNG);
					if(smallBitmap != null){
						ad_iv.setImageBitmap(smallBitmap);
					}
				} catch (Exception e) {
					AppLogger.e(e.toString());
				}
				
			}
		});
	}
	
	/**
     * 获取View截屏
     * @param scrollView
     * @return
     */
	public static Bitmap getBitmapByView(ScrollView scrollView) {    
		// The height is the sum of the children's heights, so the bitmap covers the full
		// scrollable content rather than the visible viewport. For example, one 2400-pixel child
		// in a 1080 by 800 view gives a 1080 by 2400 bitmap. Call this only after layout, because
		// a zero width or height makes createBitmap throw.
		int h = 0;    
		Bitmap bitmap = null;    
		for (int i = 0; i < scrollView.getChildCount(); i++) {    
			h += scrollView.getChildAt(i).getHeight();
		}    
		// RGB_565 stores two bytes per pixel and no alpha, which is enough for an opaque slip.
		bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.RGB_565);    
		final Canvas canvas = new Canvas(bitmap);    
		// Because the canvas is as tall as the content, draw renders the rows that are scrolled
		// out of sight as well.
		scrollView.draw(canvas);    
		return bitmap;    
	}
	
	/**
	 * png base64位图转化bitmap
	 * @param source
	 * @return
	 */
	private Bitmap pngBase64toBitmap(String source){
		// Any exception while decoding is caught, and decodeByteArray returns null for bytes it
		// cannot read, so callers only need a null check. Any format BitmapFactory supports is
		// accepted, not just PNG.
		Bitmap bitmap = null;
		try{
			byte[] imagebyte =Base64.decode(source, Base64.DEFAULT);
			bitmap =BitmapFactory.decodeByteArray(imagebyte, 0,imagebyte.length);
	    }catch(Exception exception){
	      exception.printStackTrace();
	    }
		return bitmap;
	}
	
	
	
	/**
	 * Cancel only closes the prompt; confirm starts initRecepy again and then closes it.
	 */
	private void tryAginReceper(){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);  
		builder.setTitle("温馨提示");  
		builder.setMessage("网络连接不稳定，是否重试一次？");   
		builder.setNegativeButton("取消",  
				new android.content.DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.dismiss();
			}
		});  
		builder.setPositiveButton("确定",  
				new android.content.DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
				initRecepy();
				dialog.dismiss();  
			}
		});  
		builder.create().show();
	}
	
	private void initView(){
		// mContext is kept so the dialog's anonymous listeners can build intents, since "this"
		// inside them is the listener.
		mContext = this;
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("电子签购单");
		ad_iv = (ImageView) findViewById(R.id.ad_iv);
		ad_srcollView = (OverScrollView) findViewById(R.id.ad_srcollView);
		msgText = (TextView) findViewById(R.id.title_tv_amount);
		// The title-bar amount view is reused as the "more" button; onClick dispatches on its id.
		msgText.setVisibility(View.VISIBLE);
		msgText.setText("更多");
		msgText.setOnClickListener(this);
		/*
		 * 电子签购单整体
		 */
		scr_sales_slip = (ScrollView) findViewById(R.id.scr_sales_slip);
		ll_sales_slip = (LinearLayout) findViewById(R.id.ll_sales_slip);
		tv_account_name = (TextView) findViewById(R.id.tv_account_name);
		tv_account_no = (TextView) findViewById(R.id.tv_account_no);
		tv_terminal_no = (TextView) findViewById(R.id.tv_terminal_no);
		tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
		tv_card_no = (TextView) findViewById(R.id.tv_card_no);
		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_date_time = (TextView) findViewById(R.id.tv_date_time);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		iv_sign= (ImageView) findViewById(R.id.iv_sign);
	}

	/**
	 * 保存图片
	 * @param bitmap
	 */
	private File saveImg(Bitmap bitmap){
		// A null bitmap means the capture produced nothing, so the user is asked to wait for the
		// slip to load. The method returns null when compression or any file step fails; the
		// finally block closes the stream on every path.
		if(bitmap == null){
			toastShort("请您耐心等待签购单加载完成");
			return null;
		}
		// mkdirs also creates any missing parent directories.
		File out = new File(Constants.local_file);
		if(!out.exists()){
			out.mkdirs();
		}
		// The name depends only on the order id, so an order id of "A1" always writes
		// "A1recepy.jpg". Sharing and saving therefore overwrite the same file.
		String fileName = orderId + "recepy.jpg";
		File file = new File(out, fileName);
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
			// Quality 100 is the highest JPEG setting; compress returns false when it cannot
			// encode.
			if(!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)){
				return null;
			}
			fileOutputStream.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if(fileOutputStream != null){
				try { fileOutputStream.close(); } catch (IOException e) { e.printStackTrace(); }
			}
		}
		// The broadcast runs after the finally block has closed the stream, so the media scanner
		// indexes a complete file and it appears in the gallery.
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getPath())));
		return file;
	}
	
	/**
	 * The dialog is built on first use and reused; its listeners reach it through this field so
	 * they can dismiss it.
	 */
	private Dialog mShareDialog = null;
	private void showShareDialog(){
		if(mShareDialog == null){
			View v = LayoutInflater.from(this).inflate(R.layout.umeng_shares_order_layout, null);
			LinearLayout showMain = (LinearLayout)v.findViewById(R.id.show_main);
			LinearLayout layoutClose = (LinearLayout)v.findViewById(R.id.layout_close);
			LinearLayout layoutWeixin = (LinearLayout)v.findViewById(R.id.layout_weixin);
			LinearLayout layoutQzone = (LinearLayout)v.findViewById(R.id.layout_sms);
			LinearLayout qrCodeLayout = (LinearLayout)v.findViewById(R.id.layout_changge_qrcode);
			LinearLayout saveLocalLayout = (LinearLayout)v.findViewById(R.id.layout_download_local);
			layoutClose.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					mShareDialog.dismiss();
				}
			});
			layoutWeixin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A path left by an earlier share or save is reused. Otherwise the slip is
					// captured and written now, and an empty filePath afterwards means saveImg
					// failed.
					mShareDialog.dismiss();
					if(filePath == null){
						Bitmap bitmap = getBitmapByView(scr_sales_slip);
						File mFile = saveImg(bitmap);
						if(mFile != null){
							filePath = mFile.getPath();
						}
					}
					if(TextUtils.isEmpty(filePath)){
						toastShort("图片生成失败");
						return;
					}
					// Flag 0 selects the chat-session scene.
					wechatShare(0, filePath);
				}
			});
			// The layout_sms entry opens the text-message screen for the same order id.
			layoutQzone.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, SendRecepyActivity.class);
					intent.putExtra("ORDERID", orderId);
					startActivity(intent);
					mShareDialog.dismiss();
				}
			});
			qrCodeLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, ShowOrderCodeActivity.class);
					// While URL is empty, the click neither starts the QR screen nor closes the
					// dialog.
					if(!TextUtils.isEmpty(URL)){
						intent.putExtra("URL", URL);
						startActivity(intent);
						mShareDialog.dismiss();
					}
				}
			});
			saveLocalLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Saving always captures again and overwrites filePath. Setting savedToAlbum
					// stops onDestroy from deleting the file.
					Bitmap bitmap = getBitmapByView(scr_sales_slip);
					File mFile = saveImg(bitmap);
					if(mFile != null){
						filePath = mFile.getPath();
						savedToAlbum = true;
						toastLong("签购单图片已成功保存至手机相册");
					}
					mShareDialog.dismiss();
				}
			});
			mShareDialog = new Dialog(this, R.style.invitation_dialog);
			mShareDialog.setCancelable(true);
			mShareDialog.setContentView(showMain, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		mShareDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {			
		case R.id.title_tv_amount:
			showShareDialog();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 分享图片到微信
	 * @param flag 0-分享到微信好友；1-分享到微信朋友圈
	 * @param imagePath
	 */
	public void wechatShare(int flag,String imagePath) {
		// imagePath must point to an image BitmapFactory can decode, since the bitmap is used
		// right away. The thumbnail is forced to 130 by 200 without keeping the aspect ratio. The
		// full bitmap is then recycled and the thumbnail is recycled inside bmpToByteArray.
		Bitmap bmp = BitmapFactory.decodeFile(imagePath);
		WXImageObject imgObj = new WXImageObject(bmp);
		imgObj.setImagePath(imagePath);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 130, 200, true);
		bmp.recycle();
		msg.thumbData = bmpToByteArray(thumbBmp,true);
		
		 SendMessageToWX.Req req = new SendMessageToWX.Req();
	     // The transaction is "img" followed by the current milliseconds, which keeps each
	     // request's id distinct.
	     req.transaction = buildTransaction("img");
	     req.message = msg;
	     // Any flag other than 0 sends to the timeline.
	     req.scene = flag==0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
	     BaseApp.msgApi.sendReq(req);
	}
	
	/**
	 * PNG is lossless, so the quality value is ignored. When needRecycle is true, the caller must
	 * not use bmp after this returns.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) { bmp.recycle(); }
		 
		byte[] result = output.toByteArray();
		try {output.close();} catch (Exception e) { e.printStackTrace(); }
		 
		return result;
	}
	
	private String buildTransaction(final String type) {
	    // A null type yields the bare millisecond count.
	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Deletes the last generated image, unless the save option stored it in the album.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An empty filePath means nothing was written. savedToAlbum is never cleared, and sharing
		// and saving use the same file name, so one save at any point keeps the file.
		if(TextUtils.isEmpty(filePath) || savedToAlbum)
			return;
		File file = new File(filePath);
		if(file.exists())
			file.delete();
	}
}
