/*
 * Checks four rules of the customer-service screens under Robolectric. The send button is enabled
 * by trimmed input, and each operation page gets its own copy of the shared arguments, with no
 * section on the page after the last one. The FAQ sheet of an unattached fragment shows nothing,
 * and a recycled agent row rebound to a bot reply keeps no nickname. The last test sets the static
 * Const.TOGGLE_SHOW_NICKNAME and GarriMexContext, which later tests in the same process would see,
 * so it sets the toggle back at its end.
 */
package net.garrimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import net.garrimex.common.Const;
import net.garrimex.config.GarriMexContext;
import net.garrimex.core.ui.adapter.ViewHolder;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.data.model.op.OperateSection;
import net.garrimex.ui.HostActivity;
import net.garrimex.ui.adapter.MessageListAdapter;
import net.garrimex.ui.adapter.OperateViewPagerAdapter;
import net.garrimex.ui.cs.ElvaFaqBottomSheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.CsHost;
import standin.CsServer;

/** Rules the customer-service pages rest on. */
@RunWith(RobolectricTestRunner.class)
public class CsRulesTest {

    @Test
    public void sendIsRefusedForBlankInput() throws Exception {
        // The server is started before the host launches and stopped only after CsHost.close(), so
        // it outlives the page.
        CsServer server = CsServer.start();
        HostActivity host = CsHost.launch("u5", 1);
        EditText input = CsHost.view(host, "garrimex_et_input");
        // Whitespace only must leave send disabled, so the enabling rule has to test trimmed text,
        // not length.
        input.setText("   ");
        assertFalse(CsHost.view(host, "garrimex_btn_send").isEnabled());
        // A non-blank core with spaces around it is enough; the input does not have to be trimmed
        // before send is enabled.
        input.setText(" hi ");
        assertTrue(CsHost.view(host, "garrimex_btn_send").isEnabled());
        CsHost.close();
        server.stop();
    }

    @Test
    public void operationPagesEachKeepTheirOwnSection() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle bundle = new Bundle();
        // This bundle is the shared base that the adapter hands to every page it creates.
        bundle.putBoolean("HUMAN_embedded_in_operation", false);
        OperateViewPagerAdapter adapter = new OperateViewPagerAdapter(activity, bundle,
                Arrays.asList(new OperateSection("o1", "News"), new OperateSection("o2", "Events")));
        Fragment first = adapter.createFragment(0);
        Fragment second = adapter.createFragment(1);
        // Two sections give three pages, and index 2, one past the last section, is the chat page,
        // which must carry no section.
        Fragment chat = adapter.createFragment(2);
        assertEquals("o1", first.getArguments().getString("operate_section"));
        assertEquals("o2", second.getArguments().getString("operate_section"));
        assertNull(chat.getArguments().getString("operate_section"));
        // The caller's bundle is left as it was, so each page must get a copy; writing into the
        // shared bundle would make every page end with the last section written.
        assertNull(bundle.getString("operate_section"));
    }

    @Test
    public void faqSheetOfAPageWithoutContextShowsNothing() {
        // the sheet is built only for an attached page; show() must then do nothing
        new ElvaFaqBottomSheet(new Fragment(), new ElvaBotMsg(5, 100)).show("http://127.0.0.1/faq?id=c1");
        // Null means no dialog was created at all, not just that one was created and then hidden.
        assertNull(CsHost.latestDialog());
    }

    @Test
    public void botReplyInARecycledAgentRowShowsItsTextWithoutTheNickname() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GarriMexContext.getInstance().init(activity);
        // Static toggle shared with every other test; it is turned on so that agent rows show the
        // nickname.
        Const.TOGGLE_SHOW_NICKNAME = true;
        // Both types are checked, each with a fresh adapter and its own pair of messages.
        for (int type : new int[]{1, 10}) {
            ConversationMsg agent = new ConversationMsg(type, 1003);
            agent.setNickname("Anna");
            agent.setMsgContent("Agent says");
            ElvaBotMsg bot = new ElvaBotMsg(type, 1003);
            bot.setBotMsg("Bot says");
            MessageListAdapter adapter = new MessageListAdapter(activity);
            adapter.update(Arrays.asList(agent, bot), true);
            // One holder, made for row 0's view type, is bound to row 0 and then to row 1, as a
            // recycled view would be.
            ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
            adapter.onBindViewHolder(holder, 0);
            assertTrue(CsHost.texts(holder.itemView).contains("Anna"));
            adapter.onBindViewHolder(holder, 1);
            // Exactly one text: the nickname bound for the agent row must be cleared or hidden
            // when the same views show the bot reply.
            assertEquals(Arrays.asList("Bot says"), CsHost.texts(holder.itemView));
        }
        Const.TOGGLE_SHOW_NICKNAME = false;
    }
}
