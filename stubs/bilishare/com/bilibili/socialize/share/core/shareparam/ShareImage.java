/* Stand-in for the unserved BiliShare library (com.bilibili.socialize.share): written from this app's calls only; a share service that sends nothing and reports every share as done. */
package com.bilibili.socialize.share.core.shareparam;

/** An image by url or by drawable resource id. */
public class ShareImage {

    protected String netImageUrl;
    protected int resId;

    public ShareImage(String netImageUrl) {
        this.netImageUrl = netImageUrl;
    }

    public ShareImage(int resId) {
        this.resId = resId;
    }
}
