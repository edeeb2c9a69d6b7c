package psy.brian.com.psychologist.model.entity;

import psy.brian.com.psychologist.model.entity.user.BaseUser;

public class Square {
    /**
     * id has no access modifier, so only code in this package can reach it. user is filled only
     * for dynamic posts.
     */
    long id;
    //动态{1004100101:动态 1004100102:新闻 }
    public int type;                  //类型
    public String typeName;                  //类型名称
    public BaseUser user;            //基础用户信息。当动态时有该字段，其他无该字段。
    public String date;              //日期
    public String title;             //标题
    public int commentNum;           //评论数
    public int wantAskNum;           //求教
    public int shareNum;             //分享数
    public String content;           //内容
    public String url;               //链接
    public int favStatus;           //收藏状态 0未收藏 1已收藏
}
