/*
 * Renders a string as a square QR code bitmap with ZXing, optionally stamps a logo over its
 * centre, and converts between dp and pixels using the screen density. createQRImage builds a
 * black-and-white pixel array and passes the result to addLogo when a logo is given. dip2px is
 * reached through the single instance from getInstance, while the other helpers are static.
 */
package com.renvora.CodePay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class CodeUtils {

	/**
	 * CodeHolder is initialized on first access, so the class loader creates the shared instance
	 * lazily and without explicit locking.
	 */
	public static CodeUtils getInstance() {
		return CodeHolder.codeUtils;
	}

	public static class CodeHolder {
		public static CodeUtils codeUtils = new CodeUtils();
	}

	public static Bitmap createQRImage(String url, final int widthPix,
			final Bitmap logobitmap) {
		try {
			Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
			// Level H is ZXing's highest error-correction setting, which keeps the code readable
			// with part of it covered, as the centre logo does.
			hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			BitMatrix matrix = null;
			int width = widthPix;
			QRCodeWriter writer = new QRCodeWriter();

			matrix = writer.encode(url, BarcodeFormat.QR_CODE, widthPix,
					widthPix, hst);
			// Row-major ARGB array: set modules become opaque black and all others opaque white;
			// with width 800, module (3, 2) lands at index 2 * 800 + 3 = 1603.
			final int[] pixels = new int[width * width];

			for (int y = 0; y < width; y++) {
				for (int x = 0; x < width; x++) {
					if (matrix.get(x, y)) {
						pixels[y * width + x] = 0xff000000;
					} else {
						pixels[y * width + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap
					.createBitmap(width, width, Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, width);
			if (logobitmap != null) {
				return addLogo(bitmap, logobitmap);
			}
			return bitmap;
		} catch (WriterException e1) {
			e1.printStackTrace();
			return null;
		}
	}

	private static Bitmap addLogo(Bitmap src, Bitmap logo) {
		if (src == null) {
			return null;
		}
		if (logo == null) {
			return src;
		}

		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		int logoWidth = logo.getWidth();
		int logoHeight = logo.getHeight();

		if (srcWidth == 0 || srcHeight == 0) {
			return null;
		}

		if (logoWidth == 0 || logoHeight == 0) {
			return src;
		}

		// 控制中心图片的大小
		float scaleFactor = srcWidth * 1.0f / 5 / logoWidth;
		Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Config.ARGB_8888);
		try {
			Canvas cv = new Canvas(bitmap);
			cv.drawBitmap(src, 0, 0, null);
			// Scaling about the centre sizes the logo to one fifth of the QR width: src 800 and
			// logo 100 give factor 1.6, so the logo drawn at (350, 350) ends up covering 320 to
			// 480, a centred 160-pixel square.
			cv.scale(scaleFactor, scaleFactor, srcWidth / 2, srcHeight / 2);
			cv.drawBitmap(logo, (srcWidth - logoWidth) / 2,
					(srcHeight - logoHeight) / 2, null);
			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();
		} catch (Exception e) {
			bitmap = null;
			e.getStackTrace();
		}
		return bitmap;
	}

	/**
	 * Adding 0.5 before truncating rounds positive results to the nearest pixel; 400 dp at density
	 * 2.0 gives 800.
	 */
	public int dip2px(Context contexts, float dpValue) {  
        final float scale = contexts.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }  

    /** 
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
     */  
    public static int px2dip(Context context, float pxValue) {  
        // Inverse of dip2px with the same rounding, e.g. 800 px at density 2.0 gives 400 dp.
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue / scale + 0.5f);  
    }  
}
