/* Stand-in for the unserved Tencent IMSDK (old com.tencent.TIM* package): written from this app's calls only; logins, conversations and messages live in memory in this process. */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * A message: its elements, and once sent its sender, time (seconds) and the conversation that holds it.
 * Sender and receiver each hold their own copy; on the receiver's copy isSelf() is false.
 */
public class TIMMessage {

    private final List<TIMElem> elements = new ArrayList<>();
    String sender = "";
    long timestamp = java.lang.System.currentTimeMillis() / 1000;
    boolean self = true;
    TIMConversation conversation;

    /** Always 0 (added). */
    public int addElement(TIMElem elem) {
        elements.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return elements.get(i);
    }

    public int getElementCount() {
        return elements.size();
    }

    /** The conversation of the user holding this copy; null before it is sent. */
    public TIMConversation getConversation() {
        return conversation;
    }

    public String getSender() {
        return sender;
    }

    public TIMUserProfile getSenderProfile() {
        return new TIMUserProfile(sender);
    }

    public boolean isSelf() {
        return self;
    }

    public long timestamp() {
        return timestamp;
    }

    /**
     * Always empty, whereas the IMSDK returns the string set on the message.
     */
    public String getCustomStr() {
        return "";
    }

    /**
     * Fixed; the IMSDK reports the group's actual receive option.
     */
    public TIMGroupReceiveMessageOpt getRecvFlag() {
        return TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    }

    /** The receiver's copy, held by conversation c. */
    TIMMessage copyFor(TIMConversation c) {
        TIMMessage copy = new TIMMessage();
        copy.elements.addAll(elements);
        copy.sender = sender;
        copy.timestamp = timestamp;
        copy.self = false;
        copy.conversation = c;
        return copy;
    }
}
