/*
 * Event that carries one CourseDetail object beside the inherited result fields.
 */
package psy.brian.com.psychologist.model.event;

import psy.brian.com.psychologist.model.entity.course.CourseDetail;

public class CouseDetailEvent extends BaseEvent {
    public CourseDetail course;
}
