/*
 * Defines a one-method callback that the location service uses to ask a client for its position,
 * plus a stub for receiving it and a proxy for sending it over Binder. asInterface picks the path:
 * same-process callers get the local stub, while remote binders are wrapped in Proxy.
 * Proxy.requestLocation sends a synchronous transaction with the descriptor token, and the
 * receiving stub's onTransact checks that token before calling requestLocation. If the transaction
 * is not handled and a default implementation is set, the proxy calls that implementation instead.
 */
package com.quaneren.phonelocation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 回调接口
 */
public interface ILocationServiceCallback extends IInterface {
    /**
     * 请求位置信息
     *
     * @throws RemoteException
     */
    public void requestLocation() throws RemoteException;

    /**
     * 本地实现 ILocationServiceCallback 接口的抽象类
     */
    public abstract class Stub extends Binder implements ILocationServiceCallback {
        /**
         * 唯一标识
         */
        private static final String DESCRIPTOR = "com.quaneren.phonelocation.ILocationServiceCallback";

        /**
         * 客户端远程调用服务端方法时识别调用的方法是哪一个
         */
        public static final int TRANSACTION_requestLocation = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Attaching the descriptor is what makes asInterface return this object without a proxy
         * when caller and callee share a process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_requestLocation:
                    // Rejects parcels whose interface token differs from this descriptor before
                    // any callback runs.
                    data.enforceInterface(DESCRIPTOR);
                    this.requestLocation();
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes go to Binder, which reports them as not handled by returning false.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns null for a null binder, so callers must check the result before calling through
         * it.
         */
        public static ILocationServiceCallback asInterface(IBinder obj) {
            if(null==obj){
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            
            // The instanceof check guards against a local object registered under this descriptor
            // that does not implement the callback type.
            if(((iin !=null) && (iin instanceof ILocationServiceCallback))){
                return (ILocationServiceCallback) iin;
            }

            return new ILocationServiceCallback.Stub.Proxy(obj);
        }

        public static ILocationServiceCallback getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }


        private static class Proxy implements ILocationServiceCallback {
            /**
             * Stays null unless assigned elsewhere; while null, a failed transaction is not
             * redirected.
             */
            public static ILocationServiceCallback sDefaultImpl;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }


            @Override
            public void requestLocation() throws RemoteException {
                // Both parcels come from the shared pool and must go back to it, which the finally
                // block does even when transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make this a blocking two-way call that waits for the reply
                    // parcel.
                    boolean _status = remote.transact(TRANSACTION_requestLocation, _data, _reply, 0);
                    // A false status means the remote side did not handle the code; only then, and
                    // only with a default set, is the call handled locally.
                    if ((!_status && Stub.getDefaultImpl() != null)) {
                        Stub.getDefaultImpl().requestLocation();
                        return;
                    }
                    // Rethrows an exception that the remote side wrote into the reply; a success
                    // marker written by writeNoException passes silently.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
