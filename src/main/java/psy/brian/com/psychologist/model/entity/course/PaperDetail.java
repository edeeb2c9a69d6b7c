/*
 * Describes one paper (test unit) within a course category: its time budgets, reading material,
 * video, guide and its list of questions. It acts as the level-1 leaf row under a CourseCategory
 * in an expandable list, and is carried across Android Parcels together with its nested
 * QuestionDetail list. writeToParcel and the protected Parcel constructor must list the sixteen
 * fields in the same order with the same types. Fields inherited from AbstractExpandableItem are
 * not written, so any expand state is lost after a Parcel round trip.
 */
package psy.brian.com.psychologist.model.entity.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * 试卷详情
 */
public class PaperDetail extends AbstractExpandableItem implements Parcelable,MultiItemEntity {
    public long papId; // 试卷唯一标识Id
    public String papName; // 试卷名称
    public long videoMinute; // 视频分钟数
    public long readMinute; // 阅读材料分钟数
    public long testMinute; // 考试时间分钟数
    public long courseId;
    public long categoryId;
    public String categoryName;
    public String point; // 得分点
    public String videoUrl;
    public String author; // 作者
    public String htmlContent; // 阅读材料
    public String analysis;
    public String testGuide; // 考试说明

    public int status; // 状态

    public List<QuestionDetail> queDetails; //试卷题目集合


    /**
     * Type 1 and level 1 place a paper one level under a CourseCategory row, which uses type 0 and
     * level 0.
     */
    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public int getLevel() {
        return 1;
    }

    /**
     * Papers are leaves: the list never tries to expand them, even when queDetails is filled.
     */
    @Override
    public boolean hasSubItem() {
        return false;
    }

    public PaperDetail() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Long, string and int writes here must line up one-to-one with the reads in the Parcel
     * constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(papId);
        dest.writeString(papName);
        dest.writeLong(videoMinute);
        dest.writeLong(readMinute);
        dest.writeLong(testMinute);
        dest.writeLong(courseId);
        dest.writeLong(categoryId);
        dest.writeString(categoryName);
        dest.writeString(point);
        dest.writeString(videoUrl);
        dest.writeString(author);
        dest.writeString(htmlContent);
        dest.writeString(analysis);
        dest.writeString(testGuide);
        dest.writeInt(status);
        // writeTypedList writes each question through QuestionDetail.writeToParcel, which in turn
        // writes its options, so the whole paper travels in one Parcel; a null list is written as
        // a marker and reads back as null.
        dest.writeTypedList(queDetails);
    }

    public static final Creator<PaperDetail> CREATOR = new Creator<PaperDetail>() {
        @Override
        public PaperDetail createFromParcel(Parcel source) {
            return new PaperDetail(source);
        }

        @Override
        public PaperDetail[] newArray(int size) {
            return new PaperDetail[size];
        }
    };

    /**
     * Reads back in write order; status is read as an int before the question list, matching the
     * writeInt and writeTypedList at the end of writeToParcel.
     */
    protected PaperDetail(Parcel in) {
        papId = in.readLong();
        papName = in.readString();
        videoMinute = in.readLong();
        readMinute = in.readLong();
        testMinute = in.readLong();
        courseId = in.readLong();
        categoryId = in.readLong();
        categoryName = in.readString();
        point = in.readString();
        videoUrl = in.readString();
        author = in.readString();
        htmlContent = in.readString();
        analysis = in.readString();
        testGuide = in.readString();
        status = in.readInt();
        // createTypedArrayList rebuilds each question with QuestionDetail.CREATOR, which in turn
        // rebuilds its options with QueOption.CREATOR.
        queDetails = in.createTypedArrayList(QuestionDetail.CREATOR);
    }
}
