/*
 * Two fixed cache paths, each ending with a slash; this class does not check whether storage is
 * mounted, so the choice between them is left to the caller.
 */
package psy.brian.com.psychologist.config;

import android.os.Environment;

/**
 * Where downloads (the update APK) are kept: on external storage when mounted, else in the
 * app's own cache dir.
 */
public class AppConfig {
    public static final String EXTERNAL_CACHE_DIR =
            Environment.getExternalStorageDirectory().getPath() + "/psychologist/cache/";
    public static final String INTERNAL_CACHE_DIR =
            Environment.getDataDirectory().getPath() + "/data/psy.brian.com.psychologist/cache/";
}
