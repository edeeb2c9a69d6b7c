/*
 * Holds one expert live talk or audio broadcast, with its date, place, view count, state and audio
 * resources. getPubTime formats the date for display.
 */
package psy.brian.com.psychologist.model.entity;

import java.util.List;

import psy.brian.com.psychologist.util.DateUtil;
import psy.brian.com.psychologist.model.entity.news.ResInfo;
import psy.brian.com.psychologist.model.entity.user.BaseUser;

/**
 * 大咖直播or音频直播信息
 */

public class TalkInfo {
    public String title;                      //标题
    public String desc;                       //描述
    public String date;                       //日期
    public String address;                    //地点
    /**
     * This counter is a boxed Integer, unlike the others, so it may be null. Unboxing a null value
     * throws NullPointerException.
     */
    public Integer num;                       //浏览数
    public int status;                        //状态：0：未开始1：已开始2：已结束
    public BaseUser baseUserInfo;         //基础用户信息
    public List<ResInfo> resList;             //音频url

    public String getPubTime() {
        return DateUtil.formatPublishTime(date, true, "yyyy-MM-dd HH:mm:ss");
    }
}
