/*
 * Wraps one Request and turns it into an OkHttp Call, using either the shared client from
 * HttpManager or a copy of it with per-call timeouts. enqueueCall is the entry point: it builds
 * the request and the call, tells the callback the request is starting, and hands itself to
 * HttpManager, which reads the call back through getCall.
 */
package psy.brian.com.psychologist.network.request;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * Request call对象，请求处理对象
 * (作用：将Builder获取的request及动态设置的Callback对象，传递给OkHttpClient，并完成异步请求。)
 */
public class RequestCall {
    private Request baseRequest;
    private Call call;
    private long readTimeout;
    private long writeTimeout;
    private long connectTimeout;
    private okhttp3.Request okRequest;
    private OkHttpClient clientWithTimeouts;

    public RequestCall(Request baseRequest) {
        this.baseRequest = baseRequest;
    }

    /**
     * 创建Call对象，并更新OkHttpClient
     *
     * @param callback 回调
     * @return Call 处理对象
     */
    public Call createCall(final ResponseCallback callback) {
        okRequest = buildRequest(callback);
        // The timeout fields start at zero. Once any is positive, the others default to 10000 ms;
        // for example, a read timeout of 3000 alone gives read 3000, write 10000 and connect
        // 10000.
        if (readTimeout > 0 || writeTimeout > 0 || connectTimeout > 0) {
            readTimeout = readTimeout > 0 ? readTimeout : 10000;
            writeTimeout = writeTimeout > 0 ? writeTimeout : 10000;
            connectTimeout = connectTimeout > 0 ? connectTimeout : 10000;

            // newBuilder shares the shared client's connection pool and dispatcher while
            // overriding the timeouts.
            clientWithTimeouts = HttpManager.getInstance().getClient()
                    .newBuilder()
                    .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                    .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                    .build();
            call = clientWithTimeouts.newCall(okRequest);
        } else {
            call = HttpManager.getInstance().getClient().newCall(okRequest);
        }

        return call;
    }

    private okhttp3.Request buildRequest(final ResponseCallback callback) {
        return baseRequest.buildRequest(callback);
    }

    /**
     * 执行异步请求
     *
     * @param callback 回调
     */
    public void enqueueCall(ResponseCallback callback) {
        // createCall must run first, since onRequestStart needs okRequest and HttpManager.enqueue
        // needs the call.
        createCall(callback);
        if (callback != null) {
            callback.onRequestStart(okRequest, getRequestBuilder().getRequestId());
        }

        HttpManager.getInstance().enqueue(this, callback);
    }

    public Call getCall() {
        return call;
    }

    public Request getRequestBuilder() {
        return baseRequest;
    }
}
