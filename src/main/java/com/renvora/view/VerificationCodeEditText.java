/*
 * The constructor fixes the number of boxes, and that count in figures is shared by the length
 * filter, the completion check and the drawing, so all three agree on how many digits make a code.
 * onTextChanged and onSelectionChanged keep the caret after the last digit and decide when a full
 * code is reported. onDraw paints the boxes and digits itself.
 */
package com.renvora.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Input for a verification code: one box per digit with the typed digits drawn in them. The
 * number of boxes is the android:maxLength of the layout (6 without one). When every box is
 * filled the listener's onInputCompleted gets the code.
 */
public class VerificationCodeEditText extends EditText implements VerificationAction {

    private static final int DEFAULT_FIGURES = 6;
    private static final int BOX_COLOR = 0xFFCCCCCC;
    private static final int BOX_SELECTED_COLOR = 0xFF2D8CF0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int figures = DEFAULT_FIGURES;
    private OnVerificationCodeChangedListener listener;
    /** The code last reported as complete, so the same code is not reported twice. */
    private String completedCode;

    public VerificationCodeEditText(Context context) {
        this(context, null);
    }

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (InputFilter filter : getFilters()) {
            // getMax exists only from Lollipop on, so on older systems the layout's length is not
            // read and the count stays 6.
            if (filter instanceof InputFilter.LengthFilter && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                figures = ((InputFilter.LengthFilter) filter).getMax();
            }
        }
        if (figures <= 0) {
            figures = DEFAULT_FIGURES;
        }
        // Replaces every filter from the layout with a single length filter of figures, so typing
        // stops at the last box.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(figures)});
        setCursorVisible(false);
        setLongClickable(false);
        setBackground(null);
        setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
    }

    public void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        setSelection(getText().length());
        if (listener != null) {
            listener.onVerCodeChanged(text, start, lengthBefore, lengthAfter);
            // Completion is tracked only while a listener is set. With 6 boxes, typing "123456"
            // reports it once; deleting to "12345" clears completedCode, so typing the 6 again
            // reports "123456" a second time.
            if (text.length() < figures) {
                completedCode = null;
            } else if (!text.toString().equals(completedCode)) {
                completedCode = text.toString();
                listener.onInputCompleted(text);
            }
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // The caret always stays after the last digit.
        if (getText() != null && (selStart != getText().length() || selEnd != getText().length())) {
            setSelection(getText().length());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw is not called, so the EditText never paints its own text or caret; the
        // digits appear only through the loop below.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float density = getResources().getDisplayMetrics().density;
        float gap = 8 * density;
        // Each box is square: the width left after the gaps is split over the boxes, capped by the
        // height. For example, 300 px wide, 100 px high, density 2 and 6 boxes give a gap of 16
        // and a box of (300 - 80) / 6 ≈ 36.7.
        float box = Math.min((width - gap * (figures - 1)) / figures, height);
        // When the height caps the box, the spare width is split evenly on both sides.
        float left = getPaddingLeft() + (width - box * figures - gap * (figures - 1)) / 2f;
        float top = getPaddingTop() + (height - box) / 2f;
        CharSequence text = getText();
        int length = text == null ? 0 : text.length();
        paint.setTextSize(getTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        for (int i = 0; i < figures; i++) {
            float x = left + i * (box + gap);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            // Highlights the box the next digit goes into; when every box is filled, length equals
            // figures and no box is highlighted.
            paint.setColor(i == length && isFocused() ? BOX_SELECTED_COLOR : BOX_COLOR);
            canvas.drawRect(x, top, x + box, top + box, paint);
            if (i < length) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(getCurrentTextColor());
                // Moves the baseline so the glyph's span from ascent to descent is centred in the
                // box.
                float baseline = top + box / 2f - (metrics.ascent + metrics.descent) / 2f;
                canvas.drawText(String.valueOf(text.charAt(i)), x + box / 2f, baseline, paint);
            }
        }
    }
}
