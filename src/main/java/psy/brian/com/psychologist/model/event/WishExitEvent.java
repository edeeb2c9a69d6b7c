/*
 * BaseEvent subclass with no fields; only its class distinguishes it.
 */
package psy.brian.com.psychologist.model.event;

public class WishExitEvent extends BaseEvent {
}
