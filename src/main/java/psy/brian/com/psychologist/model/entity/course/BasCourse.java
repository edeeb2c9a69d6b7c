/*
 * Base course record that is shown in a multi-type list and carried across Android Parcels.
 * getItemType returns style, so the course's style value selects its row layout in the adapter.
 */
package psy.brian.com.psychologist.model.entity.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * 基础课程实体
 */
public class BasCourse implements Parcelable,MultiItemEntity {
    public long courseId;
    public String name;
    public String desp;
    public String img;
    public int style;

    /**
     * 不写入 Parcel
     */
    public List<BasCourse> newCourseList; //新课
    public static final Creator<BasCourse> CREATOR = new Creator<BasCourse>() {
        @Override
        public BasCourse createFromParcel(Parcel in) {
            return new BasCourse(in);
        }

        @Override
        public BasCourse[] newArray(int size) {
            return new BasCourse[size];
        }
    };

    public BasCourse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the five scalar fields are written; newCourseList and any subclass fields are left out
     * of the Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(courseId);
        dest.writeString(name);
        dest.writeString(desp);
        dest.writeString(img);
        dest.writeInt(style);
    }

    /**
     * newCourseList is never read here, so a course rebuilt from a Parcel has it null even if the
     * sender's copy held a list.
     */
    protected BasCourse(Parcel in) {
        courseId = in.readLong();
        name = in.readString();
        desp = in.readString();
        img = in.readString();
        style = in.readInt();
    }

    /**
     * Returning style means two courses with the same style share one view type.
     */
    @Override
    public int getItemType() {
        return style;
    }
}
