/*
 * Empty BaseEvent subclass; only the inherited result fields carry values.
 */
package psy.brian.com.psychologist.model.event;

public class WishOptionEvent extends BaseEvent {
}
