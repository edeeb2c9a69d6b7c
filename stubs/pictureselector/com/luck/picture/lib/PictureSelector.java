/* Stand-in for the unserved PictureSelector 2.x library (com.luck.picture.lib): written from this app's calls only; a plain stand-in: picking starts the device's own gallery or camera for a result, and the picked files are read back from the result Intent. */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    /** Result extra: an ArrayList<String> of picked file paths, read before the data Uri and ClipData. */
    public static final String EXTRA_RESULT_PATHS = "com.luck.picture.lib.RESULT_PATHS";

    final Activity activity;
    final Fragment fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    /** The result goes to this fragment's onActivityResult. */
    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment.getActivity(), fragment);
    }

    /**
     * mimeType is ignored and only images are offered, unlike PictureSelector, which also picks
     * video for other types.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, true);
    }

    /** Shows the picture at this position with the device's viewer (ACTION_VIEW), if any. */
    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        // PictureSelector's preview pages through all of medias starting at position, but this
        // shows only the one picture.
        if (medias == null || position < 0 || position >= medias.size() || medias.get(position).getPath() == null) {
            return;
        }
        String path = medias.get(position).getPath();
        Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new java.io.File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            // No viewer on this device: nothing to show.
        }
    }

    void startForResult(Intent intent, int requestCode) {
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            // No gallery or camera on this device: nothing is picked.
        }
    }

    /**
     * The picked pictures: the EXTRA_RESULT_PATHS paths if present, else the ClipData items, else
     * the data Uri. A file: Uri gives its path, any other Uri its string form.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<String> paths = new ArrayList<>();
        if (data != null) {
            ArrayList<String> extra = data.getStringArrayListExtra(EXTRA_RESULT_PATHS);
            ClipData clip = data.getClipData();
            if (extra != null) {
                paths.addAll(extra);
            } else if (clip != null && clip.getItemCount() > 0) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    if (clip.getItemAt(i).getUri() != null) {
                        paths.add(toPath(clip.getItemAt(i).getUri()));
                    }
                }
            } else if (data.getData() != null) {
                paths.add(toPath(data.getData()));
            }
        }
        List<LocalMedia> result = new ArrayList<>();
        for (String path : paths) {
            LocalMedia media = new LocalMedia();
            media.setPath(path);
            result.add(media);
        }
        return result;
    }

    private static String toPath(Uri uri) {
        // PictureSelector returns file paths, but here a content Uri comes back as its Uri string.
        return "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
    }
}
