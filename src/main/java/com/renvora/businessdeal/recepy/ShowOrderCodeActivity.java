/*
 * Turns the "URL" extra into a QR code image. initTitle must run first because it binds the qrcode
 * view. createQRImage then encodes the text with ZXing into a 300dp square and copies each module
 * into an opaque pixel array. It returns null when the URL is empty or encoding fails, which
 * leaves the image view empty.
 */
package com.renvora.businessdeal.recepy;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

import java.util.Hashtable;

public class ShowOrderCodeActivity extends BaseActivity {
	private static final String TAG = "ShowOrderCodeActivity";
	private ImageView qrcode;
	private Bitmap bmp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessdeal_recepay_code);
		initTitle();
		String QRCodeBase =getIntent().getStringExtra("URL");
		Bitmap qrcodeBitmap = createQRImage(QRCodeBase);
		qrcode.setImageBitmap(qrcodeBitmap);
	}
	
	private void initTitle(){
		qrcode = (ImageView) findViewById(R.id.qrcode);
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText("签购单二维码");
		ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	/**
	 * 生成二维码
	 * @param url
	 * @return
	 */
	public Bitmap createQRImage(String url) {
		if(TextUtils.isEmpty(url))
			return null;
		// The side is in pixels, so a density of 2.0 gives a 600 by 600 code.
		int qRCodeSize = dip2px(300);
		try {
			// 编码参数
			@SuppressWarnings("rawtypes")
			Hashtable hst = new Hashtable();
			// The UTF-8 hint lets non-ASCII text in the URL encode correctly.
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 设置字符编码
			BitMatrix bitMatrix = new QRCodeWriter().encode(url,
					BarcodeFormat.QR_CODE, qRCodeSize, qRCodeSize, hst);
			int[] pixels = new int[qRCodeSize * qRCodeSize];
			// 下面这里按照二维码的算法，逐个生成二维码的图片，
			// 两个for循环是图片横列扫描的结果
			for (int y = 0; y < qRCodeSize; y++) {
				for (int x = 0; x < qRCodeSize; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * qRCodeSize + x] = 0xff000000;
					} else {
						pixels[y * qRCodeSize + x] = 0xffffffff;
					}
				}
			}
			// 生成二维码图片的格式，使用ARGB_8888
			bmp = Bitmap.createBitmap(qRCodeSize,qRCodeSize, Bitmap.Config.ARGB_8888);
			bmp.setPixels(pixels, 0, qRCodeSize, 0, 0, qRCodeSize, qRCodeSize);
			return bmp;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;

	}
	
	/**
	 * Adding 0.5 before the truncating cast rounds to the nearest pixel. For example, 10dp at
	 * density 1.75 is 17.5, which becomes 18 rather than 17.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
