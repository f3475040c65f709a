/*
 * Stand-in for com.prisator.keyboard.KeyboardTouchListener of the app's secure-keyboard module (a
 * vendored library whose sources are not part of this project), written from the app's calls.
 */
package com.prisator.keyboard;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Set on a password field: touching it opens the in-app keyboard of the given type for it.
 */
public class KeyboardTouchListener implements View.OnTouchListener {

    private final KeyboardUtil keyboardUtil;
    private final int keyboardType;
    private final int scrollTo;

    /**
     * @param keyboardType 2 for the number pad, any other for letters, digits and symbols
     * @param scrollTo     scroll position for the util's scroll view when the keyboard opens, -1
     *                     for none
     */
    public KeyboardTouchListener(KeyboardUtil keyboardUtil, int keyboardType, int scrollTo) {
        this.keyboardUtil = keyboardUtil;
        this.keyboardType = keyboardType;
        this.scrollTo = scrollTo;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && v instanceof EditText) {
            keyboardUtil.showKeyBoardLayout((EditText) v, keyboardType, scrollTo);
        }
        // The field still handles the touch itself (focus, caret).
        return false;
    }
}
