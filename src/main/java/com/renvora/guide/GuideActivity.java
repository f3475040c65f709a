/*
 * Shows a full-screen ViewPager of four guide images with one dot per page on the first launch
 * reported by AccountManager.isFirst. Otherwise it forwards straight to SplashActivity and
 * finishes. findViews, setViews and initPages must run in that order because later steps use the
 * views found earlier. Each image is decoded at a reduced sample size so it fits the screen. The
 * enter button appears only on the last page; it clears the first-launch flag and opens
 * SplashActivity.
 */
package com.renvora.guide;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.pay.adapter.ChooseCardPagerAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity  implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private static final String TAG = GuideActivity.class.getSimpleName();
	
	private ViewPager vp_guide;
	private LinearLayout ll_guide_dots;
	private ImageButton btn_enter;

	private ChooseCardPagerAdapter adapter;
	private List<View>views;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (AccountManager.getInstance().isFirst()) {
			//首次引导页
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.guide_activity);
			findViews();
			setViews();
			initPages();
		} else {
			//非首次启动，直接进入闪屏页
			startActivity(new Intent(this, SplashActivity.class));
			finish();
		}

	}

	private void findViews(){
		vp_guide = (ViewPager) findViewById(R.id.vp_guide);
		ll_guide_dots = (LinearLayout) findViewById(R.id.ll_guide_dots);
		btn_enter = (ImageButton) findViewById(R.id.btn_enter);
	}
	private void setViews(){
		btn_enter.setOnClickListener(this);
	}
	//引导页的图片资源
	private  int[] drawables = {R.drawable.guide_image_01, R.drawable.guide_image_02,
			 R.drawable.guide_image_03,R.drawable.guide_image_04};


	private void initPages(){
		views = new ArrayList<>();
		for (int i = 0; i < drawables.length; i++) {
		 	views.add(initPage(drawables[i]));
		}
		initDots(drawables.length);
		adapter = new ChooseCardPagerAdapter(views);
		vp_guide.setAdapter(adapter);
		vp_guide.setOnPageChangeListener(this);
	}

	private void initDots(int num){
		for (int i = 0; i < num; i++) {
			// With a null parent, the layout_* attributes on the dot layout's root are not
			// applied.
			View dotView = LayoutInflater.from(this).inflate(R.layout.guide_dot,null);
			 ll_guide_dots.addView(dotView);
		}
		// Marks the first page's dot at start, since page changes only update the dots later.
		ll_guide_dots.getChildAt(0).setSelected(true);
	}

	private View initPage(int drawableId){
		View view = LayoutInflater.from(this).inflate(R.layout.guide_item,null);
		ImageView ivGuide = (ImageView) view.findViewById(R.id.guide_img);
		setBitmap(ivGuide, drawableId);
		return view;
	}

	private void setBitmap(ImageView ivGuide, int drawableId){
		InputStream is = getResources().openRawResource(drawableId);
		//获取屏幕的宽和高
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// 为了防止内存溢出，等比例缩放图片
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // 设置获取图片的大小而不是图片本身
		// This first pass reads only the width and height and consumes the stream, so the stream
		// is opened again for the real decode.
		BitmapFactory.decodeStream(is, null, options); // 获取图片信息
		closeStream(is);
		int height = options.outHeight; // 获取图片原高度
		int width = options.outWidth; // 获取图片原宽度
		int screenHeight = dm.heightPixels;
		if (height > screenHeight || width > screenWidth) { // 如果任意一个边超过了屏幕边界
			//缩放
			int widthTmp = width / screenWidth;
			int heightTmp = height / screenHeight;
			if (widthTmp > heightTmp) {
				// The decoder rounds inSampleSize down to a power of two, so a ratio of 3 decodes
				// as 2.
				options.inSampleSize = widthTmp;
			} else {
				options.inSampleSize = heightTmp;
			}
		} else { // 如果图片没有超过屏幕边界，则不进行缩放
			options.inSampleSize = 1;
		}

		// 设置好缩放比例后，加载图片进内存
		options.inJustDecodeBounds = false; // 设置过true了，这里要设置回false
		InputStream realIs = getResources().openRawResource(drawableId);
		Bitmap realImage = BitmapFactory.decodeStream(realIs, null, options);
		closeStream(realIs);
		ivGuide.setImageBitmap(realImage);

	}

	/**
	 * A failed close is only logged and does not stop loading.
	 */
	private void closeStream(InputStream stream) {
		try {
			stream.close();
		} catch (IOException e) {
			LogUtil.d(TAG, "close stream failed: " + e.getMessage());
		}
	}

	@Override
	public void onClick(View source) {
		switch (source.getId()) {
		case R.id.btn_enter:
			//结束引导页，标记已非首次启动，转到闪屏页面
			AccountManager.getInstance().setFirst(false);
			startActivity(new Intent(this, SplashActivity.class));
			finish();
			break;
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int index) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		LogUtil.d(TAG, "index:" + index);

		int childrenCount = ll_guide_dots.getChildCount();
		// Selects only the dot whose position matches the new page.
		for (int i = 0; i < childrenCount; i++) {
			if ( i == index) {
				ll_guide_dots.getChildAt(i).setSelected(true);
			}else {
				ll_guide_dots.getChildAt(i).setSelected(false);
			}

		}
		// The dot count equals the page count, so this matches only the last page.
		if (index == childrenCount - 1) {
           //最后一页上显示进入按钮
			LogUtil.d(TAG, "setVisibility(View.VISIBLE):");
			btn_enter.setVisibility(View.VISIBLE);
		} else {
            //其他页面隐藏进入按钮
			btn_enter.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		// Drops the page views held by this list when the activity is destroyed.
		if (views!=null) {
			views.clear();
		}
		super.onDestroy();
	}
}
