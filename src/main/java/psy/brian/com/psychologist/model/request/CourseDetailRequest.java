/*
 * Request body naming one course by its long id.
 */
package psy.brian.com.psychologist.model.request;

public class CourseDetailRequest {
    public long courseId;
}
