/*
 * BaseEvent subclass with no fields; its class alone distinguishes it.
 */
package psy.brian.com.psychologist.model.event;

public class FollowCancelEvent extends BaseEvent {
}
