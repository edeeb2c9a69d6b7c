/*
 * Prepares images for upload and for display. bitmapToBytes encodes a bitmap for upload. cropImage
 * hands a picked image to the system crop activity, whose answer returns to the fragment's
 * onActivityResult under REQUEST_CROP. The height helpers scale the current screen width by fixed
 * ratios. Every loadImage, loadRoundedImage and loadAvatar overload funnels into load, which picks
 * the placeholder and decides whether to round the corners. A null ResInfo or user turns into a
 * null URL, so the placeholder shows.
 */
package psy.brian.com.psychologist.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.xutils.common.util.LogUtil;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.common.Constants;
import psy.brian.com.psychologist.model.entity.news.ResInfo;
import psy.brian.com.psychologist.model.entity.user.BaseUser;
import psy.brian.com.psychologist.ui.widget.RoundedCornersTransformation;

/**
 * Bitmap encoding and the system crop screen; image sizes derived from the screen width, and Glide
 * loads of URLs, resources and avatars. Empty URLs (or a null resource) show the placeholder.
 */
public class ImageUtils {
    /** Request code of the crop result, handled in the callers' onActivityResult. */
    public static final int REQUEST_CROP = 909;

    /** The bitmap as JPEG bytes (quality 90) for upload. */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 of 100 gives a smaller upload for little visible loss. The whole JPEG is held
        // in memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Starts the system crop screen on source for a result (REQUEST_CROP) in fragment. The crop
     * keeps width:height, writes Constants.IMAGE_DIR + "temp.jpg" and also returns the bitmap as
     * the "data" extra.
     */
    public static void cropImage(Fragment fragment, Uri source, int width, int height) {
        // The crop writes its output file into this directory, so the directory is created before
        // the intent is sent.
        File dir = new File(Constants.IMAGE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // aspectX/aspectY fix the ratio of the crop box, and outputX/outputY fix the pixel size of
        // the result; both pairs come from width and height. For example, 300 and 300 give a
        // square box scaled to 300×300 px.
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // With return-data the crop activity also puts the bitmap into the result's "data" extra,
        // alongside the file written to EXTRA_OUTPUT.
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, "temp.jpg")));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // Not every device has an activity for this action. Without one the failure is only
        // logged, and no REQUEST_CROP result ever arrives.
        try {
            fragment.startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            LogUtil.e("no crop activity: " + e.getMessage());
        }
    }

    private static int screenWidth() {
        // Resources.getSystem needs no Context, so these helpers can be called from anywhere. The
        // width is in px.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** Height of a full-width banner (5:2), in px. */
    public static int getBannerHeight() {
        // Multiplying before dividing keeps integer precision: a 1080 px wide screen gives 1080 ×
        // 2 / 5 = 432.
        return screenWidth() * 2 / 5;
    }

    /** Height of a full-width cover image (2:1), in px. */
    public static int getImageHeight() {
        // 1080 px wide gives 540.
        return screenWidth() / 2;
    }

    /** Height of a full-width large picture (16:9), in px. */
    public static int getLargeImageHeight() {
        // 1080 × 9 / 16 = 607.5, truncated to 607.
        return screenWidth() * 9 / 16;
    }

    public static void loadImage(ImageView imageView, String url) {
        // The common_bg colour serves as both placeholder and error image, and a radius of 0 means
        // no rounding.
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
        // Same result as loadImage with a ResInfo and a radius.
        loadImage(imageView, resInfo, radiusDp);
    }

    /** The user's photo, or the default face. */
    public static void loadAvatar(ImageView imageView, BaseUser user) {
        // The default face is both placeholder and error image, so a failed download also shows
        // it.
        load(imageView, user == null ? null : user.photoUrl, R.drawable.ic_default_face, 0);
    }

    private static void load(ImageView imageView, String url, int placeholderRes, int radiusDp) {
        Context context = imageView.getContext();
        // Null and "" both count as empty.
        if (TextUtils.isEmpty(url)) {
            // Drops a load still running for a recycled view.
            Glide.clear(imageView);
            imageView.setImageResource(placeholderRes);
            return;
        }
        if (radiusDp > 0) {
            // CenterCrop comes before the rounding transformation, so the corners are cut from the
            // already cropped image. In this branch centerCrop is passed as a transformation
            // instead of through the builder.
            Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes)
                    .bitmapTransform(new CenterCrop(context), new RoundedCornersTransformation(context, radiusDp))
                    .into(imageView);
        } else {
            // Without a radius, centerCrop fills the view and crossFade fades from the placeholder
            // to the loaded image.
            Glide.with(context).load(url).placeholder(placeholderRes).error(placeholderRes)
                    .centerCrop().crossFade().into(imageView);
        }
    }
}
