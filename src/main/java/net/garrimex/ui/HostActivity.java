package net.garrimex.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import net.garrimex.common.ConfigValues;
import net.garrimex.common.UserProfile;
import net.garrimex.config.GarriMexContext;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.ui.cs.ConversationFragment;
import net.garrimex.ui.cs.ElvaBotFragment;

/**
 * Hosts the customer-service pages in a plain full-screen container.
 * <p>
 * Intent extras: "user_id", "user_name", "server_id" (Strings, the player, kept in UserProfile);
 * "support_mode" (int, ConfigValues.INTENT_BOT_SUPPORT = 1 opens the bot page, the default,
 * INTENT_HUMAN_SUPPORT = 2 the agent conversation). All extras are also the page's arguments.
 */
public class HostActivity extends AppCompatActivity {

    private static WeakReference<HostActivity> sHost = new WeakReference<>(null);

    private FrameLayout mContainer;

    /**
     * The window of the showing host, or null when none is showing.
     */
    public static Window getHostWindow() {
        HostActivity host = sHost.get();
        return host == null ? null : host.getWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GarriMexContext.getInstance().init(getApplicationContext());
        sHost = new WeakReference<>(this);

        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        UserProfile.USER_ID = extras.getString("user_id", UserProfile.USER_ID);
        UserProfile.USER_NAME = extras.getString("user_name", UserProfile.USER_NAME);
        UserProfile.SERVER_ID = extras.getString("server_id", UserProfile.SERVER_ID);

        mContainer = new FrameLayout(this);
        mContainer.setId(View.generateViewId());
        setContentView(mContainer);
        EventBus.getDefault().register(this);

        // After a re-creation the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            boolean isHuman = extras.getInt("support_mode", ConfigValues.INTENT_BOT_SUPPORT) == ConfigValues.INTENT_HUMAN_SUPPORT;
            showPage(isHuman ? ConversationFragment.newInstance(extras) : ElvaBotFragment.newInstance(extras));
        }
    }

    private void showPage(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(mContainer.getId(), fragment).commitAllowingStateLoss();
    }

    /**
     * 1008 replaces the bot page with the agent conversation; 1009 opens "intent_url" in the
     * browser.
     */
    public void onEventComing(PageHoppingEvent event) {
        if (event.getCode() == 1008) {
            Bundle bundle = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            bundle.putInt("support_mode", ConfigValues.INTENT_HUMAN_SUPPORT);
            showPage(ConversationFragment.newInstance(bundle));
        } else if (event.getCode() == 1009 && event.getBundle() != null) {
            String url = event.getBundle().getString("intent_url");
            if (!TextUtils.isEmpty(url)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The bot page keeps the back press while a network check runs.
        Fragment page = getSupportFragmentManager().findFragmentById(mContainer.getId());
        if (page instanceof ElvaBotFragment && !((ElvaBotFragment) page).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (sHost.get() == this) {
            sHost.clear();
        }
        super.onDestroy();
    }
}
