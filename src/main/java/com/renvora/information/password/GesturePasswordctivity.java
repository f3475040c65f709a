/*
 * Turns the gesture lock on or off and lets the user change it. When a gesture is stored, tapping
 * the switch opens the check screen, and RESULT_OK removes the gesture. When none is stored,
 * tapping the switch opens the set screen. The modify row only responds while a gesture exists; it
 * first requires a successful check and then opens the set screen. onResume reads LockPatternUtils
 * again, so the switch image and the row always reflect what the child screens changed.
 */
package com.renvora.information.password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvora.base.BaseActivity;
import com.renvora.gestureLock.activity.CheckGestureLockActivity;
import com.renvora.gestureLock.activity.SetGestureLockActivity;
import com.renvora.gestureLock.utils.LockPatternUtils;
import com.renvora.mpos.R;

public class GesturePasswordctivity extends BaseActivity implements View.OnClickListener{

	protected static final String TAG = "GesturePasswordctivity";
	/**
	 * hasSet decides which screen the switch opens; init and every onResume refresh it from
	 * LockPatternUtils.
	 */
	private boolean hasSet;
	private ImageView gesture_iv_switch;
	private TextView gesture_tv_modify;
	//检测手势解锁
	private static final int REQUESTCODE_CHECK_GESTURELOCK = 1;
	// 设置手势解锁
	private static final int REQUESTCODE_SET_GESTURELOCK = 2;
	//重新设置手势密码
	private static final int REQUESTCODE_UPDATE_GESTURELOCK = 3;
	private RelativeLayout update_gesture_password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_gesture_password_activity);
		findView();
		init();
		mStackList.add(this);
	}
	
	private void findView() {
		gesture_iv_switch = (ImageView) this.findViewById(R.id.gesture_iv_switch);
		gesture_tv_modify = (TextView) this.findViewById(R.id.gesture_tv_modify);
		update_gesture_password = (RelativeLayout) this.findViewById(R.id.update_gesture_password);
	}

	/**
	 * Sets the header title and the initial switch state; onResume repeats the state update
	 * through checkGesture right afterwards.
	 */
	private void init(){
		String title = getResources().getString(R.string.information_open_gesture_pwd);
		TextView tv_title = (TextView)this.findViewById(com.moxie.client.R.id.title);
		tv_title.setText(title);
		gesture_iv_switch.setOnClickListener(this);
		if (LockPatternUtils.hasSetGesture(this)) {
			hasSet = true;
			gesture_iv_switch.setImageResource(R.drawable.gesturelock_on);
			update_gesture_password.setOnClickListener(this);
		} else {
			hasSet = false;
			gesture_iv_switch.setImageResource(R.drawable.gesturelock_off);
			gesture_tv_modify.setTextColor(getResources().getColor(R.color.mydevice_gray));
			// A null listener makes the modify row unclickable while no gesture is stored.
			update_gesture_password.setOnClickListener(null);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.gesture_iv_switch:
			if (hasSet) {
				//去检查手势
				Intent checkGesture = new Intent(GesturePasswordctivity.this, CheckGestureLockActivity.class);
				startActivityForResult(checkGesture,REQUESTCODE_CHECK_GESTURELOCK);
			} else {
				Intent activityDemo2 = new Intent(GesturePasswordctivity.this, SetGestureLockActivity.class);
				startActivityForResult(activityDemo2,REQUESTCODE_SET_GESTURELOCK);
			}
			break;
		case R.id.update_gesture_password:
			Intent updateGesture = new Intent(GesturePasswordctivity.this, CheckGestureLockActivity.class);
			startActivityForResult(updateGesture,REQUESTCODE_UPDATE_GESTURELOCK);
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE_CHECK_GESTURELOCK:
			// 如果密码正确
			if (resultCode == Activity.RESULT_OK) {
				// A correct check turns the lock off; the following onResume redraws the switch in
				// the off state.
				LockPatternUtils.removeGestureLock(GesturePasswordctivity.this);
			}
			break;
		case REQUESTCODE_SET_GESTURELOCK: {
			if (resultCode == Activity.RESULT_OK) {
				//不处理
			}
			break;
		}
		case REQUESTCODE_UPDATE_GESTURELOCK:
			if (resultCode == Activity.RESULT_OK) {
				// After the old gesture is verified, the set screen is opened with the set request
				// code, so its result lands in the set branch above.
				Intent activityDemo2 = new Intent(GesturePasswordctivity.this, SetGestureLockActivity.class);
				startActivityForResult(activityDemo2,REQUESTCODE_SET_GESTURELOCK);
			}
		}
	}
	
	/**
	 * 显示已有手势密码的UI
	 */
	private void showHasGesture() {
		hasSet = true;
		gesture_iv_switch.setImageResource(R.drawable.gesturelock_on);
		gesture_tv_modify.setTextColor(getResources().getColor(R.color.black));
		update_gesture_password.setOnClickListener(this);
	}
	
	/**
	 * 显示没有手势密码的UI
	 */
	private void showNoGesture() {
		hasSet = false;
		gesture_iv_switch.setImageResource(R.drawable.gesturelock_off);
		gesture_tv_modify.setTextColor(getResources().getColor(R.color.mydevice_gray));
		update_gesture_password.setOnClickListener(null);
	}
	
	/**
	 * 检查是否已设置手势密码
	 */
	private void checkGesture() {
			if (LockPatternUtils.hasSetGesture(this)) {
				showHasGesture();
			} else {
				showNoGesture();
			}
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkGesture();
	}
	
}
