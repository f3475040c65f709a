/*
 * A custom View that draws a full-circle ring progress indicator: a white filled disc, a pale
 * background ring, and a gradient arc whose sweep grows from zero to the target angle over one
 * second after setProgress. onMeasure sets width, height and mRadius, which onDraw reads to lay
 * out the ring box around the centre. The animator listener updates curSweepAngle and calls
 * invalidate, so onDraw repaints each frame. Below the centre it draws an optional note from
 * setNotiText and a fixed label. A touch release inside backDepositBgDst calls the IBackDeposit
 * listener when clicks are enabled.
 */
package com.renvora.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class MyCirleProgressbar extends View {

    private Paint mPaint;
    private Paint mProgressBgPaint;
    private Paint mProgressPaint;
    private Paint mTextPaint;
    private Paint mTextPaint2;
    private Paint mTextPaint3;
    private Paint mTextPaint4;
    /**
     * Radius of the white disc, set in onMeasure. onDraw adds half a stroke to it to get the
     * centreline radius of the ring.
     */
    private int mRadius;

    /**
     * Base text size in px, from 45sp. The smaller text paints use integer fractions of it.
     */
    private int centerTextSize;

    // 最终的宽高
    private int width = 0;
    private int height = 0;

    /**
     * Target sweep in degrees, set by setProgress. The animation scales it from 0 up to its full
     * value.
     */
    private float currentAngle;
    private float curSweepAngle;//当前扫过的角度

    /**
     * Canvas arc angles run clockwise from 3 o'clock, so 270 puts the start of the arc at 12
     * o'clock.
     */
    private float startAngle = 270;


    /**
     * With null positions, SweepGradient spreads these three colours evenly around the full
     * circle.
     */
    private int[] progressbarColors = {0xFFFFD162, 0xFFFFE062, 0xFFFF9F25};

    private int whiteColor = Color.parseColor("#ffffffff");
    private int textGrayColor = Color.parseColor("#ff666666");
    private int textGoldColor = Color.parseColor("#ffff9f25");
    private int progressbarBg = Color.parseColor("#fffff5e1");


    /**
     * A full circle: the background ring is always closed, and 100% progress closes the coloured
     * arc too.
     */
    private float MAX_SWEEP_ANGLE = 360;//最大扫描角度

    private static int ANIMATION_DURATION = 1000;//动画持续时间

    private static int STROKE_INNER = 1;
    /**
     * Ring stroke width in raw pixels. It is not converted from dp.
     */
    private static int STROKE_OUTER = 20;
    /**
     * onMeasure uses twice this value, plus padding, as the preferred size when the parent does
     * not force an exact size.
     */
    private static int DEFAULT_RADIUS = 100;

    /**
     * Hit area that onTouchEvent tests against the release point.
     */
    private Rect backDepositBgDst = new Rect();

    public MyCirleProgressbar(Context context) {
        this(context, null);
    }

    public MyCirleProgressbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCirleProgressbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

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
        // Integer math multiplies first, then divides, so a 90 px base gives 30 px.
        mTextPaint2.setTextSize(centerTextSize * 1 / 3);
        mTextPaint2.setTextAlign(Paint.Align.LEFT);

        mTextPaint3 = new Paint();
        mTextPaint3.setAntiAlias(true);
        mTextPaint3.setColor(textGoldColor);
        mTextPaint3.setTextSize(centerTextSize * 1 / 3);
        mTextPaint3.setTextAlign(Paint.Align.CENTER);

        mTextPaint4 = new Paint();
        mTextPaint4.setAntiAlias(true);
        mTextPaint4.setColor(textGoldColor);
        // With a 90 px base this is 90/4 + 2 = 22 + 2 = 24 px.
        mTextPaint4.setTextSize(centerTextSize * 1 / 4 + 2);
        mTextPaint4.setTextAlign(Paint.Align.CENTER);


        mProgressBgPaint = new Paint();
        mProgressBgPaint.setAntiAlias(true);
        mProgressBgPaint.setStyle(Paint.Style.STROKE);
        // Round caps add a half-stroke semicircle past each end of the arc, so even a tiny sweep
        // shows a dot.
        mProgressBgPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressBgPaint.setStrokeWidth(STROKE_OUTER);// 描边宽度
        mProgressBgPaint.setColor(progressbarBg);

        mProgressPaint = new Paint();
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setStrokeWidth(STROKE_OUTER);// 描边宽度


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
        // Example: a 300x250 view with no padding gives min 250 and mRadius 125 - 20 = 105. The
        // ring then spans radius 105 to 125, so its outer edge touches the shorter side.
        mRadius = min / 2 - STROKE_OUTER;
        setMeasuredDimension(width, height);
    }

    private RectF bgRect;

    @Override
    protected void onDraw(Canvas canvas) {
        bgRect = new RectF();
        // The box is centred in the view with half-side mRadius + STROKE_OUTER/2, which is the
        // ring's stroke centreline. With mRadius 105 the half-side is 115.
        bgRect.top = height / 2 - (mRadius + STROKE_OUTER * 1 / 2);
        bgRect.left = width / 2 - (mRadius + STROKE_OUTER * 1 / 2);
        bgRect.right = bgRect.left + (mRadius + STROKE_OUTER * 1 / 2) * 2;
        bgRect.bottom = bgRect.top + (mRadius + STROKE_OUTER * 1 / 2) * 2;
        // Draw order matters: disc, then track, then progress arc, then text, each painted over
        // the one before.
        canvas.drawCircle(width / 2, height / 2, mRadius, mPaint);
        canvas.drawArc(bgRect, startAngle, MAX_SWEEP_ANGLE, false, mProgressBgPaint);
        SweepGradient sweepGradient = new SweepGradient(width / 2, height / 2,
                progressbarColors, null);
        Matrix matrix = new Matrix();
        // A sweep gradient starts at 3 o'clock. Rotating it 265 degrees about the centre puts its
        // colour seam 5 degrees before the arc's start at 270, so the seam stays behind the
        // leading cap.
        matrix.setRotate(265, width / 2, height / 2);
        sweepGradient.setLocalMatrix(matrix);
        mProgressPaint.setShader(sweepGradient);
        canvas.drawArc(bgRect, startAngle, curSweepAngle, false, mProgressPaint);


        Rect rect = new Rect();
        mTextPaint.getTextBounds(progress, 0, progress.length(), rect);
        int wPro = rect.width();
        int hpro = rect.height();

        // TextUtils.isEmpty treats null as empty, so a null note is skipped. mTextPaint2 is
        // left-aligned, so x is where the text starts: 50 px left of centre, with the baseline 50
        // px below it.
        if (!TextUtils.isEmpty(notiMessage)) {
            canvas.drawText(notiMessage, width / 2 - 50, height / 2 + 50, mTextPaint2);
        }
        // The label's baseline is on the vertical centre, starting 80 px left of it.
        canvas.drawText("还款进度", width / 2 - 80, height / 2, mTextPaint2);


        super.onDraw(canvas);
    }

    public void setProgress(int pro) {
        this.progress = pro + "";
        // The percentage becomes degrees in float math, e.g. 25 gives 90, a quarter ring from 12
        // to 3 o'clock. The input is not clamped to 0..100.
        this.currentAngle = MAX_SWEEP_ANGLE * pro / 100;
        startAnim();
    }


    private void startAnim() {
        // Each call builds a new animator from 0 to 1, so every setProgress replays the growth
        // from an empty ring.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(ANIMATION_DURATION);
        valueAnimator.setTarget(currentAngle);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float now = (float) valueAnimator.getAnimatedValue();
                // Example: currentAngle 90 at fraction 0.5 gives a 45-degree sweep for this frame.
                curSweepAngle = currentAngle * now;
                invalidate();
            }
        });
        valueAnimator.start();
    }

    private String progress = "0";

    private String notiMessage = "";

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
        // The cast truncates the scaled value toward zero.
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


    boolean showHightLight = false;

    public void setShowHightLight(boolean isShow) {
        showHightLight = isShow;
    }

    private IBackDeposit backDeposit;

    private boolean isBackDepositAble = false;

    /**
     * Callback fired from onTouchEvent on a qualifying release.
     */
    public interface IBackDeposit {
        void onClickBackDeposit();
    }


    /**
     * The listener and the enable flag are always set together. Passing false blocks clicks even
     * when a listener is given.
     */
    public void setBackDepositClickListener(IBackDeposit listener, boolean isAbale) {
        this.backDeposit = listener;
        this.isBackDepositAble = isAbale;
    }

    /**
     * The note shows on the next onDraw, because this setter does not call invalidate.
     */
    public void setNotiText(String msg) {
        this.notiMessage = msg;
    }

}
