/*
 * No fields of its own; the second constructor forwards an event type to BaseEvent.
 */
package psy.brian.com.psychologist.model.event;

public class UpdatePwdEvent extends BaseEvent {

    public UpdatePwdEvent() {
    }

    public UpdatePwdEvent(int eventType) {
        super(eventType);
    }
}
