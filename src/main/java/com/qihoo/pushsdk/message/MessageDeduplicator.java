package com.qihoo.pushsdk.message;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Remembers the ids of the last messages handled, so a redelivered message is handled once.
 */
public class MessageDeduplicator {
    private static final int MAX_IDS = 200;
    private static final MessageDeduplicator instance = new MessageDeduplicator();
    private final LinkedHashSet<Long> ids = new LinkedHashSet<Long>();

    public static MessageDeduplicator getInstance() {
        return instance;
    }

    /** True if the id was seen before; otherwise records it and returns false. */
    public synchronized boolean isProcessed(long id) {
        if (!ids.add(id)) {
            return true;
        }
        if (ids.size() > MAX_IDS) {
            Iterator<Long> oldest = ids.iterator();
            oldest.next();
            oldest.remove();
        }
        return false;
    }
}
