/*
 * Empty BaseEvent subclass whose data lies in the inherited fields.
 */
package psy.brian.com.psychologist.model.event;

public class ScoreTalkerEvent extends BaseEvent {
}
