/*
 * Event that carries a list of CourseLog entries in its courseProgresses field.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.CourseLog;

public class MyCourseProgressEvent extends BaseEvent {
    public List<CourseLog> courseProgresses;

}
