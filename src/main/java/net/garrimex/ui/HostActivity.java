/*
 * Runs the customer-service screen for the page chosen by "support_mode". onCreate copies the
 * player fields and log path from the intent extras into shared static fields and starts the async
 * init request. It then builds a vertical layout with the hidden support action above a page
 * container and places the first page. After that, pages change through the onEventComing
 * handlers, the FAQ flow callbacks and the search text watcher, all of which replace fragments in
 * the same container. Other code reaches the current window through a weak static reference that
 * onCreate sets and onDestroy clears.
 */
package net.garrimex.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import java.lang.ref.WeakReference;
import java.util.List;

import net.garrimex.common.API;
import net.garrimex.common.ConfigValues;
import net.garrimex.common.Const;
import net.garrimex.common.UserProfile;
import net.garrimex.config.GarriMexContext;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.http.callback.ReqCallback;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.event.SupportActionEvent;
import net.garrimex.data.localize.FaqHelper;
import net.garrimex.data.localize.LocalizeHelper;
import net.garrimex.data.localize.OperateHelper;
import net.garrimex.data.model.op.OperateSection;
import net.garrimex.ui.adapter.OperateViewPagerAdapter;
import net.garrimex.ui.cs.ConversationFragment;
import net.garrimex.ui.cs.ElvaBotFragment;
import net.garrimex.ui.faq.BaseFaqFragment;
import net.garrimex.ui.faq.SectionListFragment;
import net.garrimex.ui.faq.SectionRootFragment;
import net.garrimex.ui.helper.MessageSyncHelper;
import net.garrimex.ui.helper.ResponseMqttHelper;
import net.garrimex.ui.helper.StatisticHelper;
import net.garrimex.utils.ResResolver;

import org.json.JSONObject;

/**
 * Hosts the customer-service pages in a plain full-screen container.
 * <p>
 * Intent extras: "user_id", "user_name", "server_id" (Strings, the player, kept in UserProfile);
 * "support_mode" (int, ConfigValues.INTENT_BOT_SUPPORT = 1 opens the bot page, the default,
 * INTENT_HUMAN_SUPPORT = 2 the agent conversation, 3 the FAQ (the FAQ login type of
 * FaqPresenter), 4 the operation articles in tabs); "log_path" (String, the game's log file,
 * Const.LOG_UPLOAD_PATH). All extras are also the page's arguments.
 * Above the page sits the "contact support" action, shown while the bot page offers it
 * (SupportActionEvent); a tap opens the agent conversation.
 */
public class HostActivity extends AppCompatActivity implements BaseFaqFragment.OnFaqFlowListener {

    /**
     * Compared with the "support_mode" extra. Any value other than 3, 4 and INTENT_HUMAN_SUPPORT
     * falls through to the bot page.
     */
    private static final int MODE_FAQ = 3;
    private static final int MODE_OPERATION = 4;

    /**
     * Weak, so the static field never keeps a finished activity alive. It starts with a null
     * referent, so getHostWindow returns null before any host is created.
     */
    private static WeakReference<HostActivity> sHost = new WeakReference<>(null);

    /**
     * The page area. Its generated id is the target of every fragment replace and findFragmentById
     * call in this class.
     */
    private FrameLayout mContainer;
    private TextView mSupportAction;
    /**
     * Non-null only after showOperation has run, so onEventComing(OperateHelper) rebuilds tabs
     * only in operation mode.
     */
    private ViewPager2 mOperationPager;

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
        // Runs first, so the request and the helpers called below all come after it.
        GarriMexContext.getInstance().init(getApplicationContext());
        sHost = new WeakReference<>(this);

        // getExtras() is null when the activity is started without extras. The empty Bundle makes
        // every lookup return its fallback, so a missing extra keeps the previous static value
        // instead of clearing it.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        UserProfile.USER_ID = extras.getString("user_id", UserProfile.USER_ID);
        UserProfile.USER_NAME = extras.getString("user_name", UserProfile.USER_NAME);
        UserProfile.SERVER_ID = extras.getString("server_id", UserProfile.SERVER_ID);
        Const.LOG_UPLOAD_PATH = extras.getString("log_path", Const.LOG_UPLOAD_PATH);
        // The request is asynchronous; the layout below is built without waiting for the settings.
        requestInit();

