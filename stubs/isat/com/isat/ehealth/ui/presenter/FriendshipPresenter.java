/* Stand-in for the unserved IM glue library com.isat.ehealth: written from this app's calls only; bridges the IM message listener (com.tencent.TIMManager) to java.util.Observer. */
package com.isat.ehealth.ui.presenter;

/**
 * Friend requests. The IM stand-in treats every C2C peer as a friend, so adding one does nothing;
 * the three views (to report results to) may be null.
 */
public class FriendshipPresenter {

    public FriendshipPresenter(Object messageView, Object manageView, Object infoView) {
    }

    public void addFriend(String identifier, String remark, String group, String message) {
    }
}
