/*
 * Reads and writes the app's settings in one private SharedPreferences file named isat_ceceielts,
 * unless getPrefs is asked for another name. Writes use apply(), so the in-memory values change at
 * once and the disk write happens in the background.
 */
package psy.brian.com.psychologist.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static SharedPreferences getDefaultPrefs(Context context){
        return getPrefs(context, "isat_ceceielts");
    }

    public static SharedPreferences getPrefs(Context context, String prefsName){
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue){
        return getDefaultPrefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean val){
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        editor.putBoolean(key, val);
        editor.apply();
    }

    public static void putString(Context context, String key, String val){
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        editor.putString(key, val);
        editor.apply();
    }

    public static String getString(Context context, String key){
        // Returns null when the key was never stored.
        return getDefaultPrefs(context).getString(key, null);
    }

    /**
     * The guide flag reads true until disableGuide stores false, so a fresh install reports the
     * guide as enabled.
     */
    public static boolean isGuideEnabled(Context context) {
        return getDefaultPrefs(context).getBoolean("guide", true);
    }

    public static void disableGuide(Context context) {
        SharedPreferences.Editor editor = getDefaultPrefs(context).edit();
        editor.putBoolean("guide", false);
        editor.apply();
    }
}
