// Stand-in for GeTui's push SDK (not served): the members the push plug-in calls.
// The push server's part is played by whoever builds the message.
package com.igexin.sdk.message;

public class GTNotificationMessage {
    private final String messageId;
    private final String content;

    public GTNotificationMessage(String messageId, String content) {
        this.messageId = messageId;
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }
}
