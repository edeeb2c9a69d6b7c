/*
 * Event that adds a single long fbId to the inherited BaseEvent fields.
 */
package psy.brian.com.psychologist.model.event;

public class FeedbackEvent extends BaseEvent {
    public long fbId;
}
