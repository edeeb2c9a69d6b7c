/*
 * GET variant of Request: it sends no body, so createBody returns null, and createRequest ignores
 * its argument and finishes the inherited builder with get().
 */
package psy.brian.com.psychologist.network.request;

import okhttp3.RequestBody;

import java.util.Map;

/**
 * GET 请求对象
 */
public class GetRequest extends Request
{

    public GetRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int requestId)
    {
        super(url, tag, params, headers, requestId);
    }

    @Override
    protected RequestBody createBody()
    {
        return null;
    }

    @Override
    protected okhttp3.Request createRequest(RequestBody requestBody)
    {
        return builder.get().build();
    }

}
