/*
 * Course detail that adds a column, categories and extension entries to BasCourse; none of the
 * added fields go through BasCourse's Parcel methods.
 */
package psy.brian.com.psychologist.model.entity.course;

import java.util.List;

/**
 * 课程详情
 */
public class CourseDetail extends BasCourse {
    public String courseColumn;
    public List<CourseCategory> categoryList;
    public CourseExt courseExt1;
    public List<CourseExt> courseExtList;



}
