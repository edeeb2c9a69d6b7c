/*
 * Declares typed requests that turn an API method name and parameters into a BaseEvent subclass.
 * The result comes either as an Observable the caller subscribes to, or as a running subscription
 * that reports through an EventCallback.
 */
package psy.brian.com.psychologist.network.api;

import psy.brian.com.psychologist.model.event.BaseEvent;

import rx.Observable;
import rx.Subscription;

/**
 * EVT：event（事件）
 */
public interface EventService {

    <T extends BaseEvent> Observable<T> request(String method,
                                                Object paramObj, Class<T> clazz);

    Subscription requestWithCallback(String method,
                                     Object paramObj, Class<? extends BaseEvent> clazz,
                                     EventCallback callback);
}
