/*
 * Models the custom config file as four parts: texts, switches, portrait images and skin images.
 * Each part is a nested bean filled through its setters. A part absent from the file leaves its
 * field null, so readers must check for null before using it. In the switches bean, three flags
 * start false and four start true, and those are the values when a key is never set.
 */
package net.garrimex.data.model.init;

import java.util.List;

/**
 * The custom config file: {"sdkText": {...}, "sdkConfig": {...}, "sdkConfigImg": {...},
 * "sdkConfigTopic": [{"Topic_Type": 7, "Topic_Content": "<image url>"}]}. Keys are the names of
 * the getters without "get" (matched ignoring case and "_").
 */
public class SDKConfigEntity {

    /**
     * Null when the file has no sdkText object; the same holds for the other two beans.
     */
    private SdkTextBean sdkText;
    private SdkConfigBean sdkConfig;
    private SdkConfigImgBean sdkConfigImg;
    /**
     * A list because the file holds an array; it is null, not empty, when the array is absent, and
     * entries keep the array's order.
     */
    private List<SdkConfigTopicBean> sdkConfigTopic;

    public SdkTextBean getSdkText() {
        return sdkText;
    }

    public void setSdkText(SdkTextBean sdkText) {
        this.sdkText = sdkText;
    }

    public SdkConfigBean getSdkConfig() {
        return sdkConfig;
    }

    public void setSdkConfig(SdkConfigBean sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    public SdkConfigImgBean getSdkConfigImg() {
        return sdkConfigImg;
    }

    public void setSdkConfigImg(SdkConfigImgBean sdkConfigImg) {
        this.sdkConfigImg = sdkConfigImg;
    }

    public List<SdkConfigTopicBean> getSdkConfigTopic() {
        return sdkConfigTopic;
    }

    public void setSdkConfigTopic(List<SdkConfigTopicBean> sdkConfigTopic) {
        this.sdkConfigTopic = sdkConfigTopic;
    }

    /**
     * App name and welcome text.
     */
    public static class SdkTextBean {

        /**
         * Field names follow the file's keys, since keys are matched against the getter names.
         */
        private String showAppName;
        private String phoneWel;

        public String getShowAppName() {
            return showAppName;
        }

        public void setShowAppName(String showAppName) {
            this.showAppName = showAppName;
        }

        public String getPhoneWel() {
            return phoneWel;
        }

        public void setPhoneWel(String phoneWel) {
            this.phoneWel = phoneWel;
        }
    }

    /**
     * Switches; a missing key keeps the default of the matching Const toggle.
     */
    public static class SdkConfigBean {

        /**
         * The underscored names give the keys through the getters: getIs_Output_Nike without
         * "get", ignoring case and "_", matches a key isOutputNike as well as is_Output_Nike.
         */
        private boolean is_Output_Nike;
        private boolean avatar_Enable;
        private boolean is_Psee_Chat_History;
        /**
         * These four start true, so they stay on when never set; the three above start false.
         */
        private boolean playerEvalFaqReply = true;
        private boolean playerEvalFaqDetail = true;
        /**
         * Its getter is getIsOpenOperationEvaluation, so the matching key keeps the "is":
         * isOpenOperationEvaluation.
         */
        private boolean isOpenOperationEvaluation = true;
        private boolean playerSeeChatTime = true;

        /**
         * Show the agent's nickname.
         */
        public boolean getIs_Output_Nike() {
            return is_Output_Nike;
        }

        public void setIs_Output_Nike(boolean is_Output_Nike) {
            this.is_Output_Nike = is_Output_Nike;
        }

        /**
         * Show portraits.
         */
        public boolean getAvatar_Enable() {
            return avatar_Enable;
        }

        public void setAvatar_Enable(boolean avatar_Enable) {
            this.avatar_Enable = avatar_Enable;
        }

        /**
         * Let the user pull earlier chat history.
         */
        public boolean getIs_Psee_Chat_History() {
            return is_Psee_Chat_History;
        }

        public void setIs_Psee_Chat_History(boolean is_Psee_Chat_History) {
            this.is_Psee_Chat_History = is_Psee_Chat_History;
        }

        public boolean getPlayerEvalFaqReply() {
            return playerEvalFaqReply;
        }

        public void setPlayerEvalFaqReply(boolean playerEvalFaqReply) {
            this.playerEvalFaqReply = playerEvalFaqReply;
        }

        public boolean getPlayerEvalFaqDetail() {
            return playerEvalFaqDetail;
        }

        public void setPlayerEvalFaqDetail(boolean playerEvalFaqDetail) {
            this.playerEvalFaqDetail = playerEvalFaqDetail;
        }

        public boolean getIsOpenOperationEvaluation() {
            return isOpenOperationEvaluation;
        }

        public void setIsOpenOperationEvaluation(boolean isOpenOperationEvaluation) {
            this.isOpenOperationEvaluation = isOpenOperationEvaluation;
        }

        public boolean getPlayerSeeChatTime() {
            return playerSeeChatTime;
        }

        public void setPlayerSeeChatTime(boolean playerSeeChatTime) {
            this.playerSeeChatTime = playerSeeChatTime;
        }
    }

    /**
     * Portrait image URLs.
     */
    public static class SdkConfigImgBean {

        /**
         * Image URLs stored as given; each stays null when the file omits it.
         */
        private String robot_Avatar;
        private String customer_Avatar;
        private String player_Avatar;

        public String getRobot_Avatar() {
            return robot_Avatar;
        }

        public void setRobot_Avatar(String robot_Avatar) {
            this.robot_Avatar = robot_Avatar;
        }

        public String getCustomer_Avatar() {
            return customer_Avatar;
        }

        public void setCustomer_Avatar(String customer_Avatar) {
            this.customer_Avatar = customer_Avatar;
        }

        public String getPlayer_Avatar() {
            return player_Avatar;
        }

        public void setPlayer_Avatar(String player_Avatar) {
            this.player_Avatar = player_Avatar;
        }
    }

    /**
     * A skin image: the type is the SkinHelper slot, the content the image URL.
     */
    public static class SdkConfigTopicBean {

        /**
         * The slot number, for example 7; 0 when never set.
         */
        private int topic_Type;
        private String topic_Content;

        /**
         * No-argument form, filled through setters; the other constructor builds an entry directly
         * in code.
         */
        public SdkConfigTopicBean() {
        }

        /**
         * Parameter names differ from the fields: topicType goes to topic_Type and topicContent to
         * topic_Content.
         */
        public SdkConfigTopicBean(int topicType, String topicContent) {
            this.topic_Type = topicType;
            this.topic_Content = topicContent;
        }

        public int getTopic_Type() {
            return topic_Type;
        }

        public void setTopic_Type(int topic_Type) {
            this.topic_Type = topic_Type;
        }

        public String getTopic_Content() {
            return topic_Content;
        }

        public void setTopic_Content(String topic_Content) {
            this.topic_Content = topic_Content;
        }
    }
}
