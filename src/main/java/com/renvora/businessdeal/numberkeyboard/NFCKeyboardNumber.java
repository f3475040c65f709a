/*
 * Same numeric keyboard driver as KeyboardNumber, but it loads the nfcnumberkeyboard layout and
 * uses a different key mapping in onKey. Construction binds the layout and listener to the
 * keyboard_view found in the given activity or view. Key presses then insert, delete or move the
 * caret in the single EditText passed in.
 */
package com.renvora.businessdeal.numberkeyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.renvora.mpos.R;

import java.lang.reflect.Field;

public class NFCKeyboardNumber {
	private Keyboard k2;// 数字键盘

	private KeyboardView keyboardView;

	private Context context;

	private EditText ed;

	public boolean isnun = false;// 大小写切换

	@SuppressLint("NewApi")
	public NFCKeyboardNumber(Activity activity, Context context, EditText ss) {
		this.ed = ss;
		this.context = context;
		k2 = new Keyboard(context, R.xml.nfcnumberkeyboard);// 数字键盘

		keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(k2);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(listener);
		keyboardView.setBackgroundColor(Color.WHITE);
	}

	@SuppressLint("NewApi")
	public NFCKeyboardNumber(View view, Context context, EditText ss) {
		this.context = context;
		this.ed = ss;
		k2 = new Keyboard(context, R.xml.nfcnumberkeyboard);// 数字键盘

		keyboardView = (KeyboardView) view.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(k2);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(listener);
		keyboardView.setBackgroundColor(Color.WHITE);
	}

	public void showKeyboard() {
		int visibility = keyboardView.getVisibility();
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uses INVISIBLE, so the keyboard keeps its layout space; when it is already hidden, nothing
	 * changes.
	 */
	public void hideKeyboard() {
		int visibility = keyboardView.getVisibility();
		if (visibility == View.VISIBLE) {
			keyboardView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Created during field initialization, before any constructor body hands it to the view.
	 */
	private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void swipeUp() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			Editable editable = ed.getText();
			int start = ed.getSelectionStart();

			// Here both the cancel key and the mode-change key act as done, forwarding the code to
			// the field's editor-action handling.
			if (primaryCode == Keyboard.KEYCODE_CANCEL
					|| primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {// 完成
				ed.onEditorAction(primaryCode);
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {// 回退
				// Removes the character before the caret only when there is text and the caret is
				// past position 0.
				if (editable != null && editable.length() > 0) {
					if (start > 0) {
						editable.delete(start - 1, start);
					}
				}
			} else if (primaryCode == Keyboard.KEYCODE_SHIFT) { // 大小写切换

			} else if (primaryCode == -2) {// 数字键盘切换
				if (isnun) {
					isnun = false;
				} else {
					isnun = true;
					keyboardView.setKeyboard(k2);
				}
			} else if (primaryCode == 57419) { // go left
				// The caret moves one step left and never below 0; the right move below is capped
				// at the text length.
				if (start > 0) {
					ed.setSelection(start - 1);
				}
			} else if (primaryCode == 57421) { // go right
				if (start < ed.length()) {
					ed.setSelection(start + 1);
				}
			} else if (primaryCode == -2000) { // 输入两个0
				// Inserts "00" at the caret, e.g. "5" with the caret at 1 becomes "500"; no
				// clear-all code is handled in this mapping.
				editable.insert(start, "00");
			} else {
				// Any other code is inserted as its char, e.g. 48 inserts "0"; the empty shift
				// branch keeps that key's negative code out of here.
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}
	};

	/**
	 * Substring test against the lowercase alphabet, so "Q" and "ab" both return true.
	 */
	private boolean isword(String str) {
		String wordstr = "abcdefghijklmnopqrstuvwxyz";
		if (wordstr.indexOf(str.toLowerCase()) > -1) {
			return true;
		}
		return false;
	}

	/**
	 * Sets KeyboardView's private mKeyBackground to the pressed drawable through reflection, then
	 * invalidates to redraw; any exception is printed and otherwise ignored.
	 */
	public void set_Field_Value(KeyboardView v) {
		Class<?> clazz = v.getClass();
		try {
			Field f = clazz.getDeclaredField("mKeyBackground");
			f.setAccessible(true);

			f.set(v, context.getResources().getDrawable(
					R.drawable.pressed_num_key_bg));

			v.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reflective counterpart that restores the normal key background drawable.
	 */
	public void set_Field_Value_2(KeyboardView v) {
		Class<?> clazz = v.getClass();
		try {
			Field f = clazz.getDeclaredField("mKeyBackground");
			f.setAccessible(true);

			f.set(v, context.getResources().getDrawable(
					R.drawable.btn_num_keyboard_key));

			v.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
