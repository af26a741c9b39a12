/*
 * Holds a process-wide subscriber list and sends each posted event to the main thread. There, for
 * every subscriber, it picks the onEventComing overload whose parameter is the most specific
 * supertype of the event's runtime class. Because the list is copy-on-write, register and
 * unregister can be called from any thread. The method lookup runs again for every delivery.
 */
package net.garrimex.core.util.bus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A small in-process event bus. A posted event goes, on the main thread, to each registered
 * object's public method onEventComing whose parameter type is the closest one the event fits.
 */
public class EventBus {

    private static final String METHOD_NAME = "onEventComing";
    private static final EventBus DEFAULT = new EventBus();

    private final List<Object> mSubscribers = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        // Duplicate registration is ignored, so each object receives a given event at most once.
        if (!mSubscribers.contains(subscriber)) {
            mSubscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        mSubscribers.remove(subscriber);
    }

    public void post(final Object event) {
        // On the main thread the event is delivered synchronously, before post returns; from any
        // other thread it is queued and delivered later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mMainHandler.post(() -> deliver(event));
        }
    }

    private void deliver(Object event) {
        for (Object subscriber : mSubscribers) {
            // Looked up for each subscriber on each event; nothing is cached.
            Method method = findMethod(subscriber.getClass(), event.getClass());
            if (method == null) {
                // Subscribers without a fitting method are skipped silently.
                continue;
            }
            try {
                method.setAccessible(true);
                method.invoke(subscriber, event);
            } catch (Exception e) {
                // A throwing subscriber is only printed, and the others still get the event.
                e.printStackTrace();
            }
        }
    }

    /**
     * The onEventComing(X) with the most specific X that the event type fits, or null.
     */
    private static Method findMethod(Class<?> subscriberClass, Class<?> eventClass) {
        Method found = null;
        // getMethods lists public methods, inherited ones included, so only public handlers are
        // found.
        for (Method method : subscriberClass.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            // Bridge methods are skipped because they only forward to the real method.
            if (!METHOD_NAME.equals(method.getName()) || method.isBridge() || params.length != 1
                    || !params[0].isAssignableFrom(eventClass)) {
                continue;
            }
            // The candidate is replaced when the new parameter type is a subtype of it. For
            // example, for an event class E extending EventCenter, both onEventComing(EventCenter)
            // and onEventComing(E) fit, and the E one wins.
            if (found == null || found.getParameterTypes()[0].isAssignableFrom(params[0])) {
                found = method;
            }
        }
        return found;
    }
}
