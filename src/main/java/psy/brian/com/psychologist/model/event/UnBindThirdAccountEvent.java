/*
 * Adds no fields; the inherited code, message and throwable are its payload.
 */
package psy.brian.com.psychologist.model.event;

public class UnBindThirdAccountEvent extends BaseEvent {
}
