/*
 * Drives a numeric on-screen keyboard for one EditText. A constructor loads a key layout from XML,
 * binds it to the KeyboardView with id keyboard_view found in the given activity or view, and
 * attaches the shared listener. Each key press then reaches onKey, which edits the field's
 * Editable at its caret or moves the caret. showKeyboard and hideKeyboard only toggle that view's
 * visibility, and the two set_Field_Value methods swap its key background through reflection.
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

public class KeyboardNumber {
	/**
	 * Parsed from XML in the constructor; the mode-change key also sets it back on the view.
	 */
	private Keyboard k2;// 数字键盘

	private KeyboardView keyboardView;

	private Context context;

	private EditText ed;

	/**
	 * Flipped by the mode-change key; only the false-to-true flip re-applies k2 to the view.
	 */
	public boolean isnun = false;// 大小写切换

	@SuppressLint("NewApi")
	public KeyboardNumber(Activity activity, Context context, EditText ss) {
		this.ed = ss;
		this.context = context;
		k2 = new Keyboard(context, R.xml.numberkeyboard);// 数字键盘

		keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(k2);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(listener);
		keyboardView.setBackgroundColor(Color.WHITE);
	}

	@SuppressLint("NewApi")
	public KeyboardNumber(View view, Context context, EditText ss) {
		this.context = context;
		this.ed = ss;
		k2 = new Keyboard(context, R.xml.numberkeyboard);// 数字键盘

		keyboardView = (KeyboardView) view.findViewById(R.id.keyboard_view);
		keyboardView.setKeyboard(k2);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(listener);
		keyboardView.setBackgroundColor(Color.WHITE);
	}	
	
	
	/**
	 * Same wiring as the view-based constructor, except that isBarcodePay true selects the
	 * numberkeyboard_barcodepay layout instead of the plain one.
	 */
	@SuppressLint("NewApi")
	public KeyboardNumber(View view, Context context, EditText ss, boolean isBarcodePay) {
		this.context = context;
		this.ed = ss;
		if(isBarcodePay){
			k2 = new Keyboard(context, R.xml.numberkeyboard_barcodepay);// 数字键盘
		}else{
			k2 = new Keyboard(context, R.xml.numberkeyboard);// 数字键盘
		}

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
	 * INVISIBLE rather than GONE keeps the keyboard's space in the layout; an already hidden
	 * keyboard is left as it is.
	 */
	public void hideKeyboard() {
		int visibility = keyboardView.getVisibility();
		if (visibility == View.VISIBLE) {
			keyboardView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Initialized with the object's fields, so it already exists when any constructor body passes
	 * it to setOnKeyboardActionListener.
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
			// Selection start serves as the caret; every insert, delete and move below is relative
			// to it.
			int start = ed.getSelectionStart();
			if (primaryCode == Keyboard.KEYCODE_CANCEL) {// 完成
				// Hands the key code to the field's editor-action handling, so an editor-action
				// listener on the field sees the done key.
				ed.onEditorAction(primaryCode);
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {// 回退
				if (editable != null && editable.length() > 0) {
					// Deletes the one character before the caret; at position 0 there is nothing
					// before it to remove.
					if (start > 0) {
						editable.delete(start - 1, start);
					}
				}
			} else if (primaryCode == Keyboard.KEYCODE_SHIFT) { // 大小写切换
			} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {// 数字键盘切换
				if (isnun) {
					isnun = false;
				} else {
					isnun = true;
					keyboardView.setKeyboard(k2);
				}
			} else if (primaryCode == 57419) { // go left
				// The caret stops at 0 going left; going right it is likewise capped at the text
				// length.
				if (start > 0) {
					ed.setSelection(start - 1);
				}
			} else if (primaryCode == 57421) { // go right
				if (start < ed.length()) {
					ed.setSelection(start + 1);
				}
			} else if (primaryCode == -2000) { // 输入两个0
				// Inserts both zeros at the caret, e.g. "12" with the caret at 2 becomes "1200".
				editable.insert(start, "00");
			} else if (primaryCode == -2001) { // 清空
				editable.clear();
			} else { // 输入键盘值
				// Fallback for any code not matched above: the code is cast to a char and
				// inserted, e.g. 49 inserts "1"; the empty shift branch keeps that key's negative
				// code from landing here.
				editable.insert(start, Character.toString((char) primaryCode));
			}
		}
	};

	/**
	 * Substring search in the lowercase alphabet, so "B" and also "ab" return true.
	 */
	private boolean isword(String str) {
		String wordstr = "abcdefghijklmnopqrstuvwxyz";
		if (wordstr.indexOf(str.toLowerCase()) > -1) {
			return true;
		}
		return false;
	}

	/**
	 * Replaces KeyboardView's private mKeyBackground drawable with the pressed key background
	 * through reflection, then invalidates so the keys redraw; if the lookup or set fails, the
	 * exception is printed and the view keeps its current background.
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
	 * Same reflective swap as set_Field_Value, but puts back the normal key background drawable.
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
