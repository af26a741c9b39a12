package net.garrimex.core.util.permission;

/**
 * Handed to the @Permission method so it can follow up on a refusal.
 */
public interface IPermissionCallback {

    /**
     * Asks for the permission again (after the rationale was shown).
     */
    void onPermissionRational();

    /**
     * Opens the app's system settings, where a permanently refused permission can be granted.
     */
    void onPermissionIgnored();
}
