/* Stand-in for the unserved Xiaomi MiPush library (com.xiaomi.mipush.sdk): written from this app's calls only; registers nowhere. */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient {

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
    }
}
