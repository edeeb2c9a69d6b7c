/*
 * Holds the process-wide OkHttpClient and runs requests asynchronously, routing every outcome of a
 * RequestCall to its ResponseCallback. Each reply is checked for cancellation, then with the
 * callback's isSuccessful, then parsed. The parsed value or any failure is delivered through the
 * Platform, so on Android onSuccess or onError, followed by onFinish, runs on the main thread. The
 * response body is closed after parsing in every case.
 */
package psy.brian.com.psychologist.network.request;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Http请求管理器
 */
public class HttpManager {
    private OkHttpClient okHttpClient;
    private volatile static HttpManager instance;
    private Platform platform;

    public HttpManager(OkHttpClient okHttpClient) {
        if (okHttpClient == null) this.okHttpClient = new OkHttpClient();
        else this.okHttpClient = okHttpClient;

        platform = Platform.get();
    }

    /**
     * 单例模式
     *
     * @param okHttpClient okhttp client
     * @return 请求管理类实例
     */
    public static HttpManager getInstance(OkHttpClient okHttpClient) {
        // Double-checked creation: only the first call's client is used and later arguments are
        // ignored; a null client falls back to a default OkHttpClient.
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager(okHttpClient);
                }
            }
        }

        return instance;
    }

    public static HttpManager getInstance() {
        return getInstance(null);
    }

    public OkHttpClient getClient() {
        return okHttpClient;
    }

    public static GetBuilder newGetBuilder() {
        return new GetBuilder();
    }

    /**
     * 异步请求
     */
    public void enqueue(final RequestCall requestCall, ResponseCallback callback) {
        // A null callback is replaced by the no-op callback so the notify methods always have a
        // target.
        final ResponseCallback cb = callback == null ? ResponseCallback.EMPTY_CALLBACK : callback;
        // The request id travels with every callback so one callback can serve several requests.
        final int counted = requestCall.getRequestBuilder().getRequestId();

        requestCall.getCall().enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                notifyFailure(call, e, cb, counted);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A call cancelled after its reply arrived is reported as a failure and not
                    // parsed.
                    if (call.isCanceled()) {
                        notifyFailure(call, new IOException("Canceled!"), cb, counted);
                        return;
                    }

                    if (!cb.isSuccessful(response, counted)) {
                        notifyFailure(call, new IOException("request failed , reponse's code is : " + response.code()), cb, counted);
                        return;
                    }

                    // Parsing runs on the OkHttp thread before the finally block closes the body,
                    // so parseResponse must read everything it needs synchronously.
                    Object o = cb.parseResponse(response, counted);
                    notifySuccess(o, cb, counted);

                } catch (Exception e) {
                    notifyFailure(call, e, cb, counted);
                } finally {
                    if (response.body() != null)
                        response.body().close();
                }
            }
        });
    }

    public void notifyFailure(final Call call, final Exception e, final ResponseCallback callback, final int previousId) {
        if (callback != null) {
            // onFinish always follows onError, within the same executor task.
            platform.execute2(new Runnable() {
                @Override
                public void run() {
                    callback.onError(call, e, previousId);
                    callback.onFinish(previousId);
                }


            });
        }
    }

    public void notifySuccess(final Object o, final ResponseCallback callback, final int previousId) {
        if (callback != null) {
            platform.execute2(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(o, previousId);
                    callback.onFinish(previousId);
                }


            });
        }
    }

    /**
     * 获取线程工具
     *
     * @return 线程池
     */
    public Executor getExecutor() {
        return platform.getExecutor();
    }
}
