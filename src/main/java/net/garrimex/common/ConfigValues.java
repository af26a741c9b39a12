/*
 * Groups integer codes for push platforms, page orientation, MOMENT settings and support intent.
 * Each group numbers its own values, so codes repeat across groups (2 is Firebase, portrait and
 * human support), and a value means nothing without knowing its group.
 */
package net.garrimex.common;

public class ConfigValues {
    /**
     * the types of supplying push platforms
     **/
    public static final int PUSH_PLATFORM_APNS = 1;
    public static final int PUSH_PLATFORM_FIREBASE = 2;
    public static final int PUSH_PLATFORM_JPUSH = 3;
    public static final int PUSH_PLATFORM_GETUI = 4;

    /**
     * the orientation values in the context of contact-us page
     **/
    public static final int ORIENTATION_LANDSCAPE = 1;
    public static final int ORIENTATION_PORTRAIT = 2;
    public static final int ORIENTATION_SENSOR = 3;

    public static final int MOMENT_NEVER = 1001;
    public static final int MOMENT_ALWAYS = 1002;
    public static final int MOMENT_ONLY_IN_ANSWER_PAGE = 1003;
    public static final int MOMENT_AFTER_MARKING_UNHELPFUL = 1004;

    public static final int INTENT_HUMAN_SUPPORT = 2;
    public static final int INTENT_BOT_SUPPORT = 1;
}
