/*
 * Base presenter typed by its view and repository, with a reflective factory that builds the
 * presenter a fragment declares. createFor reads the fragment's generic superclass and takes its
 * first type argument. It then tries that class's public constructors until one takes only context
 * and page parameters.
 */
package net.garrimex.core.mvp;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base of the presenters: keeps the context they were created with.
 */
public abstract class AbsPresenter<V extends IView, R extends IRepository> {

    protected Context mContext;

    public AbsPresenter(Context context) {
        mContext = context;
    }

    /**
     * Whether a connected network is available right now.
     */
    public abstract boolean isNetworkAvailable();

    /**
     * Creates the presenter P that a page names as its first type argument, with the constructor
     * it has: each parameter gets the page's context or the page, whichever it takes.
     */
    @SuppressWarnings("unchecked")
    public static <P> P createFor(Fragment page) {
        Type type = page.getClass().getGenericSuperclass();
        // Climbs the superclass chain until a parameterized type appears, so some superclass of
        // the page must be generic.
        while (!(type instanceof ParameterizedType)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        Type presenterType = ((ParameterizedType) type).getActualTypeArguments()[0];
        // A generic presenter type gives its raw class.
        Class<?> presenterClass = (Class<?>) (presenterType instanceof ParameterizedType
                ? ((ParameterizedType) presenterType).getRawType() : presenterType);
        // getConstructors returns no fixed order, so when several constructors fit, which one is
        // used is not fixed.
        for (Constructor<?> constructor : presenterClass.getConstructors()) {
            Class<?>[] paramTypes = constructor.getParameterTypes();
            Object[] args = new Object[paramTypes.length];
            boolean fits = true;
            for (int i = 0; i < paramTypes.length && fits; i++) {
                // Any type a Context can be assigned to, such as Context itself or Object, gets
                // the context; this test runs before the page test.
                if (paramTypes[i].isAssignableFrom(Context.class)) {
                    args[i] = page.requireContext();
                } else if (paramTypes[i].isInstance(page)) {
                    args[i] = page;
                } else {
                    fits = false;
                }
            }
            // A constructor with no parameters always fits.
            if (fits) {
                try {
                    return (P) constructor.newInstance(args);
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot create " + presenterClass.getName(), e);
                }
            }
        }
        throw new IllegalStateException("No usable constructor in " + presenterClass.getName());
    }
}
