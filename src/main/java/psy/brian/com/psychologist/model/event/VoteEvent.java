/*
 * Adds no members to BaseEvent; only the inherited fields hold data.
 */
package psy.brian.com.psychologist.model.event;

public class VoteEvent extends BaseEvent {
}
