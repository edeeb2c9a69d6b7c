/*
 * Holds one business message with its read flag and the sender's basic user info. getPubTime turns
 * the raw date string into display text.
 */
package psy.brian.com.psychologist.model.entity;

import psy.brian.com.psychologist.util.DateUtil;
import psy.brian.com.psychologist.model.entity.user.BaseUser;

/**
 * 业务消息
 */

public class BusiMessage {
    public long msgId;                  //消息ID
    public long busiId;                 //业务主键ID
    public long busiType;               //业务类型
    public String busiTypeName;         //业务类型名称
    public String title;                //标题
    public String date;                 //日期
    public int isRead;                  //是否已读：0：未读1：已读
    public BaseUser basUserInfo;        //基础用户信息

    /**
     * Delegates to DateUtil and tells it the stored date uses the yyyy-MM-dd HH:mm:ss pattern.
     */
    public String getPubTime() {
        return DateUtil.formatPublishTime(date, true, "yyyy-MM-dd HH:mm:ss");
    }
}
