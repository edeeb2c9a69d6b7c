/* Stand-in for the unserved Tencent IMSDK (old com.tencent.TIM* package): written from this app's calls only; logins, conversations and messages live in memory in this process. */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/** One user's conversation with a peer: its messages (oldest first) and how many received ones are unread. */
public class TIMConversation {

    final String owner;
    private final TIMConversationType type;
    private final String peer;
    final List<TIMMessage> messages = new ArrayList<>();
    long unread;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** Up to count messages older than last (or the newest when last is null), newest first; answered at once. */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> callBack) {
        List<TIMMessage> result = new ArrayList<>();
        synchronized (TIMManager.LOCK) {
            int end = last == null ? messages.size() : messages.indexOf(last);
            for (int i = end - 1; i >= 0 && result.size() < count; i--) {
                result.add(messages.get(i));
            }
        }
        // The callback runs on the calling thread before getMessage returns, where the IMSDK
        // answers later.
        if (callBack != null) {
            callBack.onSuccess(result);
        }
    }

    /** Sends as the login user (who must own this conversation); answered at once with the stored message. */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        int code = TIMManager.getInstance().send(this, msg);
        if (callBack == null) {
            return;
        }
        if (code == 0) {
            callBack.onSuccess(msg);
        } else {
            callBack.onError(code, code == TIMManager.ERR_NOT_LOGGED_IN ? "not logged in as the owner of this conversation" : "empty message");
        }
    }

    public long getUnreadMessageNum() {
        synchronized (TIMManager.LOCK) {
            return unread;
        }
    }

    public void setReadMessage() {
        synchronized (TIMManager.LOCK) {
            unread = 0;
        }
    }
}
