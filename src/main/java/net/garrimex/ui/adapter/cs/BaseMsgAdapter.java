/*
 * Builds the views shown inside chat message bubbles: plain text with tappable links, rich text
 * split into text pieces and inline images, bot FAQ previews, form links, order info and quick
 * actions. Each builder returns a new view whose tap handlers first pass FastClickValidator and
 * then call an OnClickedListenerWrapper, either one passed in or the one set through
 * setOnClickedListenerWrapper. Before handing a link to the wrapper, getFormattedUrl and
 * getFormattedFormUrl append user, server and device query parameters. getRichTextMsg builds its
 * text pieces with getMsg, which in turn uses getUrl or getUrlSupportedText.
 */
package net.garrimex.ui.adapter.cs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.garrimex.common.Const;
import net.garrimex.common.UserProfile;
import net.garrimex.core.net.http.config.HttpConfig;
import net.garrimex.core.ui.adapter.ItemViewDelegate;
import com.squareup.picasso.Picasso;
import net.garrimex.core.util.viewer.ImageViewer;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.data.model.cs.storyline.BotTag;
import net.garrimex.data.model.cs.storyline.BotUrl;
import net.garrimex.ui.adapter.MessageListAdapter.OnClickedListenerWrapper;
import net.garrimex.ui.helper.StatisticHelper;
import net.garrimex.utils.DeviceInfoUtil;
import net.garrimex.utils.FastClickValidator;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.URLEncodeUtil;

public abstract class BaseMsgAdapter implements ItemViewDelegate<ConversationMsg> {

    /**
     * Each match is a URL. It ends lazily at the first image extension, or just before whitespace
     * that is followed by another http. A URL with neither runs on to the next double quote or
     * line end. getRichTextMsg cuts the message at these matches.
     */
    private static final String REGEX_RICH_TEXT = "(http:|https:)(//)\\S*?((?=\\s+http)|\\.(PNG|png|JPG|jpg|JPEG|jpeg))|(http:|https:)(//)((?!\").)*";
    /**
     * Used with matches(), so a whole segment must be one quote-free http or https URL ending in
     * one of these extensions to be shown as an image.
     */
    private static final String REGEX_IMAGE = "(http:|https:)(//)((?!\").)*?.(PNG|png|JPG|jpg|JPEG|jpeg)";

    protected final Context mContext;
    /**
     * Kept as its own list and refilled only by onDataSourceUpdated, so later changes to the
     * caller's list do not reach it until the next update.
     */
    protected List<ConversationMsg> dataList = new ArrayList<>();
    protected OnClickedListenerWrapper mWrapper;
    /**
     * Set only on API 17 and above, where layout direction exists. On older versions it stays
     * false.
     */
    protected boolean isCurrentRtl;

