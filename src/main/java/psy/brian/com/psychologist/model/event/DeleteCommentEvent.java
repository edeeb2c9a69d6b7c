/*
 * BaseEvent subclass with no members of its own; only inherited fields are set.
 */
package psy.brian.com.psychologist.model.event;

public class DeleteCommentEvent extends BaseEvent {
}
