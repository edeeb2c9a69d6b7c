/*
 * Builds GET requests by folding the parameter map into the URL query before creating the call.
 */
package psy.brian.com.psychologist.network.request;

import android.net.Uri;

import java.util.Map;
import java.util.Set;

/**
 * GET 请求Builder
 */
public class GetBuilder extends RequestBuilder<GetBuilder>
{
    /**
     * 构建请求对象
     */
    public RequestCall build()
    {
        // The url field itself is replaced by the URL with the parameters appended.
        if (params != null) {
            url = appendQueryParams(url, params);
        }
        return new GetRequest(url, tag, params, headers, requestId).buildCall();
    }

    /**
     * 添加query参数
     */
    protected String appendQueryParams(String url, Map<String, String> params)
    {
        if (url == null || params == null || params.isEmpty())
        {
            return url;
        }

        Uri.Builder builder = Uri.parse(url).buildUpon();

        Set<String> keys = params.keySet();
        for (String key : keys) {
            builder.appendQueryParameter(key, params.get(key));
        }

        return builder.build().toString();

    }
}
