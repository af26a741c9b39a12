/*
 * Links a host method to one request code. The annotation is retained at runtime because
 * GarriMexPermissions matches the code by reflection, and Result tells the method which case
 * applied.
 */
package net.garrimex.core.util.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the public host method (Permission.Result, IPermissionCallback) that GarriMexPermissions
 * calls with the outcome of the request with this code.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Permission {

    /**
     * Must equal the code passed to setRequestCode. If two methods on one host share a code, only
     * one of them is called.
     */
    int requestCode();

    enum Result {
        /**
         * The permission is held.
         */
        GRANTED,
        /**
         * Nothing to ask: no permission was named, or the system grants it at install time.
         */
        NONE,
        /**
         * Refused before: explain, then ask again with IPermissionCallback.onPermissionRational.
         */
        RATIONAL,
        /**
         * Refused just now.
         */
        DENIED,
        /**
         * Refused for good: only the settings (IPermissionCallback.onPermissionIgnored) can grant it.
         */
        GO_SETTING
    }
}
