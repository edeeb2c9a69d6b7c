/*
 * Both directories sit under one folder on external storage, resolved once when the class loads;
 * each ends with a slash, so a file name can be appended directly.
 */
package psy.brian.com.psychologist.common;

import android.os.Environment;

/**
 * Picture paths: CAMERA_DIR is where camera shots are written (the one camera path of the app),
 * IMAGE_DIR holds the crop output (IMAGE_DIR + "temp.jpg").
 */
public class Constants {
    private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/psychologist/";
    public static final String CAMERA_DIR = ROOT + "camera/";
    public static final String IMAGE_DIR = ROOT + "image/";
}
