/*
 * Shared base of the FAQ pages. onCreate creates the presenter and registers with the event bus
 * only when the subclass opts in through isBindEventBus, and onDestroy mirrors that choice.
 * onViewCreated builds one merged bundle from the host intent and the arguments, and hands it to
 * the subclass before and after initEventAndData binds the views. Views are found by resource name
 * through get on the inflated root. Navigation goes through getFaqFlowListener, and showNetError
 * hides the content view named by getLoadingTargetViewId.
 */
package net.garrimex.ui.faq;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.List;

import net.garrimex.core.mvp.AbsPresenter;
import net.garrimex.core.mvp.IView;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.core.util.bus.event.EventCenter;
import net.garrimex.data.model.faq.FaqListEntity;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.ToastUtil;

/**
 * Base of the FAQ pages. It creates the presenter P, inflates the page, and hands the arguments to
 * the page before and after its views are bound. The FAQ container (parent fragment or activity)
 * that moves between the pages is reached through getFaqFlowListener.
 */
public abstract class BaseFaqFragment<P> extends Fragment implements IView {

    /**
     * Implemented by the FAQ container. It also watches the text of the search box.
     */
    public interface OnFaqFlowListener extends TextWatcher {

        void onIntentToSectionList(Bundle bundle);

        void onIntentToQuestionList(Bundle bundle);

        void onIntentToSearch(Bundle bundle);
    }

    /**
     * Created in onCreate, before any view is bound.
     */
    protected P mPresenter;
    private View mRootView;

    protected abstract int getLayout();

    /**
     * The view holding the page content; 0 when the page has none.
     */
    protected int getLoadingTargetViewId() {
        return 0;
    }

    protected abstract void initEventAndData(View view);

    /**
     * Called with the merged arguments before the views are bound.
     */
    protected void getBundleBeforeDataPrepared(Bundle bundle) {
    }

    /**
     * Called with the merged arguments after the views are bound.
     */
    protected void getBundleAfterDataPrepared(Bundle bundle) {
    }

    /**
     * Shows the entries the presenter found.
     */
    public void refreshList(List<FaqListEntity> list) {
    }

    /**
     * Hides the page content and tells the user the network is missing.
     */
    public void showNetError() {
        // With the default id of 0, only the toast is shown. The root is checked as well, so a
        // call before onCreateView also just shows the toast.
        if (getLoadingTargetViewId() != 0 && mRootView != null) {
            View content = mRootView.findViewById(getLoadingTargetViewId());
            if (content != null) {
                content.setVisibility(View.GONE);
            }
        }
        ToastUtil.makeRawToast(getContext(), ResResolver.getString("garrimex_network_no_connect"));
    }

    /**
     * Whether the page receives bus events in onEventComing.
     */
    protected boolean isBindEventBus() {
        // Read in both onCreate and onDestroy, so it must return the same value for the life of
        // the page; otherwise the unregister would not match the register.
        return false;
    }

    public void onEventComing(EventCenter eventCenter) {
    }

    /**
     * The host activity's intent extras overlaid with this page's arguments, as a new bundle.
     */
    protected Bundle getMergedBundle() {
        Bundle bundle = new Bundle();
        // Each link in the chain is checked, so a page without an activity, an intent or extras
        // simply gets its arguments.
        if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
            bundle.putAll(getActivity().getIntent().getExtras());
        }
        if (getArguments() != null) {
            // Arguments are put in second, so they override intent extras with the same key.
            // Example: an extra "id"=1 and an argument "id"=2 give 2.
            bundle.putAll(getArguments());
        }
        return bundle;
    }

    /**
     * The parent fragment or, failing that, the activity, when it implements OnFaqFlowListener;
     * otherwise null.
     */
    protected OnFaqFlowListener getFaqFlowListener() {
        // The parent fragment wins when both the parent and the activity implement the interface.
        // Callers must handle the null result.
        if (getParentFragment() instanceof OnFaqFlowListener) {
            return (OnFaqFlowListener) getParentFragment();
        }
        if (getActivity() instanceof OnFaqFlowListener) {
            return (OnFaqFlowListener) getActivity();
        }
        return null;
    }

    protected View get(String idName) {
        // Throws if called before onCreateView, because mRootView is still null.
        return mRootView.findViewById(ResResolver.getViewId(idName));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = AbsPresenter.createFor(this);
        if (isBindEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayout(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same bundle instance goes to both hooks, so a value put in by
        // getBundleBeforeDataPrepared is seen by getBundleAfterDataPrepared.
        Bundle bundle = getMergedBundle();
        getBundleBeforeDataPrepared(bundle);
        initEventAndData(view);
        getBundleAfterDataPrepared(bundle);
    }

    @Override
    public void onDestroy() {
        if (isBindEventBus()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
