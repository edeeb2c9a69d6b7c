/*
 * Request body carrying a single wkId value, zero until set.
 */
package psy.brian.com.psychologist.model.request;

public class CourseReportRequest {
    public long wkId;
}
