/*
 * Empty BaseEvent subclass; only the inherited result values travel with it.
 */
package psy.brian.com.psychologist.model.event;

public class UpdateUserEvent extends BaseEvent {

}
