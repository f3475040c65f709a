/*
 * Carries a reply made of a package name and data across processes over Binder. A stub subclass
 * receives replies. asInterface gives a caller either that same object, when it lives in the
 * caller's process, or a proxy that turns onResponse into a transaction; onTransact unpacks that
 * transaction and calls the stub's own onResponse. Both sides must agree on the descriptor, the
 * transaction code and the order of the two strings.
 */
package smit.sdk.libs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 服务返回数据的回调（AIDL 方式）：服务以应答所属的包名和数据调用 onResponse。
 */
public interface TaskCallback extends IInterface {

    void onResponse(String packageName, String data) throws RemoteException;

    /**
     * stub
     */
    public static abstract class TaskCallbackStub extends Binder implements TaskCallback {
        /**
         * 接口描述符
         */
        private static final String DESCRIPTOR = "smit.sdk.service.TaskCallback";

        /**
         * 事务编号
         */
        static final int TRANSACTION_on_response = IBinder.FIRST_CALL_TRANSACTION + 0;

        public TaskCallbackStub() {
            // Registering the descriptor lets queryLocalInterface find this object, so callers in
            // the same process skip the parcel round trip.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * 获取接口实例
         */
        public static TaskCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof TaskCallback))) {
                return ((TaskCallback) iin);
            }
            // A remote binder, or a local one with another descriptor, is wrapped in a proxy that
            // marshals each call.
            return new TaskCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * 根据code，分发
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_on_response:
                    // Throws SecurityException when the interface token the proxy wrote does not
                    // match, so a mismatched interface fails at once.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in the order the proxy wrote: the package name first, then the data.
                    onResponse(data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * 代理
         */
        static class TaskCallbackProxy implements TaskCallback {
            private IBinder mRemote;

            TaskCallbackProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResponse(String packageName, String data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(data);
                    mRemote.transact(TRANSACTION_on_response, _data, _reply, 0);
                    // Rethrows here any exception the remote side recorded in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
