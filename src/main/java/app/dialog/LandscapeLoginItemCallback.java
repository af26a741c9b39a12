package app.dialog;

import android.app.Activity;

import com.zalnovio.sdk.ui.view.recycler.RecyclerItemCallback;

import app.login.adapter.LoginTypeHorizontalAdapter;

public class LandscapeLoginItemCallback extends RecyclerItemCallback {
    public final LoginDialog2 loginDialog;
    public final Activity activity;

    public LandscapeLoginItemCallback(LoginDialog2 loginDialog, Activity activity) {
        this.loginDialog = loginDialog;
        this.activity = activity;
    }

    @Override
    public void onItemClick(int recyclerViewId, Object model, int clickViewId, Object viewHolder) {
        String eventName = (String) model;
        LoginTypeHorizontalAdapter.HorizontalViewHolder holder = (LoginTypeHorizontalAdapter.HorizontalViewHolder) viewHolder;
        LoginDialog2.launchDialog(loginDialog, activity, eventName);
    }
}
