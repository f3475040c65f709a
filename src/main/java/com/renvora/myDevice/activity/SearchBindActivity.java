/*
 * Binds a Bluetooth POS terminal to the current account. It scans for nearby devices whose names
 * start with GW, LD or XGD and lists them. When one is tapped, it starts a connection service with
 * the device name and derives the serial POSSN from that name. A GATT-connected broadcast then
 * starts the server chain: an optional deposit request, a bind check (TYPE 1), for K100-type
 * serials a master key download and a device init whose result returns through handleMessage, and
 * finally the bind request (TYPE 2). POSSN, isConnected, bindDevicePosition and the two device
 * lists are shared across these callbacks, and onDestroy restores the earlier serial unless a bind
 * completed.
 */
package com.renvora.myDevice.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elrinex.mpos.WebJsonHelper;
import com.elrinex.mpos.bean.CommandBean;
import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.BluetoothWatchService.ParameterService;
import com.renvora.base.BaseActivity;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.businessdeal.BusinessConfig;
import com.renvora.businessdeal.BusinessDealBean;
import com.renvora.businessdeal.BusinessDealK100Service;
import com.renvora.k200G.GWParameterService;
import com.renvora.k200LD.LDParameterService;
import com.renvora.location.LocationUtil;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.myDevice.adapter.SearchBleDeviceAdapter;
import com.renvora.myDevice.bean.BlueDeviceBean;
import com.renvora.network.volley.VolleyCallBack;
import com.renvora.network.volley.VolleyHelper;
import com.renvora.utils.ToastUtils;
import com.renvora.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.scf4a.Event;

/**
 * <p>蓝牙设备绑定页面</p>
 */

public class SearchBindActivity extends BaseActivity implements View.OnClickListener, Handler.Callback{
    private static final String TAG =  SearchBindActivity.class.getSimpleName();
    /**
     * Stays null on hardware without Bluetooth; initView then finishes the screen and never starts
     * a scan.
     */
    private BluetoothAdapter bluetoothAdapter;
    private SearchBleDeviceAdapter adapter;
    private TextView tv_null_device;
    private RecyclerView blue_recyclerview;

    /**
     * Rows shown by the adapter, rebuilt from deviceList by updateDisplay; onBindSuccess indexes
     * into it with bindDevicePosition.
     */
    private List<BlueDeviceBean> blueDeviceBeanList = new ArrayList<>();
    /**
     * Raw devices found in the current scan, in discovery order; the receiver drops duplicates
     * because BluetoothDevice equality compares addresses.
     */
    private List<BluetoothDevice> deviceList = new ArrayList<>();

    /**
     * Guards the GATT-connected handler so one tap or scan starts the server chain at most once;
     * it is reset on each tap and each new scan.
     */
    private boolean isConnected = false;
    /**
     * Customer id read once when the activity is constructed and used by the check and bind
     * requests, while creat_order reads the id afresh.
     */
    private String USERMP = AccountManager.getInstance().getCustomerId();
    private int bindDevicePosition;
    /**
     * Set only by onBindSuccess and read by onDestroy.
     */
    private boolean isBindSuccess = false;
    /** The serial stored when this screen opened, put back on exit unless a bind finished here. */
    private String boundPOSSN = AccountManager.getInstance().bInfo.getPOSSN();

    public static void newInstance(Context context){
        Intent intent = new Intent(context,SearchBindActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bind);
        initView();
    }

