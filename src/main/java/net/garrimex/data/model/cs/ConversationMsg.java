/*
 * Base model of a chat row: a fixed type, a status that changes while the message is sent or
 * rated, and a time stamp that also serves as its id. It also holds optional content, nickname,
 * FAQ id and image display size, all null until set.
 */
package net.garrimex.data.model.cs;

/**
 * One row of a chat list. The time stamp doubles as the id of the message.
 * Types: 1 agent text (or bot text), 2 user text, 5 bot FAQ answer, 6 user image, 7 user video,
 * 8 agent image, 10 agent rich text. Status: 1001 sending, 1002 unsent, 1003 sent; a bot FAQ
 * answer uses 100 not rated, 200 helpful, 300 unhelpful, 400 feedback given.
 */
public class ConversationMsg {

    /**
     * Fixed at construction and has no setter, so a row that changes kind needs a new object.
     */
    private int msgType;
    /**
     * Changes in place as the message moves between the sending, sent and rating states.
     */
    private int msgStatus;
    private long timeStamp;
    private String msgContent;
    private String nickname;
    private String faqTicketId;
    /**
     * Two values, width first; stays null until setImageSize is called.
     */
    private int[] imageSize;

    /**
     * The time stamp starts as the current time, so a new message has an id at once.
     */
    public ConversationMsg(int msgType, int msgStatus) {
        this.msgType = msgType;
        this.msgStatus = msgStatus;
        this.timeStamp = System.currentTimeMillis();
    }

    public int getMsgType() {
        return msgType;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * Text, the local path of a picked image or video, or the URL of an agent image.
     */
    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFaqTicketId() {
        return faqTicketId;
    }

    public void setFaqTicketId(String faqTicketId) {
        this.faqTicketId = faqTicketId;
    }

    /**
     * The size the image is shown at, {width, height} in px (BitmapHelper.computeSize).
     */
    public int[] getImageSize() {
        return imageSize;
    }

    public void setImageSize(int[] imageSize) {
        this.imageSize = imageSize;
    }
}
