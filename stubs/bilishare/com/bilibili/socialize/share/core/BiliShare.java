/* Stand-in for the unserved BiliShare library (com.bilibili.socialize.share): written from this app's calls only; a share service that sends nothing and reports every share as done. */
package com.bilibili.socialize.share.core;

import android.app.Activity;

import com.bilibili.socialize.share.core.shareparam.BaseShareParam;

/** One process-wide share manager. A share tells the listener onStart, then onSuccess with code 200. */
public final class BiliShare {

    private static final BiliShare GLOBAL = new BiliShare();

    private BiliShareConfiguration configuration;

    private BiliShare() {
    }

    public static BiliShare global() {
        return GLOBAL;
    }

    public void config(BiliShareConfiguration configuration) {
        this.configuration = configuration;
    }

    public void share(Activity activity, SocializeMedia type, BaseShareParam param, SocializeListeners.ShareListener listener) {
        if (listener == null) {
            return;
        }
        // Both callbacks run inside share(), before it returns; the library reports only after the
        // platform has answered.
        listener.onStart(type);
        listener.onSuccess(type, 200);
    }
}
