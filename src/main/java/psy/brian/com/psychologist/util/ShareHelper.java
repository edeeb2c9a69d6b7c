/*
 * Wraps the global BiliShare manager for one activity. create() stores the activity and a
 * ShareCallback and configures the manager with an image loader and QQ, WeChat and Weibo keys;
 * share() then asks the callback for parameters and starts the share with this instance's
 * listener. The listener hands this helper back through the callback, so one callback can tell
 * helpers apart.
 */
package psy.brian.com.psychologist.util;

import android.app.Activity;

import com.bilibili.socialize.share.core.BiliShare;
import com.bilibili.socialize.share.core.BiliShareConfiguration;
import com.bilibili.socialize.share.core.SocializeListeners;
import com.bilibili.socialize.share.core.SocializeMedia;
import com.bilibili.socialize.share.core.shareparam.BaseShareParam;

import psy.brian.com.psychologist.share.ShareImageLoader;

public final class ShareHelper {

    private Activity activity;
    private ShareCallback callback;

    public static ShareHelper create(Activity activity, ShareCallback callback){
        return new ShareHelper(activity, callback);
    }

    private ShareHelper(Activity activity, ShareCallback callback){
        this.activity = activity;
        this.callback = callback;

        // Fields are assigned before this check, but the throw aborts construction, so create()
        // never returns a helper without an activity.
        if (activity == null) {
            throw new NullPointerException();
        }
        BiliShareConfiguration config = new BiliShareConfiguration.Builder(activity)
                .imageDownloader(new ShareImageLoader())
                .qq("YOUR_QQ_APP_ID")
                .weixin("YOUR_WECHAT_APP_ID")
                .sina("YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", null)
                .build();
        // config is called on the one global BiliShare instance, so each new helper reconfigures
        // the manager that all helpers share.
        getShareManager().config(config);
    }

    /**
     * Built per instance so each event the callback receives names the helper it came from.
     */
    protected SocializeListeners.ShareListener listener = new SocializeListeners.ShareListenerAdapter(){
        @Override
        public void onStart(SocializeMedia entity) {
            if (callback != null) {
                callback.onShareSuccess(ShareHelper.this);
            }
        }

        @Override
        protected void onComplete(SocializeMedia entity, int errorCode, Throwable t) {
            if (callback != null) {
                callback.onShareError(ShareHelper.this, errorCode);
            }
        }

        @Override
        public void onProgress(SocializeMedia entity, String type) {

        }
    };

    public void share(SocializeMedia entity){
        // callback is used here without a null check, so share() needs a non-null callback. A null
        // result from getShareParam skips the share.
        BaseShareParam shareParams = callback.getShareParam(this, entity);
        if(shareParams != null) {
            getShareManager().share(activity, entity, shareParams, listener);
        }
    }

    /**
     * Returns the process-wide instance; the constructor and share() both go through it.
     */
    public static BiliShare getShareManager() {
        return BiliShare.global();
    }

    /**
     * getShareParam may return null to skip a share.
     */
    public interface ShareCallback {

        BaseShareParam getShareParam(ShareHelper shareHelper, SocializeMedia entity);
        void onShareSuccess(ShareHelper shareHelper);
        void onShareError(ShareHelper shareHelper, int errorCode);
    }
}
