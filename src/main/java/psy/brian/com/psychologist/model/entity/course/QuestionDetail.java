/*
 * Full detail of one question: its type, content, order, point value and choices. It is parceled
 * as part of a PaperDetail's question list, and its own options list is parceled with it by
 * nesting QueOption entries.
 */
package psy.brian.com.psychologist.model.entity.course;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 试题详情
 */
public class QuestionDetail implements Parcelable {
    public long queId; // 题目唯一标识 Id
    public int queType; // 题目类型
    public String queContent; // 题目内容
    public long queSort; // 题目排序
    public int score; // 分值

    public List<QueOption> options; // 试题的选项

    protected QuestionDetail(Parcel in) {
        queId = in.readLong();
        queType = in.readInt();
        queContent = in.readString();
        queSort = in.readLong();
        score = in.readInt();
        // createTypedArrayList uses QueOption.CREATOR for each entry; if the sender's options was
        // null, this reads back as null instead of an empty list.
        options = in.createTypedArrayList(QueOption.CREATOR);
    }

    public static final Creator<QuestionDetail> CREATOR = new Creator<QuestionDetail>() {
        @Override
        public QuestionDetail createFromParcel(Parcel in) {
            return new QuestionDetail(in);
        }

        @Override
        public QuestionDetail[] newArray(int size) {
            return new QuestionDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * queType and score are ints and queSort is a long; the constructor must use matching read
     * calls in this exact order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(queId);
        dest.writeInt(queType);
        dest.writeString(queContent);
        dest.writeLong(queSort);
        dest.writeInt(score);
        dest.writeTypedList(options);
    }

    public QuestionDetail() {
    }
}
