/*
 * Shows the account's bound POS device and its Bluetooth link state, and offers binding, buying,
 * unbinding, customer service and a firmware update check. onCreate wires the views and registers
 * two receivers whose GATT connect and disconnect broadcasts call showOnConnected and
 * showOnDisconnected, which share the isConnected flag. onResume re-reads the bound serial from
 * AccountManager to choose between the device view and the empty view. The update test button
 * resets and reacquires the device interface and requests device info; onReceiveDeviceInfo checks
 * the DeviceInfo it gets and passes it to isUpdate, first to decide and then, after the user
 * confirms, to launch the update screen.
 */
package com.renvora.myDevice.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.nexgo.oaf.apiv2.APIProxy;
import com.nexgo.oaf.apiv2.RequestDeviceInterface;
import com.nexgo.oaf.device.DeviceInfo;
import com.renvora.base.BaseActivity;
import com.renvora.bluetooth.BluetoothManageService;
import com.renvora.businessdeal.BaseBusinessActivity;
import com.renvora.businessdeal.ConfigVersion;
import com.renvora.businessdeal.MposUpdateActivity;
import com.renvora.deviceOrder.activity.GoodsListActivity;
import com.renvora.main.H5Activity;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.utils.ToastUtils;
import com.renvora.view.CustomDialog;

/**
 * 展示设备activity
 */
public class ShowDeviceActivity extends BaseBusinessActivity implements View.OnClickListener {
    final static private String TAG = "ShowDeviceActivity";
    private static final String SERVICE_NUMBER = "4000000000";

