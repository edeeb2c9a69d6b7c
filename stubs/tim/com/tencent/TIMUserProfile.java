/* Stand-in for the unserved Tencent IMSDK (old com.tencent.TIM* package): written from this app's calls only; logins, conversations and messages live in memory in this process. */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/** The IM keeps no profiles: nickname, remark and face url are empty, and there are no friend groups. */
public class TIMUserProfile {

    private final String identifier;

    public TIMUserProfile(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return "";
    }

    public String getRemark() {
        return "";
    }

    public String getFaceUrl() {
        return "";
    }

    public List<String> getFriendGroups() {
        return new ArrayList<>();
    }
}
