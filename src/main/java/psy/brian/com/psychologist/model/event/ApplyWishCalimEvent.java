/*
 * BaseEvent subclass with no members; only its inherited fields carry values.
 */
package psy.brian.com.psychologist.model.event;

public class ApplyWishCalimEvent extends BaseEvent {
}
