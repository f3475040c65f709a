/*
 * Shows the bank branch name, card type and card number passed in for real-name verification, then
 * starts or skips a face liveness check when the button is tapped. The shared LiveCheckMethod
 * singleton is rebound to this activity on each onStart with request code 1114 and the delivered
 * card bean, so onClick, onActivityResult and the back handlers all work on that same instance.
 * The liveness result is read in onActivityResult, which checks a result directory on disk before
 * calling postFacePic or dealFaceFail. The static motion sequence on LiveCheckMethod is saved to
 * and restored from the instance state bundle so it survives the activity being recreated.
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
import com.renvora.view.AuthStatusBar;

import java.io.File;
import java.util.HashMap;

/**
 * 实名认证信息
 *
 */
public class RealnameCardActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private DeliverCardBean cardbean;
	private String sequence;
	
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private Button btn1;
	
	private String bankName;
	private String cardType;
	private String cardNo;
	AuthStatusBar auth_status_bar;
	private HashMap<String, String> images_url = new HashMap<String, String>();
	
	private Thread newThread;
	
	private LiveCheckMethod liveCheck;
	private int facecount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realname_card_activity);
		context = this;
		Intent intent = getIntent();
		if (intent != null) {
			// The card bean must arrive as a serializable extra under this key; its type and
			// number fill the second and third text views.
			cardbean = (DeliverCardBean) intent
					.getSerializableExtra("DeliverCardBean");
			cardType = cardbean.getCardtype();
			cardNo = cardbean.getCard_no();
		}
		// The branch name comes from the account singleton's bInfo, which must already be loaded
		// when this screen opens.
		bankName = AccountManager.getInstance().bInfo.getBRANCHNAME();
		initViews();
	}
	
	/**
	 * Runs from onStart, so the shared liveness helper is pointed back at this activity and card
	 * bean each time the screen becomes visible again.
	 */
	private void initFaceDetectData() {

		liveCheck = LiveCheckMethod.getInstance();
		liveCheck.initContext(this);
		liveCheck.setLiveRequestCode(1114);
		liveCheck.setCardbean(cardbean);
		// FACE_COUNT is a numeric string; an empty value keeps the previous count, which starts at
		// 1, and a non-numeric value makes parseInt throw NumberFormatException.
		String face_COUNT = PaperworkPicture.getInstance().getFACE_COUNT();
		if(!TextUtils.isEmpty(face_COUNT)){
			facecount = Integer.parseInt(face_COUNT);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AppLogger.e("JAMY", "RealnameCardActivity onstart");
		initFaceDetectData();	
	}

	private void initViews() {
		((TextView)findViewById(com.moxie.client.R.id.title)).setText("实名认证");
		tv1 = (TextView) findViewById(R.id.realname_card_activity_tv1);
		tv2 = (TextView) findViewById(R.id.realname_card_activity_tv2);
		tv3 = (TextView) findViewById(R.id.realname_card_activity_tv3);
		btn1 = (Button) findViewById(R.id.realname_card_activity_btn1);
		btn1.setOnClickListener(this);

		tv1.setText(bankName);
		tv2.setText(cardType);
		tv3.setText(cardNo);
		auth_status_bar=(AuthStatusBar)findViewById(R.id.auth_status_bar);
		// The null check lets a layout without the status bar still work.
		if(auth_status_bar!=null){
			auth_status_bar.setStatusStep(1);
		}
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.realname_card_activity_btn1) {
			
 			// The count is read again on each tap, so a value that changed after onStart is the
 			// one used.
 			String face_COUNT = PaperworkPicture.getInstance().getFACE_COUNT();
			if(!TextUtils.isEmpty(face_COUNT)){
				facecount = Integer.parseInt(face_COUNT);
			}		
			AppLogger.e("JAMY", "facecount: "+facecount);
			// A count of 4 or 0 skips liveness and goes straight on; for example FACE_COUNT "2"
			// starts liveness, while "4" calls go2Next.
			if( (facecount == 4) || (facecount == 0) ){
				liveCheck.go2Next();
			}else{
				liveCheck.startLiveness();
			}

		}
	}
	
	@Override
	public void onBack(View view) {
		// Both the on-screen back action and the hardware back key clear the liveness cache before
		// the base class handles them.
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
		// Any returning result, whatever its code, first removes this activity from the foreground
		// manager's exclude list.
		AppForegroundStateManager.getInstance().removeExcludeActivity(RealnameCardActivity.class);
		if (resultCode == RESULT_OK) {

			// RESULT_OK alone is not enough: if the result directory is missing or cannot be
			// listed, the run is handled like the cancel codes 0 and 1.
			File file = new File(MotionLivenessActivity.RESULT_PATH);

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
			// FACE_DECT is cleared before dealFaceFail so that no earlier detection value remains.
			PaperworkPicture.getInstance().setFACE_DECT("");
			liveCheck.dealFaceFail();
		} else if (resultCode == 3) {
			toastShort("无法获取相机权限");
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// The motion sequence is a static field, so it is written into the bundle to outlive
		// recreation of the activity.
		savedInstanceState.putString("com.sensetime.liveness.motionSequence", LiveCheckMethod.sequence);
		AppLogger.e("JAMY", "RealnameCardActivity onSaveInstanceState");
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		AppLogger.e("JAMY", "RealnameCardActivity onRestoreInstanceState");
		String sequence = savedInstanceState.getString("com.sensetime.liveness.motionSequence");
		// A missing or empty saved value leaves the current static sequence as it is.
		if (!TextUtils.isEmpty(sequence)) {
			LiveCheckMethod.sequence = sequence;
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
}
