/*
 * Event that adds a single long wkId to the inherited BaseEvent fields.
 */
package psy.brian.com.psychologist.model.event;

public class CouseStartWorkEvent extends BaseEvent {
    public long wkId;
}
