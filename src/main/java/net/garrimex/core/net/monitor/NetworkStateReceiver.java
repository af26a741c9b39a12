/*
 * Keeps a process-wide list of subscriber objects. On each connectivity broadcast it maps the
 * active network to a NetworkState and calls every matching method of each subscriber by
 * reflection. register and unregister share the list and mContext under the instance lock. The
 * first registration stores the application context and attaches the receiver to the system, and
 * removing the last subscriber detaches it and clears mContext, so each register needs a matching
 * unregister.
 */
package net.garrimex.core.net.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers connectivity changes to the @NetworkMonitor methods of the registered objects, on the
 * main thread. The receiver listens while at least one object is registered; the state present at
 * registration is not delivered, only later changes.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private static final NetworkStateReceiver INSTANCE = new NetworkStateReceiver();

    /**
     * Copy-on-write, so onReceive can iterate without the lock while register or unregister change
     * the list.
     */
    private final List<Object> mSubscribers = new CopyOnWriteArrayList<>();
    /**
     * Non-null exactly while the receiver is attached, so it also serves as the flag that decides
     * whether to attach or detach.
     */
    private Context mContext;

    public static NetworkStateReceiver getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Context context, Object subscriber) {
        // Duplicates are ignored, so one unregister always removes an object; contains compares
        // with equals.
        if (mSubscribers.contains(subscriber)) {
            return;
        }
        mSubscribers.add(subscriber);
        if (mContext == null) {
            // The application context is kept instead of the caller's, so no Activity context
            // stays referenced while subscribers remain.
            mContext = context.getApplicationContext();
            mContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void unregister(Object subscriber) {
        mSubscribers.remove(subscriber);
        // The mContext check keeps an unregister of an unknown object, or a repeated one, from
        // detaching a receiver that is not attached.
        if (mSubscribers.isEmpty() && mContext != null) {
            mContext.unregisterReceiver(this);
            mContext = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky broadcast replayed on registration carries no change.
        if (isInitialStickyBroadcast()) {
            return;
        }
        // The state is read once, and the same value goes to every subscriber.
        NetworkState state = getNetworkState(context);
        for (Object subscriber : mSubscribers) {
            // The methods are looked up again on every broadcast; nothing is cached.
            for (Method method : getMonitorMethods(subscriber.getClass())) {
                try {
                    method.invoke(subscriber, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static NetworkState getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as NONE.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkState.NONE;
        }
        // For example, a connected ethernet network falls to default and becomes OTHER.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkState.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkState.MOBILE;
            default:
                return NetworkState.OTHER;
        }
    }

    /**
     * The marked methods of the class and its superclasses, one per name (invoking the
     * superclass's Method still runs the override).
     */
    private static List<Method> getMonitorMethods(Class<?> clazz) {
        List<Method> methods = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Walks from the concrete class upward, stopping before Object; subclass methods are seen
        // first, so for a name marked in both classes the subclass's Method is kept.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Class<?>[] params = method.getParameterTypes();
                // Only methods with exactly one NetworkState parameter qualify; a marked method of
                // any other shape is silently ignored.
                if (method.isAnnotationPresent(NetworkMonitor.class) && params.length == 1
                        && params[0] == NetworkState.class && !names.contains(method.getName())) {
                    // Needed so private and package-private marked methods can be invoked.
                    method.setAccessible(true);
                    methods.add(method);
                    names.add(method.getName());
                }
            }
        }
        return methods;
    }
}
