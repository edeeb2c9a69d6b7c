/*
 * Holds one submitted answer, tied to a question id and a work-order id, and carries it across
 * Android Parcels. The Parcel constructor reads queId, ans and wkId in the same order that
 * writeToParcel writes them.
 */
package psy.brian.com.psychologist.model.entity.course;

import android.os.Parcel;
import android.os.Parcelable;

public class AnswerInfo implements Parcelable {

    public long queId; // 题目id
    public String ans; // 答案
    public long wkId;  // 工单id

    /**
     * Parcel values are read by position with no field names, so these reads must match the writes
     * exactly; swapping two reads would assign data to the wrong field.
     */
    protected AnswerInfo(Parcel in) {
        queId = in.readLong();
        ans = in.readString();
        wkId = in.readLong();
    }

    public static final Creator<AnswerInfo> CREATOR = new Creator<AnswerInfo>() {
        @Override
        public AnswerInfo createFromParcel(Parcel in) {
            return new AnswerInfo(in);
        }

        @Override
        public AnswerInfo[] newArray(int size) {
            return new AnswerInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(queId);
        dest.writeString(ans);
        dest.writeLong(wkId);
    }

    public AnswerInfo() {
    }
}
