/*
 * Runs a background service that brings a card terminal's key material up to date over Bluetooth
 * and reports progress to the app through broadcasts. A start request names one ParameterType, and
 * checkDoType runs it: a sign-in, a certificate read, or a device-info query. A key-setup run
 * reads the terminal certificate, sends it to the server, and writes back the returned PK and TMK.
 * A good master-key result starts a sign-in, whose working keys are written to the terminal, and a
 * good working-key result ends the run with ACTION_DEVICE_INIT_END. Sign-in time and last terminal
 * SN in BusinessConfig decide whether a fresh connection needs another sign-in, and failures send
 * ACTION_DEVICE_INIT_FAIL and show a toast.
 */
package com.renvora.BluetoothWatchService;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.ByteUtils;
import com.elrinex.mpos.user.AccountManager;
import com.vellavia.util.XGDByteUtils;
import com.nexgo.oaf.apiv2.APIProxy;
import com.nexgo.oaf.apiv2.CallBackDeviceInterface;
import com.nexgo.oaf.apiv2.CallBackKeyInterface;
import com.nexgo.oaf.apiv2.RequestDeviceInterface;
import com.nexgo.oaf.apiv2.RequestKeyInterface;
import com.nexgo.oaf.device.DateTime;
import com.nexgo.oaf.device.DeviceInfo;
import com.nexgo.oaf.device.UpdateProgress;
import com.nexgo.oaf.key.CheckKeyResult;
import com.nexgo.oaf.key.DeviceTwentyOne;
import com.nexgo.oaf.key.Result1LLVar;
import com.nexgo.oaf.key.WorkingKeys;
import com.renvora.businessdeal.BusinessConfig;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the callback target for both the device and key interfaces obtained from APIProxy, so
 * each terminal reply arrives as one of these methods. Only the certificate, master-key,
 * working-key, PBOC and device-info handlers act; the rest are empty.
 */
public class ParameterService extends Service implements CallBackDeviceInterface, CallBackKeyInterface{
	/**
	 * Watched by the searchDevices receiver; each time this arrives, the service checks whether
	 * the connected terminal needs a sign-in.
	 */
	public static final String ACTION_GATT_CONNECTED = "com.nexgo.com.mpos.bluetooth.le.ACTION_GATT_CONNECTED";
	/**
	 * Sent by this service only when a device-info query returns no info.
	 */
	public static final String ACTION_GATT_DISCONNECTED = "com.nexgo.com.mpos.bluetooth.le.ACTION_GATT_DISCONNECTED";
	/** 初始化开始 */
	public static final String ACTION_DEVICE_ING = "com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_ING";
	/** 初始化设备结束 */
	public static final String ACTION_DEVICE_INIT_END = "com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_INIT_END";
	/** 初始化设备失败 */
	public static final String ACTION_DEVICE_INIT_FAIL = "com.nexgo.com.mpos.bluetooth.ACTION_DEVICE_INIT_FAIL";
	/**
	 * Intent extra key that carries the ParameterType name from startParameterService to
	 * onStartCommand.
	 */
	public static final String TYPE_TAG = "PARAMETERTYPE";

	/**
	 * Each constant selects one branch of checkDoType, and the constant name itself is what
	 * travels in the intent extra.
	 */
	public static enum ParameterType {
		SGIN, INIT, IS_ONLINE
	}

	/**
	 * Replaced on every start command that carries a type, so the service acts on the latest
	 * request only.
	 */
	private ParameterType pType = ParameterType.INIT;
	private static final String TAG = "BluetoothWacthService";