    /**
     * Wires the search button and list, then either finishes when there is no Bluetooth or starts
     * the first scan at once, so results appear without pressing search.
     */
    public void initView(){
        ((TextView)findViewById(com.moxie.client.R.id.title)).setText("设备绑定");
        tv_null_device = (TextView) findViewById(R.id.tv_null_device);
        ((Button) findViewById(R.id.btn_search)).setOnClickListener(this);
        blue_recyclerview = (RecyclerView) findViewById(R.id.blue_recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        blue_recyclerview.setLayoutManager(layoutManager);
        adapter = new SearchBleDeviceAdapter(this,blueDeviceBeanList);
        adapter.setOnecyItemClickListener(new SearchBleDeviceAdapter.OnRecyItemClickListener() {
            @Override
            public void onItemClick(List<BlueDeviceBean> bbl,int position) {
                // A new tap re-arms the connected handler, so the next GATT-connected broadcast
                // runs the bind check for this device.
                isConnected = false;
                bindDevicePosition = position;
                blueDeviceBeanList = bbl;
                // XGD names lose their three-letter prefix to form the serial, e.g. XGD12345678
                // gives 12345678, while GW and LD names are used whole, e.g. GW0001 stays GW0001;
                // onBindSuccess later picks the parameter service by these kept prefixes.
                if(bbl != null && bbl.get(position).getDevice().getName().startsWith("XGD")){
                    POSSN = bbl.get(position).getDevice().getName().substring(3);
                }else{
                    POSSN = bbl.get(position).getDevice().getName();
                }
                if(!bbl.isEmpty()){
                    // The full device name, prefix included, goes to the connection service;
                    // binding continues only when the GATT-connected action reaches mReceiver.
                    BluetoothManageService.startBluetoothManageService(SearchBindActivity.this,bbl.get(position).getDevice().getName());
                }
            }
        });
        blue_recyclerview.setAdapter(adapter);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // finish() does not return, so the receiver below is still registered and the unregister
        // in onDestroy stays matched.
        if(bluetoothAdapter == null){
            toastShort("设备不支持蓝牙");
            finish();
        }
        regReceiver();
        if(bluetoothAdapter != null) startDiscovery();
    }

    /**
     * Despite its name, startDiscovery sets it when it cancels a running scan to restart it, so
     * the stale finish event can be told apart from the new scan's.
     */
    boolean isCancleByUser = false; // 搜索是否被主动取消

    /**
     * Resets both lists and the connected guard and clears the shown list. It then scans if
     * Bluetooth is on, or asks the system to turn it on; results arrive through mReceiver.
     */
    private void startDiscovery(){
        isCancleByUser = false;
        deviceList.clear();
        blueDeviceBeanList.clear();
        updateDisplay(deviceList);

        ToastUtils.showToast(this, "正在搜索蓝牙设备...");
        isConnected = false;

        // When Bluetooth is off, no scan is started here, and onActivityResult starts none after
        // it is enabled, so the search button must be pressed again.
        if(bluetoothAdapter.isEnabled() ) {
            if(bluetoothAdapter.isDiscovering()){ // 如果当前正在执行蓝牙搜索
                bluetoothAdapter.cancelDiscovery(); // 则首先取消 , 确保能重新发起新的搜索
                isCancleByUser = true;
            }
            bluetoothAdapter.startDiscovery(); // 启动搜索
        }else{
            Intent bluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code ENABLE_BLUETOOTH is the one matched in onActivityResult.
            startActivityForResult(bluetoothIntent, ENABLE_BLUETOOTH); // 请求 打开蓝牙开关
        }
    }

    /**
     * Builds every row anew with bind status false, so a bound mark set earlier is lost on the
     * next found device or new scan.
     */
    private void updateDisplay(List<BluetoothDevice> blueDevice) {
        blueDeviceBeanList.clear();
        for(BluetoothDevice bt : blueDevice){
            BlueDeviceBean bb = new BlueDeviceBean(bt,false);
            blueDeviceBeanList.add(bb);
        }
        adapter.updateData(blueDeviceBeanList);
    }

    /**
     * Only ACTION_FOUND, discovery-finished and the GATT-connected action get a branch in
     * onReceive; the GATT-disconnected action arrives too, but it is only logged.
     */
    private void regReceiver(){
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_FOUND);              // 用BroadcastReceiver 来取得搜索结果
        intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intent.addAction("com.nexgo.com.mpos.bluetooth.le.ACTION_GATT_CONNECTED");
        intent.addAction("com.nexgo.com.mpos.bluetooth.le.ACTION_GATT_DISCONNECTED");
        registerReceiver(mReceiver, intent);
    }

