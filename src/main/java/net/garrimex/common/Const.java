/*
 * Holds the help-desk SDK's global state as public statics: credentials, languages, file
 * locations, feature toggles, limits, network-check settings, UI flags and listener callbacks. All
 * are plain mutable fields with no locking or volatile, so a write on one thread has no guaranteed
 * visibility on another. Each value is set at class load or assigned later by other code.
 */
package net.garrimex.common;

import java.util.Locale;

import net.garrimex.config.enums.PublishCountryOrRegion;
import net.garrimex.ui.listener.OnGarriMexSessionCloseCallback;
import net.garrimex.ui.listener.OnGarriMexSessionOpenCallback;
import net.garrimex.ui.listener.OnMessageCountArrivedCallback;
import net.garrimex.ui.listener.OnNetworkCheckResultCallback;
import net.garrimex.ui.listener.OnOperationUnreadChangedCallback;
import net.garrimex.ui.listener.OnSpecificFormSubmittedCallback;
import net.garrimex.utils.LocaleUtil;

public class Const {

    public static String APP_ID = "";
    public static String APP_KEY = "";
    /**
     * Computed once from the default locale when the class loads; later locale changes leave it as
     * it was.
     */
    public static String ORIGINAL_LANGUAGE = LocaleUtil.getFormatLanguage(Locale.getDefault().toString());
    /**
     * Must stay below ORIGINAL_LANGUAGE, because a static initializer may read a field by simple
     * name only if that field is declared above it; moving this line up would not compile.
     */
    public static String CORRECT_LANGUAGE = ORIGINAL_LANGUAGE;// firstly, record the current language

    public static String LOG_UPLOAD_PATH = "";
    public static String FAQ_FILE = "";
    public static String STORY_FILE = "";
    public static String OP_FILE = "";

    public static boolean TOGGLE_UPLOAD_VIDEO = false;
    public static boolean TOGGLE_CRM_TOKEN = false;
    public static boolean TOGGLE_OPEN_FAQ_NOTIFICATION = false;
    public static boolean TOGGLE_OPEN_UNREAD_MSG = false;
    public static boolean TOGGLE_UPLOAD_LOG = false;
    public static boolean TOGGLE_NET_CHECK = false;
    public static boolean TOGGLE_LOCALIZE_VIA_INIT = false;
    public static boolean TOGGLE_SHEET_DIALOG_ENABLE_INTERACTION = false;
    public static boolean TOGGLE_TRANSLATE_CS_MESSAGE = false;
    public static boolean TOGGLE_SHOW_NICKNAME = false;
    public static boolean TOGGLE_SHOW_PORTRAIT = false;
    public static boolean TOGGLE_GET_LAST_CONVERSATION = false;
    /**
     * Unlike the toggles above, these five start enabled.
     */
    public static boolean TOGGLE_EVALUATE_BOT_FAQ = true;
    public static boolean TOGGLE_EVALUATE_FAQ_DETAIL = true;
    public static boolean TOGGLE_EVALUATE_OPERATE_ARTICLE = true;
    public static boolean TOGGLE_CHAT_TIMESTAMP = true;
    public static boolean TOGGLE_FETCH_MESSAGE = true;

    public static boolean PRIVACY_POLICY_ACCEPTED = true;
    public static String PRIVACY_CONTROL_DATA = "";
    public static String APP_SHOW_NAME = "";
    public static String DASHBOARD_WELCOME_MSG = "";
    public static String CUSTOM_WELCOME_MSG = "";
    public static String CUSTOM_STORY_NODE = "";
    public static String PUSH_INFO = "";


    public static int LIMIT_CHECKING_UNREAD = 0;
    public static int LIMIT_UPLOADING_VIDEO = 31457280;
    public static String NET_CHECK_HOST = "";
    public static String NET_TRACE_ROUTE = "";
    public static String NET_PING = "";

    public static boolean IS_SDK_SHOWING = false;
    public static boolean isNestedFragmentOnResume = false;
    public static boolean isLocalWelcomeAvailable = false;
    public static boolean isOperateFileHasUpdates = false;
    public static PublishCountryOrRegion countryOrRegion = null;

    /**
     * Each listener is a single static slot, null until set. Assigning a new one replaces the old,
     * so only one listener per kind is held.
     */
    public static OnSpecificFormSubmittedCallback sSpecificFormSubmittedListener;
    public static OnNetworkCheckResultCallback sCheckResultListener;
    public static OnMessageCountArrivedCallback sMessageListener;
    public static OnOperationUnreadChangedCallback sOperationUnreadListener;
    public static OnGarriMexSessionOpenCallback sSessionOpenListener;
    public static OnGarriMexSessionCloseCallback sSessionCloseListener;
}
