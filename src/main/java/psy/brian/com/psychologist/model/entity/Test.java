/*
 * Holds one test's title, viewer count, id, summary and an optional paper url.
 */
package psy.brian.com.psychologist.model.entity;

public class Test {
    public String title;             //标题
    public long testNum;             //浏览人数
    public long id;                  //测试的ID
    public String content;           //测试简介
    public String url;               //如果url不为空，需要填写试卷路径的地址，如为空，则按照原来的跳转方法
}
