/*
 * Lets the user draw freehand strokes that accumulate in an offscreen bitmap. Each touch gesture
 * builds a Path from quadratic segments. On finger up the path is painted into cacheBitmap and
 * reset, while onDraw paints the bitmap and then any stroke still in progress. The bitmap, canvas,
 * path and paint are created lazily on the first onDraw at the view's size, so touches before the
 * first draw are ignored. When a ScrollView is set, it is told not to intercept touches from
 * finger down to finger up, so strokes are not taken as scrolls.
 */
package com.renvora.businessdeal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class DrawView extends View {
	/**
	 * 记录路径
	 */
	private Path path;
	/**
	 * 上一个点的坐标
	 */
	float preX, preY;
	/**
	 * 画笔
	 */
	public Paint paint = null;
	private boolean isInit = false;// 判断是否初始化画笔，默认为false，初始化完之后变成true
	public boolean isModify = false;// 判断是否有修改

	/**
	 * 画布相关变量声明
	 */
	Bitmap cacheBitmap = null;// 缓存的内容，需要每次在bitmap上面绘制内容
	Canvas cacheCanvas = null;// 创建canvas对象

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void init(int w, int h) {
		cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas();
		path = new Path();
		cacheCanvas.setBitmap(cacheBitmap);
		paint = new Paint(Paint.DITHER_FLAG);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);// 一定要这样设置，不然手指画一下就是一个点
		paint.setStrokeWidth(5);
	}
	

	ScrollView mScrollView;
	
	public void setSrollView (ScrollView vi){
		mScrollView  = vi;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 获取当前点的坐标
		float x = event.getX();
		float y = event.getY();
		if (path == null) {
			return true;
		}
		// 根据不同的事件处理
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(x, y);
			preX = x;
			preY = y;
			if (mScrollView != null) {
				// 告诉父布局不要拦截触摸事件
				mScrollView.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 通过贝塞尔曲线绘制
			path.quadTo(preX, preY, x, y);
			preX = x;
			preY = y;
			// isModify is only set by a move, so a tap without movement does not count as a
			// change.
			if (!isModify) {
				isModify = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// 将绘制的路径保存到缓存图形中
			cacheCanvas.drawPath(path, paint);
			path.reset();
			if (mScrollView != null) {
				// 告诉父布局可以拦截事件了
				mScrollView.requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		invalidate();// 刷新view，从而调用onDraw方法
		return true;// 消费当前事件
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!isInit) {
			init(getWidth(), getHeight());// 获取到画板的高宽，然后设置为创建bitmap的高宽
			isInit = true;
		}
		Paint bmpPaint = new Paint();
		// 将cacheBitmap绘制到该view上面
		canvas.drawBitmap(cacheBitmap, 0, 0, bmpPaint);
		// 将存储在path的路径绘制出来
		canvas.drawPath(path, paint);
	}

	/**
	 * 清空画布
	 */
	public void clear() {
		// Recreates the bitmap, canvas, path and paint at the current size, discarding all
		// strokes, and then resets isModify.
		init(getWidth(), getHeight());
		invalidate();
		isModify = false;
	}
}
