/*
 * Base activity that runs a liveness check and reports it as success, failure or cancel.
 * startFaceCheck sets up the shared LiveCheckMethod with this activity, request code 1118 and
 * handler, then starts the check. The capture result arrives in onActivityResult, where a usable
 * capture is uploaded through postFacePic; the upload's outcome comes back as a message to
 * handler. The shown outcomes all pass through showResult, which dismisses the progress and calls
 * the stored listener.
 */
package com.renvora.thirdLogin;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elrinex.mpos.user.PaperworkPicture;
import com.sensetime.liveness.motion.MotionLivenessActivity;
import com.renvora.base.AppForegroundStateManager;
import com.renvora.base.BaseActivity;
import com.renvora.information.UpdateBindingPhoneNumberActivity;
import com.renvora.mpos.R;
import com.renvora.realname.LiveCheckMethod;

import java.io.File;

/**
 * 封装了调用活体检主流程方法，可调用的方法为：
 * startFaceCheck()：进行活体检
 */
public class BaseLiveCheckActivity extends BaseActivity {

    /**
     * Set by startFaceCheck and read by showResult. When it is null, a result only dismisses the
     * progress.
     */
    LiveCheckListener listener;

    private LiveCheckMethod liveCheck;
    public boolean isUse_Face_valid = false;    // 是否已使用活体检

    /**
     * Starts at 1 and is replaced by FACE_COUNT from PaperworkPicture whenever that value is not
     * empty.
     */
    private int facecount = 1; // 用于储存人脸返回的次数

    public final static int STATUS_SUCC = 1;//成功
    public final static int STATUS_FAIL = 2;//失败
    public final static int STATUS_CANCLE = 3;//取消

    /**
     * Messages come from LiveCheckMethod after postFacePic. SUCCESS with the string "1" is a pass;
     * SUCCESS with any other text, or any other what, is a failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String str = (String) msg.obj;
            int what = msg.what;
            switch (what) {
                case LiveCheckMethod.SUCCESS://人脸返回数据是否真实
                    if ("1".equals((String) msg.obj)) {
                        showResult(STATUS_SUCC);
                    } else {
                        showResult(STATUS_FAIL);
                    }
                    break;
                default:
                    showResult(STATUS_FAIL);
                    break;
            }
        }
    };
    /**
     * Dismisses the progress in every case, even when there is no listener. A status other than
     * the three constants calls nothing.
     */
    private void showResult(int status){
        dismissProgress();
        //1成功,2失败,3取消
        if (listener != null) {
            switch (status) {
                case STATUS_SUCC:
                    if (listener != null)
                    listener.onSuccess();
                    break;
                case STATUS_FAIL:
                    if (listener != null)
                    listener.onFail();
                    break;
                case STATUS_CANCLE:
                    if (listener != null)
                    listener.onCancle();
                    break;
            }
        }
    }

    /**
     * 开启活体检测
     */
    protected void startFaceCheck(LiveCheckListener listener) {
        // The progress shown here is cleared only by showResult, so each path that ends the check
        // has to reach it.
        showCancleProgress(this);
        this.listener = listener;
        liveCheck = LiveCheckMethod.getInstance();
        liveCheck.initContext(this);
        // Must equal the 1118 case in onActivityResult; with any other code, the result reaches no
        // case.
        liveCheck.setLiveRequestCode(1118);
        liveCheck.setHandler(handler);

        String strfacecount = PaperworkPicture.getInstance().getFACE_COUNT();
        // An empty FACE_COUNT keeps the current value; a non-empty one must parse as an int.
        if (!TextUtils.isEmpty(strfacecount)) {
            facecount = Integer.parseInt(strfacecount);
        }
        liveCheck.startLiveness();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every activity result, whatever its request code.
        AppForegroundStateManager.getInstance().removeExcludeActivity(UpdateBindingPhoneNumberActivity.class);
        switch (requestCode) {
            // 活体检测
            case 1118:
                // Result codes other than the four handled below reach no case, so showResult is
                // not called and the progress stays up.
                switch (resultCode) {
                    case RESULT_OK:
                        File RESULT_PATH = new File(
                                MotionLivenessActivity.RESULT_PATH);
                        // A RESULT_OK with no result folder, or one whose listing returns null, is
                        // handled like a cancel: FACE_DECT is cleared and dealFaceFail runs.
                        if (!RESULT_PATH.exists() || RESULT_PATH.list() == null) {
                            toastShort(getResources().getString(
                                    R.string.cancel_liveness));
                            PaperworkPicture.getInstance().setFACE_DECT("");
                            liveCheck.dealFaceFail();
                            showResult(STATUS_CANCLE);
                            return;
                        }
                        // The outcome is not known yet; it arrives later through handler.
                        liveCheck.postFacePic(-1, true);
                        break;
                    // Both clear FACE_DECT and report a cancel.
                    case RESULT_CANCELED:
                    case RESULT_FIRST_USER:
                        toastShort(getResources().getString(
                                R.string.cancel_liveness));
                        PaperworkPicture.getInstance().setFACE_DECT("");
                        liveCheck.dealFaceFail();
                        showResult(STATUS_CANCLE);
                        break;
                    // Code 3 reports missing camera permission. Unlike the cancel cases, FACE_DECT
                    // is left as it is and dealFaceFail is not called.
                    case 3:
                        toastShort("无法获取相机权限");
                        showResult(STATUS_CANCLE);
                        break;
                }
                break;
        }

    }


    public interface LiveCheckListener {
         void onSuccess();

        void onFail();

        void onCancle();

    }
}