    /**
     * Mirrors the status last drawn so the two show methods only redraw on a change. It starts
     * true, so the first showOnDisconnected call redraws while a first showOnConnected call
     * returns and leaves the status views as the layout set them.
     */
    private boolean isConnected = true;
    private ImageView iv_status;
    private TextView tv_machineno;
    private LinearLayout ll_has_device;
    private LinearLayout ll_want_buy;
    private LinearLayout ll_unbound;
    private LinearLayout ll_content;
    private LinearLayout ll_empty_view;
    private String possn;
    private TextView tv_status;
    private Button btn_test_update;
    private Button btn_unbind;
    private CustomDialog dialog;
    /**
     * These flags make register run its registration once per receiver and let finish and
     * onDestroy unregister only receivers that are still registered. Unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    private boolean hasRegConn = false;
    private boolean hasRegDis = false;
    /**
     * Holds the bind-hint dialog so that opening it again cancels the previous instance instead of
     * stacking a second one.
     */
    private CustomDialog msgDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydevice_show);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        ll_empty_view = (LinearLayout) findViewById(R.id.ll_empty_view);
        ll_has_device = (LinearLayout) findViewById(R.id.ll_has_device);
        ll_has_device.setOnClickListener(this);
        ll_want_buy = (LinearLayout) findViewById(R.id.ll_want_buy);
        ll_want_buy.setOnClickListener(this);
        ll_unbound = (LinearLayout) findViewById(R.id.ll_unbound);
        ll_unbound.setOnClickListener(this);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_machineno = (TextView) findViewById(R.id.tv_machineno);
        iv_status = (ImageView) findViewById(R.id.iv_status);
        btn_test_update = (Button) findViewById(R.id.btn_test_update);
        btn_test_update.setOnClickListener(this);
        btn_unbind = (Button) findViewById(R.id.btn_unbind);
        btn_unbind.setOnClickListener(this);
        initTitle();
        // Registering before the first status render means any later connect or disconnect
        // broadcast updates the status views.
        register();
        // Renders the link state once here; onResume runs checkDevice right after and renders it
        // again along with the bound serial.
        if (BluetoothManageService.isOnline()) {
            showOnConnected();
        } else {
            showOnDisconnected();
        }
    }

    /**
     * 注册蓝牙广播
     */
    private void register() {
        if(!hasRegConn){
            // Each receiver gets its own filter with a single action, so a connect broadcast
            // reaches only connectReceiver and a disconnect broadcast only disconnectReceiver.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.nexgo.com.mpos.bluetooth.le.ACTION_GATT_CONNECTED");
            registerReceiver(connectReceiver, intentFilter);
            hasRegConn = true;
        }
        if(!hasRegDis){
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.nexgo.com.mpos.bluetooth.le.ACTION_GATT_DISCONNECTED");
            registerReceiver(disconnectReceiver, intentFilter);
            hasRegDis = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the check on every resume refreshes the view after returning from the scanning
        // or unbind screens, where the bound serial may have changed.
        checkDevice();
    }

    private void initTitle(){
        TextView title= ((TextView) findViewById(com.moxie.client.R.id.title));
        title.setText("我的设备");
        ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 检查是否绑定了设备
     * ：根据用户信息绑定的possn有没有设备号展示空的view或者展示设备信息
     */
    private void checkDevice() {
        // TextUtils.isEmpty treats both null and "" as no device, so either shows the empty view
        // and hides the content and status.
        possn = AccountManager.getInstance().bInfo.getPOSSN();
        LogUtil.d(TAG, "检查设备是否连接");
        if (!TextUtils.isEmpty(possn)) {
            ll_content.setVisibility(View.VISIBLE);
            ll_empty_view.setVisibility(View.GONE);
            tv_machineno.setText(possn);
            LogUtil.d(TAG, "BluetoothWacthService.CONNECT_STATUS:" + BluetoothManageService.isOnline());
            if (BluetoothManageService.isOnline()) {
                showOnConnected();
            } else {
                showOnDisconnected();
            }
        } else {
            ll_content.setVisibility(View.GONE);
            ll_empty_view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        // Receivers are released in finish, and in onDestroy if still registered. The catch stops a failed
        // unregister from skipping super.finish, which runs in finally either way.
        try {
            if (hasRegConn) {
                unregisterReceiver(connectReceiver);
                hasRegConn = false;
            }
            if (hasRegDis) {
                unregisterReceiver(disconnectReceiver);
                hasRegDis = false;
            }
        } catch (Exception e) {
            AppLogger.e(TAG, e.toString());
        } finally {
            super.finish();
        }

    }

    @Override
    protected void onDestroy() {
        // After finish has run, both flags are already false and nothing is unregistered here. The
        // catch lets super.onDestroy run even if an unregister call fails.
        try {
            if (hasRegConn) {
                unregisterReceiver(connectReceiver);
                hasRegConn = false;
            }
            if (hasRegDis) {
                unregisterReceiver(disconnectReceiver);
                hasRegDis = false;
            }
        } catch (Exception e) {
            AppLogger.e(TAG, e.toString());
        }
        super.onDestroy();
    }

    /**
     * 监听设备连接状态
     */
    private BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "接收到蓝牙连接成功广播");
            showOnConnected();
        }
    };

    /**
     * 监听设备连接状态
     */
    private BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "接收到蓝牙断开连接广播");
            showOnDisconnected();
        }
    };

    /**
     * The early return makes repeated connect broadcasts cheap and keeps the flag and views in
     * step; only a false-to-true change updates text, icon and flag.
     */
    private void showOnConnected() {
        if (isConnected) {
            return;
        }
        tv_status.setText("已连接");
        iv_status.setImageResource(R.drawable.wdsb_icon_connect);
        isConnected = true;
    }

    /**
     * Same guard as showOnConnected in the other direction: only a true-to-false change redraws.
     */
    private void showOnDisconnected() {
        if (!isConnected) {
            return;
        }
        tv_status.setText("未连接");
        iv_status.setImageResource(R.drawable.wdsb_icon_disconnect);
        isConnected = false;
    }

    /**
     * Shows the bind hint with msg; confirming opens ScanningActivity, cancelling only closes the
     * dialog. Touches outside the dialog do not close it.
     */
    private void msgDialog(String msg) {
        if (msgDialog != null) {
            msgDialog.cancel();
            msgDialog = null;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(new Intent(ShowDeviceActivity.this, ScanningActivity.class));
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        msgDialog = builder.create();
        msgDialog.setCanceledOnTouchOutside(false);
        msgDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the five views registered in onCreate; the title's back button
        // has its own listener.
        switch (v.getId()) {
            case R.id.btn_unbind:
                startActivity(new Intent(ShowDeviceActivity.this, UnbindDeviceActivity.class));
                break;
            case R.id.ll_has_device:
                msgDialog("进行设备绑定之前，请确保设备开机并在手机蓝牙搜索范围内！");
                break;
            case R.id.ll_want_buy:
                startActivity(new Intent(this, GoodsListActivity.class));
                break;
            case R.id.ll_unbound:
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.setting_contact_customer_phone));
                builder.setTitle(getResources().getString(R.string.setting_contact_customer_phone));
                builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Builds the chat page address from the account's customer id, its user
                        // name (sent as both uname and tel) and its email, read from
                        // AccountManager when the user confirms.
                        String url = "http://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SYS_NUM&partnerId="
                                +AccountManager.getInstance().bInfo.getCUSTOMER_ID()+"&uname="
                                +AccountManager.getInstance().getUserName()+"&tel="
                                +AccountManager.getInstance().getUserName()+"&email="
                                +AccountManager.getInstance().bInfo.getEMAIL()+"&groupId=YOUR_GROUP_ID";
                        // Opens the chat page in H5Activity with a slide-in animation applied
                        // after the start.
                        H5Activity.newInstance(ShowDeviceActivity.this,"人工客服",url,false);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                });

                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.btn_test_update://测试更新
                // The check uses the drawn isConnected flag; onRequestDeviceInfo checks
                // BluetoothManageService.isOnline again before sending.
                if (!isConnected) {
                    ToastUtils.showToast(this, "请先连接设备");
                    return;
                }
                // Resets the handle by calling getDevice with null, then fetches a fresh one bound
                // to this activity, before sending the request.
                unregisterInfo();
                initInfo();
                onRequestDeviceInfo();
                break;
        }

    }