	/**
	 * Set from APIProxy in every onStartCommand and used by every key operation here, so key calls
	 * depend on at least one start having run.
	 */
	public RequestKeyInterface requestKey;// 密钥相关
	public RequestDeviceInterface requestDeviceInfo;
	public Logger tLogger;
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * Registered in onCreate for the connect action only. With no stored terminal SN it does
	 * nothing; if the last sign-in is still fresh it reports the end of init at once; otherwise it
	 * restarts the full certificate and key sequence.
	 */
	private BroadcastReceiver searchDevices = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_GATT_CONNECTED.equals(intent.getAction())) {
				if(TextUtils.isEmpty(AccountManager.getInstance().bInfo.getPOSSN()))
					return;
				if (!isNeedSign(AccountManager.getInstance().bInfo.getPOSSN())) {
					sendBluetoothBroadcast(ACTION_DEVICE_INIT_END);
				}else{
					readPOSCertToTMKorPK();
				}
			}
		}
	};

	/**
	 * Passes the enum by name so that onStartCommand can rebuild it with valueOf.
	 */
	public static void startParameterService(Context context, ParameterType type) {
		Intent intent = new Intent(context, ParameterService.class);
		intent.putExtra(TYPE_TAG, type.name());
		context.startService(intent);
	}

	private void sendBluetoothBroadcast(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		// Sent through the Application context, so receivers anywhere in the app get the status.
		this.getApplication().sendBroadcast(intent);
	}

	/**
	 * Returns false when the device has no Bluetooth adapter at all, otherwise whether it is
	 * switched on.
	 */
	public static boolean enableBuletooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null)
			return false;
		return adapter.isEnabled();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		tLogger = LoggerFactory.getLogger("ParameterService");
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_GATT_CONNECTED);
		registerReceiver(searchDevices, filter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		tLogger.debug("---ParameterService---onStartCommand----");
		// The device and key proxies are fetched again on each start with this service as the
		// callback target, so replies come back to this instance.
		requestDeviceInfo = APIProxy.getDevice(this);
		requestKey = APIProxy.getKey(this);
		if (intent != null) {
			String ss = intent.getStringExtra(TYPE_TAG);
			// A start with no type stops the service without doing any work.
			if(TextUtils.isEmpty(ss)){
				stopSelf();
				return Service.START_REDELIVER_INTENT;
			}
			// valueOf throws IllegalArgumentException on a name that matches no constant.
			pType = ParameterType.valueOf(ss);
			checkDoType();
		}
		// START_REDELIVER_INTENT makes the system redeliver the last intent if the process is
		// killed, so the same type is run again.
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		unregisterReceiver(searchDevices);
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(searchDevices);
		super.onDestroy();
	}

	@Override
	public void onReceiveBatteryState(int arg0) {

	}

	@Override
	public void onReceiveDeviceInfo(DeviceInfo deviceInfo) {
		// A null reply is treated as a lost terminal and broadcast as a disconnect; otherwise the
		// versions and SN are only logged.
		if (deviceInfo == null) {
			sendBluetoothBroadcast(ACTION_GATT_DISCONNECTED);
			return;
		}

		AppLogger.e(deviceInfo.getAppVersion().trim());// 客户程序版本号
		AppLogger.e(deviceInfo.getFirmwareVersion().trim());// 固件版本号
		AppLogger.e(deviceInfo.getBootVersion().trim());// dBoot 版本号
		AppLogger.e(deviceInfo.getSn().trim());// sn号
	}

	private void checkDoType() {
		// SGIN goes straight to the server sign-in, INIT begins at the certificate read, and
		// IS_ONLINE only asks the terminal for its device info.
		switch (pType) {
		case SGIN:
			requestSign();
			break;
		case INIT:
			readPOSCertToTMKorPK();
			break;
		case IS_ONLINE:
			requestDeviceInfo.requestDeviceInfo();
			break;
		default:
			stopSelf();
			break;
		}
	}

	@Override
	public void onReceiveProcess(UpdateProgress arg0) {

	}

	@Override
	public void onReceiveUpdateCore(int arg0) {

	}

	@Override
	public void onReceiveUpdatePosAppAndFirmware(int arg0) {

	}

	/**
	 * Each AID written by update_param produces one of these replies, and each non-null one is
	 * relayed as a progress broadcast.
	 */
	@Override
	public void onReceivePbocSetAID(Result1LLVar arg0) {
		if (arg0 != null) {
			tLogger.debug("onReceivePbocSetAID-->" + arg0.getState());
			sendBluetoothBroadcast(ACTION_DEVICE_ING);
		}

	}

	@Override
	public void onReceivePbocSetPublicKey(Result1LLVar arg0) {
		if (arg0 != null) {
			tLogger.debug("onReceivePbocSetPublicKey-->" + arg0.getState());
			sendBluetoothBroadcast(ACTION_DEVICE_ING);
		} else {
			toastShortBottom("证书读取失败，稍后重试");
			tLogger.debug("{}", "onReceivePbocSetPublicKey------result1LLVar---->" + arg0);
		}
	}

	@Override
	public void onReceiveUpdatePrivateKey(int arg0) {

	}

	@Override
	public void onReceiveUpdateMasterKey(int arg0) {
		tLogger.debug("{}", "onReceiveUpdateMasterKey----->" + arg0);
		// Zero means the TMK was stored. Any other code reports failure and asks for the
		// certificate again, which restarts the whole key download.
		if (arg0 == 0) {
			// "00" parses to 0 in isNeedSign. A sign-in follows at once and fetches working keys
			// for the new master key.
			BusinessConfig.getInstance().setSignTime("00");
			requestSign();
		}else{
			sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
			toastShortBottom("主密钥更新失败，错误代码：" + arg0);
			readPOSCertToTMKorPK();
		}
	}

	private void requestSign() {
		// A progress broadcast goes out before the network call, because the reply may take some
		// time.
		sendBluetoothBroadcast(ACTION_DEVICE_ING);
		JSONObject params=WebJsonHelper.MPOS_SIGN(AccountManager.getInstance().bInfo.getPOSSN(),"0.0","0.0");
		JSONObject postData = WebJsonHelper.webJson(CommandBean.MPOS_SIGN, params);
		VolleyHelper.getInstance().addSSLTask(postData, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String errorCode, String errorMsg) {
				toastShortBottom("服务器繁忙，请稍候重试");
				sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
			}

			@Override
			public void onResponse_Body(int i, String errorMessg, JSONObject bodyObject) throws JSONException {
				SIGN(bodyObject);
				if (bodyObject.has("STATE")) {
					updateICParameters(bodyObject.optString("STATE"));
				}
				AccountManager.getInstance().setRatesJson("");
			}
		});
	}

	@Override
	public void onReceiveUpdateWorkingKey(int result) {
		tLogger.debug("{}", "onReceiveUpdateWorkingKey----->" + result);
		// A failed key write resets the sign time to "0", so isNeedSign returns true on the next
		// connect. Codes 2 and 3 skip the failure broadcast, since those codes go on to the
		// certificate read below.
		if (result != 0) {// 密钥下载有问题，则需要再次签到，以解决密钥问题。
			BusinessConfig.getInstance().setSignTime("0");
			toastShortBottom("签到失败，正在尝试修复，错误代码:" + result);
			if (result != 2 && result != 3)
				sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
		}
		// Success stores the current time in milliseconds and the terminal SN; together these let
		// isNeedSign skip sign-in for the next 24 hours on the same terminal.
		if (result == 0) {
			sendBluetoothBroadcast(ACTION_DEVICE_INIT_END);
			BusinessConfig.getInstance().setSignTime(System.currentTimeMillis()+"");
			BusinessConfig.getInstance().setLastPos(AccountManager.getInstance().bInfo.getPOSSN());
		}
		if (-1 == result) {
			toastShortBottom("签到失败，稍后重试");
			return;
		}
		if (result == 2 || result == 3) {// 需查询证书
			readPOSCertToTMKorPK();
			return;
		}
	}

	@Override
	public void onReceivePosDataAndTime(DateTime arg0) {

	}

	@Override
	public void onReceivePrintWriteContent(int arg0) {

	}

	@Override
	public void onReceivePrintSetSpacingOfLine(int arg0) {

	}

	@Override
	public void onReceivePrintSetConcentration(int arg0) {

	}

	@Override
	public void onReceivePrintState(int arg0) {

	}

	@Override
	public void onReceivePrintMovingPaper() {

	}

	@Override
	public void onReceviePrintInit() {

	}

	@Override
	public void onReceiveStartPrint(int arg0) {

	}

	@Override
	public void onReceiveSetWriteTextContent(int result) {

	}

	@Override
	public void onReceiveSetWriteBitmapContent(int result) {

	}

	@Override
	public void onReceiveDownLoadFile(int result) {

	}

	@Override
	public void onReceiveCheckMAC(int arg0) {

	}

	@Override
	public void onReceiveCardHolderInputPin(boolean arg0, int arg1) {

	}

	@Override
	public void onPinPress(byte op) {

	}

	@Override
	public void onReceiveGetSn(String arg0, String arg1) {

	}

	@Override
	public void onReceiveSetSn(int ret) {

	}

	@Override
	public void onReceiveSetDefaultDisplay(int arg0) {

	}

	@Override
	public void onReceiveShowMultiLine(boolean arg0) {

	}

	@Override
	public void onReceiveDesByTmsKey(byte[] baData) {

	}

	@Override
	public void onReceiveSetMac(byte[] macResult) {

	}

	@Override
	public void onReceiveDataEncryptionAndDecrypt(Result1LLVar result) {
		
	}

	@Override
	public void onReceiveSetPKCertificate(Result1LLVar result) {
		// A progress broadcast goes out for every reply, a null one included; a null reply then
		// returns with no failure broadcast.
		sendBluetoothBroadcast(ACTION_DEVICE_ING);
		if (result != null) {
			tLogger.debug("{}", result);
			sendBluetoothBroadcast(ACTION_DEVICE_ING);
		}
		if (result == null)
			return;
		// State 0 with a non-empty certificate starts the PK/TMK download. Any nonzero state
		// shows a toast with that state and sends the failure broadcast.
		if (result.getState() == 0) {
			// State 0 with a null or empty certificate ends here quietly: nothing is sent to the
			// server and no failure is broadcast.
			byte[] PK = result.getVar();
			if (PK != null && PK.length > 0) {
				String base64PK = Base64.encodeToString(PK, Base64.NO_WRAP);
				AppLogger.e("TAG", "base64PK:" + base64PK);
				updateTMKandPK(base64PK);
			}
		}
		
		if (result.getState() != 0) {
			toastShortBottom("证书请求失败" + result.getState() );
			sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
		}
	}

	@Override
	public void onReceiveCheckKeyResult(CheckKeyResult checkKeyResult) {
	}

	@Override
	public void onReceiveTwentyOneInfo(DeviceTwentyOne deviceTwentyOne) {
	}

	@Override
	public void onReceiveLoadEncryptMKey(int result) {
		
	}

	/**
	 * 是否需要进行签到 true：需要
	 */
	private boolean isNeedSign(String posSN) {
		// A missing SN becomes "", which never matches a stored SN unless the stored value is also
		// "".
		if (TextUtils.isEmpty(posSN)) {
			posSN = "";
		}
		// Connecting to a terminal other than the last one that signed in resets the sign time, so
		// that terminal always signs in.
		if (!posSN.equals(BusinessConfig.getInstance().getLastPos())) {
			BusinessConfig.getInstance().setSignTime("0");
		}
		// The threshold is 24 × 3600 × 1000 = 86,400,000 ms. After a reset to "0" (or "00"), now −
		// 0 is far above it, so sign-in is needed; a sign time of an hour ago gives 3,600,000 ms
		// and returns false.
		return System.currentTimeMillis() - Long.parseLong(BusinessConfig.getInstance().getSignTime()) >= 24 * 3600
				* 1000;
	}

	/**
	 * STATE must be exactly three characters, one flag per position for RID, AID and blacklist.
	 * For example "101" requests the RID and blacklist updates and skips AID; anything but "1" in
	 * a position is ignored.
	 */
	private void updateICParameters(String STATE) {
		if(TextUtils.isEmpty(STATE))
			return;
		if(STATE.length()!=3)
			return;
		String rid = STATE.substring(0, 1);
		String aid = STATE.substring(1, 2);
		String blacklist = STATE.substring(2, 3);
		if (rid.equals("1")) {
			updateRID();
		}
		if (aid.equals("1")) {
			updateAID();
		}
		if (blacklist.equals("1")) {
			updateBlacklist();
		}
	}

	/**
	 * Asks the server for IC parameter type "1"; both response handlers are empty, so the reply is
	 * not used here.
	 */
	private void updateRID() {
		JSONObject params =WebJsonHelper. UPDATE_ICPARAM(AccountManager.getInstance().bInfo.getPOSSN(), "1");
		JSONObject postData=WebJsonHelper.webJson(CommandBean.UPDATE_ICPARAM, params);
		VolleyHelper.getInstance().addSSLTask(postData, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String errorCode, String errorMsg) {
			}

			@Override
			public void onResponse_Body(int i, String errorMessg, JSONObject bodyObject)
					throws JSONException {
			}
		});

	}

	/**
	 * Same request as updateRID but with type "2".
	 */
	private void updateAID() {
		JSONObject params =WebJsonHelper.UPDATE_ICPARAM(AccountManager.getInstance().bInfo.getPOSSN(), "2");
		JSONObject postData=WebJsonHelper.webJson(CommandBean.UPDATE_ICPARAM, params);
		VolleyHelper.getInstance().addSSLTask(postData, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String errorCode, String errorMsg) {
			}

			@Override
			public void onResponse_Body(int i, String errorMessg, JSONObject bodyObject)
					throws JSONException {
			}
		});
	}

	/**
	 * Same request as updateRID but with type "3".
	 */
	private void updateBlacklist() {
		JSONObject params = WebJsonHelper.UPDATE_ICPARAM(AccountManager.getInstance().bInfo.getPOSSN(), "3");
		JSONObject postData=WebJsonHelper.webJson(CommandBean.UPDATE_ICPARAM, params);
		VolleyHelper.getInstance().addSSLTask(postData, new VolleyCallBack() {

			@Override
			public void onResponse_Error(String errorCode, String errorMsg) {
			}

			@Override
			public void onResponse_Body(int i, String errorMessg, JSONObject bodyObject)
					throws JSONException {
			}
		});
	}

	/**
	 * 读取POS的公钥证书
	 */
	public void readPOSCertToTMKorPK() {
		sendBluetoothBroadcast(ACTION_DEVICE_ING);
		// Mode 1 with no data asks the terminal for its certificate; the reply comes back in
		// onReceiveSetPKCertificate.
		requestKey.requestSetPKCertificate(1, null);

	}

	/**
	 * Posts the terminal certificate with the SN and, if the reply is good, writes the returned PK
	 * and then the TMK to the terminal.
	 */
	public void updateTMKandPK(String base64PK) {
		if (base64PK != null) {
			// 1 下载PK和TMK
			sendBluetoothBroadcast(ACTION_DEVICE_ING);
			JSONObject parms = WebJsonHelper.REQUEST_PK_TMK(AccountManager.getInstance().bInfo.getPOSSN(),
					base64PK);
			JSONObject postData = WebJsonHelper.webJson(CommandBean.REQUEST_PK_TMK, parms);
			VolleyHelper.getInstance().addSSLTask(postData, new VolleyCallBack() {

				@Override
				public void onResponse_Error(String errorCode, String errorMsg) {
					// A network error shows the server message but sends no failure broadcast, so
					// listeners keep the last progress state.
					toastShortBottom(errorMsg);
				}

				@Override
				public void onResponse_Body(int i, String errorMessg, JSONObject bodyObject)
						throws JSONException {
					try {
						String receivePK = bodyObject.getString("PK");
						AppLogger.e("BluetoothWacthService", "receivePK" + receivePK);
						if (!TextUtils.isEmpty(receivePK)) {
							byte[] pk = Base64.decode(receivePK, Base64.DEFAULT);
							// Mode 0 with data writes the server PK into the terminal, the reverse
							// of the mode-1 read in readPOSCertToTMKorPK.
							requestKey.requestSetPKCertificate(0, pk);
						}
						try {
							// Waits 200 ms between the PK write and the TMK write, so the two
							// terminal commands are not sent back to back.
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// getString throws when PK or TMK is absent. The catch below logs and sends
						// the failure broadcast, so a missing PK also means no TMK is written.
						String receiveTMK = bodyObject.getString("TMK");
						AppLogger.e("BluetoothWacthService", "receiveTMK");
						if (!TextUtils.isEmpty(receiveTMK)) {
							byte[] tmk = Base64.decode(receiveTMK,Base64.DEFAULT);
							// The master-key result is delivered to onReceiveUpdateMasterKey,
							// which goes on to the sign-in.
							requestKey.requestUpdateMasterKey(0, 0, tmk);
						}
					} catch (JSONException e) {
						tLogger.debug("{}", e);
						sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
					}
				}
			});
		}
	}

	/**
	 * 将服务器签到返回数据，下载到POS刷卡器中去
	 * 
	 * @param signJsonObject 服务器签到数据
	 */
	public void SIGN(JSONObject signJsonObject) {
		if (signJsonObject.has("WORKKEY")) {
			String workkey = signJsonObject.optString("WORKKEY");
			AppLogger.e("BluetoothWacthService", "receiveWrok");
			try {
				if(TextUtils.isEmpty(workkey)){
					sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
					if (signJsonObject.has("BIT39")) {
						toastShortBottom("签到失败,错误代码：" + signJsonObject.getString("BIT39"));
					}
					return;
				}
				byte[] buff = Base64.decode(workkey, Base64.DEFAULT);
				// The decoded bytes become a hex string that must hold at least 120 characters:
				// three 40-character blocks for PIK, MAK and TDK in that order. A shorter string
				// makes substring throw, and the catch reports a bad key format.
				String workKey = ByteUtils.bcd2Str(buff);

				String pinKeyStr = workKey.substring(0, 40);
				String macKeyStr = workKey.substring(40, 80);
				String trackKeyStr = workKey.substring(80, 120);

				WorkingKeys.WorkingKey[] workingKeys = new WorkingKeys.WorkingKey[3];
				if (!"".equals(pinKeyStr)) {
					// Each 40-character block splits into a 32-character key part and an
					// 8-character trailing part, and both are turned back into bytes for the
					// WorkingKey.
					String PIK1 = pinKeyStr.substring(0, 32);
					String PIK2 = pinKeyStr.substring(32, 40);

					byte[] buffKey1 = ByteUtils.str2Bcd(PIK1);
					byte[] buffKey2 = ByteUtils.str2Bcd(PIK2);

					tLogger.debug("PIK");
					tLogger.debug("INFO-PIK-1");
					tLogger.debug("INFO-PIK-2");
					workingKeys[0] = new WorkingKeys.WorkingKey(1, 0, buffKey1, buffKey2);
				}

				if (!"".equals(macKeyStr)) {
					String MAK1 = macKeyStr.substring(0, 32);
					String MAK2 = macKeyStr.substring(32, 40);

					byte[] buffKey1 = ByteUtils.str2Bcd(MAK1);
					byte[] buffKey2 = ByteUtils.str2Bcd(MAK2);

					tLogger.debug("MAK");
					tLogger.debug("INFO-MAK-1");
					tLogger.debug("INFO-MAK-2");
					workingKeys[1] = new WorkingKeys.WorkingKey(2, 0, buffKey1, buffKey2);
				}

				if (!"".equals(trackKeyStr)) {
					String TDK1 = trackKeyStr.substring(0, 32);
					String TDK2 = trackKeyStr.substring(32, 40);

					byte[] buffKey1 = ByteUtils.str2Bcd(TDK1);
					byte[] buffKey2 = ByteUtils.str2Bcd(TDK2);

					tLogger.debug("TDK");
					tLogger.debug("INFO-TDK-1");
					tLogger.debug("INFO-TDK-2");
					workingKeys[2] = new WorkingKeys.WorkingKey(3, 0, buffKey1, buffKey2);
				}

				// Sends all three keys in one request; the result arrives in
				// onReceiveUpdateWorkingKey.
				requestKey.requestUpdateWorkingKey(0, 3, workingKeys);
			} catch (Exception e) {
				sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
				toastShortBottom("密钥格式不对，签到失败");
			}
		} else {
			sendBluetoothBroadcast(ACTION_DEVICE_INIT_FAIL);
			if (signJsonObject.has("BIT39")) {
				try {
					toastShortBottom("签到失败,错误代码：" + signJsonObject.getString("BIT39"));
					// With BIT39 equal to "L0", the sign-in failure also starts a fresh
					// certificate read and key download.
					if (TextUtils.equals("L0", signJsonObject.getString("BIT39"))) {
						readPOSCertToTMKorPK();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 将服务器下发的IC卡参数（AID或公钥）写入POS刷卡器
	 * 
	 * @param object 服务器返回的IC卡参数数据
	 */
	public void update_param(JSONObject object) {
		try {
			// ICPARAMTYPE "2" stores the whole object as the AID set and writes each hex entry as
			// an AID. "1" stores it as the RID set and writes each entry as a public key. Any
			// other type is ignored, and a JSONException is only logged.
			if (object.getString("ICPARAMTYPE").equals("2")) {
				BusinessConfig.getInstance().setAid(object.toString());
				AppLogger.e(object.getString("ICPARAM"));
				JSONArray jsonArray = object.getJSONArray("ICPARAM");
				for (int i = 0; i < jsonArray.length(); i++) {
					requestKey.requestPbocSetAID(2,
							XGDByteUtils.hexString2ByteArray(jsonArray.get(i).toString()));
					// 延时200毫秒
					try {
						// Pauses 200 ms after each write, so the terminal gets one command at a
						// time and the pause grows with the length of the array.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} else if (object.getString("ICPARAMTYPE").equals("1")) {
				BusinessConfig.getInstance().setRid(object.toString());
				AppLogger.e(object.getString("ICPARAM"));
				JSONArray jsonArray = object.getJSONArray("ICPARAM");
				for (int i = 0; i < jsonArray.length(); i++) {
					requestKey.requestPbocSetPublicKey(2,
							XGDByteUtils.hexString2ByteArray(jsonArray.get(i).toString()));
					// 延时200毫秒
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			tLogger.debug("{}", e);
		}
	}

	/**
	 * Holds the last toast shown, so that a new message can cancel it first.
	 */
	Toast toast;

	public void toastShortBottom(String text) {
		if (toast != null) {
			// Cancelling first means that, in a burst of errors, only the newest message stays on
			// screen.
			toast.cancel();
		}
		toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		// Bottom of the screen, lifted 80 pixels.
		toast.setGravity(Gravity.BOTTOM, 0, 80);
		toast.show();
	}

}
