/*
 * Holds one points record: the points earned, when they were earned, and the business type with
 * its readable name.
 */
package psy.brian.com.psychologist.model.entity;

public class ScoreInfo {
    public long type;                   //业务类型：21：分享
    public int score;                   //积分数
    public String timeCreate;           //创建时间
    public long busiType;               //业务类型
    public String busiTypeName;               //类型说明
}
