/*
 * Holds the shared user summary that Advisor and AdvisorQueInfo use as a nested value, and
 * flattens its ten fields into an Android Parcel. writeToParcel and the Parcel constructor must
 * keep the same field order and the same primitive widths: userId and userType as long, talkScore
 * as double, and the counts and isAdvisor as int. A mismatch shifts every later read.
 */
package psy.brian.com.psychologist.model.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BaseUser implements Parcelable{

    public long userId;
    public String nickName;
    public String desc;
    public String photoUrl;
    public long userType;
    public int talkNum;
    public double talkScore;
    public int planetIntegral;
    public List<String> tags;
    public int isAdvisor;

    public BaseUser() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userId);
        dest.writeString(this.nickName);
        dest.writeString(this.desc);
        dest.writeString(this.photoUrl);
        dest.writeLong(this.userType);
        dest.writeInt(this.talkNum);
        dest.writeDouble(this.talkScore);
        dest.writeInt(this.planetIntegral);
        // A null tags list is written as length -1 and rebuilt as null by createStringArrayList.
        dest.writeStringList(this.tags);
        dest.writeInt(this.isAdvisor);
    }

    protected BaseUser(Parcel in) {
        this.userId = in.readLong();
        this.nickName = in.readString();
        this.desc = in.readString();
        this.photoUrl = in.readString();
        this.userType = in.readLong();
        this.talkNum = in.readInt();
        this.talkScore = in.readDouble();
        this.planetIntegral = in.readInt();
        this.tags = in.createStringArrayList();
        this.isAdvisor = in.readInt();
    }

    public static final Creator<BaseUser> CREATOR = new Creator<BaseUser>() {
        @Override
        public BaseUser createFromParcel(Parcel source) {
            return new BaseUser(source);
        }

        @Override
        public BaseUser[] newArray(int size) {
            return new BaseUser[size];
        }
    };
}
