/*
 * Request body carrying a single user id, zero until set.
 */
package psy.brian.com.psychologist.model.request;

public class FeedbackReportRequest {
    public long userId;
}
