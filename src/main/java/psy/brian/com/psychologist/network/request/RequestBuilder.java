/*
 * A fluent base whose setters return the concrete subclass type, so calls can be chained before
 * build(). Params and headers can be given as a whole map or added one at a time. The
 * one-at-a-time methods create an insertion-ordered map on first use.
 */
package psy.brian.com.psychologist.network.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the request builders: collects url, tag, params, headers and a request id, then
 * build() makes the RequestCall.
 */
public abstract class RequestBuilder<T extends RequestBuilder> {
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    protected int requestId;

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T url(String url) {
        this.url = url;
        return self();
    }

    public T tag(Object tag) {
        this.tag = tag;
        return self();
    }

    public T params(Map<String, String> params) {
        // Replaces any map built so far, and keeps the caller's map object itself, so later
        // addParams calls write into it.
        this.params = params;
        return self();
    }

    public T addParams(String key, String value) {
        // Created on first use; LinkedHashMap keeps insertion order, and a repeated key overwrites
        // the earlier value.
        if (params == null) params = new LinkedHashMap<>();
        params.put(key, value);
        return self();
    }

    public T headers(Map<String, String> headers) {
        // Like params(): it replaces earlier headers and keeps the caller's map object.
        this.headers = headers;
        return self();
    }

    public T addHeader(String key, String value) {
        if (headers == null) headers = new LinkedHashMap<>();
        headers.put(key, value);
        return self();
    }

    public T id(int requestId) {
        // Left at 0 when never set.
        this.requestId = requestId;
        return self();
    }

    public abstract RequestCall build();
}
