/*
 * Sends the user's questions to the bot over MQTT, shows the replies, stores and reports each bot
 * message, and sends ratings and written feedback on FAQ answers. A question leaves through
 * askForAnswer, and its reply comes back through onMqttMessage, where the question is attached if
 * the server left it out before the reply goes to the page. handleBotMsg is the step that saves
 * and reports a message once it is shown. Ratings and feedback take their timeStamp and FAQ ids
 * from the ElvaBotMsg they concern.
 */
package net.garrimex.data.logic;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import net.garrimex.common.API;
import net.garrimex.common.Const;
import net.garrimex.common.UserProfile;
import net.garrimex.core.mvp.IRepository;
import net.garrimex.core.mvp.IView;
import net.garrimex.core.net.http.GarriMexRequest;
import net.garrimex.core.net.mqtt.GarriMexMqtt;
import net.garrimex.core.net.mqtt.IMqttCallback;
import net.garrimex.data.localize.FaqHelper;
import net.garrimex.data.model.cs.ConversationMsg;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.db.bot.ConversationDBHelper;
import net.garrimex.ui.cs.ElvaBotFragment;
import net.garrimex.ui.helper.ConversationHelper;
import net.garrimex.ui.helper.ElvaBotHelper;
import net.garrimex.ui.helper.LoginMqttHelper;
import net.garrimex.ui.helper.ResponseMqttHelper;
import net.garrimex.ui.helper.StatisticHelper;
import net.garrimex.utils.TLog;

import org.json.JSONObject;

/**
 * Drives the bot page. Over MQTT (login type 1) it sends "alice.message.chat" {"content",
 * "timeStamp"} when the local story has no answer, and the server answers on "alice.message.chat"
 * with a bot reply (ElvaBotHelper); "alice.faq.like" {"timeStamp", "isHelpful", "ticketId",
 * "faqMainId", "faqContentId", "userInput", "botMsg"} rates an FAQ answer. It receives "login",
 * "pushChat" (an agent wrote: the support action is marked unread) and "pushFormChat" (a form
 * was submitted). Written feedback on an FAQ answer goes by HTTP to API.FAQ_FEEDBACK_URL.
 */
public class ElvaBotPresenter extends MqttPresenter<IView, IRepository> {

    /**
     * ConversationPresenter logs in with type 2 for the agent conversation.
     */
    private static final int LOGIN_TYPE_BOT = 1;

    private final ElvaBotFragment mView;
    /**
     * Only the latest question is kept: if a second question goes out before the first answer
     * arrives, any reply without userInput is tied to the second.
     */
    private String mPendingQuestion = "";

    public ElvaBotPresenter(Context context, ElvaBotFragment view) {
        super(context);
        mView = view;
    }

    /**
     * Connects, logs in and hands the login messages, answers and pushes to the page; every event
     * is passed on to the callback as well.
     */
    public void prepareMqttConnection(IMqttCallback callback) {
        connectAndLogin(LOGIN_TYPE_BOT, callback);
    }

    /**
     * Asks the server; if the question cannot be posted, the local answer is shown instead.
     */
    public void askForAnswer(String userInput) {
        // Set before posting, so it is already in place when a reply arrives.
        mPendingQuestion = userInput;
        JSONObject json = new JSONObject();
        try {
            json.put("content", userInput);
            json.put("timeStamp", System.currentTimeMillis());
            // postToServer is called directly rather than through post, so an exception it throws
            // reaches the catch below, which shows the local answer from
            // ConversationHelper.getBotReply.
            GarriMexMqtt.getInstance().postToServer(API.TOPIC_BOT_CHAT, json);
        } catch (Exception e) {
            TLog.e("ElvaBotPresenter cannot ask the server: " + e.getMessage());
            if (isViewAlive()) {
                mView.updateChatList(ConversationHelper.getBotReply(userInput));
            }
        }
    }

