/*
 * Adds nothing to BaseEvent, so only the inherited code, message and error travel.
 */
package psy.brian.com.psychologist.model.event;

public class AddUserScoreEvent extends BaseEvent {
}
