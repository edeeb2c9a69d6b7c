/*
 * Event for sending a code that carries a key string and an optional status handed to the base
 * event; BUTTON_ENABLE is one status value.
 */
package psy.brian.com.psychologist.model.event.user;

import psy.brian.com.psychologist.model.event.BaseEvent;

public class SendCodeEvent extends BaseEvent{

    public static final int BUTTON_ENABLE = 1;

    public String key;


    public SendCodeEvent() {
    }

    public SendCodeEvent(int stat) {
        super(stat);
    }
}
