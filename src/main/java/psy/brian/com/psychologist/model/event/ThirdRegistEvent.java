/*
 * Empty subclass of BaseEvent; only the inherited result fields are carried.
 */
package psy.brian.com.psychologist.model.event;

public class ThirdRegistEvent extends BaseEvent {
}
