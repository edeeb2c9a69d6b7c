/*
 * Carries a list of BasCourse entries plus an end flag on BaseEvent.
 */
package psy.brian.com.psychologist.model.event;

import java.util.List;

import psy.brian.com.psychologist.model.entity.course.BasCourse;

public class CouseListEvent extends BaseEvent {
    public List<BasCourse> courses;
    public boolean end;
}
