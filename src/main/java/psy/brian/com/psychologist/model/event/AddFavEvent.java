/*
 * Subclass of BaseEvent with no fields, carrying only the inherited result data.
 */
package psy.brian.com.psychologist.model.event;

public class AddFavEvent extends BaseEvent {
}
