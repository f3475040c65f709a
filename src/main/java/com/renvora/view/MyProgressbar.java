/*
 * Draws a 270-degree gauge open at the bottom: a white disc, a pale track, a gradient progress
 * arc, a bitmap knob at the arc's tip, the percentage in large text with a title above it, and an
 * optional button bitmap below. setProgress turns a percentage into degrees and starts a
 * one-second animator. Its updates set curSweepAngle and invalidate, so each frame redraws the arc
 * and moves the knob. onMeasure takes mRadius from the knob bitmap's width, so init must decode
 * the bitmaps before the first measure. onDraw recomputes the button rectangle that onTouchEvent
 * then uses as the hit area for the IBackDeposit callback.
 */
package com.renvora.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.renvora.mpos.R;

public class MyProgressbar extends View {

    private Paint mPaint;
    private Paint mProgressBgPaint;
    private Paint mProgressPaint;
    private Paint mTextPaint;
    private Paint mTextPaint2;
    private Paint mTextPaint3;
    private Paint mTextPaint4;
    private int mRadius;

    private int centerTextSize;

    // 最终的宽高
    private int width = 0;
    private int height = 0;

    private float currentAngle;
    private float curSweepAngle;//当前扫过的角度

    /**
     * Angles run clockwise from 3 o'clock, so 135 is lower-left. A 270-degree sweep ends at 405,
     * which is 45 (lower-right), leaving a 90-degree gap at the bottom.
     */
    private float startAngle = 135;


    private int[] progressbarColors = {0xFFFFD162, 0xFFFFE062, 0xFFFF9F25};

    private int whiteColor = Color.parseColor("#ffffffff");
    private int textGrayColor = Color.parseColor("#ff666666");
    private int textGoldColor = Color.parseColor("#ffff9f25");
    private int progressbarBg = Color.parseColor("#fffff5e1");


    /**
     * 100% progress fills the whole 270-degree track, ending at lower-right.
     */
    private float MAX_SWEEP_ANGLE = 270;//最大扫描角度

    private static int ANIMATION_DURATION = 1000;//动画持续时间

    private static int STROKE_INNER = 1;
    /**
     * Ring stroke width in raw pixels.
     */
    private static int STROKE_OUTER = 30;
    private static int DEFAULT_RADIUS = 100;


    /**
     * Knob drawn centred on the ring at the current tip angle. Its width also shrinks mRadius in
     * onMeasure.
     */
    private Bitmap mBar;
    private Bitmap mBackDepositAble;
    private Bitmap mBackDepositDisable;


    public MyProgressbar(Context context) {
        this(context, null);
    }

