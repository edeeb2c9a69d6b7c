/* Stand-in for the unserved BiliShare library (com.bilibili.socialize.share): written from this app's calls only; a share service that sends nothing and reports every share as done. */
package com.bilibili.socialize.share.core;

public enum SocializeMedia {
    SINA, QQ, QZONE, WEIXIN, WEIXIN_MONMENT, GENERIC, COPY
}
