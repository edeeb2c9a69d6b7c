/*
 * Reads the app's own package info and the device's ANDROID_ID, and turns each missing value into
 * a fixed fallback, so callers never get null: "" for the version name, 0 for the version code and
 * "unknown" for the id.
 */
package psy.brian.com.psychologist.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Version and device facts sent with login and the version check.
 */
public class AppInfoUtils {

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags of 0 ask for the basic package info only; a NameNotFoundException becomes
            // null, which the getters map to their fallbacks.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** The device's id (ANDROID_ID), "unknown" when there is none. */
    public static String getDeviceInfo(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? "unknown" : id;
    }

    /** Package, version name and version code, e.g. "psy.brian.com.psychologist 1.0(1)". */
    public static String getAppInfo(Context context) {
        // Package info is looked up once per getter; when it is missing, the result reads
        // "psy.brian.com.psychologist (0)".
        return context.getPackageName() + " " + getVersionName(context) + "(" + getVersionCode(context) + ")";
    }
}