    public MyProgressbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyProgressbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds every paint and decodes the three drawables once. onMeasure and onDraw read the
     * bitmap sizes, so this must run first.
     */
    private void init() {
        centerTextSize = sp2px(45);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(STROKE_INNER);// 描边宽度
        mPaint.setColor(whiteColor);
        mPaint.setStyle(Paint.Style.FILL);


        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(textGrayColor);
        mTextPaint.setTextSize(centerTextSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mTextPaint2 = new Paint();
        mTextPaint2.setAntiAlias(true);
        mTextPaint2.setColor(textGrayColor);
        // Half the base size, e.g. 90 px gives 45 px, used for the "%" sign.
        mTextPaint2.setTextSize(centerTextSize * 1 / 2);
        mTextPaint2.setTextAlign(Paint.Align.LEFT);

        mTextPaint3 = new Paint();
        mTextPaint3.setAntiAlias(true);
        mTextPaint3.setColor(textGoldColor);
        mTextPaint3.setTextSize(centerTextSize * 1 / 3);
        mTextPaint3.setTextAlign(Paint.Align.CENTER);

        mTextPaint4 = new Paint();
        mTextPaint4.setAntiAlias(true);
        mTextPaint4.setColor(textGoldColor);
        mTextPaint4.setTextSize(centerTextSize * 1 / 4);
        mTextPaint4.setTextAlign(Paint.Align.CENTER);


        mProgressBgPaint = new Paint();
        mProgressBgPaint.setAntiAlias(true);
        mProgressBgPaint.setStyle(Paint.Style.STROKE);
        mProgressBgPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressBgPaint.setStrokeWidth(STROKE_OUTER);// 描边宽度
        mProgressBgPaint.setColor(progressbarBg);

        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setStrokeWidth(STROKE_OUTER);// 描边宽度

        mBar = BitmapFactory.decodeResource(getResources(), R.drawable.ls_wdyj_icon_circle_small);


        mBackDepositAble = BitmapFactory.decodeResource(getResources(), R.drawable.ls_wdyj_button_yes);
        mBackDepositDisable = BitmapFactory.decodeResource(getResources(), R.drawable.ls_wdyj_button_no_gray);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        if (modeWidth == MeasureSpec.EXACTLY) {
            width = measureWidth;
        } else if (modeWidth == MeasureSpec.AT_MOST) {
            width = Math.min(measureWidth, DEFAULT_RADIUS * 2 + getPaddingLeft() + getPaddingRight());
        } else {
            width = DEFAULT_RADIUS * 2 + getPaddingLeft() + getPaddingRight();
        }
        if (modeHeight == MeasureSpec.EXACTLY) {
            height = measureHeight;
        } else if (modeHeight == MeasureSpec.AT_MOST) {
            height = Math.min(measureHeight, DEFAULT_RADIUS * 2 + getPaddingTop() + getPaddingBottom());
        } else {
            height = DEFAULT_RADIUS * 2 + getPaddingTop() + getPaddingBottom();
        }
        int min = Math.min(width - getPaddingLeft() - getPaddingRight(), height - getPaddingTop() - getPaddingBottom());
        // Also subtracting half the knob width keeps the knob inside the view. Example: min 300
        // and a 40 px knob give 150 - 30 - 20 = 100. The centreline is then at 115 and the knob
        // reaches 135, within 150.
        mRadius = min / 2 - STROKE_OUTER - mBar.getWidth() / 2;
        setMeasuredDimension(width, height);
    }

    private RectF bgRect;

    @Override
    protected void onDraw(Canvas canvas) {

        bgRect = new RectF();
        // The box's half-side is mRadius + STROKE_OUTER/2, the stroke centreline, which the knob
        // position below uses too.
        bgRect.top = height / 2 - (mRadius + STROKE_OUTER * 1 / 2);
        bgRect.left = width / 2 - (mRadius + STROKE_OUTER * 1 / 2);
        bgRect.right = bgRect.left + (mRadius + STROKE_OUTER * 1 / 2) * 2;
        bgRect.bottom = bgRect.top + (mRadius + STROKE_OUTER * 1 / 2) * 2;
        canvas.drawCircle(width / 2, height / 2, mRadius, mPaint);
        canvas.drawArc(bgRect, startAngle, MAX_SWEEP_ANGLE, false, mProgressBgPaint);
        SweepGradient sweepGradient = new SweepGradient(width / 2, height / 2,
                progressbarColors, null);
        Matrix matrix = new Matrix();
        // The gradient starts at 3 o'clock. Rotating it 130 degrees puts its seam 5 degrees before
        // the arc start at 135.
        matrix.setRotate(130, width / 2, height / 2);
        sweepGradient.setLocalMatrix(matrix);
        mProgressPaint.setShader(sweepGradient);
        canvas.drawArc(bgRect, startAngle, curSweepAngle, false, mProgressPaint);


        Rect rect = new Rect();
        // wPro, the pixel width of the number at the large size, places the "%" sign right after
        // the digits.
        mTextPaint.getTextBounds(progress, 0, progress.length(), rect);
        int wPro = rect.width();
        int hpro = rect.height();


        // The number is centre-aligned, with its baseline a third of the base text size below the
        // vertical centre.
        canvas.drawText(progress, width / 2, height / 2 + centerTextSize / 3, mTextPaint);
        // mTextPaint2 is left-aligned. The x value is the right edge of the centred number plus
        // 2dp. Example: width 300 and wPro 60 give 120 + 60 + 2dp.
        canvas.drawText("%",
                (width - wPro) / 2 + wPro + dp2px(2), height / 2 + centerTextSize / 3, mTextPaint2);
        // The title is centred, with its baseline three quarters of the base text size above the
        // centre.
        canvas.drawText("刷卡达标情况",
                width / 2, height / 2 - centerTextSize * 3 / 4, mTextPaint3);

        // The source rectangle comes from mBackDepositAble's size and is used for either button
        // image.
        backDepositBgSrc.set(0, 0, mBackDepositAble.getWidth(), mBackDepositAble.getHeight());
        int top = height / 2 + centerTextSize * 2 / 3;
        // The destination is 4/5 of the bitmap's size, centred horizontally. Example: a 200x60
        // bitmap gives 200/2*4/5 = 80 px each side of centre and a height of 48. The rectangle is
        // updated even when the button is hidden.
        backDepositBgDst.set(width / 2 - mBackDepositAble.getWidth() / 2 * 4 / 5, top,
                width / 2 + mBackDepositAble.getWidth() / 2 * 4 / 5, top + mBackDepositAble.getHeight() * 4 / 5);

        // The button is drawn only when clicks are enabled. showHightLight picks the normal image,
        // otherwise the gray one is used.
        if (isBackDepositAble) {
            if (showHightLight) {
                canvas.drawBitmap(mBackDepositAble, backDepositBgSrc, backDepositBgDst, mPaint);
            } else {
                canvas.drawBitmap(mBackDepositDisable, backDepositBgSrc, backDepositBgDst, mPaint);
            }
        }

        //绘制小圈圈
        int valueXar = (int) (width / 2 + (mRadius + STROKE_OUTER * 1 / 2) * Math.cos((startAngle + curSweepAngle) * Math.PI / 180));
        int valueYar = (int) (height / 2 + (mRadius + STROKE_OUTER * 1 / 2) * Math.sin((startAngle + curSweepAngle) * Math.PI / 180));
        Rect rect1 = new Rect(0, 0, mBar.getWidth(), mBar.getHeight());
        barSrc.set(0, 0, mBar.getWidth(), mBar.getHeight());

        // Centres the knob bitmap on that point. It is drawn after the arc, so it sits on top of
        // the round cap.
        barDst.set(valueXar - mBar.getWidth() / 2, valueYar - mBar.getHeight() / 2, valueXar + mBar.getWidth() / 2, valueYar + mBar.getHeight() / 2);
        canvas.drawBitmap(mBar, barSrc, barDst, mPaint);

        super.onDraw(canvas);
    }

    /**
     * These rectangles are reused across frames and refilled in onDraw. Until the first onDraw,
     * backDepositBgDst is empty, so no touch can hit it.
     */
    private Rect barSrc = new Rect();
    private Rect barDst = new Rect();

    private Rect backDepositBgSrc = new Rect();
    private Rect backDepositBgDst = new Rect();


    public void setProgress(int pro) {
        this.progress = pro + "";
        // Example: 50 gives 270 * 50 / 100 = 135 degrees, so the tip ends at 135 + 135 = 270,
        // which is 12 o'clock. The input is not clamped.
        this.currentAngle = MAX_SWEEP_ANGLE * pro / 100;
        startAnim();
    }


    private void startAnim() {
        // Runs from 0 to 1 over ANIMATION_DURATION ms. Each update scales currentAngle into
        // curSweepAngle and invalidates, so arc and knob advance together.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(ANIMATION_DURATION);
        valueAnimator.setTarget(currentAngle);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float now = (float) valueAnimator.getAnimatedValue();
                curSweepAngle = currentAngle * now;
                invalidate();
            }
        });
        valueAnimator.start();
    }

    private String progress = "0";


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                break;

            case MotionEvent.ACTION_UP:

                int x = (int) event.getX();
                int y = (int) event.getY();

                // The flag, the hit area and a non-null listener must all hold before the callback
                // fires.
                if (isBackDepositAble && backDepositBgDst.contains(x, y)) {
                    if (backDeposit != null) {
                        backDeposit.onClickBackDeposit();
                    }
                }

                break;

        }


        return true;
    }


    /**
     * dp转px
     */
    protected int dp2px(int dp) {
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                        getResources().getDisplayMetrics());
    }

    /**
     * sp转px
     */
    protected int sp2px(int sp) {
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                        getResources().getDisplayMetrics());
    }


    /**
     * Read in onDraw to choose the button image. The setter does not invalidate, so the change
     * shows on the next redraw.
     */
    boolean showHightLight = false;

    public void setShowHightLight(boolean isShow) {
        showHightLight = isShow;
    }


    private IBackDeposit backDeposit;

    private boolean isBackDepositAble = false;

    /**
     * Callback fired from onTouchEvent when the button area is released.
     */
    public interface IBackDeposit {
        void onClickBackDeposit();
    }


    /**
     * The listener and the enable flag are set together. The flag also decides whether onDraw
     * paints the button at all.
     */
    public void setBackDepositClickListener(IBackDeposit listener, boolean isAbale) {
        this.backDeposit = listener;
        this.isBackDepositAble = isAbale;
    }

}