        mContainer = new FrameLayout(this);
        // Fragment transactions need a container with an id, and generateViewId gives one that
        // won't clash with other views.
        mContainer.setId(View.generateViewId());
        mSupportAction = new TextView(this);
        mSupportAction.setPadding(24, 24, 24, 24);
        mSupportAction.setVisibility(View.GONE);
        // A tap takes the same path as a 1008 PageHoppingEvent, so both open the agent
        // conversation identically.
        mSupportAction.setOnClickListener(v -> onEventComing(new PageHoppingEvent(1008)));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mSupportAction);
        // Height 0 with weight 1 gives the container all the height left under the action (and
        // under the search bar in FAQ mode).
        root.addView(mContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);

        // After a re-creation the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            // With no "support_mode" extra the bot page opens.
            int mode = extras.getInt("support_mode", ConfigValues.INTENT_BOT_SUPPORT);
            if (mode == MODE_FAQ) {
                // The FAQ root (search bar) sits above the lists, which it opens in the container.
                FrameLayout searchBar = new FrameLayout(this);
                searchBar.setId(View.generateViewId());
                // Index 1 puts the search bar between the support action (index 0) and the page
                // container.
                root.addView(searchBar, 1);
                getSupportFragmentManager().beginTransaction().replace(searchBar.getId(), SectionRootFragment.newInstance(extras)).commitAllowingStateLoss();
                StatisticHelper.whenAllFAQSectionsVisible(OperateHelper.INSTANCE.getSectionList().isEmpty());
            } else if (mode == MODE_OPERATION) {
                showOperation(extras);
                StatisticHelper.whenOperationVisible();
            } else {
                boolean isHuman = mode == ConfigValues.INTENT_HUMAN_SUPPORT;
                showPage(isHuman ? ConversationFragment.newInstance(extras) : ElvaBotFragment.newInstance(extras));
            }
        }
    }

    /**
     * GET API.INIT_URL: the app's settings. Once they are in, the localized data is fetched, the
     * cached error logs are sent and, when the service asks for it, the game's log file. The
     * answer: {"appId", "faqFile", "opFile", "storyFile" (file names under API.CDN_URL),
     * "configFileUrl", "localeFileUrl", "localizeViaInit", "translate", "logUploadEnabled",
     * "uploadLog", "privacyControl" (JSON text), "welcomeMsg", "storyNode"}.
     */
    private void requestInit() {
        GarriMexRequest.getInstance().requestGetByAsync(API.INIT_URL, null, new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                // Starts false, so if parsing fails, tryUploadLog below still runs and receives
                // false.
                boolean uploadLog = false;
                try {
                    // optString returns "" and optBoolean returns false for a missing key, so each
                    // absent key overwrites the earlier static value rather than keeping it.
                    JSONObject init = new JSONObject(result);
                    Const.APP_ID = init.optString("appId");
                    Const.FAQ_FILE = init.optString("faqFile");
                    Const.OP_FILE = init.optString("opFile");
                    Const.STORY_FILE = init.optString("storyFile");
                    API.CONFIG_FILE_URL = init.optString("configFileUrl");
                    API.LOCALE_FILE_URL = init.optString("localeFileUrl");
                    Const.TOGGLE_LOCALIZE_VIA_INIT = init.optBoolean("localizeViaInit");
                    Const.TOGGLE_TRANSLATE_CS_MESSAGE = init.optBoolean("translate");
                    Const.TOGGLE_UPLOAD_LOG = init.optBoolean("logUploadEnabled");
                    Const.PRIVACY_CONTROL_DATA = init.optString("privacyControl");
                    Const.CUSTOM_WELCOME_MSG = init.optString("welcomeMsg");
                    Const.CUSTOM_STORY_NODE = init.optString("storyNode");
                    uploadLog = init.optBoolean("uploadLog");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // These follow the assignments in the same callback, so they always see the
                // settings just stored.
                LocalizeHelper.goFetchLocalizeData(getApplicationContext());
                MessageSyncHelper.syncLogMessage();
                ResponseMqttHelper.tryUploadLog(uploadLog);
            }
        });
    }

    /**
     * A tab per section of the OP file (OperateHelper; the copy on disk until the download is in)
     * and a last tab for the chat page, the agent when "HUMAN_embedded_in_operation" is true,
     * otherwise the bot.
     */
    private void showOperation(Bundle extras) {
        // When no sections are loaded yet, the copy on disk fills the list before the tabs are
        // built from it.
        if (OperateHelper.INSTANCE.getSectionList().isEmpty()) {
            OperateHelper.INSTANCE.prepareHistoricDataSource();
        }
        List<OperateSection> sections = OperateHelper.INSTANCE.getSectionList();
        // A copy, so the put below does not change the extras passed in.
        Bundle bundle = new Bundle(extras);
        bundle.putBoolean("HUMAN_embedded_in_operation", extras.getBoolean("HUMAN_embedded_in_operation"));
        final ViewPager2 pager = mOperationPager = new ViewPager2(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new OperateViewPagerAdapter(this, bundle, sections));
        LinearLayout tabs = new LinearLayout(this);
        // Runs one step past the sections for the chat tab. For example, 2 sections give tabs 0
        // and 1 with section titles and tab 2 labelled "garrimex_op_chat".
        for (int i = 0; i <= sections.size(); i++) {
            TextView tab = new TextView(this);
            tab.setPadding(24, 24, 24, 24);
            tab.setText(i < sections.size() ? sections.get(i).getTitle() : ResResolver.getString("garrimex_op_chat"));
            // A final copy of the loop index for the lambda. Each tab jumps to its own page.
            final int position = i;
            // false switches pages without the smooth-scroll animation.
            tab.setOnClickListener(v -> pager.setCurrentItem(position, false));
            tabs.addView(tab);
        }
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.addView(tabs);
        page.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // Index 0 draws the tabs under any view already in the container, so a page shown over
        // them stays on top.
        mContainer.addView(page, 0);
    }

    /**
     * The OP file is read (OperateHelper.prepareDataSource): when it differs from the one the tabs
     * show, they are built anew from it, beneath a page shown over them.
     */
    public void onEventComing(OperateHelper helper) {
        // Acts only in operation mode and only when Const.isOperateFileHasUpdates is set;
        // otherwise the current tabs stay.
        if (mOperationPager != null && Const.isOperateFileHasUpdates) {
            mOperationPager.setAdapter(null);
            // The pager's parent is the page layout built by showOperation, so removing it drops
            // the old tab row as well before a new one is built.
            mContainer.removeView((View) mOperationPager.getParent());
            showOperation(getIntent().getExtras());
        }
    }

    /**
     * The root's own list (no section yet) is the first FAQ page; the others go on the back stack,
     * which the search's cancel pops.
     */
    @Override
    public void onIntentToSectionList(Bundle bundle) {
        // The root's own list (no "section_id") is not put on the back stack, so back from the
        // first list leaves the activity instead of showing an empty container.
        showFaqList(bundle, bundle.containsKey("section_id"));
    }

    /**
     * The section list page lists a section's questions as well.
     */
    @Override
    public void onIntentToQuestionList(Bundle bundle) {
        showFaqList(bundle, true);
    }

    /**
     * The search page is a list page that the typed text fills with the matching FAQs.
     */
    @Override
    public void onIntentToSearch(Bundle bundle) {
        showFaqList(bundle, true);
    }

    private void showFaqList(Bundle bundle, boolean addToBackStack) {
        // replace keeps one list page in the container at a time; the previous one is kept only
        // through the back stack.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(mContainer.getId(), SectionListFragment.newInstance(bundle));
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        // Lets the change go through even after the state has been saved, at the cost that it may
        // be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Acts on the page currently in the container. Empty text, or a page that is not a list,
        // leaves the shown list untouched.
        Fragment page = getSupportFragmentManager().findFragmentById(mContainer.getId());
        if (s.length() > 0 && page instanceof SectionListFragment) {
            ((SectionListFragment) page).refreshList(FaqHelper.INSTANCE.getSearchList(s.toString()));
        }
    }

    private void showPage(Fragment fragment) {
        // Replaces whatever page was shown, without adding it to the back stack.
        getSupportFragmentManager().beginTransaction().replace(mContainer.getId(), fragment).commitAllowingStateLoss();
    }

    /**
     * 1008 replaces the bot page with the agent conversation; 1009 opens "intent_url" in the
     * browser.
     */
    public void onEventComing(PageHoppingEvent event) {
        if (event.getCode() == 1008) {
            // Works on a copy, so marking the mode as human support doesn't touch the bundle held
            // by the intent.
            Bundle bundle = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            bundle.putInt("support_mode", ConfigValues.INTENT_HUMAN_SUPPORT);
            // The action is hidden because the agent conversation is now the page itself.
            mSupportAction.setVisibility(View.GONE);
            showPage(ConversationFragment.newInstance(bundle));
        } else if (event.getCode() == 1009 && event.getBundle() != null) {
            String url = event.getBundle().getString("intent_url");
            // A missing or empty "intent_url" is ignored.
            if (!TextUtils.isEmpty(url)) {
                try {
                    // When no app can handle the URI, the exception is caught and logged instead
                    // of closing the screen.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 1001 shows the "contact support" action (status 1007: an agent wrote, marked " •"), 1002
     * hides it.
     */
    public void onEventComing(SupportActionEvent event) {
        // The text is rebuilt on every event, including hide events, so the marker always matches
        // the latest status.
        mSupportAction.setText(ResResolver.getString("garrimex_contact_support") + (event.getStatus() == 1007 ? " \u2022" : ""));
        mSupportAction.setVisibility(event.getAction() == 1001 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // The bot page keeps the back press while a network check runs.
        Fragment page = getSupportFragmentManager().findFragmentById(mContainer.getId());
        // A false return from the bot page consumes the press here. Every other page, and a true
        // return, goes on to the default back handling.
        if (page instanceof ElvaBotFragment && !((ElvaBotFragment) page).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration from onCreate before the activity goes away.
        EventBus.getDefault().unregister(this);
        // Cleared only if the reference still points here, so a newer host created before this one
        // is destroyed keeps its entry.
        if (sHost.get() == this) {
            sHost.clear();
        }
        super.onDestroy();
    }
}
