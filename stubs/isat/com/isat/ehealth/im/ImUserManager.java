/* Stand-in for the unserved IM glue library com.isat.ehealth: written from this app's calls only; bridges the IM message listener (com.tencent.TIMManager) to java.util.Observer. */
package com.isat.ehealth.im;

import java.util.Observable;

/** Observers would hear of profile changes; the IM stand-in keeps no profiles, so it never notifies. */
public class ImUserManager extends Observable {

    private static final ImUserManager INSTANCE = new ImUserManager();

    private ImUserManager() {
    }

    public static ImUserManager getInstance() {
        return INSTANCE;
    }
}
