/*
 * Builds and caches one Retrofit ApiService per base URL, and all of them share a single
 * OkHttpClient. Its interceptor checks connectivity, stamps protocol headers and a token, and
 * handles session expiry. A reply code of 900 or more sets a timed-out flag, clears the stored
 * user, logs out of ILive, and raises an ApiException that is also posted on EventBus. While the
 * flag is set, every request except the listed login and registration URLs is refused, and the
 * next reply below 900 clears it.
 */
package psy.brian.com.psychologist.network.api;

import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import com.google.gson.Gson;
import com.isat.lib.util.NetworkUtils;
import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.LogUtil;

import psy.brian.com.psychologist.ApiException;
import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.event.BaseEvent;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Http API client
 */
class RetrofitClient {
    /**
     * Created once under a lock in initClient and reused by every instance.
     */
    private static volatile OkHttpClient sharedClient;
    /**
     * Keyed by base URL, so each distinct URL builds its Retrofit service once.
     */
    private static Map<String, RetrofitClient> instances = new HashMap<>();


    private ApiService service;

    /**
     * Set by a reply code of 900 or more and cleared by any lower reply. The shared client holds
     * the interceptor of whichever instance created it first, so this is that instance's flag.
     */
    private boolean timedOut = false;
    /**
     * Full URLs compared exactly against the request URL; matches skip the timed-out refusal and
     * never receive the token header.
     */
    private String[] fallbackUrls = {
            ISATApplication.getApiUrl() + "api/login/userLogin",
            ISATApplication.getApiUrl() + "api/regist/userRegist",
            ISATApplication.getApiUrl() + "api/regist/thirdRegist",
            ISATApplication.getApiUrl() + "api/regist/verifyCodeSend",
            ISATApplication.getApiUrl() + "api/regist/userCheck"
    };

    private Interceptor timeoutInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String net_check = request.header("net_check");
            String token = ISATApplication.getToken();
            List<String> fallbackList = Arrays.asList(fallbackUrls);

            boolean isCheck = fallbackList.contains(request.url().toString());
            // Without a net_check header, device connectivity is checked first; with it, the
            // header is only stripped so it is not sent.
            if (null == net_check) {
                if (!NetworkUtils.isNetworkAvailable(ISATApplication.getInstance())) {
                    throw new ApiException(-200, ISATApplication.getInstance().getString(R.string.no_net));
                }
            } else {
                request = request.newBuilder().removeHeader("net_check").build();
            }
            LogUtil.i("timeOut:" + timedOut + "  contains:" + isCheck + " request.url().toString():" + request.url().toString());
            // While timed out, the request is refused before it reaches the network, unless its
            // URL is in the list.
            if (!isCheck && timedOut) {
                EventBus.getDefault().post(new ApiException(900, "登录超时"));
                throw new ApiException("登录超时");
            }
            long seqId = new Date().getTime();
            Request theRequest = request
                    .newBuilder()
                    .addHeader("protocoVer", "20171023")
                    .addHeader("seqId", String.valueOf(seqId))
                    .addHeader("Src", "android")
                    .build();
            // The token is added only when one is stored and the URL is not in the list.
            Response proceedResponse = chain.proceed(token != null && !isCheck ?
                    theRequest.newBuilder()
                            .addHeader("token", token)
                            .build() :
                    theRequest);

            if (proceedResponse != null && proceedResponse.code() >= 900) {
                timedOut = true;
                ISATApplication.getInstance().setUserInfo(null);
                ILiveLoginManager.getInstance().iLiveLogout(null);
                // Reading the body consumes it; its rtnMsg, if present, becomes the exception
                // message, otherwise a fixed message is used.
                BaseEvent event = new Gson().fromJson(proceedResponse.body().string(), BaseEvent.class);
                String msg = (event != null && !TextUtils.isEmpty(event.rtnMsg)) ? event.rtnMsg : "服务器连接超时";
                ApiException apiException = new ApiException(900, msg);
                EventBus.getDefault().post(apiException);
                throw apiException;
            }
            timedOut = false;
            return proceedResponse;
        }
    };

    private RetrofitClient(String baseUrl) {
        initClient();

        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(sharedClient)
                .build()
                .create(ApiService.class);
    }

    /**
     * Two calls with the same base URL return the same instance and the same service.
     */
    public static RetrofitClient getInstance(String baseUrl) {
        RetrofitClient instance = instances.get(baseUrl);
        if (null == instance) {
            instance = new RetrofitClient(baseUrl);
            instances.put(baseUrl, instance);
        }
        return instance;
    }

    public static RetrofitClient getInstance() {
        return getInstance(ISATApplication.getApiUrl());
    }

    /**
     * init client
     */
    private void initClient() {
        if (null == sharedClient) {
            synchronized (RetrofitClient.class) {
                if (null == sharedClient) {
                    HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
                    // The logging interceptor is installed at level NONE, so it records nothing.
                    logger.setLevel(HttpLoggingInterceptor.Level.NONE);
                    // The timeout interceptor runs before logging; the connect timeout is 25
                    // seconds and failed connections are retried.
                    sharedClient = new OkHttpClient.Builder()
                            .addInterceptor(timeoutInterceptor)
                            .addInterceptor(logger)
                            .retryOnConnectionFailure(true)
                            .connectTimeout(25L, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
    }

    /**
     * Always uses the default API URL from ISATApplication.
     */
    public static ApiService getService() {
        return getInstance().service;
    }
}
