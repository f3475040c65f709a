/*
 * Stand-in for com.prisator.keyboard.SafeEditText of the app's secure-keyboard module (a
 * vendored library whose sources are not part of this project), written from the app's calls.
 */
package com.prisator.keyboard;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Password field typed on the in-app keyboard of {@link KeyboardUtil} (attached through
 * {@link KeyboardTouchListener}), so no system input method sees what is typed.
 */
public class SafeEditText extends EditText {

    public SafeEditText(Context context) {
        super(context);
    }

    public SafeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The password typed so far.
     */
    public String getValue() {
        return getText().toString();
    }

    /**
     * At most this many characters can be typed.
     */
    public void setMaxLength(int maxLength) {
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Empties the field.
     */
    public void clear() {
        setText("");
    }
}
