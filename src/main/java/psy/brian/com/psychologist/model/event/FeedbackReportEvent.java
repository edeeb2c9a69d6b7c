/*
 * Empty subclass of BaseEvent; only the inherited result fields carry data.
 */
package psy.brian.com.psychologist.model.event;

public class FeedbackReportEvent extends BaseEvent {
}
