/*
 * One shared instance answers friendship from the id alone, with no lookup.
 */
package psy.brian.com.psychologist.model.entity.tim;

import android.text.TextUtils;

import com.tencent.TIMUserProfile;

/** Friends as the IM sees them: every one-to-one peer counts as a friend. */
public final class FriendshipInfo {

    private static final FriendshipInfo INSTANCE = new FriendshipInfo();

    private FriendshipInfo() {
    }

    public static FriendshipInfo getInstance() {
        return INSTANCE;
    }

    public boolean isFriend(String identify) {
        // Null and empty ids both give false; any other string gives true.
        return !TextUtils.isEmpty(identify);
    }

    /** The profile of identify (its name is the id itself), or null for an empty id. */
    public FriendProfile getProfile(String identify) {
        // A new profile object is built on every call; nothing is cached.
        return TextUtils.isEmpty(identify) ? null : new FriendProfile(new TIMUserProfile(identify));
    }
}
