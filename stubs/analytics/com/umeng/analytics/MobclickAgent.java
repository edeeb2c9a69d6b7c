/* Stand-in for Umeng's MobclickAgent (com.umeng.analytics, served as com.umeng.umsdk:common, whose classes fail the JVM's bytecode verifier under Robolectric): written from this app's calls only; records and sends nothing. */
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

    private MobclickAgent() {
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
