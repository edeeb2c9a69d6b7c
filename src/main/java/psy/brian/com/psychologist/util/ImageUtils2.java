package psy.brian.com.psychologist.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.news.ResInfo;
import psy.brian.com.psychologist.model.entity.user.BaseUser;
import psy.brian.com.psychologist.ui.widget.RoundedCornersTransformation;

/**
 * Image sizes derived from the screen width, and Glide loads of URLs, resources and avatars.
 * Empty URLs (or a null resource) show the placeholder.
 */
public class ImageUtils2 {

    private static int screenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** Height of a full-width banner (5:2), in px. */
    public static int getBannerHeight() {
        return screenWidth() * 2 / 5;
    }

    /** Height of a full-width cover image (2:1), in px. */
    public static int getImageHeight() {
        return screenWidth() / 2;
    }

    /** Height of a full-width large picture (16:9), in px. */
    public static int getLargeImageHeight() {
        return screenWidth() * 9 / 16;
    }

    public static void loadImage(ImageView imageView, String url) {
        load(imageView, url, R.color.common_bg, 0);
    }

    /** Rounds the corners by radiusDp. */
    public static void loadImage(ImageView imageView, String url, int radiusDp) {
        load(imageView, url, R.color.common_bg, radiusDp);
    }

    public static void loadImage(ImageView imageView, ResInfo resInfo) {
        loadImage(imageView, resInfo == null ? null : resInfo.getImgUrl());
    }

    public static void loadImage(ImageView imageView, ResInfo resInfo, int radiusDp) {
        loadImage(imageView, resInfo == null ? null : resInfo.getImgUrl(), radiusDp);
    }

    public static void loadRoundedImage(ImageView imageView, ResInfo resInfo, int radiusDp) {
        loadImage(imageView, resInfo, radiusDp);
    }

    /** The user's photo, or the default face. */
    public static void loadAvatar(ImageView imageView, BaseUser user) {
        load(imageView, user == null ? null : user.photoUrl, R.drawable.ic_default_face, 0);
    }

    private static void load(ImageView imageView, String url, int placeholderRes, int radiusDp) {
        Context context = imageView.getContext();
        if (TextUtils.isEmpty(url)) {
            // Drops a load still running for a recycled view.
            Glide.clear(imageView);
            imageView.setImageResource(placeholderRes);
            return;
        }
        if (radiusDp > 0) {
            Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes)
                    .bitmapTransform(new CenterCrop(context), new RoundedCornersTransformation(context, radiusDp))
                    .into(imageView);
        } else {
            Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes)
                    .centerCrop().crossFade().into(imageView);
        }
    }
}
