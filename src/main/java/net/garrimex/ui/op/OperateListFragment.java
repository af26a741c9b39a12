/*
 * Shows one section's operation articles in a list built in code and opens a tapped article in a
 * bottom sheet. getInstance stores the arguments, and onCreateView reads the section id from them
 * to ask OperateHelper for that section's articles. The adapter's click callback passes an article
 * id back to OperateHelper and hands the result on to showArticle.
 */
package net.garrimex.ui.op;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.garrimex.data.localize.OperateHelper;
import net.garrimex.data.model.op.OperateArticle;
import net.garrimex.ui.adapter.OperateListAdapter;
import net.garrimex.ui.helper.StatisticHelper;
import net.garrimex.ui.widget.GarriMexBottomSheetDialog;
import net.garrimex.ui.widget.GarriMexBottomSheetWebView;

/**
 * One tab of the operation page: the articles of the section given as "operate_section". A tap
 * shows the article in a bottom sheet.
 */
public class OperateListFragment extends Fragment {

    public static Fragment getInstance(Bundle bundle) {
        OperateListFragment fragment = new OperateListFragment();
        // Each page keeps its own copy of the arguments.
        fragment.setArguments(new Bundle(bundle));
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built in code with no layout file, filling its container.
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        OperateListAdapter adapter = new OperateListAdapter(inflater.getContext(), new OperateListAdapter.OnOperationFaqClickedListener() {
            @Override
            public void onOperationFaqClicked(String id) {
                // The id is looked up again in OperateHelper; an unknown id gives null, which
                // showArticle ignores.
                showArticle(OperateHelper.INSTANCE.getArticleById(id));
            }
        });
        recyclerView.setAdapter(adapter);
        // Without arguments the section id is null and is passed on as is.
        String sectionId = getArguments() != null ? getArguments().getString("operate_section") : null;
        adapter.update(OperateHelper.INSTANCE.getArticleList(sectionId), true);
        return recyclerView;
    }

    private void showArticle(OperateArticle article) {
        // Also returns when the fragment is no longer attached, since the dialog and views need a
        // context.
        if (article == null || getContext() == null) {
            return;
        }
        // The view statistic is recorded by the article's main id before the sheet is shown.
        StatisticHelper.whenOperationArticleVisible(article.getFaqMainId());
        // false gives the sheet a fixed height of 85% of the screen, which the web view needs
        // because it has no height of its own.
        GarriMexBottomSheetDialog dialog = new GarriMexBottomSheetDialog(getContext(), 0, false);
        FrameLayout content = new FrameLayout(getContext());
        // White fill, because the dialog's window background is transparent.
        content.setBackgroundColor(0xFFFFFFFF);
        GarriMexBottomSheetWebView webView = new GarriMexBottomSheetWebView(getContext());
        // Lets the page scroll without dragging the sheet.
        webView.bindToBottomSheet();
        content.addView(webView);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // The article HTML is loaded with no base URL, after the sheet is shown.
        webView.loadDataWithBaseURL(null, article.getFaqContent(), "text/html", "utf-8", null);
    }
}
