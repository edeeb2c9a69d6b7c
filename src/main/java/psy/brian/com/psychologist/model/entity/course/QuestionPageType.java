/*
 * State for one question page in the answering view, bundling the question, the user's AnswerInfo,
 * the work-order id and the page's position data. It is carried across Android Parcels, with the
 * two nested objects written through writeParcelable and read back with their own class loaders.
 * The Parcel constructor and writeToParcel must keep the six fields in the same order.
 */
package psy.brian.com.psychologist.model.entity.course;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionPageType implements Parcelable,Cloneable{

    public AnswerInfo answerInfo; //答题详情

    public int positionInView; // 在当前页面中的位置
    public int allQueIndexCount;  // 题目总数，结合positionInView可确定是第几个题目
    public long wkId; //工单id

    public QuestionDetail questionDetail;

    /**
     * Starts at 0 and is parceled, so its value survives when the page state is passed along.
     */
    public int firstShow = 0;

    /**
     * Prints only position, count and work-order id; the answer, question and firstShow do not
     * appear.
     */
    @Override
    public String toString() {
        return "QuestionPageType{" +
                "positionInView=" + positionInView +
                ", allQueIndexCount=" + allQueIndexCount +
                ", wkId=" + wkId +
                '}';
    }

    /**
     * readParcelable needs the nested class's loader to find its CREATOR; a null written by
     * writeParcelable reads back as null.
     */
    protected QuestionPageType(Parcel in) {
        answerInfo = in.readParcelable(AnswerInfo.class.getClassLoader());
        positionInView = in.readInt();
        allQueIndexCount = in.readInt();
        wkId = in.readLong();
        questionDetail = in.readParcelable(QuestionDetail.class.getClassLoader());
        firstShow = in.readInt();
    }

    public static final Creator<QuestionPageType> CREATOR = new Creator<QuestionPageType>() {
        @Override
        public QuestionPageType createFromParcel(Parcel in) {
            return new QuestionPageType(in);
        }

        @Override
        public QuestionPageType[] newArray(int size) {
            return new QuestionPageType[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name ahead of the data, so the nested object can be
        // rebuilt on the other side; the same flags are passed on to the nested writeToParcel.
        dest.writeParcelable(answerInfo, flags);
        dest.writeInt(positionInView);
        dest.writeInt(allQueIndexCount);
        dest.writeLong(wkId);
        // questionDetail is written with all its options through QuestionDetail.writeToParcel.
        dest.writeParcelable(questionDetail, flags);
        dest.writeInt(firstShow);
    }

    public QuestionPageType() {
    }
}
