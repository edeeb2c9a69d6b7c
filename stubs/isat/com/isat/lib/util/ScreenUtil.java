/* Stand-in for the maker's unserved utility library (com.isat.lib): written from this app's calls only. */
package com.isat.lib.util;

import android.app.Activity;

public class ScreenUtil {
    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }
}
