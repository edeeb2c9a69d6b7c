/*
 * BaseEvent subclass without members; only its inherited fields carry data.
 */
package psy.brian.com.psychologist.model.event;

public class SubmitAnsEvent extends BaseEvent {
}
