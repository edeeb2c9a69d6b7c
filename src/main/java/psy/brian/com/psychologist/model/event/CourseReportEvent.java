/*
 * Event with a score, status, answer list and description that can be flattened into an Android
 * Parcel and rebuilt from one.
 */
package psy.brian.com.psychologist.model.event;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import psy.brian.com.psychologist.model.entity.course.AnswerResult;

public class CourseReportEvent extends BaseEvent implements Parcelable {
    public int score;
    public int status;
    public List<AnswerResult> stuAnsList;
    public String desc;

    public CourseReportEvent() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order that the Parcel constructor reads back identically;
        // changing the order on one side only would scramble the values. Inherited BaseEvent
        // fields are not written, so they come back at their defaults.
        dest.writeInt(this.score);
        dest.writeInt(this.status);
        dest.writeList(this.stuAnsList);
        dest.writeString(this.desc);
    }

    protected CourseReportEvent(Parcel in) {
        this.score = in.readInt();
        this.status = in.readInt();
        // A new list is created before readList fills it, so stuAnsList is never null after
        // unparcelling.
        this.stuAnsList = new ArrayList<AnswerResult>();
        in.readList(this.stuAnsList, AnswerResult.class.getClassLoader());
        this.desc = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CourseReportEvent> CREATOR = new Creator<CourseReportEvent>() {
        @Override
        public CourseReportEvent createFromParcel(Parcel in) {
            return new CourseReportEvent(in);
        }

        @Override
        public CourseReportEvent[] newArray(int size) {
            return new CourseReportEvent[size];
        }
    };
}
