/*
 * Stores the signed-in user's account and profile as a row of the xUtils table USER, and also
 * passes it between Android components as a Parcelable. Each field marked @Column maps to a
 * column, with id as the primary key. writeToParcel and the Parcel constructor list all fields in
 * one matching order. getPhotoUrl and getName derive display values from the stored fields.
 */
package psy.brian.com.psychologist.model.entity.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import psy.brian.com.psychologist.ISATApplication;

@Table(name = "USER")
public class UserInfo implements Parcelable ,Comparable<UserInfo> {

    /**
     * autoGen = false means the table does not assign this key, so the id set on the object before
     * saving is what identifies the row.
     */
    @Column(name = "id",isId = true,autoGen = false)
    public long id;
    @Column(name = "account")
    public String account;
    @Column(name = "nameNick")
    public String nameNick;
    @Column(name = "desc")
    public String desc;
    @Column(name = "gender")
    public int gender;
    @Column(name = "idCard")
    public String idCard;
    @Column(name = "birth")
    public String birth;
    /**
     * Kept private so reads go through getPhotoUrl. The parcel still writes and reads this raw
     * value, and only the getter applies resolveUrl.
     */
    @Column(name = "photoUrl")
    private String photoUrl;
    @Column(name = "phone")
    public String phone;
    @Column(name = "regProv")
    public String regProv;
    @Column(name = "regCity")
    public String regCity;
    @Column(name = "regCounty")
    public String regCounty;
    @Column(name = "status")
    public int status;
    @Column(name = "pwd")
    public String pwd;
    @Column(name = "timeUpdate")
     public String timeUpdate;
    @Column(name = "lastLoginTime")
    public long lastLoginTime;
    @Column(name = "imUserSign")
    public String imUserSign;
    @Column(name = "tid")
    public String tid;
    @Column(name = "type")
    public int type;
    @Column(name = "tags")
    public String tags;
    @Column(name = "primarySch")
    public String primarySch;
    @Column(name = "juniorSch")
    public String juniorSch;
    @Column(name = "highSch")
    public String highSch;
    @Column(name = "score")
    public int score;
    @Column(name = "myselfScore")
    public int myselfScore;
    @Column(name = "eachScore")
    public int eachScore;
    @Column(name = "job")
    public String job;
    @Column(name = "university")
    public String university;
    public List<Contact> contacts;
    @Column(name = "userType")
    public long userType;
    @Column(name = "continueLoginDay")
    public int continueLoginDay;
    @Column(name = "loginType")
    public int loginType;
    @Column(name = "isAdvisor")
    public int isAdvisor;
    @Column(name = "reportLevel")
    public String reportLevel;
    @Column(name = "reportUrl")
    public String reportUrl;//体检报告
    @Column(name = "reportState")
    public int reportState;//体检状态


    @Override
    public String toString() {
        return "UserInfo{" +
                "id=" + id +
                ", account='" + account + '\'' +
                ", nameNick='" + nameNick + '\'' +
                ", desc='" + desc + '\'' +
                ", gender=" + gender +
                ", idCard='" + idCard + '\'' +
                ", birth='" + birth + '\'' +
                ", photoUrl='" + photoUrl + '\'' +
                ", phone='" + phone + '\'' +
                ", regProv='" + regProv + '\'' +
                ", regCity='" + regCity + '\'' +
                ", regCounty='" + regCounty + '\'' +
                ", status=" + status +
                ", pwd='" + pwd + '\'' +
                ", timeUpdate='" + timeUpdate + '\'' +
                ", lastLoginTime=" + lastLoginTime +
                ", imUserSign='" + imUserSign + '\'' +
                ", tid='" + tid + '\'' +
                ", type=" + type +
                ", tags='" + tags + '\'' +
                ", primarySch='" + primarySch + '\'' +
                ", juniorSch='" + juniorSch + '\'' +
                ", highSch='" + highSch + '\'' +
                ", score=" + score +
                ", myselfScore=" + myselfScore +
                ", eachScore=" + eachScore +
                ", job='" + job + '\'' +
                ", university='" + university + '\'' +
                ", contacts=" + contacts +
                ", userType=" + userType +
                ", continueLoginDay=" + continueLoginDay +
                ", loginType=" + loginType +
                ", isAdvisor=" + isAdvisor +
                ", reportLevel='" + reportLevel + '\'' +
                ", reportUrl='" + reportUrl + '\'' +
                ", reportState=" + reportState +
                '}';
    }

