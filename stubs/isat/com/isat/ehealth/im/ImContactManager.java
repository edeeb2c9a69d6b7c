/* Stand-in for the unserved IM glue library com.isat.ehealth: written from this app's calls only; bridges the IM message listener (com.tencent.TIMManager) to java.util.Observer. */
package com.isat.ehealth.im;

import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;
import java.util.Observable;

/** Tells its observers (on the main thread) each new message the login user receives: the argument is the TIMMessage. */
public class ImContactManager extends Observable implements TIMMessageListener {

    private static final ImContactManager INSTANCE = new ImContactManager();

    private ImContactManager() {
        TIMManager.getInstance().addMessageListener(this);
    }

    public static ImContactManager getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> messages) {
        for (TIMMessage message : messages) {
            setChanged();
            notifyObservers(message);
        }
        return false;
    }
}
