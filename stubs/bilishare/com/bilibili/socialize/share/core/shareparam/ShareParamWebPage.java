/* Stand-in for the unserved BiliShare library (com.bilibili.socialize.share): written from this app's calls only; a share service that sends nothing and reports every share as done. */
package com.bilibili.socialize.share.core.shareparam;

public class ShareParamWebPage extends BaseShareParam {

    protected String targetUrl;
    protected ShareImage thumb;

    public ShareParamWebPage(String title, String content, String targetUrl) {
        super(title, content);
        this.targetUrl = targetUrl;
    }

    public void setThumb(ShareImage thumb) {
        this.thumb = thumb;
    }
}
