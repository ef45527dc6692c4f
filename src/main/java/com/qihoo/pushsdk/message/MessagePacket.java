package com.qihoo.pushsdk.message;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A packet from the push server. On the wire it is one line "MSG &lt;id&gt; &lt;content&gt;";
 * the content is a JSON object that holds either a "transmission" or a "notification" member.
 */
public class MessagePacket {
    private final List<MessageItem> messages = new ArrayList<MessageItem>();

    /** The packet in a "MSG" line, or null for another line. */
    public static MessagePacket parse(String line) {
        String[] parts = line.split(" ", 3);
        if (parts.length < 3 || !"MSG".equals(parts[0])) {
            return null;
        }
        MessagePacket packet = new MessagePacket();
        packet.messages.add(new MessageItem(Long.parseLong(parts[1]), parts[2].getBytes(Charset.forName("UTF-8"))));
        return packet;
    }

    public List getMessages() {
        return messages;
    }

    /** "transmission", "notification", or null when the message is neither or not JSON. */
    public static String getMessageType(String json) {
        try {
            JSONObject root = new JSONObject(json);
            if (root.has("transmission")) {
                return "transmission";
            }
            return root.has("notification") ? "notification" : null;
        } catch (Exception e) {
            return null;
        }
    }
}
