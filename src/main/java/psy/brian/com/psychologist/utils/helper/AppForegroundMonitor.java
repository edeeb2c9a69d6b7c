/*
 * Tracks whether any Activity of the app is showing, as a singleton that receives activity
 * lifecycle callbacks. A resume marks the app as foreground at once. A pause only schedules a
 * check 500 ms later, which marks the app as background if no resume has cancelled the check in
 * the meantime. Both flags and the pending check are shared between the callbacks and the delayed
 * Runnable.
 */
package psy.brian.com.psychologist.utils.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

/**
 * 监听整个应用的前后台状态。
 * Activity跳转时会先调用旧Activity的onPause()，再调用新Activity的onResume()，
 * 所以在onPause()之后延迟检查，期间没有onResume()才认为应用进入了后台。
 */
public class AppForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Created when the class loads, so the Handler made in the constructor uses the Looper of that
     * thread. new Handler() throws if that thread has no Looper.
     */
    private static AppForegroundMonitor instance = new AppForegroundMonitor();

    private final int delayMs = 500;
    /**
     * Starts false, so isForeground reports false until the first onActivityResumed.
     */
    private boolean foreground = false;
    private boolean paused = true;

    private Handler handler;
    private Runnable pendingCheck;

    private static String TAG = AppForegroundMonitor.class.getSimpleName();

    private AppForegroundMonitor() {
        handler = new Handler();
    }

    public static AppForegroundMonitor getInstance() {
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        // Each pause replaces the earlier pending check, so only the last pause in a row leads to
        // a decision.
        if (pendingCheck != null)
            handler.removeCallbacks(pendingCheck);

        handler.postDelayed(pendingCheck = new Runnable() {
            @Override
            public void run() {
                // Example: A pauses at 0 ms and B resumes at 80 ms, so the resume removes this
                // check and foreground stays true. If nothing resumes within 500 ms, paused is
                // still true and foreground becomes false.
                if (foreground && paused) {
                    foreground = false;
                    Log.i(TAG, "went background");
                } else {
                    Log.i(TAG, "still foreground");
                }
            }
        }, delayMs);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        foreground = true;

        if (pendingCheck != null)
            handler.removeCallbacks(pendingCheck);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * 判断当前的应用是否在前台
     *
     * @return true:代表在前台
     */
    public boolean isForeground() {
        return foreground;
    }
}
