/*
 * Turns a local File into a file-scheme Uri with Uri.fromFile, for intents that take a Uri rather
 * than a path.
 */
package psy.brian.com.psychologist.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {

    /** A Uri for a local file, for crop and install intents. */
    public static Uri getUriForFile(Context context, File file) {
        return Uri.fromFile(file);
    }
}
