/*
 * Stand-in for com.prisator.keyboard.KeyboardUtil of the app's secure-keyboard module (a vendored
 * library whose sources are not part of this project), written from the app's calls.
 */
package com.prisator.keyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Editable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvora.mpos.R;

/**
 * In-app keyboard for password fields, shown at the bottom of a RelativeLayout instead of the
 * system input method. Type 2 is a number pad; any other type is a letter keyboard that switches
 * to digits and symbols. The finish key hides it and reports the end of input.
 */
public class KeyboardUtil {

    /** Reported to the KeyBoardStateChangeListener. */
    private static final int KEYBOARD_SHOW = 1;
    private static final int KEYBOARD_HIDE = 2;
    private static final int TYPE_NUMBER = 2;

    private static final String[] NUMBER_ROWS = {"123", "456", "789"};
    private static final String[] LETTER_ROWS = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
    private static final String[] SYMBOL_ROWS = {"1234567890", "!@#$%^&*()", "-_=+.,?/~"};
    private static final String KEY_SHIFT = "Aa";
    private static final String KEY_SYMBOLS = "123";
    private static final String KEY_LETTERS = "abc";

    public interface InputFinishListener {
        /**
         * The finish key was pressed.
         *
         * @param onclickType the keyboard type
         * @param editText    the field that was being typed into
         */
        void inputHasOver(int onclickType, EditText editText);
    }

    public interface KeyBoardStateChangeListener {
        /**
         * @param state 1 shown, 2 hidden
         */
        void KeyBoardStateChange(int state, EditText editText);
    }

    private final Context context;
    private final View windowView;
    private final RelativeLayout root;
    private final View scrollView;
    private final float density;
    private LinearLayout keyboardLayout;
    private EditText editText;
    private int keyboardType;
    private boolean upperCase;
    private boolean symbols;
    private boolean showing;
    private InputFinishListener inputOverListener;
    private KeyBoardStateChangeListener keyBoardStateChangeListener;

    /**
     * @param root       the screen's layout; the keyboard goes at its bottom
     * @param scrollView scrolled to the position given with each field, or null
     */
    public KeyboardUtil(Activity activity, RelativeLayout root, View scrollView) {
        this(activity.getWindow().getDecorView(), activity, root, scrollView);
    }

