/*
 * Keeps one outgoing RFCOMM connection to a paired device in a process-wide singleton. connect()
 * starts a ConnectThread that cancels discovery, tries to bond, then retries the socket until it
 * connects, is asked to exit or fails too often. On success the thread publishes the socket and
 * its streams in the outer fields and ends. Progress goes out as numbered messages on the Handler
 * from setHandler, and mState is read and written under the service's lock.
 */
package com.vellavia.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.elrinex.mpos.tools.AppLogger;
import com.renvora.BluetoothWatchService.ClsUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

public class BluetoothService {
    /**
     * Null when the device has no adapter, in which case the constructor starts in STATE_ERROR.
     */
    private BluetoothAdapter mAdapter = null;
    /**
     * Must be set before connect or connectExit, because run and connectExit call obtainMessage on
     * it with no null check.
     */
    private Handler mhandler;
    private ConnectThread mConnectThread = null;
    private BluetoothSocket mSocket;
    /**
     * Counts consecutive failed connect() calls on the service, so the count carries across
     * threads; reset on success and after the 21st failure.
     */
    private int connectCount = 0;
    private static final String TAG = "BluetoothService";
    private static final String strPsw = "123456";

    private static final UUID MY_UUID_SECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * After construction, read and written only through the synchronized getState and setState.
     */
    private int mState;

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_ERROR = 4;

    /**
     * Assigned only after a successful connection and never reset here, so they can still refer to
     * a socket that connectExit has closed.
     */
    private InputStream inStream = null;
    private OutputStream outStream = null;

    /**
     * The JVM creates the instance when getInstance first touches this holder, and class
     * initialization makes that happen once across threads.
     */
    private static class SingletonFactory {
        private static BluetoothService instance = new BluetoothService();
    }

