/*
 * Forwards a tap on an item in the horizontal login-type list to LoginDialog2.startLogin, so the
 * fast-click and agreement checks apply.
 */
package app.dialog;

import android.app.Activity;

import com.zalnovio.sdk.ui.view.recycler.RecyclerItemCallback;

public class LandscapeLoginItemCallback extends RecyclerItemCallback {
    public final LoginDialog2 loginDialog;
    public final Activity activity;

    public LandscapeLoginItemCallback(LoginDialog2 loginDialog, Activity activity) {
        this.loginDialog = loginDialog;
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position, Object model, int tag, Object holder) {
        // The item model is cast to the login type string held in the adapter's data.
        String loginType = (String) model;
        LoginDialog2.startLogin(loginDialog, activity, loginType);
    }
}
