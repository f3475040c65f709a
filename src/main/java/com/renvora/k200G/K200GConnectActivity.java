/*
 * Lets the user scan for Bluetooth card readers, pick one from a list and connect to it through
 * the shared Smit instance, then opens K200GMainActivity once connected. The Smit listener is the
 * hub. Scan and found-device callbacks replace the list field and refresh the adapter, and item
 * clicks index into that same list, so the two must stay in step. The listener is set in onCreate
 * and onResume and cleared in onDestroy. onResponse parses JSON replies that carry a status field,
 * where "00" marks success.
 */
package com.renvora.k200G;

import android.Manifest;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.elrinex.mpos.tools.AppLogger;
import com.elrinex.mpos.user.AccountManager;
import com.renvora.base.BaseActivity;
import com.renvora.mpos.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import smit.app.lib.Smit;

public class K200GConnectActivity extends BaseActivity implements View.OnClickListener {


    private boolean boolSearch = false;
    public static String name = "";


    public ProgressDialog myDialog = null;


    private ListView listView;
    private Smit smit;
    /**
     * Holds the devices on screen. Smit callbacks swap in their own list object, so a tapped
     * position always refers to the list that was delivered last.
     */
    private List<BluetoothDevice> list;
    private Device_Adapter device_Adapter;
    private Button mainSearchStart;
    private Button mainSearchStop;
    /**
     * Remembers the device the user tapped; it is set just before connect is called.
     */
    private BluetoothDevice selecteDevice;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_k200x_connect);

        // Both this activity and K200GMainActivity take the Smit instance from AccountManager.
        // Each registers its own listener; this one does so in onCreate and again in onResume.
        smit = AccountManager.getInstance().getSmit();


        smit.setOnSmitListener(onSmitListener);


        listView = (ListView) findViewById(R.id.mainListBle);
        list = new ArrayList<BluetoothDevice>();
        // The adapter starts with the empty list here. The scan callbacks later replace it through
        // setList.
        device_Adapter = new Device_Adapter(this, list, listView);
        listView.setAdapter(device_Adapter);
        listView.setOnItemClickListener(onItemClickListener);
        // Asks for the Bluetooth-related permission under request code 1, with a rationale text
        // for the user. The answer comes back in onRequestPermissionsResult, which checks for the
        // same constant.
        smit.requestBtPermission(K200GConnectActivity.this, requestCode, "此应用需要使用蓝牙权限");


        mainSearchStart = (Button) findViewById(R.id.mainSearchStart);
        mainSearchStop = (Button) findViewById(R.id.mainSearchStop);
        mainSearchStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // scan() returns false when the reader stack is not ready, and the user is told to
                // try later. Results arrive later through onFoundDevice and onScanFinished, not
                // from this call.
                if (smit.scan())
                    Toast.makeText(K200GConnectActivity.this, "正在扫描", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(K200GConnectActivity.this, "未准备就绪，请稍后再试", Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * Shared by the permission request and the check in onRequestPermissionsResult; both must use
     * the same value.
     */
    private static final int requestCode = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode == K200GConnectActivity.requestCode) {
            for (int i = 0; i < permissions.length; i++) {
                // permissions and grantResults are parallel arrays, so index i of one matches
                // index i of the other. Only the coarse-location entry produces a toast.
                if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i])) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(K200GConnectActivity.this, "用户已同意使用蓝牙权限", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(K200GConnectActivity.this, "用户已拒绝使用蓝牙权限", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }


    /**
     * Builds JSON text with two fixed integer fields, giving
     * {"communication_mode":0,"customer_id":9}. A JSONException is only printed, so the text holds
     * whatever was added before it.
     */
    private String getInit() {

        JSONObject json = new JSONObject();
        try {
            json.put("communication_mode", 0);
            json.put("customer_id", 9);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return json.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the listener again each time the activity comes to the front. Because
        // K200GMainActivity sets its own listener on the same Smit instance, callbacks return here
        // after the user navigates back.
        smit.setOnSmitListener(onSmitListener);
    }

    @Override
    protected void onDestroy() {
        // Clears the listener before super.onDestroy so Smit callbacks do not reach a destroyed
        // activity.
        smit.setOnSmitListener(null);
        super.onDestroy();
    }




    @Override
    public void onClick(View view) {

    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // connect runs asynchronously. Success arrives in onDeviceConnected; failures may
            // arrive in onError or onDeviceDisconnect.
            selecteDevice = list.get(position);
            smit.connect(list.get(position));
            Toast.makeText(K200GConnectActivity.this, "正在连接", Toast.LENGTH_LONG).show();
        }
    };
    private String TAG ="TAG";

    private Smit.OnSmitListener onSmitListener = new Smit.OnSmitListener() {

        @Override
        public void onScanFinished(List<BluetoothDevice> list) {

            // Adopts the list that Smit delivers rather than copying it, so the field and the
            // adapter share one reference.
            K200GConnectActivity.this.list = list;
            device_Adapter.setList(K200GConnectActivity.this.list);
            device_Adapter.notifyDataSetChanged();

        }

        @Override
        public void onDeviceConnected(BluetoothDevice device) {
            // Hides the device list once a reader is connected; onDeviceDisconnect makes it
            // visible again.
            listView.setVisibility(View.GONE);
            AppLogger.e("连接成功");
            Toast.makeText(K200GConnectActivity.this, "连接成功", Toast.LENGTH_SHORT).show();

            // Does not call finish, so this activity stays on the back stack. Pressing back
            // returns here, and onResume takes the callbacks back.
            Intent intent = new Intent(K200GConnectActivity.this, K200GMainActivity.class);
            startActivity(intent);
        }

        @Override
        public void onDeviceDisconnect(BluetoothDevice device) {

            listView.setVisibility(View.VISIBLE);
            Toast.makeText(K200GConnectActivity.this, "连接已断开", Toast.LENGTH_LONG).show();

        }

        @Override
        public void onFoundDevice(List<BluetoothDevice> list, BluetoothDevice device) {
            // Each found device comes with the whole list so far, so the list and adapter are
            // replaced rather than appended to.
            K200GConnectActivity.this.list = list;
            device_Adapter.setList(K200GConnectActivity.this.list);
            device_Adapter.notifyDataSetChanged();

        }

        @Override
        public void onError(int msgType, String errMessage) {
            // Only errors of type 8 are shown to the user; every other type is dropped silently.
            if (msgType == 8) {
                Toast.makeText(K200GConnectActivity.this, "" + errMessage, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onResponse(int msgType, Object object) {
            AppLogger.e(TAG,"msgType: "+msgType);

            // Each case casts the object to String and parses it as JSON. A non-String object
            // throws ClassCastException and a missing "status" throws JSONException; both land in
            // that case's catch and are only printed.
            switch (msgType) {
                case 8747: {
                    AppLogger.i(TAG,"Go in the MSG_TYPE_EX_SR_READ_DEVICE_INFO: " + object);
                    try {
                        JSONObject json = new JSONObject((String) object);
                        String status = json.getString("status");

                        // "00" is the success status; for any other status this case does nothing
                        // more.
                        if (status.equals("00")) {
                            int btnCount = json.getInt("KeyPad");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 8756: {
                    AppLogger.i(TAG,"Go in the MSG_TYPE_EX_PW_INPUT_SYMMETRIC");

                    try {
                        JSONObject json = new JSONObject((String) object);
                        String status = json.getString("status");

                        if (status.equals("00")) {
                            int len = json.getInt("psw_len");
                            String block = json.getString("pin_block");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 8776: {
                    AppLogger.i(TAG,"Go in the MSG_TYPE_EX_PBOC_SET_SECOND_AUTH: " + object);

                    try {
                        JSONObject json = new JSONObject((String) object);
                        String status = json.getString("status");

                        if (status.equals("00")) {
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }


                case 8787: {

                    AppLogger.i(TAG,"Go in the MSG_TYPE_FIRMWARE_INFO: " + object);

                    try {
                        JSONObject json = new JSONObject((String) object);
                        String status = json.getString("status");

                        if (status.equals("00")) {
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 8790: {
                    AppLogger.i(TAG,"In the MSG_TYPE_EX_ENCRYPT_PIN_WITH_PAN");
                    try {
                        JSONObject json = new JSONObject((String) object);
                        String status = json.getString("status");

                        if (status.equals("00")) {
                            String enPin = json.getString("en_pin");
                        } else {
                            // The status is appended directly to the text, so a status of "03" is
                            // logged as "...wrong status03".
                            AppLogger.e(TAG,"In MSG_TYPE_EX_ENCRYPT_PIN_WITH_PAN wrong status" + status);
                        }

                    } catch (Exception e) {
                        AppLogger.e(TAG,"In MSG_TYPE_EX_ENCRYPT_PIN_WITH_PAN catch block");
                        e.printStackTrace();
                    }
                    break;
                }
                case 8759: {
                    AppLogger.i(TAG,"In the MSG_TYPE_EX_PW_CALCULATE_MAC: response: " + object);
                    try {
                        JSONObject json = new JSONObject((String) object);
                        String status = json.getString("status");
                        if (status.equals("00")) {
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 8807: {
                    AppLogger.i(TAG,"In the MSG_TYPE_UPDATE_MAIN_KEY: response: " + object);
                    try {
                        JSONObject json = new JSONObject((String) object);
                        String status = json.getString("status");
                        if (status.equals("00")) {
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 8760: {
                    AppLogger.i(TAG,"In the MSG_TYPE_EX_PW_LOAD_WORK_KEY: response: " + object);
                    try {
                        JSONObject json = new JSONObject((String) object);
                        String status = json.getString("status");

                        if (status.equals("00")) {
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 8803: {
                    try {
                        JSONObject json = new JSONObject((String) object);
                        String status = json.getString("status");

                        if (status.equals("00")) {
                            String pan = json.getString("PAN");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }


                // Message types without a case are logged by the line above the switch and
                // otherwise ignored.
                default:
                    break;
            }
        }

    };

}
