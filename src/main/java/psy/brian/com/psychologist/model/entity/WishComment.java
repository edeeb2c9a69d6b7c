/*
 * Holds one review on a consultation or Q&A item, with its moderation status, attached resource
 * links and author. getPubTime formats pubTime using the yyyy-MM-dd HH:mm:ss pattern.
 */
package psy.brian.com.psychologist.model.entity;

import java.util.List;

import psy.brian.com.psychologist.util.DateUtil;
import psy.brian.com.psychologist.model.entity.user.BaseUser;

public class WishComment {
    public long busiId;                 //业务主键ID
    public long busiType;               //咨询or问答业务类型
    public String content;              //评论内容
    public String pubTime;              //评论时间
    public int status;                  //审核状态
    public List<String> resList;        //url资源链接
    public BaseUser baseUserInfo;       //基础用户信息

    public String getPubTime() {
        return DateUtil.formatPublishTime(pubTime, true, "yyyy-MM-dd HH:mm:ss");
    }
}
