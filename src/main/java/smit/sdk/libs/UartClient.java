/*
 * Sends command strings to a bound service and passes its replies to a ResponseListener. connect
 * binds by package and action. The connection callback wraps the binder as ITaskBinder and links a
 * death recipient, and a binder death clears that reference and binds again. sendToUart sets
 * indicator lights, marks cancel commands and calls sendCommand with taskCallback. If the service
 * is unbound, not yet connected, or the call throws, the listener gets "timeout". Replies
 * re-register the callback and are forwarded only when tagged with SmitConstant.packageName.
 */
package smit.sdk.libs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import smit.app.lib.Smit;
import smit.app.lib.SmitConstant;

public class UartClient {
    private String logTag = "UartAidl";
    private Context context;
    private ServiceConnection connection;
    private Intent serviceIntent;
    private ITaskBinder taskService;
    private boolean bound = false;
    private LedIndicator indicator = null;

    public interface ResponseListener {
        void onResponse(String response);
    }

    public UartClient() {
        super();
        this.serviceIntent = null;
        connection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only logs; recovery after the service process dies is driven by deathRecipient.
                Log.i(logTag, "binderDied: 连接断开了");
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                taskService = ITaskBinder.TaskBinderStub.asInterface(service);
                Log.i(logTag, "binderDied: 连接成功");
                //向下，通过断开回调进行实例释放
                try {
                    // Linking lets binderDied fire if the service process dies.
                    service.linkToDeath(deathRecipient, 0);
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
        };
    }


    /**
     * Uses the context and serviceIntent saved by connect and rebinds with the same connection, so
     * onServiceConnected fills taskService again.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            // A second death notice after the reference was cleared does nothing.
            if (taskService == null) {
                return;
            }
            Log.w(logTag, "binderDied: binder断开了");
            // 释放，再次绑定服务，走connected
            taskService.asBinder().unlinkToDeath(deathRecipient, 0);
            // With the reference cleared, sendToUart answers "timeout" until the rebind connects.
            taskService = null;
            serviceIntent.setPackage("smit.sdk.service");
            serviceIntent.setAction("smit.sdk.service");
            indicator = LedIndicator.getInstance(context);
            context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        }
    };


    private ResponseListener listener;

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }


    /**
     * 服务返回数据的回调    向上
     */
    public TaskCallback taskCallback = new TaskCallback.TaskCallbackStub() {
        @Override
        public void onResponse(String packageName, String data) {


            try {
                // 接收到数据后 立即重新注册回调
                indicator.setLights(false, false, false);
                // registerCallback is a synchronous binder call; a RemoteException here is only
                // printed and the data is still forwarded below.
                taskService.registerCallback(taskCallback);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
            // Responses tagged with any other package name are dropped.
            if (packageName.equals(SmitConstant.packageName)) {
                listener.onResponse(data);
            }


        }
    };


    public void connect(Context context) {
        serviceIntent = new Intent();
        this.context = context;
        serviceIntent.setPackage("smit.sdk.service");
        serviceIntent.setAction("smit.sdk.service");
        indicator = LedIndicator.getInstance(this.context);
        // bound records whether the bind request was accepted, not whether the service has
        // connected; taskService stays null until onServiceConnected runs.
        bound = this.context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    public void disconnect(Context context) {
        // bound stays true across binder deaths, so this also unbinds a connection that
        // deathRecipient re-established.
        if (bound) {
            Log.i(logTag, "binderDied: 333binder断开了");
            ITaskBinder service = taskService;
            if (service != null) {
                service.asBinder().unlinkToDeath(deathRecipient, 0);
            }
            // Unbinds through the context saved by connect, not the argument.
            this.context.unbindService(connection);
            bound = false;
        }
    }

    public void sendToUart(String frame) {
        Log.w(logTag, "send data to uart： " + frame);
        String cancelFlag = "";
        String cmdData = frame;

        if (bound) {
            // frame must be at least 12 characters long. Characters 8 to 11 equal to "db08" while
            // Smit.task is 8786 mark a cancel, which is sent as cancelFlag "isCancle".
            if (frame.substring(8, 12).equals("db08") && Smit.task == 8786) {
                Log.w(logTag, "Cancle Cancle Cancle Cancle");
                cancelFlag = "isCancle"; //取消任务标识
                indicator.setLights(true, false, false);
            } else {
                indicator.setLights(true, true, false);
            }

            try {
                // The field is read once into a local, so the null check and the call use the same
                // reference even if binderDied clears the field meanwhile.
                ITaskBinder service = taskService;
                if (service != null) {
                    service.sendCommand(SmitConstant.packageName, cmdData, cancelFlag, taskCallback);
                } else {
                    listener.onResponse("timeout");
                }
            } catch (RemoteException ex) {
                ex.printStackTrace();
                listener.onResponse("timeout");
            }
        } else {
            // When not bound, the reply is "timeout" at once so the caller is not left waiting.
            listener.onResponse("timeout");
        }
    }
}
