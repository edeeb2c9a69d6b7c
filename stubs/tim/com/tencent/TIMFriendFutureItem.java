/* Stand-in for the unserved Tencent IMSDK (old com.tencent.TIM* package): written from this app's calls only; logins, conversations and messages live in memory in this process. */
package com.tencent;

public class TIMFriendFutureItem {

    private final TIMFutureFriendType type;
    private final String identifier;
    private final long addTime;

    public TIMFriendFutureItem(TIMFutureFriendType type, String identifier, long addTime) {
        this.type = type;
        this.identifier = identifier;
        this.addTime = addTime;
    }

    public TIMFutureFriendType getType() {
        return type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public long getAddTime() {
        return addTime;
    }

    /**
     * Only the identifier is set; the IMSDK returns the stored profile.
     */
    public TIMUserProfile getProfile() {
        return new TIMUserProfile(identifier);
    }
}
