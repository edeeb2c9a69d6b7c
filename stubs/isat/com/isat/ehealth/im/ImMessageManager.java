/* Stand-in for the unserved IM glue library com.isat.ehealth: written from this app's calls only; bridges the IM message listener (com.tencent.TIMManager) to java.util.Observer. */
package com.isat.ehealth.im;

import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;
import java.util.Observable;

/**
 * After init(), tells its observers (on the main thread) each new message the login user receives,
 * as NotifyCmd(NEW, the TIMMessage). Observers also handle NotifyCmd(DEL, identify) for a removed
 * conversation; nothing in the IM stand-in removes one by itself, so DEL is not sent today.
 */
public class ImMessageManager extends Observable implements TIMMessageListener {

    private static final ImMessageManager INSTANCE = new ImMessageManager();

    public enum NotifyType {
        NEW, DEL
    }

    public static class NotifyCmd {

        public final NotifyType type;
        public final Object data;

        public NotifyCmd(NotifyType type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    private ImMessageManager() {
    }

    public static ImMessageManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        TIMManager.getInstance().addMessageListener(this);
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> messages) {
        for (TIMMessage message : messages) {
            setChanged();
            notifyObservers(new NotifyCmd(NotifyType.NEW, message));
        }
        return false;
    }
}
