/*
 * Holds an advisor's profile and moves it through an Android Parcel: a nested BaseUser, plain
 * profile fields and a list of ResInfo resources. A Parcel carries no field names, so
 * writeToParcel and the Parcel constructor must handle the fields in the same order. CREATOR is
 * how the platform rebuilds an instance from that stream. getDetailPic picks one resource out of
 * resList.
 */
package psy.brian.com.psychologist.model.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import psy.brian.com.psychologist.model.entity.news.ResInfo;

public class Advisor implements Parcelable{
    public BaseUser basUser;
    public int gender;
    public int workYear;
    public String city;
    public String orgName;
    public String certInfo;
    public String workProcess;
    public String goodAt;
    public String resume;
    public List<ResInfo> resList;

    /**
     * Scans resList in order and returns the first entry whose busiType equals any of the three
     * listed codes. A null or empty list, or no match, gives null, so callers must check the
     * result.
     */
    public ResInfo getDetailPic(){
        if(resList!=null&& resList.size()>0){
            for(ResInfo info : resList){
                if((info.busiType==1004100108L)||(info.busiType==1004100109L)||(info.busiType==1004100113L))
                    return info;
            }
        }
        return null;
    }
    public Advisor() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.basUser, flags);
        dest.writeInt(this.gender);
        dest.writeInt(this.workYear);
        dest.writeString(this.city);
        dest.writeString(this.orgName);
        dest.writeString(this.certInfo);
        dest.writeString(this.workProcess);
        dest.writeString(this.goodAt);
        dest.writeString(this.resume);
        // writeTypedList records the list length first, or -1 for null, and createTypedArrayList
        // in the constructor reads that back, so a null resList stays null after the round trip.
        dest.writeTypedList(this.resList);
    }

    protected Advisor(Parcel in) {
        this.basUser = in.readParcelable(BaseUser.class.getClassLoader());
        this.gender = in.readInt();
        this.workYear = in.readInt();
        this.city = in.readString();
        this.orgName = in.readString();
        this.certInfo = in.readString();
        this.workProcess = in.readString();
        this.goodAt = in.readString();
        this.resume = in.readString();
        this.resList = in.createTypedArrayList(ResInfo.CREATOR);
    }

    public static final Creator<Advisor> CREATOR = new Creator<Advisor>() {
        @Override
        public Advisor createFromParcel(Parcel source) {
            return new Advisor(source);
        }

        @Override
        public Advisor[] newArray(int size) {
            return new Advisor[size];
        }
    };
}
