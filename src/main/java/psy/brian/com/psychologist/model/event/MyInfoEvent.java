/*
 * Carries a UserInfo object and an int followStatus; the second constructor passes an event type
 * to BaseEvent.
 */
package psy.brian.com.psychologist.model.event;

import psy.brian.com.psychologist.model.entity.user.UserInfo;

public class MyInfoEvent extends BaseEvent {

    public UserInfo user;
    public int followStatus;

    public MyInfoEvent() {
    }

    public MyInfoEvent(int eventType) {
        super(eventType);
    }
}
