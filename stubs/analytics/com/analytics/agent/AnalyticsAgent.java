/* Stand-in for the unserved AnalyticsAgent library (com.analytics.agent): written from this app's calls only; records and sends nothing. */
package com.analytics.agent;

import android.content.Context;

public final class AnalyticsAgent {

    private AnalyticsAgent() {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
