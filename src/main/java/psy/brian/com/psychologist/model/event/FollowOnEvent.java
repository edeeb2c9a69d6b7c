/*
 * Empty BaseEvent subclass carrying only the inherited result values.
 */
package psy.brian.com.psychologist.model.event;

public class FollowOnEvent extends BaseEvent {
}
