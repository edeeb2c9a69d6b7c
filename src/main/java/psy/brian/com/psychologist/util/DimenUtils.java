/*
 * Converts dp to px with the display density, rounded to the nearest pixel. For example, 10dp at
 * density 2.75 gives 27.5, which rounds to 28.
 */
package psy.brian.com.psychologist.util;

import android.content.Context;

/**
 * Unit conversion.
 */
public class DimenUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
