/*
 * Shows why real-name verification failed and offers a retry whose path depends on the user status
 * held by the account singleton. Status 12 reruns or skips the face liveness step through the
 * shared LiveCheckMethod, which onStart rebinds to this activity with request code 1120; status 03
 * sends the user to RealnameBase to start again. Liveness results come back through
 * onActivityResult and are checked as on the card screen, where a missing result directory counts
 * as cancelled. The static motion sequence is kept across recreation through the instance state
 * bundle.
 */
package com.renvora.realname;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.sensetime.liveness.motion.MotionLivenessActivity;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

import java.io.File;
import java.util.HashMap;

public class RealnameFailActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Status value that makes the retry button open RealnameBase.
	 */
	public static final String REALNAME_UNPASSED_TRY_AGAIN = "03";
	/**
	 * Status value that makes the retry button go into the liveness step.
	 */
	public static final String REALNAME_PASSED_PIC_UNPASSED = "12";
		
	private Button mRealnameAgainBtn;
	private TextView mFailText;
	private TextView mText_tips;
	private Context mContext;
	private String statues = "";
	private HashMap<String, String> images_url = new HashMap<String, String>();
	private Thread newThread;
	private LiveCheckMethod liveCheck;
	private int facecount = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realnamefailactivity);
		mContext = RealnameFailActivity.this;
	
		initView();
	}
	
	private void initView() {
		
		mFailText = (TextView)findViewById(R.id.realname_fail_reason_text);
		mText_tips = (TextView)findViewById(R.id.realname_text_tips);
		mRealnameAgainBtn = (Button)findViewById(R.id.realname_fail_btn);
		mRealnameAgainBtn.setOnClickListener(this);
		((TextView)findViewById(com.moxie.client.R.id.title)).setText("认证失败");
		
		// Read once here; the click handler compares against this snapshot, not a fresh value.
		statues = AccountManager.getInstance().bInfo.getUSER_STATUS();
		// A reason supplied in PaperworkPicture is shown when present; otherwise a generic failure
		// text is shown.
		String reason = PaperworkPicture.getInstance().getREASON();
    	if(!TextUtils.isEmpty(reason)){
    		mFailText.setText("失败原因: " + reason);
    	}else{
    		mFailText.setText("失败原因:实名认证审核失败!");
    	}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		initFaceDetectData();	
	}
	
	private void initFaceDetectData() {

		liveCheck = LiveCheckMethod.getInstance();
		liveCheck.initContext(this);
		// Request code 1120, unlike the 1114 used by the card screen; no card bean is set here.
		liveCheck.setLiveRequestCode(1120);
		String face_COUNT = PaperworkPicture.getInstance().getFACE_COUNT();
		if(!TextUtils.isEmpty(face_COUNT)){
			facecount = Integer.parseInt(face_COUNT);
		}
	}
	
	@Override
	public void onClick(View v) {
        if(v.getId() == R.id.realname_fail_btn){
        	// Any status other than 12 or 03 makes the button do nothing.
        	if( REALNAME_PASSED_PIC_UNPASSED.equals(statues) ){
        		
        		String face_COUNT = PaperworkPicture.getInstance().getFACE_COUNT();
    			if(!TextUtils.isEmpty(face_COUNT)){
    				facecount = Integer.parseInt(face_COUNT);
    			}
    			AppLogger.e("JAMY", "facecount: "+facecount);
    			// As on the card screen, a count of 0 or 4 skips liveness and calls go2Next.
    			if( (facecount == 4) || (facecount == 0) ){
    				liveCheck.go2Next();
    			}else{
    				liveCheck.startLiveness();
    			}
        	}else if( REALNAME_UNPASSED_TRY_AGAIN.equals(statues) ){
        		Intent intent = new Intent();
        		intent.setClass(this, RealnameBase.class);
        		startActivity(intent);
        	}      	
        }
	}
	
	@Override
	public void onBack(View view) {
		// Back actions clear the liveness cache before the base class handles them.
		liveCheck.clearCache();
		super.onBack(view);
	}

	/**
	 * 按返回键时清除活体检测缓存
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			liveCheck.clearCache();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppLogger.d("JAMY"+"------------->"+ resultCode + "  requestCode:"+ requestCode);
		AppForegroundStateManager.getInstance().removeExcludeActivity(RealnameFailActivity.class);
		if (resultCode == RESULT_OK) {
			File file = new File(MotionLivenessActivity.RESULT_PATH);
			// A RESULT_OK without a listable result directory is handled as a cancelled run.
			if (!file.exists() || (file.list() == null)){
				toastShort(getResources().getString(R.string.cancel_liveness));
				PaperworkPicture.getInstance().setFACE_DECT("");
				liveCheck.dealFaceFail();
			}else{
				liveCheck.postFacePic(resultCode);
			}
		} else if (resultCode == 0 || resultCode == 1) {
			// 活体检测未完成
			toastShort(getResources().getString(R.string.cancel_liveness));
			PaperworkPicture.getInstance().setFACE_DECT("");
			liveCheck.dealFaceFail();
		} else if (resultCode == 3) {
			toastShort("无法获取相机权限");
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// The sequence is static, so it is saved to outlive recreation of this activity.
		savedInstanceState.putString("com.sensetime.liveness.motionSequence", LiveCheckMethod.sequence);
		AppLogger.e("JAMY", "RealnameCardActivity onSaveInstanceState");
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		AppLogger.e("JAMY", "RealnameCardActivity onRestoreInstanceState");
		String sequence = savedInstanceState.getString("com.sensetime.liveness.motionSequence");
		// A missing or empty saved value leaves the static field unchanged.
		if (!TextUtils.isEmpty(sequence)) {
			LiveCheckMethod.sequence = sequence;
		}
		super.onRestoreInstanceState(savedInstanceState);
	}


}
