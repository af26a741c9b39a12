/*
 * As a Runnable it does nothing until run, and then it scans the shared DialogRegistry list as it
 * stands at that moment.
 */
package registry;

import app.sdk.base.CustomDialog;

/**
 * Dismisses the registered dialogs built with the given tag.
 */
public class DismissEvent implements Runnable {
    public final String tag;

    public DismissEvent(String tag) {
        this.tag = tag;
    }

    @Override
    public void run() {
        for (CustomDialog dialog : DialogRegistry.dialogs) {
            // A null event tag matches no dialog, and calling equals on the event's tag means a
            // dialog with a null tag simply does not match.
            if (tag != null && tag.equals(dialog.tag)) {
                dialog.dismiss();
            }
        }
    }
}
