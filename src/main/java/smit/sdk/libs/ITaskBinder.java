/*
 * Binder interface for a task service, written in the shape of AIDL output. Callers send commands
 * with a TaskCallback, stop tasks, query readiness and register a callback. TaskBinderStub is the
 * receiving side: asInterface returns the local object inside the same process or wraps a remote
 * IBinder in TaskBinderProxy, and onTransact unpacks each call by transaction code. The proxy
 * writes arguments in a fixed order after the interface token, and the stub must read them in that
 * same order. Both sides must agree on DESCRIPTOR and the codes.
 */
package smit.sdk.libs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITaskBinder extends IInterface {

    /**
     * 发送命令
     */
    void sendCommand(String packageName, String command, String cancelFlag, TaskCallback callback) throws RemoteException;

    /**
     * 停止任务
     */
    void stopTask() throws RemoteException;

    /**
     * 是否准备就绪
     */
    boolean isReady() throws RemoteException;

    /**
     * 注册回调
     */
    void registerCallback(TaskCallback callback) throws RemoteException;

    /**
     * stub
     *
     */
    public static abstract class TaskBinderStub extends Binder implements ITaskBinder {
        /**
         * 接口描述符
         */
        private static final String DESCRIPTOR = "smit.sdk.service.ITaskBinder";

        /**
         * 事务编号
         */
        static final int TRANSACTION_is_ready = IBinder.FIRST_CALL_TRANSACTION + 0;
        /**
         * The codes are part of the wire contract, so renumbering breaks any peer built with the
         * old values.
         */
        static final int TRANSACTION_stop_task = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_send_command = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_regist_callback = IBinder.FIRST_CALL_TRANSACTION + 3;

        /**
         * 获取接口实例
         */
        public static ITaskBinder asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns the object itself only when it lives in this process
            // under DESCRIPTOR, letting calls skip marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ITaskBinder))) {
                return ((ITaskBinder) iin);
            }
            // Otherwise every call goes through Parcels to the remote binder.
            return new TaskBinderProxy(obj);
        }

        /**
         * 根据code，分发
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's interface query with the descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_is_ready:
                    // enforceInterface throws if the caller's token is not DESCRIPTOR, which
                    // rejects parcels meant for another interface.
                    data.enforceInterface(DESCRIPTOR);
                    boolean ret = this.isReady();
                    reply.writeNoException();
                    // The boolean travels as int 1 or 0, and the proxy reads any non-zero value as
                    // true.
                    reply.writeInt(((ret) ? (1) : (0)));
                    return true;
                case TRANSACTION_send_command:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads must follow the proxy's write order: package name, command, cancel
                    // flag, then callback binder. A null binder yields a null callback, since
                    // asInterface returns null for it.
                    sendCommand(data.readString(), data.readString(), data.readString(), TaskCallback.TaskCallbackStub.asInterface(data.readStrongBinder()));
                    // writeNoException marks success, so the proxy's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stop_task:
                    data.enforceInterface(DESCRIPTOR);
                    this.stopTask();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_regist_callback:
                    data.enforceInterface(DESCRIPTOR);
                    this.registerCallback(TaskCallback.TaskCallbackStub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * 代理
         */
        static class TaskBinderProxy implements ITaskBinder {
            private IBinder mRemote;

            TaskBinderProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * 是否准备就绪
             */
            @Override
            public boolean isReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a two-way call, so the calling thread blocks until the
                    // service replies.
                    mRemote.transact(TRANSACTION_is_ready, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply.
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    // Parcels come from a pool and are returned in finally, even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            /**
             * 停止任务
             */
            @Override
            public void stopTask() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_stop_task, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 发送命令
             */
            @Override
            public void sendCommand(String packageName, String command, String cancelFlag, TaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(command);
                    data.writeString(cancelFlag);
                    // A null callback is written as a null binder.
                    data.writeStrongBinder(((callback != null) ? (callback.asBinder()) : (null)));
                    mRemote.transact(TRANSACTION_send_command, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * 注册回调
             */
            @Override
            public void registerCallback(TaskCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(((callback != null) ? (callback.asBinder()) : (null)));
                    mRemote.transact(TRANSACTION_regist_callback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
