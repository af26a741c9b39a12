/*
 * Holds the help-desk SDK's service addresses, endpoint paths and message topic names. The hosts,
 * ports and paths are mutable statics that other code can reassign at runtime, while the TOPIC_
 * names are final. The paths begin with a slash and hold no host, so a request URL needs a scheme
 * and host in front of them.
 */
package net.garrimex.common;

public class API {

    /**
     * A full base address that already includes the scheme, unlike HOST_URL, a bare host name that
     * needs REQUEST_SCHEME in front.
     */
    public static String CDN_URL = "https://cdn.garrimex.net/Elva";
    public static String HOST_URL = "garrimex.net";
    public static String REQUEST_SCHEME = "https://";

    /**
     * MQTT hosts and ports are kept as pairs of strings, one general pair and one FAQ pair,
     * starting at the same values; the ports are text, not numbers.
     */
    public static String MQTT_IP = "wss142.garrimex.net";
    public static String MQTT_PORT = "1883";
    public static String MQTT_FAQ_IP = "wss142.garrimex.net";
    public static String MQTT_FAQ_PORT = "1883";
    public static String MQTT_TOPIC = "topic";
    /**
     * Names an HTML page rather than an api path.
     */
    public static String M_FAQ_URL = "/sdk_faq/src/index.html";
    public static String UPLOAD_FILE_URL = "/elva/api/uploadapi/file";
    public static String UPLOAD_VIDEO_URL = "/elva/api/uploadapi/video";
    public static String LOCALE_FILE_URL = "";
    public static String CONFIG_FILE_URL = "";
    public static String FAQ_FEEDBACK_URL = "/elva/api/faqfeedback/like";

    /**
     * Unlike the other upload paths, this one lies outside the /elva prefix.
     */
    public static String UPLOAD_URL = "/FileService/api/upload";

    public static String OP_URL = "/elva/api/faqs1";

    public static String STATISTIC_SHOW_ELVA = "/elva/api/sdktrack/openbotstats";
    public static String STATISTIC_ELVA_FORM_ACTION = "/elva/api/sdktrack/formstats";
    public static String STATISTIC_ELVA_PAGE_RELATED = "/elva/api/sdktrack/botdetail";
    public static String FAQ_URL = "/elva/api/faqs";
    public static String INIT_URL = "/elva/api/v2.0/initget";
    public static String LOG_DAU_URL = "/elva/api/initset";
    public static String LOG_COUNT_URL = "/elva/api/point";
    public static String LOG_DETAIL_URL = "/elva/api/sdktrack/detail";
    public static String LOG_LIST_URL = "/elva/api/sdktrack/list";
    public static String LOG_SIMILAR_URL = "/elva/api/sdktrack/similaranswerstats";
    public static String TRACK_COLLECT = "/elva/api/sdktrack/collect";
    public static String LOG_ELVA_CHAT = "/elva/api/sdk/chatbot";
    public static String LOG_NETWORK_RESULT_SENT = "/elva/api/sdk/chatnetwork";
    public static String CRM_TOKEN_URL = "/elva/api/crmtoken";
    public static String TRANSLATE_MESSAGE = "/elva/api/translate/search";
    public static String GENERATE_NEW_TICKET = "/elva/api/sdk/ticketcreate";
    public static String GET_LAST_CONVERSATION = "/elva/api/sdk/history";
    public static String FETCH_NEW_MSG = "/elva/api/message/fetch";
    public static String SYNC_VIP_INFO = "/elva/api/vipinfo";
    public static String TRACK_EXCEPTION = "/elva/api/sdktrack/exceptiontrack";

    public static final String TOPIC_LOGIN = "login";
    public static final String TOPIC_LOGOUT = "logout";
    public static final String TOPIC_SUBMIT_ORDER = "pushOrderChat";
    public static final String TOPIC_SUBMIT_FORM = "pushFormChat";
    public static final String TOPIC_WITHDRAW = "pushWithdraw";
    public static final String TOPIC_BOT_FAQ = "alice.faq.like";
    public static final String TOPIC_BOT_CHAT = "alice.message.chat";
    public static final String TOPIC_CONVERSATION_EVALUATE = "alice.chat.evaluate";
    public static final String TOPIC_FAQ_NOTIFICATION = "pushSdkMessage";
    public static final String TOPIC_CONVERSATION_RECEIVE = "pushChat";
    public static final String TOPIC_CONVERSATION_SEND = "chat.private";
    public static final String TOPIC_CONVERSATION_FINISHED = "pushOverflagChat";
}