    /**
     * @param windowView any view of the window (a dialog's), for hiding the system keyboard
     */
    public KeyboardUtil(View windowView, Context context, RelativeLayout root, View scrollView) {
        this.windowView = windowView;
        this.context = context;
        this.root = root;
        this.scrollView = scrollView;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Fields that use the system keyboard: touching one hides this keyboard.
     */
    public void setOtherEdittext(EditText... editTexts) {
        View.OnTouchListener hide = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyBoardLayout();
                }
                return false;
            }
        };
        for (EditText other : editTexts) {
            if (other != null) {
                other.setOnTouchListener(hide);
            }
        }
    }

    public void setKeyBoardStateChangeListener(KeyBoardStateChangeListener keyBoardStateChangeListener) {
        this.keyBoardStateChangeListener = keyBoardStateChangeListener;
    }

    public void setInputOverListener(InputFinishListener inputOverListener) {
        this.inputOverListener = inputOverListener;
    }

    /**
     * Shows the keyboard of the given type for the field.
     *
     * @param scrollTo where to scroll the scroll view, -1 to leave it
     */
    public void showKeyBoardLayout(final EditText editText, int keyboardType, int scrollTo) {
        this.editText = editText;
        if (Build.VERSION.SDK_INT >= 21) {
            editText.setShowSoftInputOnFocus(false);
        }
        editText.requestFocus();
        hideSystemKeyboard(editText);
        // The field may still open the system keyboard when it handles this touch.
        editText.post(new Runnable() {
            @Override
            public void run() {
                hideSystemKeyboard(editText);
            }
        });
        if (keyboardLayout == null || this.keyboardType != keyboardType) {
            this.keyboardType = keyboardType;
            upperCase = false;
            symbols = false;
            buildKeyboard();
        }
        keyboardLayout.setVisibility(View.VISIBLE);
        if (scrollView != null && scrollTo >= 0) {
            scrollView.scrollTo(0, scrollTo);
        }
        if (!showing) {
            showing = true;
            if (keyBoardStateChangeListener != null) {
                keyBoardStateChangeListener.KeyBoardStateChange(KEYBOARD_SHOW, editText);
            }
        }
    }

    private void hideKeyBoardLayout() {
        if (keyboardLayout != null) {
            keyboardLayout.setVisibility(View.GONE);
        }
        if (showing) {
            showing = false;
            if (keyBoardStateChangeListener != null) {
                keyBoardStateChangeListener.KeyBoardStateChange(KEYBOARD_HIDE, editText);
            }
        }
    }

    private void hideSystemKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View tokenView = view.getWindowToken() != null ? view : windowView;
            imm.hideSoftInputFromWindow(tokenView.getWindowToken(), 0);
        }
    }

    private void buildKeyboard() {
        if (keyboardLayout == null) {
            keyboardLayout = new LinearLayout(context);
            keyboardLayout.setOrientation(LinearLayout.VERTICAL);
            keyboardLayout.setBackgroundColor(0xFFD2D5DB);
            keyboardLayout.setClickable(true);
            int padding = (int) (3 * density);
            keyboardLayout.setPadding(padding, padding, padding, padding);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            root.addView(keyboardLayout, params);
        }
        keyboardLayout.removeAllViews();

        LinearLayout topBar = newRow();
        topBar.setGravity(Gravity.RIGHT);
        topBar.addView(newKey(context.getString(R.string.uiv_kb_done), true), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, (int) (36 * density)));

        String delete = context.getString(R.string.uiv_kb_delete);
        if (keyboardType == TYPE_NUMBER) {
            for (String row : NUMBER_ROWS) {
                addKeyRow(row);
            }
            LinearLayout last = newRow();
            addKey(last, "", 1f, false);
            addKey(last, "0", 1f, false);
            addKey(last, delete, 1f, true);
            return;
        }
        String[] rows = symbols ? SYMBOL_ROWS : LETTER_ROWS;
        addKeyRow(rows[0]);
        addKeyRow(rows[1]);
        LinearLayout third = newRow();
        if (!symbols) {
            addKey(third, KEY_SHIFT, 1.5f, true);
        }
        for (char c : rows[2].toCharArray()) {
            addKey(third, String.valueOf(upperCase ? Character.toUpperCase(c) : c), 1f, false);
        }
        addKey(third, delete, 1.5f, true);
        LinearLayout bottom = newRow();
        addKey(bottom, symbols ? KEY_LETTERS : KEY_SYMBOLS, 1.5f, true);
        addKey(bottom, context.getString(R.string.uiv_kb_space), 5f, false);
        addKey(bottom, context.getString(R.string.uiv_kb_done), 1.5f, true);
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        keyboardLayout.addView(row, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private void addKeyRow(String keys) {
        LinearLayout row = newRow();
        for (char c : keys.toCharArray()) {
            addKey(row, String.valueOf(upperCase && !symbols ? Character.toUpperCase(c) : c), 1f, false);
        }
    }

    private void addKey(LinearLayout row, String label, float weight, boolean function) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, (int) (46 * density), weight);
        int margin = (int) (3 * density);
        params.setMargins(margin, margin, margin, margin);
        row.addView(newKey(label, function), params);
    }

    private TextView newKey(final String label, boolean function) {
        TextView key = new TextView(context);
        key.setText(label);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(18);
        key.setTextColor(0xFF222222);
        int padding = (int) (12 * density);
        key.setPadding(padding, 0, padding, 0);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, keyShape(0xFFB8BCC4));
        background.addState(new int[0], keyShape(function ? 0xFFADB3BC : 0xFFFFFFFF));
        key.setBackground(background);
        if (label.length() > 0) {
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onKey(label);
                }
            });
        }
        return key;
    }

    private GradientDrawable keyShape(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(4 * density);
        return shape;
    }

    private void onKey(String label) {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        if (label.equals(context.getString(R.string.uiv_kb_done))) {
            hideKeyBoardLayout();
            if (inputOverListener != null) {
                inputOverListener.inputHasOver(keyboardType, editText);
            }
        } else if (label.equals(context.getString(R.string.uiv_kb_delete))) {
            if (end > start) {
                text.delete(start, end);
            } else if (start > 0) {
                text.delete(start - 1, start);
            }
        } else if (label.equals(KEY_SHIFT) && keyboardType != TYPE_NUMBER) {
            upperCase = !upperCase;
            buildKeyboard();
        } else if (label.equals(KEY_SYMBOLS) && keyboardType != TYPE_NUMBER && !symbols) {
            symbols = true;
            buildKeyboard();
        } else if (label.equals(KEY_LETTERS) && keyboardType != TYPE_NUMBER) {
            symbols = false;
            buildKeyboard();
        } else {
            String input = label.equals(context.getString(R.string.uiv_kb_space)) ? " " : label;
            text.replace(start, end, input);
        }
    }
}
