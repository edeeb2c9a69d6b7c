/*
 * Declares one Retrofit endpoint that POSTs a Gson-serialized body to api/{method} and emits the
 * raw JSON reply as an Observable.
 */
package psy.brian.com.psychologist.network.api;

import com.google.gson.JsonElement;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * api 服务接口
 */
public interface ApiService {
    @POST("api/{method}")
    Observable<JsonElement> post(@Path(value = "method", encoded = true) String method, @Body Object paramObj);
}
