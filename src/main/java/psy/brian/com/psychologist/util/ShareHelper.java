package psy.brian.com.psychologist.util;

import android.app.Activity;

import com.bilibili.socialize.share.core.d_2;

import psy.brian.com.psychologist.share.ShareImageLoader;

/**
 * Built only through create(), and every construction configures the share manager.
 */
public final class ShareHelper {

    private Activity activity;
    private ShareCallback callback;

    public static ShareHelper create(Activity activity, ShareCallback callback){
        return new ShareHelper(activity, callback);
    }

    private ShareHelper(Activity activity, ShareCallback callback){
        this.activity = activity;
        this.callback = callback;

        // The fields are set before this check, but an instance with a null activity is never
        // returned.
        if (activity == null) {
            throw new NullPointerException();
        }
        com.bilibili.socialize.share.core.b_2 config = new com.bilibili.socialize.share.core.b_2.a_2(activity)
                .a(new ShareImageLoader())
                .a("YOUR_QQ_APP_ID")
                .b("YOUR_WECHAT_APP_ID")
                .a("YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", null)
                .a();
        // Applied through the static getShareManager(), so each new helper reapplies its config
        // there.
        getShareManager().a(config);
    }

    /**
     * Forwards success and error to callback; the third override ignores its event.
     */
    protected d_2.a_2 listener = new d_2.b_2(){
        @Override
        public void a(com.bilibili.socialize.share.core.e entity) {
            if (callback != null) {
                callback.onShareSuccess(ShareHelper.this);
            }
        }

        @Override
        protected void b(com.bilibili.socialize.share.core.e entity, int errorCode, Throwable t) {
            if (callback != null) {
                callback.onShareError(ShareHelper.this, errorCode);
            }
        }

        @Override
        public void a(com.bilibili.socialize.share.core.e entity, String type) {

        }
    };

    public void share(com.bilibili.socialize.share.core.e entity){
        // callback is used here without a null check, so share() needs a non-null callback. A null
        // result from getShareListener skips the share.
        com.bilibili.socialize.share.core.d.a_2 shareParams = callback.getShareListener(this, entity);
        if(shareParams != null) {
            getShareManager().a(activity, entity, shareParams, listener);
        }
    }

    public static com.bilibili.socialize.share.core.a_2 getShareManager() {
        return com.bilibili.socialize.share.core.a_2.a();
    }

    public interface ShareCallback {

        com.bilibili.socialize.share.core.d.a_2 getShareListener(ShareHelper shareHelper, com.bilibili.socialize.share.core.e entity);
        void onShareSuccess(ShareHelper shareHelper);
        void onShareError(ShareHelper shareHelper, int errorCode);
    }
}
