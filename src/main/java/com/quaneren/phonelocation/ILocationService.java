/*
 * Defines the service-side contract for registering and removing location callbacks and for
 * starting and stopping live requests, together with a Binder stub that turns incoming
 * transactions into those calls. A client writes the interface token and any callback binder into
 * a Parcel, and Stub.onTransact checks the token, unpacks the arguments, calls the concrete
 * implementation and writes an empty success reply.
 */
package com.quaneren.phonelocation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILocationService extends IInterface {
    /**
     * 注册回调接口
     *
     * @param callback
     */
    public void registerCallback(ILocationServiceCallback callback)
            throws RemoteException;

    /**
     * 注销回调接口
     *
     * @param callback
     */
    public void unregisterCallback(ILocationServiceCallback callback)
            throws RemoteException;

    /**
     * 开始实时请求
     */
    public void startRequest() throws RemoteException;

    /**
     * 停止实时请求
     */
    public void stopRequest() throws RemoteException;

    /**
     * 本地实现 ILocationService 接口的抽象类
     */
    public abstract class Stub extends Binder implements ILocationService {
        /**
         * 唯一标识
         */
        private static final String DESCRIPTOR = "com.quaneren.phonelocation.ILocationService";
        /**
         * 客户端远程调用服务端方法时识别调用的方法是哪一个
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * Transaction codes run one after another from FIRST_CALL_TRANSACTION, so the caller and
         * this stub must use the same order for each method to map to the right case.
         */
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION+1;
        static final int TRANSACTION_startRequest = IBinder.FIRST_CALL_TRANSACTION+2;
        static final int TRANSACTION_stopRequest = IBinder.FIRST_CALL_TRANSACTION+3;
        /**
         * 构造方法
         */
        public Stub() {
            // Registering the descriptor lets a queryLocalInterface call in the same process
            // return this object directly instead of going through a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * 实现该接口的远程调用，服务端利用onTransact()方法根据不同的请求调用实现好的或者默认的方法
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the system's interface query with the descriptor, so a peer can check
                // which contract this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCallback:
                    // Throws if the caller wrote a different interface token, so data meant for
                    // another interface is never read as these arguments.
                    data.enforceInterface(DESCRIPTOR);
                    ILocationServiceCallback _arg0;
                    // Converts the received binder into a callback; this yields null for a null
                    // binder, the local object for an in-process callback, or a proxy otherwise.
                    _arg0 = ILocationServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    // Marks the reply as successful so the caller's readException returns
                    // normally.
                    reply.writeNoException();
                    return true;

                case TRANSACTION_unregisterCallback:
                    data.enforceInterface(DESCRIPTOR);
                    ILocationServiceCallback _arg1;
                    _arg1 = ILocationServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg1);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_startRequest:
                    data.enforceInterface(DESCRIPTOR);
                    this.startRequest();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_stopRequest:
                    data.enforceInterface(DESCRIPTOR);
                    this.stopRequest();
                    reply.writeNoException();
                    return true;
            }

            // Codes not handled here fall through to Binder, which returns false for unknown
            // transactions.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

}
