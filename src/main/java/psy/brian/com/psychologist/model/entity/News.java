/*
 * Holds one news item or question, with counters, resources, tags and nested horizontal news. As a
 * multi-item list entry, its view type is newsStyle. The resource getters scan resList for the
 * first entry whose busiType equals fixed codes. Parcelling writes and reads the fields in one
 * shared order, and nested news recurse through the same CREATOR.
 */
package psy.brian.com.psychologist.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

import psy.brian.com.psychologist.util.DateUtil;
import psy.brian.com.psychologist.model.entity.news.ResInfo;
import psy.brian.com.psychologist.model.entity.user.BaseUser;

/**
 * 新闻/问题数据实体类
 */

public class News implements Parcelable, MultiItemEntity {
    public long busiId;                         //业务主键ID
    public int newsStyle;                      //新闻样式
    public String title;                        //标题
    public String titleSub;                     //子标题
    public String htmlContent;                  //活动主题
    public String pubTime;                      //发布时间
    /**
     * Although marked out of use, this field is still written and read in the parcel. Removing it
     * means editing both sides together.
     */
    private long srcType;            //来源信息已停用
    private String srcName;          //已停用
    public long numComment;          //评论数
    public long num1;                   //点赞数/浏览数
    public long num2;                   //类型1--活动已报名人数
    public long num3;                   //收藏数
    public List<ResInfo> resList;    //资源列表
    public List<String> thumbList;   //缩略图列表
    public BaseUser basUserInfo;             //基础用户信息
    public String typeName;                     //类型名称
    public long typeId;              //类型ID

    public List<News> horiznalNews;      //水平新闻列表
    public List<String> tagList;         //问题标签列表

    public String date;                  //日期（普通新闻用）
    public int favStatus;                //收藏状态(0：未收藏1：已收藏)
    public String category;              //类型分类名称(咨询师提供的)
    public long categoryId;              //类型分类ID(咨询师提供)
    public int isAnonymous;              //是否匿名：0：实名1：匿名
    public String outLinks;              //外部跳转地址

    /**
     * newsStyle is returned directly, and the multi-item adapter picks the row layout by this
     * value.
     */
    @Override
    public int getItemType() {
        return newsStyle;
    }

    /**
     * 获取视频资源
     */
    public ResInfo getVideoRes() {
        // Returns the first resource carrying the video code, or null when resList is null, empty
        // or has no match. Any later matches are ignored.
        if (resList != null && resList.size() > 0) {
            for (ResInfo res : resList) {
                if (res.busiType == 1004100104L) {
                    return res;
                }
            }
        }
        return null;
    }

    /**
     * 获取音频资源
     */
    public ResInfo getAudioRes() {
        // Runs the same scan as getVideoRes but with the audio code, and returns null when nothing
        // matches.
        if (resList != null && resList.size() > 0) {
            for (ResInfo res : resList) {
                if (res.busiType == 1004100105L) {
                    return res;
                }
            }
        }
        return null;
    }

    public String getPubTime() {
        return DateUtil.formatPublishTime(pubTime, true, "yyyy-MM-dd HH:mm:ss");
    }

    public News() {
    }

    /**
     * 获取详情页资源;一个详情页只有一张资源信息
     */
    public ResInfo getDetailPic() {
        if (resList != null && resList.size() > 0) {
            for (ResInfo res : resList) {
                // Any of three codes counts as the detail picture, and the first entry matching
                // any of them wins. For example, if the second of three entries matches, it is
                // returned even when the third also matches.
                if (res.busiType == 1004100108L || res.busiType == 1004100109L
                        || res.busiType == 1004100113L) {
                    return res;
                }
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any mismatch in type or order with the Parcel constructor makes every later field read
        // wrongly.
        dest.writeLong(this.busiId);
        dest.writeInt(this.newsStyle);
        dest.writeString(this.title);
        dest.writeString(this.titleSub);
        dest.writeString(this.htmlContent);
        dest.writeString(this.pubTime);
        dest.writeLong(this.srcType);
        dest.writeString(this.srcName);
        dest.writeLong(this.numComment);
        dest.writeLong(this.num1);
        dest.writeLong(this.num2);
        dest.writeLong(this.num3);
        dest.writeTypedList(this.resList);
        dest.writeStringList(this.thumbList);
        dest.writeParcelable(this.basUserInfo, flags);
        dest.writeString(this.typeName);
        dest.writeLong(this.typeId);
        dest.writeTypedList(this.horiznalNews);
        dest.writeStringList(this.tagList);
        dest.writeInt(this.favStatus);
        dest.writeString(this.category);
        dest.writeLong(this.categoryId);
        dest.writeInt(this.isAnonymous);
        dest.writeString(this.date);
        dest.writeString(this.outLinks);
    }

    protected News(Parcel in) {
        this.busiId = in.readLong();
        this.newsStyle = in.readInt();
        this.title = in.readString();
        this.titleSub = in.readString();
        this.htmlContent = in.readString();
        this.pubTime = in.readString();
        this.srcType = in.readLong();
        this.srcName = in.readString();
        this.numComment = in.readLong();
        this.num1 = in.readLong();
        this.num2 = in.readLong();
        this.num3 = in.readLong();
        // Typed lists are rebuilt with their CREATORs to match writeTypedList, and a list written
        // as null comes back as null.
        this.resList = in.createTypedArrayList(ResInfo.CREATOR);
        this.thumbList = in.createStringArrayList();
        this.basUserInfo = in.readParcelable(BaseUser.class.getClassLoader());
        this.typeName = in.readString();
        this.typeId = in.readLong();
        // The nested items use this class's own CREATOR, so each child is rebuilt through this
        // same constructor.
        this.horiznalNews = in.createTypedArrayList(CREATOR);
        this.tagList = in.createStringArrayList();
        // favStatus is read here and date after isAnonymous, following the write order rather than
        // the field declaration order.
        this.favStatus = in.readInt();
        this.category = in.readString();
        this.categoryId = in.readLong();
        this.isAnonymous = in.readInt();
        this.date = in.readString();
        this.outLinks = in.readString();
    }

    public static final Creator<News> CREATOR = new Creator<News>() {
        @Override
        public News createFromParcel(Parcel source) {
            return new News(source);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };
}
