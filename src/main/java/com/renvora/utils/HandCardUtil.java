/*
 * Decides, from the cached account's user status and card status, whether the user may go on to
 * card handling, and otherwise sends them to a dialog, a screen or a background step. A single
 * shared instance holds the current Activity, a status listener and the shared live-check helper,
 * whose results come back through faceHandler. takeCardStauts stores the listener and may first
 * refresh the status from the server. HandleCard then checks the status in order. The success path
 * runs through goToHandleCard, an optional firmware update prompt and checkGps, which is the only
 * place handCardOk is called.
 */
package com.renvora.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.elrinex.mpos.user.PaperworkPicture;
import com.renvora.base.BaseApp;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.businessdeal.ConfigVersion;
import com.renvora.businessdeal.MposUpdateActivity;
import com.renvora.businessdeal.enterMoney.EnterMoneyFragmentActivity;
import com.renvora.main.MainFragmentActivity;
import com.renvora.mpos.R;
import com.renvora.my.bankcard.CreditCardAuth1Activity;
import com.renvora.myDevice.activity.ShowDeviceActivity;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.realname.CommonMethodOfEnterMoney;
import com.renvora.realname.LiveCheckMethod;
import com.renvora.realname.RealnameBase;
import com.renvora.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class  HandCardUtil {
	
	/**
	 * Replaced by getInstance whenever a different Activity is passed, so dialogs, toasts and
	 * activity starts use the most recently supplied Activity.
	 */
	private Activity mContext;
	
	/**
	 * Overwritten on every takeCardStauts call and invoked only from checkGps, when the GPS
	 * provider is enabled; paths that stop at a dialog never call it.
	 */
	private HandCardStatusListener mListener = null;
	
	/**
	 * Request code sent with the Bluetooth enable intent, so the calling Activity can recognise
	 * the result in onActivityResult.
	 */
	public static final int  ENABLE_BLUETOOTH = 111;
	
	public static interface HandCardStatusListener {
		public void handCardOk();
	}
	
	/**
	 * Reached only through getInstance; wires up the live-check helper at once, so liveCheck is
	 * never null afterwards.
	 */
	private HandCardUtil(Activity context){
		this.mContext = context;
		initFaceData();
	}
	
	/**
	 * Later calls return the same instance, which then uses the Activity passed most recently.
	 */
	public static HandCardUtil getInstance(Activity context) {
		// The Activity check is by reference: passing the same Activity again skips
		// re-initialising the live-check context.
		if (handCardUtil == null) {
			handCardUtil = new HandCardUtil(context);
		} else if (handCardUtil.mContext != context) {
			handCardUtil.mContext = context;
			// Keeps the shared live-check helper on the same Activity as this object.
			handCardUtil.liveCheck.initContext(context);
		}
		return handCardUtil;
	}

	
	private static HandCardUtil handCardUtil;
	/*******************************************face detect************************************************/
    private LiveCheckMethod liveCheck;

    /**
     * Points the LiveCheckMethod singleton at this Activity, request code 1118 and faceHandler, so
     * live-check outcomes arrive in faceHandler. It then seeds faceCount from the stored
     * FACE_COUNT; an empty value keeps the default.
     */
    private void initFaceData() {
        liveCheck = LiveCheckMethod.getInstance();
        liveCheck.initContext(mContext);
        setLiveCheck(liveCheck);
        liveCheck.setLiveRequestCode(1118);
        liveCheck.setHandler(faceHandler);
        String ispassfce = PaperworkPicture.getInstance().getFACE_COUNT();
        if (!TextUtils.isEmpty(ispassfce)) {
            // A non-numeric stored value makes parseInt throw NumberFormatException out of the
            // constructor.
            this.faceCount = Integer.parseInt(ispassfce);
        }
    }
    /**
     * Field initializers run before the constructor body, so this 1 and faceHandler already exist
     * when initFaceData runs and may overwrite the count.
     */
    private int faceCount = 1; // 人脸识别的次数, 默认为1
    
    public void setLiveCheck(LiveCheckMethod liveCheck) {
        this.liveCheck = liveCheck;
    }
    @SuppressLint("HandlerLeak")
    private Handler faceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LiveCheckMethod.LIVE_CHECK_SUCCESS: // 识别成功
                    toastShort("\u6d3b\u4f53\u68c0\u6d4b\u6210\u529f!");
                    // Resets the count to 0 and stores it, so a later initFaceData reads 0. The
                    // face picture is then cached and uploaded with the same request code.
                    faceCount = 0;
                   
                    PaperworkPicture.getInstance().setFACE_COUNT("" + faceCount);

                    liveCheck.setFaceChache();
                    liveCheck.postFacePic(1118);

                    break;
                case LiveCheckMethod.LIVE_CHECK_FAIL: // 识别失败
                    toastShort("\u6d3b\u4f53\u68c0\u6d4b\u5931\u8d25,\u8bf7\u91cd\u8bd5!");
                    // Reads the count again from storage, not from the field. For example, a
                    // stored "4" still caches and uploads the picture, while "2" goes to
                    // dealFaceFail. An empty stored value makes parseInt throw.
                    faceCount = Integer.parseInt(PaperworkPicture.getInstance().getFACE_COUNT());
                    AppLogger.e("JAMY", "facecount: " + faceCount);
                    if (4 == faceCount) {
                        liveCheck.setFaceChache();
                        liveCheck.postFacePic(1118);
                    } else {
                        liveCheck.dealFaceFail();
                    }
                    break;
                case LiveCheckMethod.SUCCESS: // 活体检测后获取用户状态
                    // A completed live check is followed by a fresh status fetch, so the cached
                    // USER_STATUS reflects it.
                    getUserStatus();
                    break;
            }
        }
    };	
	
	
    /***
     * 描述: 获取用户状态
     */
    private void getUserStatus() {
        JSONObject bs = new JSONObject();
        // A JSONException is only logged, so the request can still be sent with a partial body.
        try {
            bs.put("USERMP", AccountManager.getInstance().bInfo.getCUSTOMER_ID());
            bs.put("TYPE", "1");
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        JSONObject obj = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO,
                bs);
        VolleyHelper.getInstance().addSSLTask(obj, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String head, String body) {
                // An empty error body shows nothing, because toastShort returns early.
                toastShort(body.toString());
            }

            @Override
            public void onResponse_Body(int head, String body, JSONObject bs) throws JSONException {
                try {
                   // Only the status is cached. optString gives "" when the key is absent, and
                   // takeCardStauts then returns without any action.
                   AccountManager.getInstance().bInfo.setUSER_STATUS(bs.optString("USER_STATUS"));
                } catch (Exception e) {
                    AppLogger.e("\u83b7\u53d6\u7528\u6237\u72b6\u6001\u9519\u8bef" + e.getMessage());
                }
            }
        });
    }    
    
    /**
     * Null or empty text is ignored. Otherwise a short toast is shown at the bottom, raised by 80
     * pixels.
     */
    public void toastShort(String content) {
		if(TextUtils.isEmpty(content)){
			return;
		}
		Toast toast = Toast.makeText(mContext, content, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 80);
		toast.show();
	}
	
	
	
	


	
	
	
    /********************************HandleCard***************************************************/
	public void takeCardStauts(HandCardStatusListener listener){
		// An empty cached status returns here without calling the listener. Statuses "02" and "13"
		// are re-checked with the server first; every other status is handled from the cache.
		this.mListener = listener;
		String status = AccountManager.getInstance().bInfo.getUSER_STATUS();
		if (TextUtils.isEmpty(status)) {
			return;
		}
		
		if("02".equals(status) || "13".equals(status)){
			getUserstatuesToHandle(mContext);
		}else{
			HandleCard(status);
		}
	}
	
	
	 /***
     * 描述: 刷卡前的再次检测
     */
    public void getUserstatuesToHandle(final Context mContext) {
        // The progress indicator is shown before the request and dismissed in both callbacks, so
        // it does not stay up on failure.
        JSONObject bs = WebJsonHelper.QUERY_USERINFO("1");
        JSONObject obj = WebJsonHelper.webJson(CommandBean.NEW_MER_INFO, bs);
        JpushTools.ShowContextProgress(mContext);
        VolleyHelper.getInstance().addSSLTask(obj, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String head, String body) {
                // On error the flow ends here: no toast, and the listener is not called.
                JpushTools.DismissContextProgress(mContext);
            }

            @Override
            public void onResponse_Body(int head, String body, JSONObject bs) throws JSONException {
                JpushTools.DismissContextProgress(mContext);
                try {
                	// The fresh status is cached before HandleCard runs, so later calls see it.
                	// Any exception thrown inside HandleCard is caught and only logged.
                	String status = bs.optString("USER_STATUS");
                	AccountManager.getInstance().bInfo.setUSER_STATUS(status);
                	HandleCard(status);
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }
    
    
    private void HandleCard(String status){
    	// Checks run in a fixed order: real-name status, live check, then card status, bound
    	// device and Bluetooth connection. Each failing check shows a prompt or starts a service
    	// and stops, so goToHandleCard runs only when all of them pass.
    	if ("03".equals(status) || "04".equals(status)) {
            // 实名认证
        	showRealNameDialog();
        } else if ("14".equals(status)) {
            // 活体检测
        	((MainFragmentActivity) mContext).getLiveCheck().setLiveRequestCode(1118);
            CommonMethodOfEnterMoney.showLiveCheckDialog(mContext, LiveCheckMethod.getInstance());
        } else {
            // 锁卡直接弹框
            String ststu = AccountManager.getInstance().bInfo.getCardStatus();
            // An empty card status ends the flow silently.
            if (TextUtils.isEmpty(ststu)) {
                return;
            }
            // Card status "3" triggers a refresh through JpushTools, and the cached value is read
            // again. Any result other than "1" then leads to the credit-card prompt.
            if ("3".equals(ststu)) {
                JpushTools.getCretCardStatus(mContext);
                ststu = AccountManager.getInstance().bInfo.getCardStatus();
            }
            if (!"1".equals(ststu)) {

                showCrietCardDialog();
                return;
            }
            // With no bound device serial, the user is offered the device screen instead.
            if (TextUtils.isEmpty(AccountManager.getInstance().bInfo.getPOSSN())) {
            	chooseShowDevice();
                return;
            }
            // If the device is offline, only the Bluetooth service is started for the bound
            // serial; the listener is not called on this path.
            if (BluetoothManageService.isOnline()) {
                goToHandleCard();
            } else {
                startBluetoothWacthService();
            }
        }
    }
	
    
    private void  startBluetoothWacthService(){
    	if (!TextUtils.isEmpty(AccountManager.getInstance().bInfo.getPOSSN())) {
    		
    		BluetoothManageService.startBluetoothManageService(mContext, AccountManager.getInstance().bInfo.getPOSSN());
        }
    }
    
    /**
     * The result of the system's enable-Bluetooth request is delivered to the given activity under
     * ENABLE_BLUETOOTH.
     */
    public void startBluetoothForResult(Activity activity) {
        Intent intent_gps = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(intent_gps, ENABLE_BLUETOOTH);
    }

    
    
    
    
	
    /**
     * @Title: goToHandleCard
     * @Description: 前往刷卡界面
     */
    public void goToHandleCard() {
        // There are three outcomes: an update is needed and the device is online, which shows the
        // prompt; an update is needed and it is offline, which only starts the service; no update
        // is needed, which goes on to the GPS check.
        if (isNeedUpdate()) {
            if (BluetoothManageService.isOnline()) { //设备在线可以升级
            	chooseMposUpdate();
            } else { // 设备不在线
            	// This uses the application context from BaseApp, not the current Activity.
            	BluetoothManageService.startBluetoothManageService(BaseApp.mContext, AccountManager.getInstance().bInfo.getPOSSN());
            }
        } else {
        	checkGps();
        }
    }
    
    private boolean isNeedUpdate(){
        String updateValue = ConfigVersion.getInstance().getValue(AccountManager.getInstance().bInfo.getPOSSN());
	    // True only when the stored value for the device serial is exactly "0" and checkPSSN
	    // accepts the serial. Calling equals on the literal makes a null value give false.
	    return "0".equals(updateValue) && ConfigVersion.checkPSSN(AccountManager.getInstance().bInfo.getPOSSN());
    }
    
    private void chooseMposUpdate(){
    	if(mContext == null){
    		return;
    	}
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setMessage("\u68c0\u6d4b\u5230\u53ef\u66f4\u65b0\u7684POS\u673a\u56fa\u4ef6\u7a0b\u5e8f\uff0c\u662f\u5426\u524d\u5f80\u66f4\u65b0\uff1f");
		builder.setTitle(mContext.getResources().getString(R.string.warm_noti));
		builder.setPositiveButton(
		        "\u524d\u5f80",
		        new android.content.DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog,
		                        int which) {
		                        dialog.dismiss();
		                
		                        // The extra tells MposUpdateActivity which update type to run.
		                        Intent intent = new Intent(mContext,  MposUpdateActivity.class);
		                        intent.putExtra("UPDATE_TYPE", "K200Q_ZIP_UPDATE");
		                        mContext.startActivity(intent);
		                }
		        });

		builder.setNegativeButton(
		        mContext.getResources().getString(R.string.cancel),
		        new android.content.DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog,
		                        int which) {
		                        dialog.dismiss();
		                        // Declining the update continues to the GPS check, so the user can
		                        // still reach handCardOk.
		                        checkGps();
		                }
		        }).create().show();
    }
    
    private  void checkGps(){
    	LocationManager locationMgr = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts; network location alone does not. When GPS is off,
        // PermissionUtil.showGps is shown and the listener is not called.
        if (locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        	if(mListener != null){
        		mListener.handCardOk();
        	}
        } else {
        	PermissionUtil.showGps(mContext);
        }
    }
    
    
    private void goToEnterFragment() {
        // MIMER_STATUS is set to "0" before the money-entry screen opens.
        AccountManager.getInstance().bInfo.setMIMER_STATUS("0");
        mContext.startActivity(new Intent(BaseApp.mContext, EnterMoneyFragmentActivity.class));
    }

    
    
    
    /**
     * The positive button opens CreditCardAuth1Activity with the slide animation. The negative
     * button only closes the prompt, which ends the flow.
     */
    private void showCrietCardDialog() {
        new CustomDialog.Builder(mContext).setTitle("\u6e29\u99a8\u63d0\u793a")
                .setMessage("\u9700\u8981\u8ba4\u8bc1\u4e00\u5f20\u4fe1\u7528\u5361\u624d\u80fd\u8fdb\u884c\u5237\u5361\uff0c\u662f\u5426\u8fdb\u884c\u7acb\u9a6c\u8ba4\u8bc1")
                .setNegativeButton("\u6682\u4e0d\u8ba4\u8bc1", new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton("\u7acb\u9a6c\u8ba4\u8bc1", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	Intent intent = new Intent(mContext, CreditCardAuth1Activity.class);
                    	mContext.startActivity(intent);
                    	switchPage();
                        dialog.cancel();
                    }
                }).create().show();
    }
    
    /**
     * The positive button opens RealnameBase; declining only closes the dialog, and the flow does
     * not continue.
     */
    private void showRealNameDialog() {
        new CustomDialog.Builder(mContext).setTitle("\u6e29\u99a8\u63d0\u793a")
                .setMessage("\u5c0a\u656c\u7684\u7528\u6237\uff0c\u60a8\u8fd8\u6ca1\u6709\u5b9e\u540d\u8ba4\u8bc1\uff0c\u9700\u8981\u5148\u5b9e\u540d\u8ba4\u8bc1")
                .setNegativeButton("\u6682\u4e0d\u8ba4\u8bc1", new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton("\u5b9e\u540d\u8ba4\u8bc1", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	Intent intent = new Intent(mContext, RealnameBase.class);
                        mContext.startActivity(intent);
                        switchPage();
                        dialog.cancel();
                    }
                }).create().show();
    }
    
    
	 /**
	  * Shown when no device serial is bound; confirming opens ShowDeviceActivity, and cancelling
	  * ends the flow.
	  */
	 private void chooseShowDevice(){
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setMessage(mContext.getResources().getString(R.string.unbind_device));
			builder.setTitle(mContext.getResources().getString(R.string.warm_noti));
			builder.setPositiveButton(
			        mContext.getResources().getString(R.string.ensure),
			        new android.content.DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			        		dialog.dismiss();
			        		Intent intent = new Intent(mContext,  ShowDeviceActivity.class);
			        		mContext.startActivity(intent);
			        		switchPage();
			        }
			    });
			builder.setNegativeButton(mContext.getResources().getString(R.string.cancel),
			    new android.content.DialogInterface.OnClickListener() {
			       @Override
			       public void onClick(DialogInterface dialog, int which) {
			              dialog.dismiss();
			        }
			    }).create().show(); 
		}
	 
	 public void switchPage() {
			// overridePendingTransition affects only the transition started just before it, so
			// every caller invokes this right after startActivity.
			mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			
		}
}
