/*
 * Image view that acts as a two-state switch. mState indexes IDS, so 0 shows icon_open and 1 shows
 * icon_close. It starts open and toggles itself on click, until another click listener replaces
 * its own. setmState accepts only 0 or 1; any other value overruns IDS.
 */
package com.renvora.repaycreditcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.renvora.mpos.R;

/**
 * 
 *（还款设置页面切换图片的imageview）
 * 
 */
public class SwitchImageView extends ImageView {
	
	public static final int STATE_OPEN = 0;
	public static final int STATE_CLOSE = 1;
	private final int[] IDS = {
			R.drawable.icon_open,
			R.drawable.icon_close
	};
	private int mState;


	public SwitchImageView(Context context) {
		super(context);
		init();
	}

	public SwitchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
    
	//初始化显示为开
	private void init() {
		mState = STATE_OPEN;
		showStateImage();
		setClickable(true);
		setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				switchState();
			}
		});
	}

	private void showStateImage() {
		setImageResource(IDS[mState]);
	}
	
	public void setmState(int mState){
		this.mState = mState;
		showStateImage();
	}
	
	public int getmState() {
		return mState;
	}

	public void switchState() {
		// Every other value, including an out-of-range one, becomes STATE_OPEN on toggle.
		mState = mState == STATE_OPEN ? STATE_CLOSE : STATE_OPEN;
		showStateImage();
	}

	public boolean isOpened() {
		return (mState == STATE_OPEN);
	}

}
