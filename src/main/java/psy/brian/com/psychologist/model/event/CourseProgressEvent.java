/*
 * Carries a list of CourseProgress entries together with a start date, which is held as a plain
 * String.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.course.CourseProgress;

public class CourseProgressEvent extends BaseEvent {
    public List<CourseProgress> courseProgresses;
    public String startDate;
}
