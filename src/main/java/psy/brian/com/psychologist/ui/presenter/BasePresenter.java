/*
 * Base for the presenters: it holds the network client and the pending request subscriptions, and
 * turns every success or error callback into an EventBus post tagged with the presenter that made
 * the request.
 */
package psy.brian.com.psychologist.ui.presenter;

import org.greenrobot.eventbus.EventBus;

import psy.brian.com.psychologist.model.event.BaseEvent;
import psy.brian.com.psychologist.network.api.EventCallback;
import psy.brian.com.psychologist.network.api.EventService;
import psy.brian.com.psychologist.network.api.EventServiceFactory;

import rx.subscriptions.CompositeSubscription;

public abstract class  BasePresenter implements EventCallback {
    private EventService client = EventServiceFactory.create();
    /**
     * Subclasses add every request here so that unsubscribeAll cancels them together.
     */
    public CompositeSubscription subscriptions = new CompositeSubscription();



    public void unsubscribeAll(){
        subscriptions.unsubscribe();
    }

    @Override
    public void onSuccess(BaseEvent event) {
        // Subscribers can compare event.presenter to tell whose request the event answers.
        event.presenter = this;
        EventBus.getDefault().post(event);
    }

    @Override
    public void onError(BaseEvent event) {
        event.presenter = this;
        EventBus.getDefault().post(event);
    }

    public EventService getClient(){
        return client;
    }
}
