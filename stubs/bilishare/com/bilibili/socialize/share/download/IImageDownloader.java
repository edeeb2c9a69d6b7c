/* Stand-in for the unserved BiliShare library (com.bilibili.socialize.share): written from this app's calls only; a share service that sends nothing and reports every share as done. */
package com.bilibili.socialize.share.download;

import android.content.Context;

import java.io.File;

/** Fetches a share image into a local file. Called off the main thread. */
public interface IImageDownloader {

    File download(Context context, String imageUrl) throws Exception;
}
