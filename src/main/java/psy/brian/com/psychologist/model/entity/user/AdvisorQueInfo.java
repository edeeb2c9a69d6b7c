/*
 * Carries one question record with its author, the assigned advisor and the latest Comment, and
 * serializes it through an Android Parcel. writeToParcel and the Parcel constructor walk the
 * fifteen fields in one fixed order. Any field that is added or moved must change in both at the
 * same position, or every later read gets the wrong bytes. The nested BaseUser and Comment values
 * are written as Parcelables and read back with their own class loaders.
 */
package psy.brian.com.psychologist.model.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import psy.brian.com.psychologist.util.DateUtil;
import psy.brian.com.psychologist.model.entity.Comment;

public class AdvisorQueInfo implements  Parcelable {

    public long busiId;
    public String title;
    public String content;
    public BaseUser basUserInfo;
    public int isAnonymous;
    public String pubTime;
    public List<String> tags;
    public int num1;
    public int num2;
    public int favStatus;
    public int askStatus;
    public BaseUser advisor;
    public int advReadStatus;
    public int userReadStatus;
    public Comment lastComment;

    /**
     * Hands the stored pubTime, the flag true and the pattern "yyyy-MM-dd HH:mm:ss" to DateUtil,
     * so callers see DateUtil's output rather than the raw string. The field itself stays
     * unchanged.
     */
    public String getPubTime(){
        return DateUtil.formatPublishTime(pubTime, true, "yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public String toString() {
        // content, advReadStatus and userReadStatus are left out of this text, so a log line does
        // not show them even though the parcel carries them.
        return "AdvisorQueInfo{" +
                "busiId=" + busiId +
                ", title='" + title + '\'' +
                ", basUserInfo=" + basUserInfo +
                ", isAnonymous=" + isAnonymous +
                ", pubTime='" + pubTime + '\'' +
                ", tags=" + tags +
                ", num1=" + num1 +
                ", num2=" + num2 +
                ", favStatus=" + favStatus +
                ", askStatus=" + askStatus +
                ", advisor=" + advisor +
                ", lastComment=" + lastComment +
                '}';
    }

    public AdvisorQueInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.busiId);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeParcelable(this.basUserInfo, flags);
        dest.writeInt(this.isAnonymous);
        dest.writeString(this.pubTime);
        // writeStringList stores the list size first, or -1 when tags is null, and
        // createStringArrayList reads that back. A null list comes back null, and an empty list
        // comes back empty.
        dest.writeStringList(this.tags);
        dest.writeInt(this.num1);
        dest.writeInt(this.num2);
        dest.writeInt(this.favStatus);
        dest.writeInt(this.askStatus);
        dest.writeParcelable(this.advisor, flags);
        dest.writeInt(this.advReadStatus);
        dest.writeInt(this.userReadStatus);
        // A null nested object survives the round trip: writeParcelable writes a null marker, and
        // readParcelable then returns null.
        dest.writeParcelable(this.lastComment, flags);
    }

    protected AdvisorQueInfo(Parcel in) {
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
        this.advisor = in.readParcelable(BaseUser.class.getClassLoader());
        this.advReadStatus = in.readInt();
        this.userReadStatus = in.readInt();
        this.lastComment = in.readParcelable(Comment.class.getClassLoader());
    }

    public static final Creator<AdvisorQueInfo> CREATOR = new Creator<AdvisorQueInfo>() {
        @Override
        public AdvisorQueInfo createFromParcel(Parcel source) {
            return new AdvisorQueInfo(source);
        }

        @Override
        public AdvisorQueInfo[] newArray(int size) {
            return new AdvisorQueInfo[size];
        }
    };
}
