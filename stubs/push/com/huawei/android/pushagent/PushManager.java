/* Stand-in for the unserved Huawei Push 2.x library (com.huawei.android.pushagent): written from this app's calls only; asks for no token. */
package com.huawei.android.pushagent;

import android.content.Context;

public final class PushManager {

    private PushManager() {
    }

    public static void requestToken(Context context) {
    }
}
