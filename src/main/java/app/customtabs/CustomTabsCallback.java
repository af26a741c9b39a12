package app.customtabs;

import android.os.IInterface;

/**
 * Binder-facing callback a client hands to the custom tabs service with each session.
 */
public interface CustomTabsCallback extends IInterface {
}
