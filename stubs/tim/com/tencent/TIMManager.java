/* Stand-in for the unserved Tencent IMSDK (old com.tencent.TIM* package): written from this app's calls only; logins, conversations and messages live in memory in this process. */
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The whole IM "network" of this process. Every user id has a store of conversations (peer -> messages,
 * unread count), kept whether or not that user is logged in; one user is logged in at a time.
 * A C2C message sent by the login user A to B goes into A's conversation with B (isSelf, read) and into
 * B's conversation with A (unread + 1). B's copy waits for B: when B logs in, the message listeners get
 * all of B's waiting messages once, on the main thread.
 */
public final class TIMManager {

    static final Object LOCK = new Object();
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID = 6017;

    private static final TIMManager INSTANCE = new TIMManager();

    private final Map<String, Map<String, TIMConversation>> stores = new HashMap<>();
    private final Map<String, List<TIMMessage>> waiting = new HashMap<>();
    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private String loginUser = "";

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /** Logs in identifier (replacing any login user); fails with 6017 when identifier or userSig is empty. */
    public void login(String identifier, String userSig, TIMCallBack callBack) {
        // Any non-empty userSig is accepted and never checked, whereas the IMSDK has the server
        // verify it; the callback also runs before login returns instead of later.
        if (identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) {
            if (callBack != null) {
                callBack.onError(ERR_INVALID, "identifier and userSig must not be empty");
            }
            return;
        }
        List<TIMMessage> arrived = new ArrayList<>();
        synchronized (LOCK) {
            loginUser = identifier;
            List<TIMMessage> list = waiting.remove(identifier);
            if (list != null) {
                Map<String, TIMConversation> store = store(identifier);
                for (TIMMessage m : list) {
                    // Skips messages of conversations deleted in the meantime.
                    if (store.get(key(m.conversation.getType(), m.conversation.getPeer())) == m.conversation) {
                        arrived.add(m);
                    }
                }
            }
        }
        if (callBack != null) {
            callBack.onSuccess();
        }
        if (!arrived.isEmpty()) {
            notifyListeners(arrived);
        }
    }

    public void logout(TIMCallBack callBack) {
        synchronized (LOCK) {
            loginUser = "";
        }
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    /** The login user's id, or "" when nobody is logged in. */
    public String getLoginUser() {
        synchronized (LOCK) {
            return loginUser;
        }
    }

    /** The login user's conversations that hold at least one message (empty when nobody is logged in). */
    public List<TIMConversation> getConversionList() {
        List<TIMConversation> result = new ArrayList<>();
        synchronized (LOCK) {
            if (!loginUser.isEmpty()) {
                for (TIMConversation c : store(loginUser).values()) {
                    if (!c.messages.isEmpty()) {
                        result.add(c);
                    }
                }
            }
        }
        return result;
    }

    /** The login user's conversation with peer, made when missing (it is listed once it has a message). */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        synchronized (LOCK) {
            if (loginUser.isEmpty()) {
                return new TIMConversation("", type, peer);
            }
            return conversation(loginUser, type, peer);
        }
    }

    /** Drops the login user's conversation with peer and its messages; false when there was none. */
    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        synchronized (LOCK) {
            return !loginUser.isEmpty() && store(loginUser).remove(key(type, peer)) != null;
        }
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * Empty: nothing is reported here, so there is nothing to turn off.
     */
    public void disableAutoReport() {
    }

    /**
     * The settings are ignored, where the IMSDK would apply them to offline pushes.
     */
    public void configOfflinePushSettings(TIMOfflinePushSettings settings) {
    }

    /** Stores msg as sent in conversation c; returns 0 or an error code. */
    int send(TIMConversation c, TIMMessage msg) {
        synchronized (LOCK) {
            if (loginUser.isEmpty() || !loginUser.equals(c.owner)) {
                return ERR_NOT_LOGGED_IN;
            }
            if (msg == null || msg.getElementCount() == 0 || c.getPeer() == null || c.getPeer().isEmpty()) {
                return ERR_INVALID;
            }
            msg.sender = loginUser;
            msg.timestamp = System.currentTimeMillis() / 1000;
            msg.self = true;
            msg.conversation = c;
            c.messages.add(msg);
            if (c.getType() == TIMConversationType.C2C && !c.getPeer().equals(loginUser)) {
                TIMConversation other = conversation(c.getPeer(), TIMConversationType.C2C, loginUser);
                TIMMessage copy = msg.copyFor(other);
                other.messages.add(copy);
                other.unread++;
                List<TIMMessage> list = waiting.get(c.getPeer());
                if (list == null) {
                    list = new ArrayList<>();
                    waiting.put(c.getPeer(), list);
                }
                list.add(copy);
            }
            return 0;
        }
    }

    private Map<String, TIMConversation> store(String user) {
        Map<String, TIMConversation> store = stores.get(user);
        if (store == null) {
            store = new LinkedHashMap<>();
            stores.put(user, store);
        }
        return store;
    }

    private TIMConversation conversation(String owner, TIMConversationType type, String peer) {
        Map<String, TIMConversation> store = store(owner);
        TIMConversation c = store.get(key(type, peer));
        if (c == null) {
            c = new TIMConversation(owner, type, peer);
            store.put(key(type, peer), c);
        }
        return c;
    }

    private static String key(TIMConversationType type, String peer) {
        return type.name() + "/" + peer;
    }

    /** Hands messages to the listeners on the main thread (at once when already on it). */
    private void notifyListeners(final List<TIMMessage> messages) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                for (TIMMessageListener l : listeners) {
                    if (l.onNewMessages(messages)) {
                        break;
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
