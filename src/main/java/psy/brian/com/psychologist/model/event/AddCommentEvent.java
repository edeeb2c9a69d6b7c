/*
 * Adds no members to BaseEvent; only its class sets it apart.
 */
package psy.brian.com.psychologist.model.event;

public class AddCommentEvent extends BaseEvent {
}
