/*
 * Holds one process-wide static list that the dialogs update themselves and that dismissAll walks.
 */
package registry;

import app.sdk.base.CustomDialog;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every CustomDialog on screen: a dialog adds itself when shown and removes itself when
 * dismissed.
 */
public class DialogRegistry {

    public static CopyOnWriteArrayList<CustomDialog> dialogs = new CopyOnWriteArrayList<>();

    /**
     * Dismisses every registered dialog.
     */
    public static void dismissAll() {
        // The copy-on-write list iterates over a snapshot, so a dialog that removes itself while
        // being dismissed does not disturb this loop.
        for (CustomDialog dialog : dialogs) {
            dialog.dismiss();
        }
    }
}
