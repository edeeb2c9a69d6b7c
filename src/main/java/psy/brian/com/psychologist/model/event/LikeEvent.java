/*
 * Adds nothing to BaseEvent; all of its data sits in inherited fields.
 */
package psy.brian.com.psychologist.model.event;

public class LikeEvent extends BaseEvent {
}
