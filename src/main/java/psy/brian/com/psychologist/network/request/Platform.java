/*
 * Picks an execution platform once, at class load. When android.os.Build is present and reports a
 * nonzero SDK level, callbacks run on the main thread through a Handler; otherwise they run on a
 * cached thread pool.
 */
package psy.brian.com.psychologist.network.request;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 网络请求平台工具
 */
public class Platform {
    private static final Platform INSTANCE = findPlatform();
    /**
     * Gates log; while false, nothing is printed.
     */
    private static boolean loggingEnabled = false;

    public static void log(String str) {
        if (loggingEnabled) {
            Log.e("OkHttp", str);
        }
    }

    public static Platform get() {
        log(INSTANCE.getClass().toString());
        return INSTANCE;
    }

    /**
     * 平台设置
     */
    private static Platform findPlatform() {
        try {
            Class.forName("android.os.Build");
            if (Build.VERSION.SDK_INT != 0) {
                return new AndroidPlatform();
            }
        } catch (ClassNotFoundException ignored) {

        }
        return new Platform();
    }

    /**
     * @return Java平台线程池
     */
    public Executor getExecutor() {
        // A new cached pool is created on every call.
        return Executors.newCachedThreadPool();
    }

    /**
     * 默认异步执行
     */
    public void execute2(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    /**
     * Android平台
     */
    static class AndroidPlatform extends Platform {
        @Override
        public Executor getExecutor() {
            // Each call returns a new executor, but all of them post to the same main looper, so
            // tasks run on the main thread in posting order.
            return new MainThreadExecutor();
        }

        /**
         * 主线程执行
         */
        static class MainThreadExecutor implements Executor {
            private final Handler mainHandler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(Runnable command) {
                mainHandler.post(command);
            }
        }
    }


}