/**************测试更新使用********************/

    private RequestDeviceInterface requestDeviceInfo;

    private void initInfo() {
        requestDeviceInfo = APIProxy.getDevice(this);
    }

    private void unregisterInfo() {
        requestDeviceInfo = APIProxy.getDevice(null);
    }

    /**
     * Sends the device info request only while the Bluetooth service reports online. Both the
     * offline case and any exception from the request show the same communication-failure toast.
     */
    public void onRequestDeviceInfo() {
        try {
            if (BluetoothManageService.isOnline()) {
                requestDeviceInfo.requestDeviceInfo();
                Log.e(TAG, "--->onRequestDeviceInfo");
            } else {
                ToastUtils.showToast(this, "蓝牙通讯失败");
            }
        } catch (Exception e) {
            ToastUtils.showToast(this, "蓝牙通讯失败");
        }
    }

    @Override
    public void onReceiveDeviceInfo(DeviceInfo info) {
        // A null info ends the flow with a communication-failure toast, before any field is read.
        if (info == null) {
            ToastUtils.showToast(this, "蓝牙通讯失败");
            return;
        }
        // App, firmware and boot versions are only logged when present. The serial number is the
        // one required field: if it is empty, a firmware-read failure toast ends the flow. An
        // exception while reading fields shows a read-failure toast instead.
        try {
            // 当前的应用版本信息
            if (!TextUtils.isEmpty(info.getAppVersion())) {
                AppLogger.e(info.getAppVersion().trim());
            }
            // 当前的固件版本信息
            if (!TextUtils.isEmpty(info.getFirmwareVersion())) {
                AppLogger.e(info.getFirmwareVersion().trim());
            }
            // 当前的Boot 版本信息
            if (!TextUtils.isEmpty(info.getBootVersion())) {
                AppLogger.e(info.getBootVersion().trim());
            }

            // 设备SN信息
            if (TextUtils.isEmpty(info.getSn())) {
                ToastUtils.showToast(this, "读取固件数据失败");
                return;
            } else {
                AppLogger.e(info.getSn().trim());
            }
        } catch (Exception e) {
            ToastUtils.showToast(this, "读取数据失败");
            return;
        }

        // isUpdate reads getAppVersion and getFirmwareVersion without null checks, so both must be
        // non-null here and are checked before it runs.
        if (info.getAppVersion() == null || info.getFirmwareVersion() == null) {
            ToastUtils.showToast(this, "读取固件数据失败");
            return;
        }
        // Calls isUpdate with startUpdate false only to decide. A match asks the user in
        // isUpdateDialog2; no match shows an already-latest notice with a single confirm button.
        if(isUpdate(info, false)){
            isUpdateDialog2("检测到可更新的POS机固件程序，是否前往更新？",info);
        }else {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("已是最新固件版本，无需升级");
            builder.setTitle(getResources().getString(R.string.noti));
            builder.setPositiveButton(getResources().getString(R.string.ensure), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * 版本升级弹窗
     */
    private void isUpdateDialog2(String content, DeviceInfo info) {
        // Inflates the layout and builds the dialog on the activity returned by
        // BaseActivity.GetTopActivity rather than on this activity.
        View textEntryView = LayoutInflater.from(BaseActivity.GetTopActivity()).inflate(
                R.layout.dialog_mpos_update, null);
        final Dialog alertDialog = new Dialog(BaseActivity.GetTopActivity(), R.style.invitation_dialog);
        Window dialogWindow = alertDialog.getWindow();
        // Wrap-content size and center gravity only take effect once setAttributes runs below,
        // before the dialog is shown.
        WindowManager.LayoutParams params = dialogWindow.getAttributes();

        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        TextView name = (TextView) textEntryView.findViewById(R.id.tv_title_update);
        TextView title = (TextView) textEntryView.findViewById(R.id.tv_content_update);
        TextView cancel = (TextView) textEntryView.findViewById(R.id.tv_cancel_update);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        TextView ensure = (TextView) textEntryView.findViewById(R.id.tv_ensure_update);
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Re-runs the same branch checks with startUpdate true, so the first matching
                // branch launches MposUpdateActivity; the boolean result is ignored here.
                isUpdate(info, true);
            }
        });
        dialogWindow.setAttributes(params);
        alertDialog.setCancelable(true);
        alertDialog.setContentView(textEntryView);
        alertDialog.show();
    }

    /**
     * 判断是否升级，根据startUpdate的参数判断是检测还是直接打开升级页面
     */
    public boolean isUpdate(DeviceInfo info,boolean startUpdate){
        // Checks four rules in order and the first match wins, returning true and, when
        // startUpdate is true, starting MposUpdateActivity with that rule's UPDATE_TYPE. Each rule
        // pairs a prefix or substring test on a reported version with ConfigVersion.isNeedUpdate
        // against a fixed reference string. For example, an app version containing MPJLM for which
        // isNeedUpdate reports false falls through to the firmware rule. No match returns false
        // with nothing started.
        if (info.getAppVersion().contains("MPJLM")
                && ConfigVersion.isNeedUpdate("V98MPJLM150818103", info.getAppVersion().trim())) {
            // 整包full升级
            if(startUpdate) {
                Intent intent = new Intent(getApplicationContext(), MposUpdateActivity.class);
                // The update screen is started from the application context, which Android
                // requires NEW_TASK for, since that context is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("UPDATE_TYPE", "K200P_BIN_UPDATE");
                startActivity(intent);
            }
            return true;
        } else if (info.getFirmwareVersion().contains("V98") && ConfigVersion.isNeedUpdate("V98CR00S150801108", info.getFirmwareVersion().trim())) {
            // core只用bin文件差分升级
            if(startUpdate) {
                Intent intent = new Intent(getApplicationContext(), MposUpdateActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("UPDATE_TYPE", "K200P_CORE_UPDATE");
                startActivity(intent);
            }
            return true;
        } else if (info.getAppVersion().startsWith("V9A") &&
                (ConfigVersion.isNeedUpdate("V9AJLZFM160311101", info.getAppVersion().trim())
                        ||ConfigVersion.isNeedUpdate("V9ACR0QS160217205", info.getFirmwareVersion().trim()))) {
            // zip差分包升级
            if(startUpdate) {
                Intent intent = new Intent(getApplicationContext(), MposUpdateActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("UPDATE_TYPE", "K200Q_ZIP_UPDATE");
                startActivity(intent);
            }
            return true;
        }else if(info.getFirmwareVersion().startsWith("V9F") &&
                ConfigVersion.isNeedUpdate("9FMPOSS181015901", info.getAppVersion().trim())){//K205S  升级
            // zip差分包升级
            if(startUpdate) {
                Intent intent = new Intent(getApplicationContext(), MposUpdateActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("UPDATE_TYPE", "K205S_ZIP_UPDATE");
                startActivity(intent);
            }
            return true;
        }
        return false;
    }

    /**************测试更新使用********************/
}
