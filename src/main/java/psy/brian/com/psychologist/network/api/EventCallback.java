/*
 * Receives the outcome of an event request, successful or failed, as a BaseEvent.
 */
package psy.brian.com.psychologist.network.api;

import psy.brian.com.psychologist.model.event.BaseEvent;

/**
 * 事件回调
 */
public interface EventCallback {
    void onSuccess(BaseEvent event);

    void onError(BaseEvent event);
}
