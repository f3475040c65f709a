/*
 * Copies a bundled firmware file from the app assets to local storage and flashes it onto a
 * connected card reader, showing progress and a result dialog. onCreate reads the UPDATE_TYPE
 * extra, rejects unknown values and calls readyData to copy the asset that matches the type.
 * onResume gets the device and card interfaces through initMpos, then autoStartUpdate starts
 * flashing. onClick repeats the same dispatch when the button is enabled again. Progress comes
 * back by two routes: the JiaLianReader listener and onReceiveProcess post UpdateProgress objects
 * to mHandler, while the Smit listener calls updateProgress directly. updateStatus, once set to 0
 * by a progress update, makes the back button show a warning instead of leaving.
 */
package com.renvora.businessdeal;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.tools.Constants;
import com.elrinex.mpos.user.AccountManager;
import com.landicorp.android.mpos.newReader.PublicInterface;
import com.landicorp.mpos.jialian.JiaLianReader;
import com.nexgo.oaf.apiv2.APIProxy;
import com.nexgo.oaf.apiv2.RequestCardInterface;
import com.nexgo.oaf.apiv2.RequestDeviceInterface;
import com.nexgo.oaf.device.UpdateProgress;
import com.renvora.mpos.R;
import com.renvora.myDevice.LogUtils.LogUtil;
import com.renvora.view.CustomDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import smit.app.lib.Smit;

/***
 * 手动固件升级的界面
 */
public class MposUpdateActivity extends BaseBusinessActivity  implements View.OnClickListener{
    /**
     * Intent extra key. Its value must equal one of the type constants below, or onCreate shows an
     * error and finishes the activity.
     */
    public final static String UPDATE_TYPE = "UPDATE_TYPE";
    public final static String K100_BIN_UPDATE ="K100P_BIN_UPDATE";      //K100P固件升级
    public final static String K100T_BIN_UPDATE ="K100T_BIN_UPDATE";     //K100T固件升级

    public final static String K200GW_BIN_UPDATE ="K200GW_BIN_UPDATE";   //K200GW固件升级
    public final static String K200GW_CORE_UPDATE ="K200GW_CORE_UPDATE"; //K200GW内核固件升级

    public final static String K200LD_CORE_UPDATE ="K200LD_CORE_UPDATE"; //K200LD内核固件升级
    public final static String K200DQ_CORE_UPDATE = "K200DQ_CORE_UPDATE"; //K200DQ内核固件升级
    public final static String K200DQ_BIN_UPDATE ="K200DQ_BIN_UPDATE";   //K200DQ固件升级
    public final static String K200P_CORE_UPDATE = "K200P_CORE_UPDATE"; //K200P内核固件升级
    public final static String K200P_BIN_UPDATE ="K200P_BIN_UPDATE";   //K200P固件升级

    public final static String K200Q_CORE_UPDATE = "K200Q_CORE_UPDATE"; //K200Q内核固件升级
    public final static String K200Q_BIN_UPDATE ="K200Q_BIN_UPDATE";   //K200Q固件升级

    public final static String K200Q_ZIP_UPDATE = "K200Q_ZIP_UPDATE"; //K200Q_zip固件升级；

    public final static String K205S_ZIP_UPDATE = "K205S_ZIP_UPDATE"; //K205S_zip固件升级；

    public final static String K102_ZIP_UPDATE = "K102_ZIP_UPDATE"; //K102固件升级；

    private static final String msg_s="升级成功，请等待POS机重新开机！";
    private static final String msg_f="升级失败，请重新将POS机开机！";
    /**
     * Set to 0 by every progress update and back to -1 on each failure path. onBack and onKeyDown
     * check it to decide whether leaving is blocked.
     */
    private int updateStatus=-1;//0:升级中,-1:非升级中.
    private String TAG = "TAG" ;
    private String type ="" ;
    /**
     * Last percentage received on the Smit path. onDeviceDisconnect treats a disconnect while this
     * is below 100 as a failed update. onDestroy resets it to 0.
     */
    private double progressdata = 0;
    private RequestDeviceInterface requestDeviceInfo;
    private RequestCardInterface requestCard;

