/*
 * Holds one comment with its author, resources, tags and like state. It implements Parcelable so
 * it can pass between Android components. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, and CREATOR rebuilds instances through that constructor. getPubTime
 * formats the raw time string for display.
 */
package psy.brian.com.psychologist.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import psy.brian.com.psychologist.util.DateUtil;
import psy.brian.com.psychologist.model.entity.user.BaseUser;

public class Comment implements Parcelable {
    public long id;                         //评论ID
    public BaseUser baseUserInfo;           //基础用户信息
    public String comment;                  //评论信息
    public String pubTime;                  //评论时间
    public List<String> resList;            //资源列表
    public int busiType;                   //业务类型
    public String[] tags;                   //标签组
    public int likeNum;                     //点赞数
    public int isLike;                      //是否点赞 0 否 1 是
    public String getPubTime() {
        return DateUtil.formatPublishTime(pubTime, true, "yyyy-MM-dd HH:mm:ss");
    }

    public Comment() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the parcel layout and must match the Parcel constructor exactly.
        // A new field has to go at the same position on both sides.
        dest.writeLong(this.id);
        dest.writeParcelable(this.baseUserInfo, flags);
        dest.writeString(this.comment);
        dest.writeString(this.pubTime);
        dest.writeStringList(this.resList);
        dest.writeInt(this.busiType);
        dest.writeStringArray(this.tags);
        dest.writeInt(this.likeNum);
        dest.writeInt(this.isLike);
    }

    protected Comment(Parcel in) {
        this.id = in.readLong();
        // BaseUser is read with its own class loader, which pairs with the writeParcelable call on
        // the write side.
        this.baseUserInfo = in.readParcelable(BaseUser.class.getClassLoader());
        this.comment = in.readString();
        this.pubTime = in.readString();
        // createStringArrayList and createStringArray pair with writeStringList and
        // writeStringArray, so a list or array written as null comes back as null.
        this.resList = in.createStringArrayList();
        this.busiType = in.readInt();
        this.tags = in.createStringArray();
        this.likeNum = in.readInt();
        this.isLike = in.readInt();
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
