// Stand-in for the PassGuard secure keyboard SDK (cn.passguard): a password field typed only through
// its own on-screen keyboard (a popup built in code, keys shuffled on request, no system IME). The field
// shows one mask character per typed character; the typed text itself stays inside and is handed out
// only as its length, its MD5 and its encryption under the cipher key the app sets.
package cn.passguard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class PassGuardEdit extends EditText {

    /** setReorder value: the keys are shuffled every time the keyboard opens. */
    public static final String KEY_CHAOS_SWITCH_VIEW = "KEY_CHAOS_SWITCH_VIEW";

    private static final char MASK = '\u2022';
    private static final String DIGITS = "1234567890";
    private static final String LETTERS = "qwertyuiopasdfghjklzxcvbnm";

    private static String sLicense;

    private final StringBuilder mTyped = new StringBuilder();
    /** True while the keyboard itself changes the shown text. */
    private boolean mTyping;
    private String mReorder;
    private String mCipherKey;
    private Pattern mInputRegex;
    private int mMaxLength = Integer.MAX_VALUE;
    private boolean mWatchOutside;
    private boolean mNumberPad;
    private boolean mButtonPress;
    private boolean mButtonPressAnim;
    private PopupWindow mKeyboard;

    public PassGuardEdit(Context context) {
        this(context, null);
    }

    public PassGuardEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No key listener: neither the system keyboard nor hardware keys can type into the field.
        setKeyListener(null);
        // Text removed from outside (setText("")) is removed from what was typed as well.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!mTyping && s.length() < mTyped.length()) {
                    mTyped.setLength(s.length());
                }
            }
        });
    }

    public static void setLicense(String license) {
        sLicense = license;
    }

    public void setReorder(String reorder) {
        mReorder = reorder;
    }

    /**
     * Key of the cipher that the SDK applies to the entry.
     */
    public void setCipherKey(String cipherKey) {
        mCipherKey = cipherKey;
    }

    /**
     * Regular expression each typed character must match; others are refused.
     */
    public void setInputRegex(String regex) {
        mInputRegex = Pattern.compile(regex);
    }

    public void setMaxLength(int maxLength) {
        mMaxLength = maxLength;
    }

    /**
     * Whether a touch outside the keyboard closes it (the touch still reaches the screen below).
     */
    public void setWatchOutside(boolean watchOutside) {
        mWatchOutside = watchOutside;
    }

    /**
     * Digits only, or digits and letters.
     */
    public void useNumberPad(boolean numberPad) {
        mNumberPad = numberPad;
    }

    /**
     * Haptic feedback on each key press.
     */
    public void setButtonPress(boolean buttonPress) {
        mButtonPress = buttonPress;
    }

    /**
     * A short shrink animation on each key press.
     */
    public void setButtonPressAnim(boolean buttonPressAnim) {
        mButtonPressAnim = buttonPressAnim;
    }

    /**
     * Prepares the keyboard; from then on it opens when the field is touched or gains focus.
     */
    public void initPassGuardKeyBoard() {
        if (mKeyboard != null) {
            return;
        }
        mKeyboard = new PopupWindow(getContext());
        mKeyboard.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mKeyboard.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable: the screen behind keeps focus and its buttons keep working.
        mKeyboard.setFocusable(false);
        mKeyboard.setBackgroundDrawable(new ColorDrawable(Color.rgb(0xE0, 0xE0, 0xE0)));
    }

    public void StartPassGuardKeyBoard() {
        if (mKeyboard == null || mKeyboard.isShowing()) {
            return;
        }
        if (getWindowToken() == null) {
            // Not on screen yet: open once attached.
            post(new Runnable() {
                @Override
                public void run() {
                    StartPassGuardKeyBoard();
                }
            });
            return;
        }
        mKeyboard.setContentView(buildKeys());
        mKeyboard.setOutsideTouchable(mWatchOutside);
        mKeyboard.showAtLocation(this, Gravity.BOTTOM, 0, 0);
    }

    public void StopPassGuardKeyBoard() {
        if (mKeyboard != null && mKeyboard.isShowing()) {
            mKeyboard.dismiss();
        }
    }

    public boolean isKeyBoardShowing() {
        return mKeyboard != null && mKeyboard.isShowing();
    }

    /**
     * MD5 of the typed text (UTF-8), as 32 lower-case hex digits; "" when nothing is typed.
     */
    public String getMD5() {
        if (mTyped.length() == 0) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(mTyped.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The typed text under the cipher key (setCipherKey): AES/ECB/PKCS5Padding with the key's bytes
     * (hex digits of 16, 24 or 32 bytes as such, any other text's UTF-8 cut or zero-padded to 16),
     * as upper-case hex; "" when nothing is typed or there is no key.
     */
    public String getAESCiphertext() {
        if (mTyped.length() == 0 || mCipherKey == null || mCipherKey.isEmpty()) {
            return "";
        }
        byte[] key;
        if (mCipherKey.matches("([0-9A-Fa-f]{32}|[0-9A-Fa-f]{48}|[0-9A-Fa-f]{64})")) {
            key = new byte[mCipherKey.length() / 2];
            for (int i = 0; i < key.length; i++) {
                key[i] = (byte) Integer.parseInt(mCipherKey.substring(2 * i, 2 * i + 2), 16);
            }
        } else {
            key = java.util.Arrays.copyOf(mCipherKey.getBytes(StandardCharsets.UTF_8), 16);
        }
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(mTyped.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Number of characters typed.
     */
    public int getLength() {
        return mTyped.length();
    }

    /**
     * Forgets what was typed and empties the field.
     */
    public void clear() {
        mTyped.setLength(0);
        mTyping = true;
        getText().clear();
        mTyping = false;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            StartPassGuardKeyBoard();
        } else {
            StopPassGuardKeyBoard();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && isEnabled()) {
            StartPassGuardKeyBoard();
        }
        return handled;
    }

    @Override
    protected void onDetachedFromWindow() {
        StopPassGuardKeyBoard();
        super.onDetachedFromWindow();
    }

    private void type(char c) {
        if (mTyped.length() >= mMaxLength
                || (mInputRegex != null && !mInputRegex.matcher(String.valueOf(c)).matches())) {
            return;
        }
        Editable text = getText();
        int before = text.length();
        // The typed text is updated first, so text watchers already see the new length.
        mTyped.append(c);
        mTyping = true;
        text.append(MASK);
        mTyping = false;
        if (text.length() == before) {
            // A filter of the field refused the character.
            mTyped.setLength(mTyped.length() - 1);
        }
    }

    private void deleteLast() {
        Editable text = getText();
        if (mTyped.length() == 0 || text.length() == 0) {
            return;
        }
        mTyped.setLength(mTyped.length() - 1);
        mTyping = true;
        text.delete(text.length() - 1, text.length());
        mTyping = false;
    }

    /**
     * Character keys in rows (3 a row for the number pad, 10 otherwise); the last row holds
     * "done", the keys left over, and "delete".
     */
    private View buildKeys() {
        List<Character> chars = new ArrayList<>();
        for (char c : (mNumberPad ? DIGITS : DIGITS + LETTERS).toCharArray()) {
            chars.add(c);
        }
        if (KEY_CHAOS_SWITCH_VIEW.equals(mReorder)) {
            Collections.shuffle(chars, new SecureRandom());
        }
        int columns = mNumberPad ? 3 : 10;
        int inFullRows = chars.size() - chars.size() % columns;
        LinearLayout keyboard = new LinearLayout(getContext());
        keyboard.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < inFullRows; i++) {
            if (i % columns == 0) {
                row = addRow(keyboard);
            }
            addCharKey(row, chars.get(i));
        }
        row = addRow(keyboard);
        addKey(row, "完成", new OnClickListener() {
            @Override
            public void onClick(View v) {
                StopPassGuardKeyBoard();
            }
        });
        for (int i = inFullRows; i < chars.size(); i++) {
            addCharKey(row, chars.get(i));
        }
        addKey(row, "删除", new OnClickListener() {
            @Override
            public void onClick(View v) {
                pressed(v);
                deleteLast();
            }
        });
        return keyboard;
    }

    private LinearLayout addRow(LinearLayout keyboard) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        keyboard.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    private void addCharKey(LinearLayout row, final char c) {
        addKey(row, String.valueOf(c), new OnClickListener() {
            @Override
            public void onClick(View v) {
                pressed(v);
                type(c);
            }
        });
    }

    private void addKey(LinearLayout row, String label, OnClickListener listener) {
        Button key = new Button(getContext());
        key.setText(label);
        key.setAllCaps(false);
        key.setOnClickListener(listener);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        row.addView(key, new LinearLayout.LayoutParams(0, height, 1f));
    }

    private void pressed(final View key) {
        if (mButtonPress) {
            key.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        }
        if (mButtonPressAnim) {
            key.animate().scaleX(0.9f).scaleY(0.9f).setDuration(60).withEndAction(new Runnable() {
                @Override
                public void run() {
                    key.animate().scaleX(1f).scaleY(1f).setDuration(60);
                }
            });
        }
    }
}
