/*
 * Holds the graded outcome for a single question: the student's answer, whether it was correct,
 * and the score. It is carried across Android Parcels by pairing writeToParcel with the protected
 * Parcel constructor, which must read the seven fields in the same order.
 */
package psy.brian.com.psychologist.model.entity.course;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单独的答案结果
 * 每一个答案结果对应一个试题
 */
public class AnswerResult implements Parcelable {

    public long queId;
    public long queType;
    public String queContent;
    public int queSort;
    public String stuAns;
    public int result; //正确与否
    public int score; //得分

    public static final Creator<AnswerResult> CREATOR = new Creator<AnswerResult>() {
        @Override
        public AnswerResult createFromParcel(Parcel in) {
            return new AnswerResult(in);
        }

        @Override
        public AnswerResult[] newArray(int size) {
            return new AnswerResult[size];
        }
    };

    public AnswerResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(queId);
        // queType is a long in this class, so the constructor has to read it with readLong at the
        // same position.
        dest.writeLong(queType);
        dest.writeString(queContent);
        dest.writeInt(queSort);
        dest.writeString(stuAns);
        dest.writeInt(result);
        dest.writeInt(score);
    }

    /**
     * Mirrors writeToParcel read for read; a mismatch in order or type would shift every later
     * field.
     */
    protected AnswerResult(Parcel in) {
        queId = in.readLong();
        queType = in.readLong();
        queContent = in.readString();
        queSort = in.readInt();
        stuAns = in.readString();
        result = in.readInt();
        score = in.readInt();
    }
}
