/*
 * Plain holder of a bound account, parceled field by field in one fixed order, with toString for
 * logging.
 */
package psy.brian.com.psychologist.model.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An account bound to the user: account (e.g. a WeChat openid), accountType (1003002 for
 * WeChat), isCheck (the binding is confirmed) and remark (e.g. the WeChat nickname).
 */
public class Contact implements Parcelable {
    public String account;
    public long accountType;
    public boolean isCheck;
    public String remark;

    public Contact() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account);
        dest.writeLong(accountType);
        // The boolean travels as one byte, 1 or 0, and is read back as true for any nonzero byte.
        dest.writeByte(isCheck ? (byte) 1 : (byte) 0);
        dest.writeString(remark);
    }

    /**
     * Reads in the same order writeToParcel wrote; a change to either method must be made in both.
     */
    protected Contact(Parcel in) {
        account = in.readString();
        accountType = in.readLong();
        isCheck = in.readByte() != 0;
        remark = in.readString();
    }

    @Override
    public String toString() {
        // The account value appears in full in this string.
        return "Contact{account='" + account + "', accountType=" + accountType
                + ", isCheck=" + isCheck + ", remark='" + remark + "'}";
    }

    /**
     * Android finds this field by name to recreate Contact objects from a Parcel.
     */
    public static final Creator<Contact> CREATOR = new Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
}
