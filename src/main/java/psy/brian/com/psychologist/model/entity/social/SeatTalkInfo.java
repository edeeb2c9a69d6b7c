/*
 * Describes one event with its title, date, address, description, a count and a list of attached
 * ResInfo resources, and makes it Parcelable. getPubTime formats the date field, not a separate
 * publish time. In the Parcel, num is written before resList, and the reading constructor keeps
 * that same order.
 */
package psy.brian.com.psychologist.model.entity.social;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import psy.brian.com.psychologist.util.DateUtil;
import psy.brian.com.psychologist.model.entity.news.ResInfo;

public class SeatTalkInfo implements Parcelable {
    public long busiId;
    public String title;
    public String date;
    public String address;
    public String desc;
    public List<ResInfo> resList;
    public int num;

    /**
     * Passes date, not a pubTime field, to DateUtil.formatPublishTime with the flag true and the
     * yyyy-MM-dd HH:mm:ss pattern.
     */
    public String getPubTime() {
        return DateUtil.formatPublishTime(date,true,"yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.busiId);
        dest.writeString(this.title);
        dest.writeString(this.date);
        dest.writeString(this.address);
        dest.writeString(this.desc);
        dest.writeInt(this.num);
        // Each ResInfo is written through its own writeToParcel; the reading side rebuilds them
        // with ResInfo.CREATOR, so ResInfo's field order also governs this stream.
        dest.writeTypedList(this.resList);
    }

    public SeatTalkInfo() {
    }

    protected SeatTalkInfo(Parcel in) {
        this.busiId = in.readLong();
        this.title = in.readString();
        this.date = in.readString();
        this.address = in.readString();
        this.desc = in.readString();
        this.num = in.readInt();
        // A null list written above comes back as null here, not as an empty list.
        this.resList = in.createTypedArrayList(ResInfo.CREATOR);
    }

    public static final Parcelable.Creator<SeatTalkInfo> CREATOR = new Parcelable.Creator<SeatTalkInfo>() {
        @Override
        public SeatTalkInfo createFromParcel(Parcel source) {
            return new SeatTalkInfo(source);
        }

        @Override
        public SeatTalkInfo[] newArray(int size) {
            return new SeatTalkInfo[size];
        }
    };
}
