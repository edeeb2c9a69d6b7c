/*
 * Lets the share library fetch an image through Glide's download cache and get back a local file.
 */
package psy.brian.com.psychologist.share;

import android.content.Context;

import com.bilibili.socialize.share.download.IImageDownloader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * Image downloader for the share manager: fetches a share image through Glide's cache.
 * Blocks, so it must not run on the main thread.
 */
public class ShareImageLoader implements IImageDownloader {

    @Override
    public File download(Context context, String imageUrl) throws Exception {
        // The application context keeps the load independent of any activity. get() blocks until
        // the original-size file is cached, and load failures are thrown from it.
        return Glide.with(context.getApplicationContext()).load(imageUrl)
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
    }
}
