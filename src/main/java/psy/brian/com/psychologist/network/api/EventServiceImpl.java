/*
 * Implements event requests on top of the Retrofit service. request posts the method and
 * parameters, converts the JSON reply into the requested event class, and turns any reply whose
 * rtnCode is not 1 into an ApiException. requestWithCallback wraps that stream so the network work
 * runs on an IO thread and the callback is invoked on the Android main thread.
 */
package psy.brian.com.psychologist.network.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.xutils.common.util.LogUtil;

import psy.brian.com.psychologist.ApiException;
import psy.brian.com.psychologist.model.event.BaseEvent;
import psy.brian.com.psychologist.util.RxEvents;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 服务实现类
 */
class EventServiceImpl implements EventService {

    private ApiService service;

    EventServiceImpl() {
        this.service = RetrofitClient.getService();
    }

    @Override
    public Subscription requestWithCallback(String method, Object paramObj, Class<? extends BaseEvent> clazz, EventCallback callback) {
        // Threading is chosen only here, so callers using request directly must pick their own
        // schedulers.
        return this.request(method, paramObj, clazz)
                .onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RxEvents.onSuccess(callback), RxEvents.onError(callback, clazz));
    }

    @Override
    public <T extends BaseEvent> Observable<T> request(String method, Object paramObj, final Class<T> clazz) {
        // A null parameter object is replaced by an empty Object, so the request still carries a
        // body.
        return service.post(method, paramObj == null ? new Object() : paramObj)
                .map(new Func1<JsonElement, T>() {
                    @Override
                    public T call(JsonElement jsonElement) {
                        Gson gson = new Gson();
                        BaseEvent rawEvent = gson.fromJson(jsonElement, clazz);
                        LogUtil.e(rawEvent.getClass().getName());
                        // Only rtnCode 1 counts as success; any other code becomes an ApiException
                        // carrying rtnMsg, which ends the stream with an error.
                        if (rawEvent.rtnCode != 1) {
                            throw new ApiException(rawEvent.rtnMsg);
                        }
                        return (T) rawEvent;
                    }
                });
    }
}
