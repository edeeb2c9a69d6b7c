package psy.brian.com.psychologist.model.entity;

/**
 * The dates stay as unparsed strings. status follows the 0/1 convention noted beside it.
 */
public class CourseLog {
    public long courseId;           //课程ID
    public String courseName;       //课程名称
    public long paperId;            //试卷ID
    public String paperName;        //试卷名称
    public long categoryId;         //咨询师类别ID
    public String categoryName;     //咨询师类别名称
    public String startDate;        //开始日期
    public String endDate;          //结束日期
    public int status;              //签到状态 0：未签到 1：已签到
}
