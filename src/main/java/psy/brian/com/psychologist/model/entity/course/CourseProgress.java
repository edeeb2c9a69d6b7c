/*
 * Plain holder for one progress row, pairing a paper with its category, a start time and a status.
 */
package psy.brian.com.psychologist.model.entity.course;

/**
 * 课程进度
 */
public class CourseProgress {
    public String startDate; // 开始答题时间

    //用于标识是否显示出 categoryId，categoryName
    public boolean isShowTitle;
    public long categoryId;
    public String categoryName;

    public long paperId;
    public String paperName;

    public int status; // 状态
}
