/*
 * EditText that brings up the shared on-screen number keyboard when touched, choosing the NFC or
 * the standard layout from the two flags set beforehand.
 */
package com.renvora.businessdeal.numberkeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class NumberKeyboardEditText extends EditText implements View.OnFocusChangeListener{

	private KeyboardNumber keyboardNumber;
	
	private boolean isUseNFC = false;
	
	private boolean isBarcodePay = false;

	
	public NumberKeyboardEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setIsUseNFC(boolean ifUseNfc){
		this.isUseNFC = ifUseNfc;
	}
	
	/**
	 * Description: 扫码
	 */
	public void setBarcodePay(boolean isBarcodePay){
		this.isBarcodePay = isBarcodePay;
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each touch builds a fresh keyboard object on the root view, which rebinds
		// keyboard_view's layout and listener to this field, so keys edit whichever field was
		// touched last.
		requestFocus();
		if(isUseNFC){
			new NFCKeyboardNumber(getRootView(),getContext(),this).showKeyboard();
		}else{
			new KeyboardNumber(getRootView(),getContext(),this, isBarcodePay).showKeyboard();
		}
		
		// Returning false without calling super leaves the touch unconsumed, so this view gets no
		// further events of that gesture.
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		Log.e("onFocusChange", "" + hasFocus);
	}

}
