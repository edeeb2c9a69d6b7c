/*
 * Plain holder for one course extension entry: title, order number, business type, link, HTML and
 * image.
 */
package psy.brian.com.psychologist.model.entity.course;

public class CourseExt {

    public String title;
    public String sortNo; //序号
    public long busiType; //业务类型
    public String url;
    public String htmlContent;
    public String imgUrl;
}
