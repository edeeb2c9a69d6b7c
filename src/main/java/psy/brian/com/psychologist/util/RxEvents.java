/*
 * Builds RxJava subscriber actions that route a request's outcome to an EventCallback. Success
 * events are marked with type 1000 and failures are wrapped in a new event of the given class,
 * marked 1001 and carrying the throwable.
 */
package psy.brian.com.psychologist.util;

import psy.brian.com.psychologist.model.event.BaseEvent;
import psy.brian.com.psychologist.network.api.EventCallback;

import rx.functions.Action1;

public class RxEvents {
    public static Action1<BaseEvent> onSuccess(final EventCallback callback){
        return new Action1<BaseEvent>() {
            @Override
            public void call(BaseEvent event){
                // The type is set even when callback is null.
                event.eventType = 1000;
                if(callback != null) {
                    callback.onSuccess(event);
                }
            }
        };
    }

    public static Action1<Throwable> onError(final EventCallback callback, final Class<? extends BaseEvent> eventClass){
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable){

                try {
                    throwable.printStackTrace();

                    // Created by reflection, so eventClass needs an accessible no-argument
                    // constructor; if creation fails, the exception is printed and onError is
                    // never called.
                    BaseEvent event = eventClass.newInstance();
                    event.eventType = 1001;
                    event.throwable = throwable;
                    if(callback != null)
                        callback.onError(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
