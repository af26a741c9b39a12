/*
 * A single shared requester that keeps the host fragment weakly, along with the request code and
 * permission of the current request. request classifies the permission's current state and either
 * reports at once or asks the system, and onRequestPermissionsResult classifies the system's
 * answer. Both report through dispatch, which finds the host's public method annotated with the
 * matching code and calls it with the result and a callback. Because this state is shared, the
 * three setters must be called before each request, and a new request overwrites the previous one.
 */
package net.garrimex.core.util.permission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * Asks for one runtime permission on behalf of a fragment and reports the outcome to the
 * fragment's method marked @Permission(requestCode = the code set here). The fragment passes
 * its onRequestPermissionsResult on to onRequestPermissionsResult(boolean).
 */
public class GarriMexPermissions {

    private static final GarriMexPermissions INSTANCE = new GarriMexPermissions();

    /**
     * Weak, so the singleton does not keep a destroyed fragment alive; every use checks for null.
     */
    private WeakReference<Fragment> mHost = new WeakReference<>(null);
    private int mRequestCode;
    private String mPermission;

    public static GarriMexPermissions getInstance() {
        return INSTANCE;
    }

    public GarriMexPermissions setHost(Fragment host) {
        mHost = new WeakReference<>(host);
        return this;
    }

    public GarriMexPermissions setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public GarriMexPermissions setRequestPermission(String permission) {
        mPermission = permission;
        return this;
    }

    public void request() {
        Fragment host = mHost.get();
        // A detached fragment has no context, so the request is dropped without any callback.
        if (host == null || host.getContext() == null) {
            return;
        }
        // Below API 23 permissions are granted at install time, so NONE is reported without
        // asking.
        if (TextUtils.isEmpty(mPermission) || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            dispatch(Permission.Result.NONE);
        } else if (ContextCompat.checkSelfPermission(host.getContext(), mPermission) == PackageManager.PERMISSION_GRANTED) {
            dispatch(Permission.Result.GRANTED);
        } else if (host.shouldShowRequestPermissionRationale(mPermission)) {
            dispatch(Permission.Result.RATIONAL);
        } else {
            // The answer arrives in the fragment's onRequestPermissionsResult with mRequestCode,
            // and the fragment must forward it here.
            host.requestPermissions(new String[]{mPermission}, mRequestCode);
        }
    }

    public void onRequestPermissionsResult(boolean granted) {
        Fragment host = mHost.get();
        if (host == null) {
            return;
        }
        if (granted) {
            dispatch(Permission.Result.GRANTED);
        } else if (host.shouldShowRequestPermissionRationale(mPermission)) {
            dispatch(Permission.Result.DENIED);
        } else {
            dispatch(Permission.Result.GO_SETTING);
        }
    }

    private void dispatch(Permission.Result result) {
        final Fragment host = mHost.get();
        if (host == null) {
            return;
        }
        // The callback holds host strongly, but only for as long as the host method keeps the
        // callback.
        IPermissionCallback callback = new IPermissionCallback() {
            @Override
            public void onPermissionRational() {
                host.requestPermissions(new String[]{mPermission}, mRequestCode);
            }

            @Override
            public void onPermissionIgnored() {
                if (host.getContext() != null) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", host.getContext().getPackageName(), null));
                    host.startActivity(intent);
                }
            }
        };
        // getMethods sees only public methods, inherited ones included. The first method with the
        // matching code is called and the search stops; a host without one gets nothing.
        for (Method method : host.getClass().getMethods()) {
            Permission permission = method.getAnnotation(Permission.class);
            if (permission != null && permission.requestCode() == mRequestCode) {
                try {
                    // The method must take exactly (Permission.Result, IPermissionCallback);
                    // otherwise invoke throws and the error is only printed.
                    method.invoke(host, result, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }
}
