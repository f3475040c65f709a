package com.renvora.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with a flag of its own, kept by the screen beside the view's visibility (the fee
 * label sets it when a fee for the current amount is shown).
 */
public class customTextView extends TextView {

    private boolean isVisiabled = false;

    public customTextView(Context context) {
        super(context);
    }

    public customTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsVisiabled(boolean isVisiabled) {
        this.isVisiabled = isVisiabled;
    }

    public boolean isVisiabled() {
        return isVisiabled;
    }
}