    /**
     * Every bot message shown: it joins the stored session (sent with the logout), is reported,
     * and a reply without an answer offers the agent.
     */
    public void handleBotMsg(ElvaBotMsg botMsg) {
        try {
            // The stored row is the raw server reply plus userInput and timeStamp; if the raw text
            // is not JSON, nothing is stored, but the report and the check below still run.
            JSONObject stored = new JSONObject(botMsg.getRawResponse());
            stored.put("userInput", botMsg.getUserInput());
            stored.put("timeStamp", botMsg.getTimeStamp());
            ConversationDBHelper.insertElvaMsg(stored);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatisticHelper.whenBotMessagePrepared(botMsg);
        // A reply the bot could not answer sets the support action status to true, so the user is
        // offered the agent.
        if (botMsg.isBotStupid()) {
            ResponseMqttHelper.updateElvaSupportActionStatus(true);
        }
    }

    /**
     * Rates an FAQ answer and shows the rating at once.
     */
    public void markWhetherFaqHelpful(boolean isHelpful, ElvaBotMsg botMsg) {
        JSONObject json = new JSONObject();
        try {
            json.put("timeStamp", botMsg.getTimeStamp());
            json.put("isHelpful", isHelpful);
            json.put("ticketId", botMsg.getFaqTicketId());
            json.put("faqMainId", botMsg.getFaqMainId());
            json.put("faqContentId", botMsg.getFaqContentId());
            json.put("userInput", botMsg.getUserInput());
            json.put("botMsg", botMsg.getBotMsg());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The page shows the rating below without waiting for any answer from the server.
        post(API.TOPIC_BOT_FAQ, json);
        // Only negative ratings go to statistics, keyed by the message timeStamp as a string.
        if (!isHelpful) {
            StatisticHelper.whenBotFAQGotNegativeFeedback(String.valueOf(botMsg.getTimeStamp()),
                    botMsg.getFaqContentId(), botMsg.getFaqMainId());
        }
        if (isViewAlive()) {
            // The timeStamp as a string tells the page which message gets the rating.
            mView.updateFAQFeedback(String.valueOf(botMsg.getTimeStamp()), isHelpful, botMsg.getFaqTicketId());
        }
    }

    /**
     * POST API.FAQ_FEEDBACK_URL {"PlayerQuestion", "TicketId", "PitchonQuestion", "CreateTime",
     * "FaqId", "ContentId", "Message", "AppId", "UserId"}; the result is not awaited.
     */
    public void postFeedbackOnFaq(ElvaBotMsg botMsg, String feedback) {
        JSONObject json = new JSONObject();
        try {
            json.put("PlayerQuestion", botMsg.getUserInput());
            json.put("TicketId", botMsg.getFaqTicketId());
            json.put("PitchonQuestion", botMsg.getBotMsg());
            json.put("CreateTime", botMsg.getTimeStamp());
            json.put("FaqId", botMsg.getFaqMainId());
            json.put("ContentId", botMsg.getFaqContentId());
            json.put("Message", feedback);
            json.put("AppId", Const.APP_ID);
            json.put("UserId", UserProfile.USER_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With a null callback, neither success nor failure reaches this class or the page.
        GarriMexRequest.getInstance().requestPostByJson(API.FAQ_FEEDBACK_URL, json, null);
    }

    /**
     * FAQ titles (String) that contain the input, to suggest while the user types.
     */
    public List getMatchedFaqListForAlert(String input) {
        // At most five titles; empty when the input is blank or the FAQs are not loaded.
        return FaqHelper.INSTANCE.getMatchedFaqTitles(input);
    }

    @Override
    protected void onMqttMessage(String topic, String message) {
        // Bot answers are dropped too when the page has no view, so an answer that arrives then is
        // lost.
        if (!isViewAlive()) {
            return;
        }
        switch (topic) {
            case API.TOPIC_LOGIN: {
                List<ConversationMsg> list = LoginMqttHelper.getLoginResponse(message);
                // Without a custom story node the welcome of the local story is shown, the
                // server's is not sent then.
                if (Const.isLocalWelcomeAvailable && TextUtils.isEmpty(Const.CUSTOM_STORY_NODE)) {
                    ElvaBotMsg welcome = ElvaBotHelper.getLocalWelcome();
                    if (welcome != null) {
                        // Put at index 0, so the local welcome comes before the messages from the
                        // login response.
                        list.add(0, welcome);
                    }
                }
                mView.onMqttLogin(list);
                break;
            }
            case API.TOPIC_BOT_CHAT: {
                ElvaBotMsg botMsg = ElvaBotHelper.getMqttReply(message, false);
                // Fills a missing user input from the pending question, so storage and later
                // feedback carry the question.
                if (TextUtils.isEmpty(botMsg.getUserInput())) {
                    botMsg.setUserInput(mPendingQuestion);
                }
                mView.updateChatList(botMsg);
                break;
            }
            case API.TOPIC_CONVERSATION_RECEIVE:
                // The bot page does not show agent messages; it only marks the support action
                // unread.
                mView.markSupportActionUnread();
                break;
            case API.TOPIC_SUBMIT_FORM:
                // A submitted form sets the support action status to false, the opposite of what
                // handleBotMsg sets for an unanswered question.
                ResponseMqttHelper.setFormSubmitStatus(true);
                ResponseMqttHelper.updateElvaSupportActionStatus(false);
                break;
            default:
                break;
        }
    }


    /**
     * MQTT results may arrive after the page's views are gone.
     */
    private boolean isViewAlive() {
        return mView.getView() != null;
    }
}
