/*
 * BaseEvent subclass with no fields whose second constructor forwards an event type.
 */
package psy.brian.com.psychologist.model.event;

public class IMLoginEvent extends BaseEvent {

    public IMLoginEvent() {
    }

    public IMLoginEvent(int eventType) {
        super(eventType);
    }
}
