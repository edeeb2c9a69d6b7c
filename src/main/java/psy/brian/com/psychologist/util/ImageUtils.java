package psy.brian.com.psychologist.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.xutils.common.util.LogUtil;

import psy.brian.com.psychologist.common.Constants;

/**
 * Bitmap encoding and the system crop screen.
 */
public class ImageUtils {
    /** Request code of the crop result, handled in the callers' onActivityResult. */
    public static final int REQUEST_CROP = 909;

    /** The bitmap as JPEG bytes (quality 90) for upload. */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Starts the system crop screen on source for a result (REQUEST_CROP) in fragment. The crop
     * keeps width:height, writes Constants.IMAGE_DIR + "temp.jpg" and also returns the bitmap as
     * the "data" extra.
     */
    public static void cropImage(Fragment fragment, Uri source, int width, int height) {
        File dir = new File(Constants.IMAGE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, "temp.jpg")));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        try {
            fragment.startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            LogUtil.e("no crop activity: " + e.getMessage());
        }
    }
}
