/*
 * Carries one posted question with its author, tags, two counters and two status flags, and makes
 * it Parcelable. The raw pubTime string is kept as received and is what gets parceled; getPubTime
 * only formats it for display through DateUtil. writeToParcel and the Parcel constructor move
 * eleven fields in one fixed order, including the nested BaseUser. Adding a field means inserting
 * it at the same position in both methods.
 */
package psy.brian.com.psychologist.model.entity.social;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import psy.brian.com.psychologist.util.DateUtil;
import psy.brian.com.psychologist.model.entity.user.BaseUser;

public class ProblemInfo implements Parcelable {

    public long busiId;
    public String title;
    public String content;
    /**
     * Parceled as a nested Parcelable, so it is rebuilt with BaseUser's class loader on the read
     * side.
     */
    public BaseUser basUserInfo;
    public int isAnonymous;
    public String pubTime;
    public List<String> tags;
    public int num1;
    public int num2;

    /**
     * Passes the raw pubTime, the flag true and the pattern yyyy-MM-dd HH:mm:ss to
     * DateUtil.formatPublishTime; pubTime itself is left unchanged.
     */
    public String getPubTime() {
        return DateUtil.formatPublishTime(pubTime, true, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Declared after the getter but parceled last, after num2, so their place in the Parcel order
     * follows the write method, not the field order.
     */
    public int favStatus;
    public int askStatus;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.busiId);
        dest.writeString(this.title);
        dest.writeString(this.content);
        // The flags are passed through so the nested BaseUser is written under the same Parcel
        // flags as this object.
        dest.writeParcelable(this.basUserInfo, flags);
        dest.writeInt(this.isAnonymous);
        dest.writeString(this.pubTime);
        // A null tags list is written as a -1 length, and createStringArrayList reads that back as
        // null rather than an empty list.
        dest.writeStringList(this.tags);
        dest.writeInt(this.num1);
        dest.writeInt(this.num2);
        dest.writeInt(this.favStatus);
        dest.writeInt(this.askStatus);
    }

    public ProblemInfo() {
    }

    protected ProblemInfo(Parcel in) {
        this.busiId = in.readLong();
        this.title = in.readString();
        this.content = in.readString();
        this.basUserInfo = in.readParcelable(BaseUser.class.getClassLoader());
        this.isAnonymous = in.readInt();
        this.pubTime = in.readString();
        this.tags = in.createStringArrayList();
        this.num1 = in.readInt();
        this.num2 = in.readInt();
        this.favStatus = in.readInt();
        this.askStatus = in.readInt();
    }

    public static final Parcelable.Creator<ProblemInfo> CREATOR = new Parcelable.Creator<ProblemInfo>() {
        @Override
        public ProblemInfo createFromParcel(Parcel source) {
            return new ProblemInfo(source);
        }

        @Override
        public ProblemInfo[] newArray(int size) {
            return new ProblemInfo[size];
        }
    };
}
