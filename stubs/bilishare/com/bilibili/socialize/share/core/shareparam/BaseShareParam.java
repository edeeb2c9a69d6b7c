/* Stand-in for the unserved BiliShare library (com.bilibili.socialize.share): written from this app's calls only; a share service that sends nothing and reports every share as done. */
package com.bilibili.socialize.share.core.shareparam;

public abstract class BaseShareParam {

    protected String title;
    protected String content;

    protected BaseShareParam(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
