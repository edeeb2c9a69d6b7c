/*
 * Adds no members to BaseEvent; receivers see only the inherited values.
 */
package psy.brian.com.psychologist.model.event;

public class ShowAcbtEvent extends BaseEvent {
}
