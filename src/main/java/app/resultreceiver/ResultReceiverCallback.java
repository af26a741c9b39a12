/*
 * Defines a one-method Binder interface for delivering a result code and an optional Bundle, with
 * a stub for the receiving side and a proxy for the sending side. The stub registers itself under
 * the descriptor, so asInterface returns the stub directly inside its own process and wraps a
 * remote binder in a proxy otherwise. The proxy writes the code, a presence marker and the bundle
 * as a one-way transaction. The stub's onTransact reads them back in that order and calls send.
 */
package app.resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ResultReceiverCallback extends IInterface {

    void send(int resultCode, Bundle resultData) throws RemoteException;

    abstract class ResultReceiverStub extends Binder implements ResultReceiverCallback {
        public ResultReceiverStub() {
            // Registering here lets queryLocalInterface find this object in its own process, which
            // skips parceling.
            this.attachInterface(this, "android.support.v4.os.IResultReceiver");
        }

        public static ResultReceiverCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("android.support.v4.os.IResultReceiver");
            return iin instanceof ResultReceiverCallback ? (ResultReceiverCallback) iin : new ResultReceiverProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    // Answers the platform's descriptor query without reading any data.
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION:
                    data.enforceInterface("android.support.v4.os.IResultReceiver");
                    int resultCode = data.readInt();
                    Bundle resultData;
                    // A nonzero marker means a Bundle follows; this must mirror the proxy's 1 or 0
                    // write.
                    if (0 != data.readInt()) {
                        resultData = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        resultData = null;
                    }

                    this.send(resultCode, resultData);
                    return true;
                default:
                    // Other codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static ResultReceiverCallback getDefaultImpl() {
            return ResultReceiverProxy.defaultImpl;
        }

        private static class ResultReceiverProxy implements ResultReceiverCallback {
            private IBinder remote;
            public static ResultReceiverCallback defaultImpl;

            ResultReceiverProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void send(int resultCode, Bundle resultData) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    data.writeInt(resultCode);
                    if (resultData != null) {
                        data.writeInt(1);
                        resultData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // With FLAG_ONEWAY the call returns without waiting and has no reply parcel,
                    // so remote exceptions never reach the caller.
                    boolean _status = this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
                    // A false status falls back to the default implementation when one is set;
                    // otherwise the result is lost.
                    if (!_status && ResultReceiverStub.getDefaultImpl() != null) {
                        ResultReceiverStub.getDefaultImpl().send(resultCode, resultData);
                        return;
                    }
                } finally {
                    data.recycle();
                }

            }
        }
    }
}