    private Button updateBtn;
    private TextView contentTv;
    private ProgressBar pb;
    private CustomDialog dialog;
    private Intent intent;
    private JiaLianReader reader;
    private Smit smit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while the flash runs. onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.business_mposupdate_layout);
        intent = this.getIntent();
        if (intent != null) {
            type = intent.getStringExtra(UPDATE_TYPE);
        }
        // A missing or empty extra ends the activity. The return matters because the views are not
        // bound yet and readyData would touch them.
        if(TextUtils.isEmpty(type)){
            toastLong("参数错误");
            finish();
            return;
        }
        // The type picks the title from three groups: firmware, core, and K100. Any value outside
        // all three groups is rejected below.
        if(K200LD_CORE_UPDATE.equals(type)||K200GW_BIN_UPDATE.equals(type)||K200DQ_BIN_UPDATE.equals(type)
                ||K200P_BIN_UPDATE.equals(type)||K200Q_BIN_UPDATE.equals(type)||K200Q_ZIP_UPDATE.equals(type)||K205S_ZIP_UPDATE.equals(type) || K102_ZIP_UPDATE.equals(type)){
            ((TextView) findViewById(com.moxie.client.R.id.title)).setText("固件升级");
        }else if(K200GW_CORE_UPDATE.equals(type)||K200DQ_CORE_UPDATE.equals(type)||K200P_CORE_UPDATE.equals(type)||K200Q_CORE_UPDATE.equals(type)){
            ((TextView) findViewById(com.moxie.client.R.id.title)).setText("内核升级");
        }else if(K100_BIN_UPDATE.equals(type)||K100T_BIN_UPDATE.equals(type)){
            ((TextView) findViewById(com.moxie.client.R.id.title)).setText("K100固件升级");
        }else{
            toastLong("未知的升级参数!");
            finish();
            return;
        }
        // Views are bound only after the type has been checked, so the early-exit paths never use
        // them.
        updateBtn = (Button) findViewById(R.id.update_btn);
        contentTv = (TextView) findViewById(R.id.content_textview);
        updateBtn.setOnClickListener(this);
        pb = (ProgressBar) findViewById(R.id.update_progressBar);
        // The asset copy runs synchronously here, before onResume starts the update, so the file
        // is in place when flashing begins.
        readyData();
    }

    /**
     * Used only by the Smit path, with progress as a percentage. Example: a schedule of "100"
     * becomes 100.0. That records the serial flag and opens the success dialog, and because 100 <=
     * 100 the text is then replaced by "100.0 %" and the bar is set to 100.
     */
    private void updateProgress(double progress){
        progressdata = progress;
        if(progress == 100){
            // Stores "1" under the terminal serial number in ConfigVersion to mark that this
            // device was updated.
            ConfigVersion.getInstance().putKeyValue(AccountManager.getInstance().bInfo.getPOSSN(),"1");
            contentTv.setText("升级成功");
            closeDialog(msg_s);
        }
        // Values above 100 are not displayed, but they still mark the update as running.
        if(progress<= 100){
            contentTv.setText(getString(R.string.update_progress, progress + " %"));
            pb.setProgress((int) progress);
        }
        updateStatus = 0;
        if(pb.getVisibility() != View.VISIBLE){
            pb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 数据的准备
     */
    private void readyData() {
        // Before copying, passes the names of the card-reading screens to RemoveActivity and
        // disables the button. If the copy throws an IOException, the button stays disabled and
        // the status goes back to -1.
        try {
            RemoveActivity("ReadCardActivity");
            RemoveActivity("ReadCardActivityByK200G");
            updateBtn.setEnabled(false);
            contentTv.setText("升级文件准备中");
            // The asset path and the local name are chosen by type. Both K200GW types share one
            // file, and so do both K200DQ types. K200Q_CORE_UPDATE matches no branch, so nothing
            // is copied but the text still reports the preparation as complete.
            if(K200LD_CORE_UPDATE.equals(type)){
                copyBigDataToSD(Constants.local_file+"core.uns",this, "200LD/core.uns");
            }else if(K200GW_BIN_UPDATE.equals(type)||K200GW_CORE_UPDATE.equals(type)){
                copyBigDataToSD(Constants.local_file+"K21App.bin", this,"200GW/K21App.bin");
            }else if(K200DQ_BIN_UPDATE.equals(type)||K200DQ_CORE_UPDATE.equals(type)){
                copyBigDataToSD(Constants.local_file+"K21App.bin", this,"200DQ/K21App.bin");
            }else if(K200P_BIN_UPDATE.equals(type)){
                copyBigDataToSD(Constants.local_file+"K21App.bin", this,"200P/K21App.bin");
            }else if(K200P_CORE_UPDATE.equals(type)){
                copyBigDataToSD(Constants.local_file+"core.bin", this,"200P/core.bin");
            }else if(K200Q_ZIP_UPDATE.equals(type)){
                copyBigDataToSD(Constants.local_file+"K200q.bin", this,"200Q/K200q.bin");
            }else if ( K100_BIN_UPDATE.equals(type)) {
                copyBigDataToSD(Constants.local_file+"V600000160129106_encrypted.bin", this,"K100/V600000160129106_encrypted.bin");
            }else if ( K100T_BIN_UPDATE.equals(type)) {
                copyBigDataToSD(Constants.local_file+"V61CR0SS170620012_encrypted.bin", this,"K100T/V61CR0SS170620012_encrypted.bin");
            }else if (K205S_ZIP_UPDATE.equals(type)){
                copyBigDataToSD(Constants.local_file+"9FMPOSS181015901.zip", this,"K205S/9FMPOSS181015901.zip");
            }else if (K102_ZIP_UPDATE.equals(type)){
                copyBigDataToSD(Constants.local_file+"V9CK102180815106.bin", this,"K102/V9CK102180815106.bin");
            }
            contentTv.setText("升级文件准备完成");
        } catch (IOException e) {
            Log.e("copyBigDataToSD", e.toString());
            contentTv.setText("固件文件故障");
            updateBtn.setEnabled(false);
            updateStatus=-1;
            return;
        }
        // Reached only when no IOException was thrown.
        updateBtn.setEnabled(true);
    }

    /**
     * Deletes any old copy, creates the parent directories, then streams the asset across in
     * 2048-byte chunks. Example: a 5000-byte asset is written as 2048, then 2048, then 904 bytes,
     * and the next read returns -1, which ends the loop.
     */
    public static void copyBigDataToSD(String strOutFileName, Context context, String fileName) throws IOException {
        File file = new File(strOutFileName);
        //判断文件是否存在
        if (file.exists()) {
            file.delete();
        }
        // Needed on first run, when the target directory does not exist yet and the
        // FileOutputStream would fail.
        file.getParentFile().mkdirs();
        file.createNewFile();
        OutputStream myOutput = new FileOutputStream(strOutFileName);
        InputStream myInput = context.getAssets().open(fileName);
        byte[] buffer = new byte[2048];
        int length = myInput.read(buffer);
        // InputStream.read returns -1 at end of stream, so checking for a value above zero stops
        // the loop there.
        while (length > 0) {
            myOutput.write(buffer, 0, length);
            length = myInput.read(buffer);
        }
        myOutput.flush();
        myInput.close();
        myOutput.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Hands a null context to APIProxy for both interfaces.
        unregMpos();
        progressdata = 0;
    }


    /**
     * Waits 300 ms before asking the card interface to reset. Any exception, including an
     * interrupted sleep, is only logged.
     */
    private void onResetMPos() {
       try{
           Thread.sleep(300);
           requestCard.requestReset();
       }catch (Exception ex){
           LogUtil.e(ex.toString());
       }
    }

    /**
     * Runs on every onResume, so requestDeviceInfo and requestCard are always filled in before
     * autoStartUpdate uses them.
     */
    private void initMpos(){
        requestDeviceInfo = APIProxy.getDevice(this);
        requestCard = APIProxy.getCard(this);
        AccountManager.getInstance().bInfo.getPOSSN().contains("K200");
    }

    /**
     * Exceptions from APIProxy are swallowed here, so teardown in onDestroy cannot throw.
     */
    private void unregMpos(){
        try {
            requestDeviceInfo = APIProxy.getDevice(null);
            requestCard = APIProxy.getCard(null);
        }catch (Exception ex){

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        initMpos();
        // The update starts automatically on every resume, not only the first time the screen
        // opens.
        autoStartUpdate();
    }

    /**
     * Wraps the hex-encoded file in a JSON object, together with fixed name, device-name,
     * software-version and hardware-version strings. This is the payload the Smit exec call sends
     * with message type 16400.
     */
    private String getUpdateFirmware(String bin) {
        final String nexgo_spoc_fw_name = "APP";
        final String nexgo_spoc_fw_devicename = "SM30";
        final String nexgo_spoc_fw_swversion = "01010800";  //发布版本
        final String nexgo_spoc_fw_hwversion = "04010201";  //硬件版本
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("file_name", nexgo_spoc_fw_name);
            jsonObject.put("file", bin);

            jsonObject.put("fw_devicename", nexgo_spoc_fw_devicename);
            jsonObject.put("fw_swversion", nexgo_spoc_fw_swversion);
            jsonObject.put("fw_hwversion", nexgo_spoc_fw_hwversion);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Only onDeviceDisconnect and onResponse act. The found, scan, connect and error callbacks are
     * empty.
     */
    private Smit.OnSmitListener onSmitListener = new Smit.OnSmitListener() {
        @Override
        public void onFoundDevice(List<BluetoothDevice> devices,
                                  BluetoothDevice device) {

        }

        @Override
        public void onScanFinished(List<BluetoothDevice> devices) {

        }

        @Override
        public void onDeviceConnected(BluetoothDevice device) {

        }

        @Override
        public void onDeviceDisconnect(BluetoothDevice device) {
           // A disconnect at 100 or above is ignored, because the device restarting after a
           // successful flash would otherwise be reported as a failure.
           if(progressdata<100){
               contentTv.setText("升级失败");
               updateBtn.setEnabled(true);
               updateStatus=-1;
               closeDialog(msg_f);
           }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {

        }

        @Override
        public void onResponse(int msgType, Object response) {
            AppLogger.e(TAG, "msgType: " + msgType + ", response:"
                    + response);
            // Code 16400 carries the final result and 16401 carries progress. Both send a JSON
            // string with a "status" field, where "00" means OK.
            switch (msgType) {
                case 16400: //固件升级结果
                    AppLogger.i(TAG, "In the MSG_TYPE_UPDATE_FIRMWARE: " + "response: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        String status = jsonObject.getString("status");
                        if (status.equals("00")) {
                        } else {
                            contentTv.setText("升级失败");
                            updateBtn.setEnabled(true);
                            updateStatus=-1;
                            closeDialog(status);
                        }

                    } catch (Exception e) {
                        AppLogger.e(TAG, "In MSG_TYPE_EX_ENCRYPT_PIN_WITH_PAN catch block");
                        e.printStackTrace();
                    }
                    break;
                case 16401: //升级进度
                    AppLogger.i(TAG, "In the MSG_TYPE_EX_PW_INPUT_SYMMETRIC" + ": " + "response: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        String status = jsonObject.getString("status");
                        if (status.equals("00")) {
                            // Example: {"status":"00","schedule":"42.5"} gives
                            // updateProgress(42.5), so the text shows "42.5 %" and the bar shows
                            // 42. A non-numeric schedule throws and lands in the catch below.
                            String schedule = jsonObject.optString("schedule");
                            updateProgress(Double.parseDouble(schedule));
                        } else {
                            AppLogger.e(TAG, "In MSG_TYPE_EX_ENCRYPT_PIN_WITH_PAN wrong status" + status);
                        }

                    } catch (Exception e) {
                        AppLogger.e(TAG, "In MSG_TYPE_EX_ENCRYPT_PIN_WITH_PAN catch block");
                        e.printStackTrace();
                    }
                    break;

            }
        }
    };

    /**
     * Disables the button, then starts the flash that matches the type. K200LD uses JiaLianReader
     * with a listener. K200GW sends the hex payload through Smit. The K200P, K200Q, K100, K100T,
     * K205S and K102 types call requestDeviceInfo, with onUpdateCore taking 1 or 2 as its second
     * argument. Both K200DQ types start nothing.
     */
    private void autoStartUpdate() {
        updateBtn.setEnabled(false);
        if(K200LD_CORE_UPDATE.equals(type)){
            reader = AccountManager.getInstance().getJiaLianReader();
            reader.updateFirmware(Constants.local_file+"core.uns", new PublicInterface.UpdateFirmwareListener() {
                @Override
                public void onUpdateFirmwareSuccess() {

                }

                @Override
                public void onUpdateFirmwarePercent(int i) {
                    // Percentages are passed on only while the button is disabled, meaning a run
                    // is active. After a failure re-enables the button, late callbacks are
                    // dropped.
                    if(!updateBtn.isEnabled()){
                        UpdateProgress p = new UpdateProgress();
                        p.setProgress(i);
                        p.setState(0);
                        // Wraps the percentage as an UpdateProgress with state 0, so mHandler
                        // treats it like reader progress and does the view updates.
                        mHandler.obtainMessage(0,p).sendToTarget();
                    }
                }

                @Override
                public void onUpdateFirmwareFailed(String errMsg) {
                    contentTv.setText("升级失败");
                    updateBtn.setEnabled(true);
                    updateStatus=-1;
                    closeDialog(msg_f);
                }
            });
        }

        // This is a plain if after the K200LD block, but the type strings are all different, so at
        // most one branch ever runs.
        if(K200GW_BIN_UPDATE.equals(type)||K200GW_CORE_UPDATE.equals(type)){
            smit = AccountManager.getInstance().getSmit();
            smit.setOnSmitListener(onSmitListener);
            // The whole file is read into memory and hex-encoded, which doubles its size. A
            // 1000-byte file becomes a 2000-character string. If the read fails, getFile returns
            // "".
            String pathGW = getFile(Constants.local_file+"K21App.bin");
            String Firmware = getUpdateFirmware(pathGW);
            smit.exec(16400, Firmware);
        }else if(K200DQ_BIN_UPDATE.equals(type)||K200DQ_CORE_UPDATE.equals(type)){

        }else if(K200P_BIN_UPDATE.equals(type)){
            requestDeviceInfo.onUpdatePosAppAndFirmware(Constants.local_file+"K21App.bin");
        }else if(K200P_CORE_UPDATE.equals(type)){
            requestDeviceInfo.onUpdateCore(Constants.local_file+"core.bin", 1);
        } else if (K200Q_ZIP_UPDATE.equals(type)) {
            requestDeviceInfo.onUpdatePosAppAndFirmware(Constants.local_file + "K200q.bin");
        } else if (K100_BIN_UPDATE.equals(type)) {
            requestDeviceInfo.onUpdateCore(Constants.local_file + "V600000160129106_encrypted.bin", 2);
        } else if (K100T_BIN_UPDATE.equals(type)){
            requestDeviceInfo.onUpdatePosAppAndFirmware(Constants.local_file+"V61CR0SS170620012_encrypted.bin");
        } else if (K205S_ZIP_UPDATE.equals(type)) {
            requestDeviceInfo.onUpdatePosAppAndFirmware(Constants.local_file + "9FMPOSS181015901.zip");
        }else if(K102_ZIP_UPDATE.equals(type)){
            requestDeviceInfo.onUpdatePosAppAndFirmware(Constants.local_file + "V9CK102180815106.bin");
        }
    }

    /**
     * Retry path, enabled again after a failure. It repeats autoStartUpdate's dispatch type for
     * type, including the empty K200DQ branch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_btn:
                updateBtn.setEnabled(false);
                if(K200LD_CORE_UPDATE.equals(type)){
                    reader = AccountManager.getInstance().getJiaLianReader();
                    reader.updateFirmware(Constants.local_file+"core.uns", new PublicInterface.UpdateFirmwareListener() {
                        @Override
                        public void onUpdateFirmwareSuccess() {

                        }

                        @Override
                        public void onUpdateFirmwarePercent(int i) {
                            if(!updateBtn.isEnabled()){
                                UpdateProgress p = new UpdateProgress();
                                p.setProgress(i);
                                p.setState(0);
                                mHandler.obtainMessage(0,p).sendToTarget();
                            }
                        }

                        @Override
                        public void onUpdateFirmwareFailed(String errMsg) {
                            contentTv.setText("升级失败");
                            updateBtn.setEnabled(true);
                            updateStatus=-1;
                            closeDialog(msg_f);
                        }
                    });
                }
                if(K200GW_BIN_UPDATE.equals(type)||K200GW_CORE_UPDATE.equals(type)){
                    smit = AccountManager.getInstance().getSmit();
                    smit.setOnSmitListener(onSmitListener);
                    String pathGW = getFile(Constants.local_file+"K21App.bin");
                    String Firmware = getUpdateFirmware(pathGW);
                    smit.exec(16400, Firmware);
                }else if(K200DQ_BIN_UPDATE.equals(type)||K200DQ_CORE_UPDATE.equals(type)){

                }else if(K200P_BIN_UPDATE.equals(type)){
                    requestDeviceInfo.onUpdatePosAppAndFirmware(Constants.local_file+"K21App.bin");
                }else if(K200P_CORE_UPDATE.equals(type)){
                    requestDeviceInfo.onUpdateCore(Constants.local_file+"core.bin", 1);
                }else if(K200Q_ZIP_UPDATE.equals(type)){
                    requestDeviceInfo.onUpdatePosAppAndFirmware(Constants.local_file+"K200q.bin");
                }else if(K100_BIN_UPDATE.equals(type)) {
                    requestDeviceInfo.onUpdateCore(Constants.local_file + "V600000160129106_encrypted.bin", 2);
                }else if(K100T_BIN_UPDATE.equals(type)){
                    requestDeviceInfo.onUpdatePosAppAndFirmware(Constants.local_file + "V61CR0SS170620012_encrypted.bin");
                }else if(K205S_ZIP_UPDATE.equals(type)){
                    requestDeviceInfo.onUpdatePosAppAndFirmware(Constants.local_file + "9FMPOSS181015901.zip");
                }else if(K102_ZIP_UPDATE.equals(type)){
                    requestDeviceInfo.onUpdatePosAppAndFirmware(Constants.local_file + "V9CK102180815106.bin");
                }
                break;
        }
    }


    /**
     * Receives UpdateProgress objects from both reader paths. State 0 means progress. Any other
     * state means failure, and it also asks the card interface to reset.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            UpdateProgress p = null;
            try {
                // A message object of the wrong type throws a ClassCastException, which is caught
                // here and leaves p null, so it falls into the failure branch below.
                p = (UpdateProgress) msg.obj;
            } catch (Exception e) {

            }
            if (p == null) {
                contentTv.setText("升级失败");
                updateBtn.setEnabled(true);
                updateStatus=-1;
                closeDialog(msg_f);
                return;
            }
            if (p.getState() == 0) {
                // At 100 it records the serial flag and shows the success dialog. It then either
                // stops Smit, when the serial starts with "GW", or resets the card interface. The
                // block below still runs and shows "100 %".
                if (p.getProgress() == 100) {

                    ConfigVersion.getInstance().putKeyValue(AccountManager.getInstance().bInfo.getPOSSN(),"1");

                    contentTv.setText("升级成功");
                    closeDialog(msg_s);
                    if(AccountManager.getInstance().bInfo.getPOSSN().startsWith("GW")){
                        AccountManager.getInstance().getSmit().stop();
                    }else{
                        requestCard.requestReset();
                    }
                }
                if (p.getProgress() <=100) {
                    contentTv.setText(getString(R.string.update_progress, p.getProgress() + " %"));
                    pb.setProgress(p.getProgress());
                }
                // Every state-0 message marks the update as running, even the one at 100.
                updateStatus=0;
                if (pb.getVisibility() != View.VISIBLE) {
                    pb.setVisibility(View.VISIBLE);
                }
            } else {
                requestCard.requestReset();
                contentTv.setText("升级失败");
                updateBtn.setEnabled(true);
                updateStatus=-1;
                closeDialog(msg_f);
            }
        }
    };

    /**
     * Like the JiaLianReader listener, it forwards progress only while the button is disabled.
     */
    @Override
    public void onReceiveProcess(UpdateProgress process) {
        if(!updateBtn.isEnabled()){
            mHandler.obtainMessage(0,process).sendToTarget();
        }
    }

    @Override
    public void onReceiveUpdatePosAppAndFirmware(int i) {

    }


    /**
     * Reads a text asset line by line and appends "\n" after each line, so any non-empty result
     * ends with a newline. A read error is logged and the text read so far is returned.
     */
    public String getDataFromAsset(Context context, String name) throws IOException {
        InputStream is = context.getAssets().open(name);
        BufferedReader streamReader = new BufferedReader(new InputStreamReader(is));
        StringBuilder responseStrBuilder = new StringBuilder();
        try {
            String inputStr;
            while ((inputStr = streamReader.readLine()) != null) {
                responseStrBuilder.append(inputStr + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return responseStrBuilder.toString();
    }


    @Override
    public void onBack(View view){
        // While an update is running, the on-screen back action shows a warning instead of
        // leaving.
        if(updateStatus==0){
           exitDialog();
        }else{
            super.onBack(view);
        }
    }

    //升级进行中拦截返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the hardware back key, so super never sees it while the update
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && updateStatus == 0) {
            exitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The dialog only closes itself and does not cancel or leave the update.
     */
    private void exitDialog(){
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("升级正在进行中请勿退出！");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Cancels any earlier result dialog first, so at most one is held in the dialog field. The new
     * one ignores touches outside it, and its OK button removes this activity by name.
     */
    private void closeDialog(String str){
        if(dialog!=null){
            dialog.cancel();
            dialog=null;
        }

            // Any exception while building or showing the dialog is swallowed.
            try {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle("温馨提示");
                builder.setMessage(str);
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                RemoveActivity("MposUpdateActivity");
                            }
                        });
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } catch (Exception ex) {

            }

    }




    /**
     * Reads the whole file into one buffer sized by available() and hex-encodes it. If the file is
     * missing or unreadable, it shows a toast and returns "". A zero-length file gives null,
     * because bytesToHexString returns null for an empty array.
     */
    public String getFile(String filePath) {
        //将bin档转16进制字串
        File file = new File(filePath);
        FileInputStream inputStream = null;
        String bin = "";
        try {
            inputStream = new FileInputStream(file);
            byte[] data = new byte[inputStream.available()];
            inputStream.read(data);
            bin = bytesToHexString(data);
            inputStream.close();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "未发现文件", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        return bin;
    }

    /**
     * Turns each byte into two lowercase hex digits. Null or empty input returns null, not "".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns the signed byte into a value from 0 to 255. Example: byte -1
            // becomes 255, which gives "ff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Pads single digits with a leading zero. Example: byte 10 gives "a", which is written
            // as "0a", so every byte always takes two characters.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }


}
