package com.qihoo.pushsdk.message;

/**
 * One server message: its server-assigned id and its content.
 */
public class MessageItem {
    private final long id;
    private final byte[] content;

    public MessageItem(long id, byte[] content) {
        this.id = id;
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public byte[] getContent() {
        return content;
    }
}
