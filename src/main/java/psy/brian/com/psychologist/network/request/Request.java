/*
 * Base for one HTTP request. The constructor stores the url, tag, parameters, headers and request
 * id, rejects a null url, and prepares an OkHttp builder with the url, tag and headers. Subclasses
 * supply the body and the final request; buildRequest runs createBody, then the processRequestBody
 * hook, then createRequest.
 */
package psy.brian.com.psychologist.network.request;

import okhttp3.Headers;
import okhttp3.RequestBody;

import java.util.Map;

/**
 * Request抽象类
 */
public abstract class Request {
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected int requestId;

    /**
     * Field initializers run before the constructor body, so the builder exists when initBuilder
     * uses it.
     */
    protected okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

    protected Request(String url, Object tag,
                      Map<String, String> params,
                      Map<String, String> headers, int reqId) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.requestId = reqId;
        // The check comes after the fields are set; a null url stops construction before
        // initBuilder runs.
        if (url == null) {
            throw new IllegalArgumentException(String.format("url can not be null.", params));
        }

        initBuilder();
    }

    /**
     * 初始化配置
     */
    private void initBuilder() {
        builder.url(url).tag(tag);
        appendHeaders();
    }

    protected abstract RequestBody createBody();

    /**
     * 处理请求体，默认不处理
     *
     * @param requestBody 待处理请求体对象
     * @param callback    回调
     * @return 处理后的请求体
     */
    protected RequestBody processRequestBody(final RequestBody requestBody, final ResponseCallback callback) {
        // Returns the body unchanged by default; subclasses may wrap it using the callback.
        return requestBody;
    }

    /**
     * @return RequestCall
     */
    public RequestCall buildCall() {
        return new RequestCall(this);
    }

    /**
     * @param callback
     * @return 构建okhttp3.Request
     */
    public okhttp3.Request buildRequest(final ResponseCallback callback) {
        return createRequest(processRequestBody(createBody(), callback));
    }

    /**
     * 创建请求对象
     */
    protected abstract okhttp3.Request createRequest(RequestBody requestBody);

    protected void appendHeaders() {
        Headers.Builder headerBuilder = new Headers.Builder();
        // A null or empty map leaves the builder's headers untouched; otherwise headers replaces
        // all of the builder's headers with the map's entries.
        if (headers == null || headers.isEmpty()) return;

        for (String key : headers.keySet()) {
            headerBuilder.add(key, headers.get(key));
        }
        builder.headers(headerBuilder.build());
    }

    public int getRequestId() {
        return requestId;
    }
}
