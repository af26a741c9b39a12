/*
 * Carries a result callback across processes as a Parcelable. Writing it sends the binder of a
 * lazily created CallbackStub. Reading it back wraps the received binder through asInterface, so
 * results sent through the reader's receiver reach onResult of the writer's instance.
 */
package app.resultreceiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class CallbackReceiver implements Parcelable {
    public static final Creator<CallbackReceiver> CREATOR = new Creator<CallbackReceiver>() {
        @Override
        public CallbackReceiver createFromParcel(Parcel in) {
            return new CallbackReceiver(in);
        }

        @Override
        public CallbackReceiver[] newArray(int size) {
            return new CallbackReceiver[size];
        }
    };
    /**
     * Always null, so CallbackStub.send runs onResult on the thread that delivered the call.
     */
    final Handler handler = null;
    ResultReceiverCallback receiver;

    CallbackReceiver(Parcel parcel) {
        // A null binder leaves receiver null; the next writeToParcel then creates a local stub
        // instead.
        this.receiver = ResultReceiverCallback.ResultReceiverStub.asInterface(parcel.readStrongBinder());
    }

    /**
     * Empty hook for subclasses; it receives each result code and bundle.
     */
    protected void onResult(int resultCode, Bundle extras) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Synchronized so that concurrent writes create at most one stub and every parcel carries
        // the same binder.
        synchronized (this) {
            if (this.receiver == null) {
                this.receiver = new CallbackStub();
            }

            out.writeStrongBinder(this.receiver.asBinder());
        }
    }

    class CallbackStub extends ResultReceiverCallback.ResultReceiverStub {
        @Override
        public void send(int resultCode, Bundle resultData) {
            Handler h = CallbackReceiver.this.handler;
            if (h != null) {
                CallbackReceiver.this.handler.post(CallbackReceiver.this.new ResultTask(resultCode, resultData));
            } else {
                CallbackReceiver.this.onResult(resultCode, resultData);
            }

        }
    }

    class ResultTask implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultTask(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            CallbackReceiver.this.onResult(this.resultCode, this.resultData);
        }
    }
}