    private BluetoothService() {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null != mAdapter) {
            mState = STATE_NONE;
        } else {
            mState = STATE_ERROR;
        }
        Log.i(TAG, "init " + mAdapter);
    }

    public static BluetoothService getInstance() {
        return SingletonFactory.instance;
    }

    public InputStream getInStream() {
        return inStream;
    }

    public OutputStream getOutStream() {
        return outStream;
    }

    public BluetoothSocket getMSocket() {
        return mSocket;
    }

    public Object readResolve() {

        return getInstance();
    }

    public void setHandler(Handler handler) {
        mhandler = handler;

    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
    }

    /**
     * An absent or finished thread is told to exit, which closes its socket and clears
     * mConnectThread, and only then is the new thread assigned and started. A live thread instead
     * gets the device through connectDevice, which restarts it while its flag is non-zero.
     */
    public synchronized void connect(BluetoothDevice device) {
        if (null == mConnectThread || !mConnectThread.isAlive()) {
            if (null != mConnectThread) {
                mConnectThread.connectExit();
            }
            mConnectThread = new ConnectThread(device);
            mConnectThread.start();
            setState(STATE_CONNECTING);
        } else {
            mConnectThread.connectDevice(device);
            AppLogger.e("mConnectThread is  busy");
        }

    }

    public synchronized void stop() {
        if (null != mConnectThread) {
            connectExit();
        }
        setState(STATE_NONE);
    }

    private class ConnectThread extends Thread {
        private BluetoothDevice mCurrentDevice = null;
        /**
         * Volatile because connectDevice writes it from the caller's thread while run reads it.
         */
        private volatile BluetoothDevice mUserPairDevice = null;
        private String mSocketType;// 连接类型标识
        private volatile BluetoothSocket mmSocket;// 蓝牙客户端socket
        private InputStream mmInStream;// 输入流
        private OutputStream mmOutStream;// 输出流
        private volatile int isLoop;// 循环标识:0-不循环；1-循环；2-退出中

        public ConnectThread() {
            mCurrentDevice = null;
            mmSocket = null;
            mSocketType = "Secure";
            isLoop = 0;
        }

        public ConnectThread(BluetoothDevice device) {
            mUserPairDevice = device;
            mCurrentDevice = null;
            mmSocket = null;
            mSocketType = "Secure";
            isLoop = 0;
        }

        @Override
        @TargetApi(10)
        public void run() {
            isLoop = 1;
            setName("ConnectThread" + mSocketType);
            Log.i(TAG, "ConnectThread run----------");
            Message msg = null;

            // The outer pass ends when the adapter is off, when the flag stops being 1, or after a
            // successful connection.
            while (1 == isLoop) {
                if (!mAdapter.isEnabled()) {
                    isLoop = 0;
                    return;
                }
                if (mAdapter.isDiscovering()) {
                    mAdapter.cancelDiscovery();
                }
                // Bonding is only tried when the device has no bond; a null device is just logged.
                autoBond(mUserPairDevice, strPsw);
                mCurrentDevice = mUserPairDevice;

                // Inner retry loop for the chosen device; failure paths below either sleep 50 ms
                // and retry, or end the thread once connectExit has set the flag to 2.
                while (1 == isLoop && null != mCurrentDevice) {
                    setState(BluetoothService.STATE_CONNECTING);

                    Log.i(TAG, "will connect device: " + mCurrentDevice.getName());
                    try {
                        // From API level 10 the insecure variant is used, so no authenticated link
                        // key is required; both use the same UUID.
                        if (android.os.Build.VERSION.SDK_INT >= 10) {
                            mmSocket = mCurrentDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID_SECURE);
                        } else {
                            mmSocket = mCurrentDevice.createRfcommSocketToServiceRecord(MY_UUID_SECURE);
                        }
                    } catch (IOException e) {
                        // connectExit moves the flag from 1 to 2, clears mConnectThread and sends
                        // message 22, so after the pause the loop check fails and the thread ends.
                        connectExit();
                        Log.i(TAG, "Socket Type: " + mSocketType + "create() failed");
                        try {
                            Thread.sleep(50);// 连接失败，休眠50ms再去连接
                        } catch (InterruptedException ie) {
                        }
                        continue;
                    }
                    try {
                        mmSocket.connect();
                        // When connect() returns without throwing but the socket reports not
                        // connected, message 22 is sent and execution goes on to fetch the
                        // streams.
                        if (!mmSocket.isConnected()) {
                            msg = mhandler.obtainMessage(22);
                            msg.sendToTarget();
                        }
                    } catch (Exception e) {
                        try {
                            mmSocket.close();
                        } catch (IOException ce) {
                        }
                        msg = mhandler.obtainMessage(22);
                        msg.sendToTarget();
                        // With the count at 0, the 21st consecutive failure makes it 21 > 20: it
                        // resets to 0, the flag becomes 0 to end both loops, and message 21
                        // follows the 22 already sent.
                        connectCount++;
                        if (connectCount > 20) {
                            Log.i("xgd", "连接失败了" + connectCount + "次");
                            connectCount = 0;
                            isLoop = 0;
                            msg = mhandler.obtainMessage(21);
                            msg.sendToTarget();
                        }
                        try {
                            // The next pass sets STATE_CONNECTING again, so STATE_ERROR holds only
                            // during the 50 ms pause unless the retry limit ended the loop.
                            setState(BluetoothService.STATE_ERROR);
                            Log.e(TAG, "Socket Type: " + mSocketType + " connect() failed", e);
                            Thread.sleep(50);
                        } catch (Exception e1) {
                            Log.e(TAG, "Thread.sleep(50) failed ", e1);
                        }
                        continue;
                    }

                    Log.i(TAG, "ConnectThread connected " + mCurrentDevice.getName() + "----------");

                    // Get the BluetoothSocket input and output streams
                    try {
                        mmInStream = mmSocket.getInputStream();
                        mmOutStream = mmSocket.getOutputStream();
                    } catch (IOException e) {
                        Log.e(TAG, "mmSocket sockets not created", e);
                        connectExit();
                        try {
                            Thread.sleep(50);// 连接失败，休眠50ms再去连接
                        } catch (InterruptedException ie) {

                        }
                        continue;
                    }

                    Log.i(TAG, "ConnectedThread mmInStream: " + mmInStream + " mmOutStream: " + mmOutStream);

                    if (null == mmInStream || null == mmOutStream) {
                        connectExit();
                        try {
                            Thread.sleep(50);// 连接失败，休眠50ms再去连接
                        } catch (InterruptedException ie) {

                        }
                        continue;
                    }

                    // Publishes the connection, clears the failure count, sends message 2 and sets
                    // the flag to 0 so both loops end with the socket left open.
                    setState(BluetoothService.STATE_CONNECTED);
                    connectCount = 0;
                    mSocket = mmSocket;
                    inStream = mmInStream;
                    outStream = mmOutStream;
                    msg = mhandler.obtainMessage(2);
                    msg.sendToTarget();
                    isLoop = 0;

                    Log.i(TAG, "BEGIN mConnectedThread");
                }
                // The flag is still 1 here only when no device was chosen; the thread then waits
                // 200 ms and reads mUserPairDevice again.
                if (1 != isLoop) {
                    break;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Log.d(TAG, "连接异常");
                }

            }
            Log.i(TAG, "Exit connect thread----------");
            // Resetting to 0 makes a later connectDevice on this thread only record the device
            // instead of restarting.
            isLoop = 0;

        }

        /**
         * Runs on this thread or a caller's thread. Only a running flag of 1 moves to 2.
         * mConnectThread is cleared under the outer lock and only if it still points here, so a
         * replacement already assigned is kept. An exception is only logged and skips message 22.
         */
        public void connectExit() {
            if (1 == isLoop) {
                isLoop = 2;
            }
            try {
                if (null != mmSocket) {
                    mmSocket.close();
                }
                synchronized (BluetoothService.this) {
                    if (mConnectThread == this) {
                        mConnectThread = null;
                    }
                }
                Message msg = mhandler.obtainMessage(22);
                msg.sendToTarget();
                Log.i(TAG, "ConnectThread connectExit ------");
            } catch (Exception e) {
                Log.i(TAG, "ConnectThread cancle ------" + e.toString());
            }
        }

        /**
         * Called from connect with the service lock held. The device is stored first; if the flag
         * is 1 or 2 this thread is told to exit and a new one is started for the device.
         */
        public void connectDevice(BluetoothDevice device) {
            Log.i(TAG, "ConnectThread connectDevice----------");
            mUserPairDevice = device;

            if (0 != isLoop)// 蓝牙标识处于连接中
            {
                connectExit();
                mConnectThread = new ConnectThread(device);
                mConnectThread.start();
                setState(STATE_CONNECTING);
            }
        }

        public BluetoothDevice getCurrentDevice() {
            return mCurrentDevice;
        }
    }

    /**
     * For a device in BOND_NONE, calls ClsUtils setPin, createBond and cancelPairingUserInput in
     * that order; an exception is logged and the connection attempt continues.
     */
    private void autoBond(BluetoothDevice bondDevice, String strPsw) {
        if (bondDevice == null) {
            Log.e("autoBond", "Bond Device not be null");
            return;
        }
        if (bondDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                // 手机和蓝牙采集器配对
                ClsUtils.setPin(bondDevice.getClass(), bondDevice, strPsw);
                ClsUtils.createBond(bondDevice.getClass(), bondDevice);
                ClsUtils.cancelPairingUserInput(bondDevice.getClass(), bondDevice);
                Log.e("BondState", "createBond--end");
            } catch (Exception e) {
                Log.e("ClsUtils", e.toString());
            }
        }
    }

    /**
     * Matches by address against the bonded set; no adapter, or an exception such as a null
     * argument with a non-empty set, gives false.
     */
    public static boolean matchBtDevice(BluetoothDevice bluetoothDevice) {
        BluetoothAdapter toothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (toothAdapter == null) {
            return false;
        }
        Set<BluetoothDevice> set = toothAdapter.getBondedDevices();

        try {
            for (BluetoothDevice device : set) {
                String devAddress = device.getAddress();
                String curAddress = bluetoothDevice.getAddress();
                if (devAddress.equals(curAddress)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses substring matching, so "BT" matches a bonded device named "BT-100"; empty input, no
     * adapter or an exception give false.
     */
    public static boolean matchBtNameDevice(String strName) {
        if (TextUtils.isEmpty(strName)) {
            return false;
        }

        BluetoothAdapter toothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (toothAdapter == null) {
            return false;
        }
        Boolean bRet = false;

        try {
            Set<BluetoothDevice> set = toothAdapter.getBondedDevices();
            for (BluetoothDevice device : set) {
                String devName = device.getName();
                if (null != devName && devName.contains(strName)) {
                    bRet = true;
                    break;
                }
            }

        } catch (Exception e) {
            return false;
        }

        return bRet;

    }

    private void sendBluetoothBroadcast(Context context, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        context.sendBroadcast(intent);

    }

    /**
     * After a successful connection this still returns the device, since the finished thread stays
     * in mConnectThread until connectExit clears it.
     */
    public synchronized BluetoothDevice getCurrentDevice() {
        if (null == mConnectThread) {
            return null;
        } else {
            return mConnectThread.getCurrentDevice();
        }
    }

    /**
     * STATE_NONE is set even when there is no thread to stop.
     */
    public synchronized void connectExit() {
        if (null != mConnectThread) {
            mConnectThread.connectExit();
        } else {
            Log.i("", "connectExit---mConnectThread = null");
        }
        setState(STATE_NONE);
    }

}
