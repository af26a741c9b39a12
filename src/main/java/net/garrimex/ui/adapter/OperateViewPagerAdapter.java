/*
 * Feeds a ViewPager2 with one article-list fragment per operation section, followed by one final
 * chat page. Each list page gets a copy of the shared bundle plus its section id, while the chat
 * page gets the shared bundle itself.
 */
package net.garrimex.ui.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

import net.garrimex.data.model.op.OperateSection;
import net.garrimex.ui.cs.ConversationFragment;
import net.garrimex.ui.cs.ElvaBotFragment;
import net.garrimex.ui.op.OperateListFragment;

public class OperateViewPagerAdapter extends FragmentStateAdapter {

    private Bundle bundle;
    private List<OperateSection> sectionList;

    public OperateViewPagerAdapter(Fragment fragment, Bundle bundle, List<OperateSection> sectionList) {
        super(fragment);
        this.bundle = bundle;
        this.sectionList = sectionList;
    }

    public OperateViewPagerAdapter(FragmentActivity activity, Bundle bundle, List<OperateSection> sectionList) {
        super(activity);
        this.bundle = bundle;
        this.sectionList = sectionList;
    }

    @Override
    public Fragment createFragment(int position) {
        // The last index is always the chat page. With three sections, positions 0 to 2 are lists
        // and position 3 is chat. The bundle flag chooses ConversationFragment over
        // ElvaBotFragment.
        if (position == getItemCount() - 1) {
            return bundle.getBoolean("HUMAN_embedded_in_operation") ? ConversationFragment.newInstance(bundle) : ElvaBotFragment.newInstance(bundle);
        }
        // Each list page gets its own copy of the bundle with its section id.
        Bundle pageBundle = new Bundle(bundle);
        pageBundle.putString("operate_section", sectionList.get(position).getId());
        return OperateListFragment.getInstance(pageBundle);
    }

    @Override
    public int getItemCount() {
        // A null section list gives zero pages, so there is no chat page either.
        return sectionList == null ? 0 : sectionList.size() + 1;
    }
}