    private void updateProgress(){
        new Handler().postDelayed(new Runnable(){
            public void run() {
                dismissProgress();
            }

        }, 5000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.btn_search:
                startDiscovery();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ENABLE_BLUETOOTH:
                    if (bluetoothAdapter.isEnabled() == false) {
                        toastShort("蓝牙权限被拒绝，无法与POS机通讯");
                        return;
                    }
                    break;
                default:
                    break;
            }
        } else {
            toastShort("蓝牙权限被拒绝，无法与POS机通讯");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mReceiver != null) unregisterReceiver(mReceiver);
        // Unless a bind finished on this screen, the POSSN stored when it opened is put back on
        // exit, so leaving mid-flow never leaves a half-bound serial in the account.
        if(!isBindSuccess) AccountManager.getInstance().bInfo.setPOSSN(boundPOSSN);
    }

    /****** broadcastReceiver start *****/

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            Log.e(TAG,action);
            //发现新的设备
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A found device without a name is skipped, because the filter below needs its
                // prefix.
                if(device == null || deviceList == null || device.getName() == null) return;
                // Only names starting with GW, LD or XGD are listed. contains() compares
                // addresses, so repeated ACTION_FOUND events for one device add it once.
                if(!deviceList.contains(device) && ( device.getName().startsWith("GW") || device.getName().startsWith("LD")|| device.getName().startsWith("XGD"))){
                    Log.e(TAG,device.getName() + "==>" + device.getAddress() + "\n");
                    deviceList.add(device);
                    updateDisplay(deviceList);
                }
            }
            // 搜索完成
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
                dismissProgress();
                // After a scan that was not cancelled, an empty deviceList shows the no-device
                // hint in place of the list; otherwise the list is shown.
                if(!isCancleByUser){
                    if(deviceList.isEmpty()){
                        tv_null_device.setVisibility(View.VISIBLE);
                        blue_recyclerview.setVisibility(View.GONE);
                    }else{
                        tv_null_device.setVisibility(View.GONE);
                        blue_recyclerview.setVisibility(View.VISIBLE);
                    }
                }else{
                    tv_null_device.setVisibility(View.GONE);
                    // The finish event of the cancelled scan only hides the empty hint and
                    // clears the flag, so the next finish event shows the new scan's result.
                    isCancleByUser = false;
                }
            }// GATT连接成功
            else if ("com.nexgo.com.mpos.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                dismissProgress();
                Log.e(TAG,"设备已连接");
                // The first connected broadcast after a tap skips the deposit request when the
                // account's deposit is already done and goes straight to the bind check; otherwise
                // creat_order runs first and then calls checkMachineNo.
                if(!isConnected) {
                    isConnected = true;
                    if (AccountManager.getInstance().getBussinessInfo().isDepositDone())
                        checkMachineNo();
                    else
                        creat_order("");
                }
            }
        }
    };
    /****** broadcastReceiver end *****/

    //保证金支付的接口。
    private  void creat_order(String LSTNO){
        // Sends command 3107 with the current customer id to the deposit root URL. Any successful
        // response, whatever its status, moves on to checkMachineNo, while an error shows the body
        // text as a toast.
        JSONObject body = new JSONObject();
        try {
            body.put("USERMP", AccountManager.getInstance().getCustomerId());
        } catch (JSONException e) {
            AppLogger.e(e.toString());
        }
        showProgress(this);
        JSONObject joReq = WebJsonHelper.webJson(3107,body);
        String DepositRootUrl = VolleyHelper.rootUrl_deposit;
        VolleyHelper.getInstance().addSSLTaskForCusomUrl(DepositRootUrl,joReq, new VolleyCallBack() {
            @Override
            public void onResponse_Error(String head, String body) {
                dismissProgress();
                toastShort("" + body);
            }

            @Override
            public void onResponse_Body(int status, String head, JSONObject body) throws JSONException {
                dismissProgress();
                checkMachineNo();
            }
        });
    }

    private void checkMachineNo(){
        // Asks the server whether POSSN may be bound (TYPE 1), sending the current location
        // values, and branches on the EXIST field of the reply.
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("USERMP",USERMP);
            reqBody.put("POSSN",POSSN);
            reqBody.put("TYPE",1);//1:绑定机器验证
            reqBody.put("LONGITUDE", LocationUtil.getLongtitude());//经度
            reqBody.put("LATITUDE", LocationUtil.getLatitude());//纬度
            reqBody.put("ADDRESS", LocationUtil.getCity());//地址
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jo = WebJsonHelper.webJson(CommandBean.BIND_MPOS, reqBody);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, reqBody);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(jo,new VolleyCallBack() {
            @Override
            public void onResponse_Error(String head, String body) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + head + "ErrorMsg：" + body);
                CustomDialog dialog = new CustomDialog.Builder(SearchBindActivity.this)
                        .setTitle("提示")
                        .setMessage(body)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
                // The dialog is shown only while the activity is not finishing and the server sent
                // a message; with an empty body, only the progress is dismissed.
                if(!isFinishing() && !TextUtils.isEmpty(body)) dialog.show();
            }
            @Override
            public void onResponse_Body(int status, String head, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, body);
                    // optInt yields 0 when EXIST is missing or not a number, so such a reply takes
                    // the new-device path.
                    int type = body.optInt("EXIST");
                    CustomDialog.Builder builder = new CustomDialog.Builder(SearchBindActivity.this);
                    builder.setTitle("提示");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    // Values other than 0 to 3 show nothing, and the flow stops there.
                    switch (type) {
                        case 0:
                            BusinessConfig.getInstance().setSignTime("00");
                            // For a new device, K100-type serials first download a master key and
                            // finish binding from handleMessage; every other type binds straight
                            // away.
                            if(BluetoothManageService.machineType(POSSN) == Event.ConnectMachine.K100) {
                                updateKey(POSSN);
                            }else {
                                bindMachineno();
                            }
                            //新设备
                            break;
                        case 1://不可用设备
                            builder.setMessage(getResources().getString(R.string.mydevice_tip_device_unavailable));
                            builder.create().show();
                            break;
                        case 2:
                            builder.setMessage(getResources().getString(R.string.mydevice_tip_device_not_exist));
                            builder.create().show();
                            break;
                        case 3://商户不可用
                            builder.setMessage(getResources().getString(R.string.mydevice_tip_user_unavailable));
                            builder.create().show();
                            break;
                    }
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }

        });

    }

    /**
     * Built with this activity as its callback, so messages the K100 init service posts to it land
     * in handleMessage; it uses the looper of the thread that constructs the activity.
     */
    private Handler update_master_key_handler = new Handler(this);

    private void updateKey(String POSSN) {
        // Requests the master key for the given serial with the K100 command. The reply is stored
        // as a string in BusinessConfig before the init service is started with the handler above.
        JSONObject joReq = WebJsonHelper.webJson(CommandBean.K100, WebJsonHelper.BIND_MPOS(POSSN));
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(joReq,new VolleyCallBack() {
            @Override
            public void onResponse_Error(String head, String body) {
                try {
                    dismissProgress();
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                } finally {
                    // A request error always offers a retry, whatever key body was stored earlier.
                        try {
                            new CustomDialog.Builder(SearchBindActivity.this)
                                    .setTitle("提示")
                                    .setMessage("主密钥下载失败，请重新下载")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The retry reads the POSSN field, which a newer tap
                                            // may have changed since the first call.
                                            updateKey(SearchBindActivity.this.POSSN);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }catch (Exception e){}
                }
            }

            @Override
            public void onResponse_Body(int status, String head, JSONObject body) throws JSONException {
                try {
                    dismissProgress();
                    AppLogger.e("JAMY", "body received");
                    BusinessConfig.getInstance().setKeyBody(body.toString());
                    BusinessDealK100Service.startActionInit(SearchBindActivity.this.getApplicationContext(), update_master_key_handler);
                } catch (Exception e) {
                    AppLogger.e("JAMY", e.toString());
                }finally{
                    AppLogger.e("JAMY","getKeyBody empty: " +  TextUtils.isEmpty(BusinessConfig.getInstance().getKeyBody()));
                    // This checks the stored key body, not this reply. If an exception stops
                    // setKeyBody from running, a value stored earlier decides whether the retry
                    // dialog appears, and unlike the error path this dialog has no cancel button.
                    if(TextUtils.isEmpty(BusinessConfig.getInstance().getKeyBody())){
                        try {
                            new CustomDialog.Builder(SearchBindActivity.this)
                                    .setTitle("提示")
                                    .setMessage("主密钥下载失败，请重新下载")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            updateKey(SearchBindActivity.this.POSSN);
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }catch (Exception e){}
                    }
                }

            }

        });
    }

    @Override
    public boolean handleMessage(Message msg) {
         // Only BusinessDealBean messages are handled. A failed init asks the user to retry; a
         // successful one binds K100 serials through bindMachineno, and for other types only
         // removes the two listed screens.
         if(msg.obj != null && (msg.obj instanceof BusinessDealBean)){
                BusinessDealBean bean = (BusinessDealBean) msg.obj;
                if(BusinessDealBean.PayStatus.PAY_FAIL.equals(bean.getPayStatus())){
                    toastLong("主密钥下载失败，请重试");
                }else if(BusinessDealBean.PayStatus.PAY_SUCCESS.equals(bean.getPayStatus())){
                    if(BluetoothManageService.machineType(POSSN) == Event.ConnectMachine.K100) {
                        bindMachineno();
                    } else {
                        RemoveActivity("ScanningActivity");
                        RemoveActivity("ShowDeviceActivity");
                    }
                }
            }
        // Returning false leaves the message to the Handler's own handleMessage as well, as
        // Handler.Callback defines.
        return false;
    }

    private void bindMachineno(){
        // Sends the bind request (TYPE 2) with the same fields as the check. On success it stores
        // ISQUICK in the account and passes TERMO to onBindSuccess.
        JSONObject reqBody = new JSONObject();
        try {
            reqBody.put("USERMP",USERMP);
            reqBody.put("POSSN",POSSN);
            reqBody.put("TYPE",2);//2为绑定
            reqBody.put("LONGITUDE", LocationUtil.getLongtitude());//经度
            reqBody.put("LATITUDE", LocationUtil.getLatitude());//纬度
            reqBody.put("ADDRESS", LocationUtil.getCity());//地址
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject jo = WebJsonHelper.webJson(CommandBean.BIND_MPOS, reqBody);
        LogUtil.d(TAG, "请求参数：");
        LogUtil.debugJson(TAG, reqBody);
        showProgress(this);
        VolleyHelper.getInstance().addSSLTask(jo,new VolleyCallBack() {
            @Override
            public void onResponse_Error(String head, String body) {
                dismissProgress();
                LogUtil.d(TAG, "出错，RetCode：" + head + "ErrorMsg：" + body);
                CustomDialog dialog = new CustomDialog.Builder(SearchBindActivity.this)
                        .setTitle("提示")
                        .setMessage(body)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
                // Unlike the check's error path, this dialog is shown even when the server message
                // is empty.
                if(!isFinishing()) dialog.show();
            }
            @Override
            public void onResponse_Body(int status, String head, JSONObject body) throws JSONException {
                dismissProgress();
                try {
                    LogUtil.d(TAG, "返回参数：");
                    LogUtil.debugJson(TAG, body);
                    // optString returns an empty string for a missing key, and the bind still
                    // completes with whatever values arrived.
                    String TERMO = body.optString("TERMO");
                    String ISQUICK = body.optString("ISQUICK");
                    AccountManager.getInstance().bInfo.setIsQuick(ISQUICK);
                    onBindSuccess(TERMO);
                } catch (Exception e) {
                    AppLogger.e(e.toString());
                }
            }
        });
    }

    private void onBindSuccess(String TERMO) {
        // Marking success first stops onDestroy from putting the old serial back once the account
        // holds the new one.
        isBindSuccess = true;
        // The bound mark is set only while bindDevicePosition is still a valid index, since a new
        // search clears blueDeviceBeanList between the tap and this callback.
        if(bindDevicePosition < blueDeviceBeanList.size()) blueDeviceBeanList.get(bindDevicePosition).setBindStatus(true);
        adapter.updateData(blueDeviceBeanList);
        // The account now holds POSSN as derived from the tapped name, so an XGD device is stored
        // without its prefix.
        AccountManager.getInstance().bInfo.setPOSSN(POSSN);
        AccountManager.getInstance().bInfo.setTERMNO(TERMO);
        toastLong(getResources().getString(R.string.mydevice_tip_bind_success));

        BusinessConfig.getInstance().setSignTime("00");
        // Non-K100 types start a parameter service in INIT mode, chosen by serial prefix: LD0001
        // goes to the LD service, GW0001 to the GW service, and anything else, such as a serial
        // from an XGD name, to the generic one.
        if(BluetoothManageService.machineType(POSSN) != Event.ConnectMachine.K100) {
            if(POSSN.startsWith("LD")){
                LDParameterService.startParameterService(SearchBindActivity.this, LDParameterService.ParameterType.INIT);
            }
            else   if(POSSN.startsWith("GW")){
                GWParameterService.startParameterService(SearchBindActivity.this, GWParameterService.ParameterType.INIT);
            }
            else {
                ParameterService.startParameterService(SearchBindActivity.this, ParameterService.ParameterType.INIT);
            }
        }

        // RESULT_OK tells a caller that started this screen for a result that the bind succeeded,
        // before RemoveActivity is called for this screen and ShowDeviceActivity.
        setResult(RESULT_OK);
        RemoveActivity("SearchBindActivity");
        RemoveActivity("ShowDeviceActivity");
    }

    /**
     * Serial of the last tapped device. It is set in onItemClick, read by every request and by
     * onBindSuccess, and null until the first tap.
     */
    private String POSSN;
}
