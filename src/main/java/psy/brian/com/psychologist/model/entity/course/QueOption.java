/*
 * One answer choice for a question, carrying both its content and whether the user has selected
 * it. It travels inside QuestionDetail's option list through Android Parcels.
 */
package psy.brian.com.psychologist.model.entity.course;

import android.os.Parcel;
import android.os.Parcelable;

public class QueOption implements Parcelable {
    public long optionId; // 选项id
    public String optionName; // 选项
    public String optionContent; //选项内容
    /**
     * Selection state travels with the option, so a Parcel round trip keeps which choices were
     * ticked.
     */
    public boolean isCheck = false; //该选项是否被选中

    protected QueOption(Parcel in) {
        optionId = in.readLong();
        optionName = in.readString();
        optionContent = in.readString();
        // The boolean is stored as one byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        isCheck = in.readByte() != 0;
    }

    public static final Creator<QueOption> CREATOR = new Creator<QueOption>() {
        @Override
        public QueOption createFromParcel(Parcel in) {
            return new QueOption(in);
        }

        @Override
        public QueOption[] newArray(int size) {
            return new QueOption[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(optionId);
        dest.writeString(optionName);
        dest.writeString(optionContent);
        // Must stay a single byte so the readByte in the constructor lines up.
        dest.writeByte((byte) (isCheck ? 1 : 0));
    }

    public QueOption() {
    }
}
