/* Stand-in for the unserved BiliShare library (com.bilibili.socialize.share): written from this app's calls only; a share service that sends nothing and reports every share as done. */
package com.bilibili.socialize.share.core;

import android.content.Context;

import com.bilibili.socialize.share.download.IImageDownloader;

/** The platform keys and the image downloader; the stand-in keeps them and contacts no platform. */
public final class BiliShareConfiguration {

    final Context context;
    final IImageDownloader imageDownloader;
    final String qqAppId;
    final String wechatAppId;
    final String sinaAppKey;

    private BiliShareConfiguration(Builder builder) {
        context = builder.context;
        imageDownloader = builder.imageDownloader;
        qqAppId = builder.qqAppId;
        wechatAppId = builder.wechatAppId;
        sinaAppKey = builder.sinaAppKey;
    }

    public static final class Builder {

        private final Context context;
        private IImageDownloader imageDownloader;
        private String qqAppId;
        private String wechatAppId;
        private String sinaAppKey;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder imageDownloader(IImageDownloader downloader) {
            imageDownloader = downloader;
            return this;
        }

        public Builder qq(String appId) {
            qqAppId = appId;
            return this;
        }

        public Builder weixin(String appId) {
            wechatAppId = appId;
            return this;
        }

        /**
         * The redirectUrl and scope are dropped here; the library keeps them with the key for Sina
         * sign-in.
         */
        public Builder sina(String appKey, String redirectUrl, String scope) {
            sinaAppKey = appKey;
            return this;
        }

        public BiliShareConfiguration build() {
            return new BiliShareConfiguration(this);
        }
    }
}
