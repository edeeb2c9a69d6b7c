/*
 * Empty BaseEvent subclass; only the inherited result fields carry data.
 */
package psy.brian.com.psychologist.model.event;

public class PulishAdvisoryEvent extends BaseEvent {
}
