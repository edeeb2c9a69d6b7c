/*
 * Empty BaseEvent subclass; its payload is limited to the inherited fields.
 */
package psy.brian.com.psychologist.model.event;

public class BindThirdAccountEvent extends BaseEvent {
}