    public BaseMsgAdapter(Context context) {
        mContext = context;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isCurrentRtl = (mContext.getResources().getConfiguration().getLayoutDirection()
                    == View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * The parameters are appended starting with '&', so the form address is expected to carry a
     * query string already. The tag ids and names come from getTagParams.
     */
    private String getFormattedFormUrl(ElvaBotMsg msg) {
        return String.format("%s&appId=%s&userId=%s&serverId=%s&platform=%s&sdkVersion=%s&isTicket=1&%s&hasPermission=%s&fromSdk=1",
                msg.getBotFormUrl().getFormAddress(),
                Const.APP_ID,
                UserProfile.USER_ID,
                UserProfile.SERVER_ID,
                2,
                "2.8.6",
                getTagParams(msg),
                0);
    }

    private String getFormattedUrl(String url) {
        // Only URLs containing the auto-append marker get extra parameters. Any other URL is
        // returned unchanged.
        if (url.contains("auto-append=enable")) {
            String model = "";
            if (Build.MANUFACTURER != null && Build.MODEL != null) {
                // Manufacturer and model are joined by a space and later hyphenated, so
                // manufacturer "Maker" and model "X 2" give "Maker-X-2". If either is null, the
                // model parameter is empty.
                model = String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
            }
            // The escaped flag is switched from yes to no before appending. The sign is
            // HttpConfig.md5 of a string built from the user id, the server id and a fixed salt,
            // so it changes whenever either id changes.
            url = String.format("%s&userId=%s&serverId=%s&language=%s&country=%s&model=%s&deviceId=%s&sign=%s",
                    url.replace("escaped=yes", "escaped=no"),
                    UserProfile.USER_ID,
                    UserProfile.SERVER_ID,
                    Const.ORIGINAL_LANGUAGE,
                    DeviceInfoUtil.getInstance().getSimCountryIso(),
                    model.replace(" ", "-"),
                    DeviceInfoUtil.getInstance().getDeviceIdFromCustomData(),
                    HttpConfig.md5(String.format("userId=%s&serverId=%s&salt=AIHelp", UserProfile.USER_ID, UserProfile.SERVER_ID)));
        }

        return url;
    }

    /**
     * Joins tag ids and URL-encoded tag names with commas. For example, tags (1,"a") and (2,"b c")
     * give "tagId=1,2&tagName=a,b%20c". With no tags the result is "tagId=&tagName=".
     */
    private String getTagParams(ElvaBotMsg msg) {
        StringBuilder tagIds = new StringBuilder();
        StringBuilder tagNames = new StringBuilder();
        if (msg.isHasTag()) {
            List<BotTag> botTagList = msg.getBotTagList();
            for (int j = 0; j < botTagList.size(); j++) {
                tagIds.append(botTagList.get(j).getTagId());
                if (j != botTagList.size() - 1) {
                    tagIds.append(",");
                }

                // Only tag names are URL-encoded; tag ids are appended as returned.
                tagNames.append(Uri.encode(botTagList.get(j).getTagName()));
                if (j != botTagList.size() - 1) {
                    tagNames.append(",");
                }
            }
        }

        return String.format("tagId=%s&tagName=%s", tagIds.toString(), tagNames.toString());
    }

    protected int dip2px(Context context, double dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 5dp at density 2.75 gives 13.75 + 0.5 = 14.25, which becomes 14 px.
        return (int) (dpValue * scale + 0.5f);
    }

    protected TextView getAction(int index, final String actionName, OnClickedListenerWrapper wrapper) {
        TextView tv = new TextView(mContext);
        tv.setText(String.format("%s %s", "\u00B7", actionName));
        tv.setTextSize(14);
        tv.setClickable(true);
        tv.setTextColor(AppCompatResources.getColorStateList(mContext, ResResolver.getColorId("garrimex_action_text_color")));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wrapper != null && FastClickValidator.validate()) {
                    // A blank or whitespace-only name sends nothing. A name that is sent goes
                    // untrimmed.
                    if (!TextUtils.isEmpty(actionName) && !TextUtils.isEmpty(actionName.trim())) {
                        wrapper.onActionClicked(actionName);
                    }
                }
            }
        });
        tv.setPadding(0, dip2px(mContext, 5D), 0, dip2px(mContext, 5D));
        return tv;
    }

    /**
     * Shows the order info's name and, on tap, hands the message's whole order info object to the
     * wrapper.
     */
    protected TextView getBotOrderInfo(final ElvaBotMsg botMsg, OnClickedListenerWrapper wrapper) {
        TextView tv = new TextView(mContext);
        tv.setText(String.format("%s", botMsg.getBotOrderInfo().getName()));
        tv.setTextSize(14);
        tv.setClickable(true);
        tv.setTextColor(AppCompatResources.getColorStateList(mContext, ResResolver.getColorId("garrimex_action_text_color")));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wrapper != null && FastClickValidator.validate()) {
                    wrapper.onOrderInfoClicked(botMsg.getBotOrderInfo());
                }
            }
        });
        tv.setPadding(0, dip2px(mContext, 5D), 0, dip2px(mContext, 5D));
        return tv;
    }

    /**
     * Stacks content vertically. When the message has an FAQ URL, a bold title and a template
     * preview share one tap handler. When it has a form URL, a faint divider and a bold form link
     * follow. With neither, the layout is empty.
     */
    protected View getFAQLayout(final ElvaBotMsg botMsg, final OnClickedListenerWrapper wrapper) {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        if (botMsg.isHasUrl()) {
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (wrapper != null && FastClickValidator.validate()) {
                        // An empty URL address turns the tap into a no-op: no wrapper call, no
                        // statistic, and the FAQ is not marked viewed.
                        if (!TextUtils.isEmpty(botMsg.getBotUrl().getUrlAddress())) {
                            wrapper.onFaqClicked(botMsg);
                            StatisticHelper.whenBotFAQClicked(botMsg);
                            botMsg.setFaqViewed(true);
                        }
                    }
                }
            };

            // The null wrapper keeps getUrl's own listener inert, and the next line replaces that
            // listener with the shared FAQ handler.
            TextView tvUrl = getUrl(botMsg.getBotUrl(), null);
            tvUrl.setOnClickListener(onClickListener);
            tvUrl.setPadding(0, dip2px(mContext, 10D), 0, dip2px(mContext, 10D));
            tvUrl.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            linearLayout.addView(tvUrl);

            TextView tvTemplate = new TextView(mContext);

            String viewDetailText = "<font color='#333333'><u>" + ResResolver.getString("garrimex_view_details") + "</u></font>";
            // Newlines become <br/> because Html.fromHtml treats raw newlines as plain whitespace.
            // The template is followed by "..." and an underlined view-details label. With no
            // template the view stays empty but is still added.
            if (!TextUtils.isEmpty(botMsg.getTemplate())) {
                tvTemplate.setText(Html.fromHtml(String.format("%s...%s", botMsg.getTemplate().replace("\n", "<br/>"), viewDetailText)));
            }
            tvTemplate.setTextSize(14);
            tvTemplate.setLineSpacing(dip2px(mContext, 3D), 1);
            tvTemplate.setTextColor(Color.parseColor("#333333"));
            tvTemplate.setPadding(0, dip2px(mContext, 5D), 0, dip2px(mContext, (15D - 3D)));
            linearLayout.addView(tvTemplate);

            tvTemplate.setOnClickListener(onClickListener);
        }

        if (botMsg.isHasFormUrl()) {
            View splitView = new View(mContext);
            splitView.setBackgroundColor(Color.parseColor("#EEEEEE"));
            LinearLayout.MarginLayoutParams layoutParams =
                    new LinearLayout.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(mContext, 1));
            splitView.setLayoutParams(layoutParams);
            splitView.setAlpha(0.5f);
            splitView.setPadding(0, dip2px(mContext, 5D), 0, dip2px(mContext, 5D));
            linearLayout.addView(splitView);

            TextView tvUrl = getFormUrl(botMsg, mWrapper);
            tvUrl.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tvUrl.setPadding(0, dip2px(mContext, 12D), 0, dip2px(mContext, 5D));
            linearLayout.addView(tvUrl);
        }

        return linearLayout;
    }

    protected TextView getFormUrl(final ElvaBotMsg botMsg, final OnClickedListenerWrapper wrapper) {
        TextView tv = new TextView(mContext);
        tv.setText(String.format("%s", botMsg.getBotFormUrl().getFormTitle()));
        tv.setTextSize(14);
        tv.setClickable(true);
        tv.setTextColor(AppCompatResources.getColorStateList(mContext, ResResolver.getColorId("garrimex_action_text_color")));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wrapper != null && FastClickValidator.validate()) {
                    // Passes the message timestamp together with the fully parameterised form URL.
                    // The URL is built only at tap time, so it uses the user and server ids
                    // current then.
                    wrapper.onFormUrlClicked(botMsg.getTimeStamp(), getFormattedFormUrl(botMsg));
                }
            }
        });
        tv.setPadding(0, dip2px(mContext, 5D), 0, dip2px(mContext, 5D));
        return tv;
    }

    /**
     * A value that contains &formUrlTitle= and is, as a whole, one quote-free http or https URL
     * becomes a form link. Anything else, including empty or null, becomes a selectable text view
     * with tappable links.
     */
    protected TextView getMsg(String value) {
        if (!TextUtils.isEmpty(value)) {
            if (value.contains("&formUrlTitle=")) {
                String formUrlRegex = "(http:|https:)(//)((?!\").)*?(&formUrlTitle=)*?";
                Pattern pattern = Pattern.compile(formUrlRegex);
                // The trailing (&formUrlTitle=)*? can match nothing, so matches() only checks that
                // the string is one quote-free URL. The contains test above is what requires the
                // title parameter.
                if (pattern.matcher(value).matches()) {
                    value = value + "&fromSdk=1";

                    String titleRegex = "(?<=(formUrlTitle=)).*(?=(&fromSdk=1))";
                    Pattern p = Pattern.compile(titleRegex);
                    Matcher m = p.matcher(value);
                    String title = value;
                    if (m.find()) {
                        title = m.group();
                        title = URLEncodeUtil.decode(title);
                    }
                    // The link's address keeps the appended &fromSdk=1.
                    return getUrl(new BotUrl(title, value), mWrapper);
                }
            }
        }
        TextView tv = new TextView(mContext);
        tv.setText(getUrlSupportedText(value));

        tv.setTextSize(14);
        tv.setLineSpacing(dip2px(mContext, 3D), 1);
        tv.setTextIsSelectable(true);
        tv.setTextColor(mContext.getResources().getColor(ResResolver.getColorId("garrimex_color_text_title")));
        // LinkMovementMethod is what lets the ClickableSpans from getUrlSupportedText receive
        // taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        return tv;
    }

    protected View getRichTextMsg(final String value) {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.START);

        try {
            Pattern patternRichText = Pattern.compile(REGEX_RICH_TEXT);
            LinkedList<Integer> indexList = new LinkedList<>();
            indexList.add(0);
            Matcher matcher = patternRichText.matcher(value);
            while (matcher.find()) {
                indexList.add(matcher.start());
                indexList.add(matcher.end());
            }
            // Closes the last segment at the end of the string, unless a match already ended
            // there.
            if (indexList.getLast() != value.length()) {
                indexList.add(value.length());
            }

            for (int i = 0; i < indexList.size() - 1; i++) {
                final String valueSub = value.substring(indexList.get(i), indexList.get(i + 1)).trim();

                // Segments are trimmed, so this skips only empty ones. An example is the
                // zero-length piece made when a match starts at index 0 or two matches touch.
                if (Pattern.compile("\\s*?").matcher(valueSub).matches()) {
                    continue;
                }

                if (Pattern.compile(REGEX_IMAGE).matcher(valueSub).matches()) {
                    ImageView imageView = new ImageView(mContext);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setAdjustViewBounds(true);
                    Picasso.get().load(valueSub).into(imageView);
                    // A tap opens the default ImageViewer on the same URL the image was loaded
                    // from.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImageViewer viewer = ImageViewer.getDefault(mContext);
                            viewer.updateImageResource(valueSub);
                            viewer.show();
                        }
                    });
                    linearLayout.addView(imageView);
                } else {
                    TextView tv = getMsg(valueSub);
                    tv.measure(0,0);
                    // measure(0, 0) measures without limits, so long text measures as a single
                    // line. The width is then capped at the screen width minus 140dp, while
                    // narrower text keeps its measured width.
                    int maxWidth = mContext.getResources().getDisplayMetrics().widthPixels - dip2px(mContext, 140D);
                    int selfWidth = tv.getMeasuredWidth();

                    tv.setLayoutParams(
                            new LinearLayout.LayoutParams(Math.min(selfWidth, maxWidth), LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout.addView(tv);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return linearLayout;
    }

    protected TextView getUrl(final BotUrl botUrl, OnClickedListenerWrapper wrapper) {
        TextView tv = new TextView(mContext);
        tv.setText(String.format("%s", botUrl.getUrlTitle()));
        tv.setTextSize(14);
        tv.setClickable(true);
        tv.setTextColor(AppCompatResources.getColorStateList(mContext, ResResolver.getColorId("garrimex_action_text_color")));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wrapper != null && FastClickValidator.validate()) {
                    // The address goes through getFormattedUrl at tap time. With a null wrapper
                    // the link does nothing.
                    wrapper.onUrlClicked(getFormattedUrl(botUrl.getUrlAddress()));
                }
            }
        });
        tv.setPadding(0, dip2px(mContext, 5D), 0, dip2px(mContext, 5D));
        return tv;
    }

    protected SpannableStringBuilder getUrlSupportedText(String text) {
        // Empty or null text yields an empty builder with no links.
        if (TextUtils.isEmpty(text)) return new SpannableStringBuilder("");

        // "&" is escaped first so the entities added for "<" and ">" stay intact
        text = "<span style=\"word-wrap:break-word\">" + text.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\n", "<br/>") + "</span>";
        // fromHtml turns the entities back into the original characters and each <br/> into a line
        // break. The shown text therefore matches the input, while none of it is read as markup.
        CharSequence charSequence = Html.fromHtml(text);
        SpannableStringBuilder builder = new SpannableStringBuilder(charSequence);

        Pattern p = Pattern.compile("(http|https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.\\|,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+\\|#])?");
        // Links are searched in the rendered text, so match positions line up with the builder's
        // characters for the spans.
        Matcher matcher = p.matcher(builder);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            final String urlStr = matcher.group();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (mWrapper != null && FastClickValidator.validate()) {
                        mWrapper.onUrlClicked(urlStr);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#5C7EFF"));
                }
            };
            // Each link gets a tappable span, drawn in a fixed blue, plus an underline over the
            // same range. A tap sends the URL exactly as matched, without getFormattedUrl.
            builder.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            UnderlineSpan underlineSpan = new UnderlineSpan();
            builder.setSpan(underlineSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return builder;
    }

    protected int getViewId(String key) {
        return ResResolver.getViewId(key);
    }

    @Override
    public void onDataSourceUpdated(List<ConversationMsg> list) {
        // Replaces rather than merges: the old entries are cleared, then the given list's elements
        // are copied in.
        dataList.clear();
        dataList.addAll(list);
    }

    public void setOnClickedListenerWrapper(OnClickedListenerWrapper wrapper) {
        mWrapper = wrapper;
    }
}
