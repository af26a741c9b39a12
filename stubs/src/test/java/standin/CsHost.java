/*
 * What a run or a test of the customer-service module needs around it: opens
 * net.garrimex.ui.HostActivity with the Intent a game would send, finds its views by name, types
 * and sends, and reads what the screen and its dialogs show.
 */
package standin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.squareup.picasso.Picasso;

import androidx.recyclerview.widget.RecyclerView;

import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.ui.HostActivity;
import net.garrimex.ui.adapter.MessageListAdapter;
import net.garrimex.utils.FastClickValidator;
import net.garrimex.utils.ResResolver;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class CsHost {

    private static ActivityController<HostActivity> sController;

    /** Starts HostActivity for the player; mode 1 bot, 2 support. */
    public static HostActivity launch(String userId, int mode) {
        try {
            Picasso.get();
        } catch (IllegalStateException e) {
            // Robolectric starts none of the manifest's content providers, so Picasso's never gives it a context.
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        }
        // Robolectric starts each test's clock anew; the module's double-tap guard keeps the last
        // tap's time of an earlier test.
        ReflectionHelpers.setStaticField(FastClickValidator.class, "sLastClickTime", -1000000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)
                .putExtra("user_id", userId).putExtra("user_name", "Player " + userId)
                .putExtra("server_id", "s1").putExtra("support_mode", mode);
        sController = Robolectric.buildActivity(HostActivity.class, intent).setup();
        StandIns.runUntil(() -> false, 300);
        return sController.get();
    }

    /** Closes the host opened last (its pages log out of MQTT). */
    public static void close() {
        if (sController == null || sController.get().isDestroyed()) {
            return;
        }
        sController.pause().stop().destroy();
        StandIns.runUntil(() -> false, 300);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity activity, String name) {
        return (T) activity.findViewById(ResResolver.getViewId(name));
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Dialog dialog, String name) {
        return (T) dialog.findViewById(ResResolver.getViewId(name));
    }

    /** Types the text into the page's input and taps send. */
    public static void send(Activity activity, String text) {
        ((EditText) view(activity, "garrimex_et_input")).setText(text);
        view(activity, "garrimex_btn_send").performClick();
    }

    /** The texts of the shown views under the view, in view order (empty inputs give their hint). */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** The texts of the message list. */
    public static List<String> messages(Activity activity) {
        return texts(view(activity, "garrimex_rv_msg_list"));
    }

    /** The messages of the page's list, as the list holds them. */
    public static List<ConversationMsg> data(Activity activity) {
        return ((MessageListAdapter) ((RecyclerView) view(activity, "garrimex_rv_msg_list")).getAdapter()).getDataList();
    }

    /** The shown TextView under the view whose text starts with the text, or null. */
    public static TextView find(View view, String text) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return (TextView) view;
        }
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of the message list that shows the text, or null. */
    public static View row(Activity activity, String text) {
        ViewGroup list = view(activity, "garrimex_rv_msg_list");
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A tap, after the module's 500 ms guard against double taps. */
    public static void click(View view) {
        StandIns.runUntil(() -> false, 600);
        view.performClick();
        StandIns.runUntil(() -> false, 100);
    }

    public static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Prints what the page and its last dialog show. */
    public static void print(Activity activity) {
        System.out.println("[CS shows] " + texts(activity.getWindow().getDecorView()));
        Dialog dialog = latestDialog();
        if (dialog != null) {
            System.out.println("[CS dialog] " + texts(dialog.getWindow().getDecorView()));
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() == 0 && tv instanceof EditText ? tv.getHint() : tv.getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
