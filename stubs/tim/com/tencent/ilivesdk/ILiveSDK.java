/* Stand-in for the unserved Tencent iLiveSDK 1.x (com.tencent.ilivesdk): written from this app's calls only; logs in and out of the in-process IM stand-in (com.tencent.TIMManager). */
package com.tencent.ilivesdk;

import android.content.Context;

public final class ILiveSDK {

    private static final ILiveSDK INSTANCE = new ILiveSDK();

    private Context context;

    private ILiveSDK() {
    }

    public static ILiveSDK getInstance() {
        return INSTANCE;
    }

    /** Nothing to set up for the in-process IM; the ids are not checked. */
    public void initSdk(Context context, int appId, int accountType) {
        this.context = context;
    }
}
