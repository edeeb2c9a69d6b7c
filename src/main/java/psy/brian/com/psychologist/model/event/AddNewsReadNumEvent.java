/*
 * Empty BaseEvent subclass: every value it carries comes from the inherited fields.
 */
package psy.brian.com.psychologist.model.event;

public class AddNewsReadNumEvent extends BaseEvent {
}