    /**
     * Passes the stored value through ISATApplication.resolveUrl, so callers get that result rather than
     * the raw field.
     */
    public String getPhotoUrl() {
        return ISATApplication.resolveUrl(photoUrl);
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * Picks the first non-empty value in the order nameNick, phone, then the fixed text "Knocker".
     * TextUtils.isEmpty treats null and "" alike: nameNick "" with phone null yields "Knocker",
     * and nameNick "" with phone set yields the phone.
     */
    public String getName(){
        return !TextUtils.isEmpty(nameNick)? nameNick : !TextUtils.isEmpty(phone)? phone : "Knocker";
    }

    @Override
    public int compareTo(@NonNull UserInfo userInfo) {
        return 0;
    }


    public UserInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every write here has a read at the same position in the Parcel constructor, and the
        // types must match too. For example, id, lastLoginTime and userType are longs, while tags
        // is a single String here, not a list as in BaseUser.
        dest.writeLong(this.id);
        dest.writeString(this.account);
        dest.writeString(this.nameNick);
        dest.writeString(this.desc);
        dest.writeInt(this.gender);
        dest.writeString(this.idCard);
        dest.writeString(this.birth);
        // The raw field is written, not getPhotoUrl's resolved value, so resolving happens again
        // after the object is rebuilt.
        dest.writeString(this.photoUrl);
        dest.writeString(this.phone);
        dest.writeString(this.regProv);
        dest.writeString(this.regCity);
        dest.writeString(this.regCounty);
        dest.writeInt(this.status);
        dest.writeString(this.pwd);
        dest.writeString(this.timeUpdate);
        dest.writeLong(this.lastLoginTime);
        dest.writeString(this.imUserSign);
        dest.writeString(this.tid);
        dest.writeInt(this.type);
        dest.writeString(this.tags);
        dest.writeString(this.primarySch);
        dest.writeString(this.juniorSch);
        dest.writeString(this.highSch);
        dest.writeInt(this.score);
        dest.writeInt(this.myselfScore);
        dest.writeInt(this.eachScore);
        dest.writeString(this.job);
        dest.writeString(this.university);
        // writeTypedList puts the size first, or -1 for null, and createTypedArrayList with
        // Contact.CREATOR reads it back, so a null contacts list stays null.
        dest.writeTypedList(this.contacts);
        dest.writeLong(this.userType);
        dest.writeInt(this.continueLoginDay);
        dest.writeInt(this.loginType);
        dest.writeInt(this.isAdvisor);
        dest.writeString(this.reportLevel);
        dest.writeString(this.reportUrl);
        dest.writeInt(this.reportState);
    }

    protected UserInfo(Parcel in) {
        this.id = in.readLong();
        this.account = in.readString();
        this.nameNick = in.readString();
        this.desc = in.readString();
        this.gender = in.readInt();
        this.idCard = in.readString();
        this.birth = in.readString();
        this.photoUrl = in.readString();
        this.phone = in.readString();
        this.regProv = in.readString();
        this.regCity = in.readString();
        this.regCounty = in.readString();
        this.status = in.readInt();
        this.pwd = in.readString();
        this.timeUpdate = in.readString();
        this.lastLoginTime = in.readLong();
        this.imUserSign = in.readString();
        this.tid = in.readString();
        this.type = in.readInt();
        this.tags = in.readString();
        this.primarySch = in.readString();
        this.juniorSch = in.readString();
        this.highSch = in.readString();
        this.score = in.readInt();
        this.myselfScore = in.readInt();
        this.eachScore = in.readInt();
        this.job = in.readString();
        this.university = in.readString();
        this.contacts = in.createTypedArrayList(Contact.CREATOR);
        this.userType = in.readLong();
        this.continueLoginDay = in.readInt();
        this.loginType = in.readInt();
        this.isAdvisor = in.readInt();
        this.reportLevel = in.readString();
        this.reportUrl = in.readString();
        this.reportState = in.readInt();
    }

    /**
     * The platform calls createFromParcel with a Parcel positioned at this object's data. newArray
     * only allocates an empty array for typed array reads.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
