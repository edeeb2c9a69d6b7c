/* Stand-in for the unserved IM glue library com.isat.ehealth: written from this app's calls only; bridges the IM message listener (com.tencent.TIMManager) to java.util.Observer. */
package com.isat.ehealth.im;

import java.util.Observable;

/** Observers would hear of group changes; the app has no groups, so it never notifies. */
public class ImGroupManager extends Observable {

    private static final ImGroupManager INSTANCE = new ImGroupManager();

    private ImGroupManager() {
    }

    public static ImGroupManager getInstance() {
        return INSTANCE;
    }

    public void init() {
    }
}
