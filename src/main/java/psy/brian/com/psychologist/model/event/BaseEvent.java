/*
 * Common parent for these events, holding public result fields: code, message, throwable, event
 * type, presenter, tabId, total and tid.
 */
package psy.brian.com.psychologist.model.event;

import psy.brian.com.psychologist.ui.presenter.BasePresenter;

public class BaseEvent {
    public int rtnCode;
    public String rtnMsg;
    public Throwable throwable;
    public int eventType;
    public BasePresenter presenter;
    public long tabId;
    public int total;
    public String tid;

    public BaseEvent() {
    }

    /**
     * Lets a caller tag the event with a type; every other field stays at its default.
     */
    public BaseEvent(int eventType) {
        this.eventType = eventType;
    }
}
