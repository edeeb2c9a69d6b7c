/*
 * Wraps Glide behind one shared instance with three display overloads. The first sets placeholder,
 * error image, optional center crop and fade. The second calls the first with fading on. The third
 * center-crops and then rounds chosen corners. Every call starts a fresh Glide request tied to the
 * given context.
 */
package psy.brian.com.psychologist.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import psy.brian.com.psychologist.ui.widget.RoundedTransformation;

/**
 * Loads images from a Uri into ImageViews with Glide.
 */
public class ImageLoader {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    private ImageLoader() {
    }

    /**
     * centerCrop scales the picture to fill the view, crossFade fades it in over the placeholder;
     * placeholderRes shows while loading, errorRes when the load fails.
     */
    public void display(Context context, ImageView imageView, Uri uri, boolean centerCrop, boolean crossFade,
                        int placeholderRes, int errorRes) {
        // Each builder call returns the builder to keep using, so the result is reassigned at
        // every optional step.
        DrawableRequestBuilder<Uri> request = Glide.with(context).load(uri)
                .placeholder(placeholderRes).error(errorRes);
        if (centerCrop) request = request.centerCrop();
        // dontAnimate makes the loaded image replace the placeholder at once instead of fading in.
        if (crossFade) request = request.crossFade();
        else request = request.dontAnimate();
        request.into(imageView);
    }

    /** As above, faded in. */
    public void display(Context context, ImageView imageView, Uri uri, boolean centerCrop,
                        int placeholderRes, int errorRes) {
        display(context, imageView, uri, centerCrop, true, placeholderRes, errorRes);
    }

    /** Center-cropped, with the corners of cornerType rounded by radiusPx. */
    public void display(Context context, ImageView imageView, Uri uri, int placeholderRes, int errorRes,
                        int radiusPx, RoundedTransformation.CornerType cornerType) {
        // CenterCrop runs before the rounding, so the corners are cut from the cropped bitmap that
        // fills the view; swapping the two would round the uncropped image instead.
        Glide.with(context).load(uri).placeholder(placeholderRes).error(errorRes)
                .bitmapTransform(new CenterCrop(context), new RoundedTransformation(context, radiusPx, cornerType))
                .into(imageView);
    }
}
