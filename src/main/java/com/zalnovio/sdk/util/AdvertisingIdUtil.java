/*
 * Fetches the advertising id by binding to the Play services id service, waiting for the
 * connection, then making one raw binder call with hand-written parcels. Every failure, including
 * a missing service or a timeout, ends as null. The binding is always released.
 */
package com.zalnovio.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Google advertising id, asked directly from the Google Play services advertising-id service
 * (the same binder call the ads-identifier client library makes), so no extra library is needed.
 * Blocking: call it off the main thread.
 */
public class AdvertisingIdUtil {

    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /** First call of the service interface: String getId(). */
    private static final int TRANSACTION_GET_ID = IBinder.FIRST_CALL_TRANSACTION;
    private static final long BIND_TIMEOUT_SECONDS = 10;

    /**
     * The advertising id, or null when Google Play services is missing or does not answer.
     */
    public static String getGoogleAdId(Context context) {
        AtomicReference<IBinder> binderRef = new AtomicReference<>();
        // The connection callback arrives on the main thread. If this method is called from the
        // main thread, the latch cannot be released in time, and the call returns null after 10
        // seconds.
        CountDownLatch connected = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The AtomicReference makes the binder set on the callback thread visible to the
                // waiting thread.
                binderRef.set(service);
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION);
        intent.setPackage(GMS_PACKAGE);
        boolean bound = false;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            if (!bound) return null;
            if (!connected.await(BIND_TIMEOUT_SECONDS, TimeUnit.SECONDS)) return null;
            IBinder binder = binderRef.get();
            if (binder == null) return null;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The interface token must match the service's descriptor, or the remote side
                // rejects the call.
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(TRANSACTION_GET_ID, data, reply, 0);
                // Rethrows an exception sent back by the service, which the catch below turns into
                // null.
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } catch (Exception e) {
            LogTool.e(e);
            return null;
        } finally {
            // Runs on every exit, including the early returns after a timeout, so an accepted
            // binding is not left open.
            if (bound) {
                context.unbindService(connection);
            }
        }
    }
}
