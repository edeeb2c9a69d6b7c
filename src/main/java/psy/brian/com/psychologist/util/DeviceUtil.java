/*
 * Reads the status bar height from the platform's own "status_bar_height" dimen, looked up by name
 * at run time, and converts it to device pixels.
 */
package psy.brian.com.psychologist.util;

import android.content.Context;

/**
 * Device measurements.
 */
public class DeviceUtil {

    /** The system status bar height in px, 0 if the system does not define one. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
