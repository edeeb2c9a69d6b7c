/*
 * Callback contract for HttpManager: a response must pass isSuccessful, then parseResponse turns
 * it into T for onSuccess, while failures go to onError; onFinish follows either.
 */
package psy.brian.com.psychologist.network.request;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 响应回调
 * @param <T> 对象类型
 */
public abstract class ResponseCallback<T> {
    /**
     * Shared no-op callback used when enqueue receives null; it parses nothing and ignores every
     * result.
     */
    public static ResponseCallback EMPTY_CALLBACK = new ResponseCallback() {
        @Override
        public void onError(Call call, Exception e, int id) {

        }

        @Override
        public Object parseResponse(Response response, int id) throws Exception {
            return null;
        }

        @Override
        public void onSuccess(Object response, int id) {

        }
    };
    public void onRequestStart(okhttp3.Request request, int requestId){}
    public void onFinish(int requestId){}
    public void onProgress(float progress, long total, int requestId){}
    /**
     * By default, success means OkHttp's isSuccessful, a status code from 200 to 299.
     */
    public boolean isSuccessful(Response response, int requestId) {
        return response.isSuccessful();
    }
    public abstract void onError(Call call, Exception e, int requestId);
    public abstract T parseResponse(Response response, int requestId) throws Exception;
    public abstract void onSuccess(T response, int requestId);
}
