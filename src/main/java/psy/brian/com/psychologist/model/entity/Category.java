/*
 * Describes one tab, built only through the createCategory factories and carried between
 * components as a Parcelable. Parceling writes and reads the four fields in one fixed order, and
 * CREATOR rebuilds the object from that stream.
 */
package psy.brian.com.psychologist.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tab of a paged screen: its title, a type the page reads (e.g. "b1"), the user whose data
 * it shows (0 when none) and the Fragment class name that builds the page. Passed to the page
 * under the "category" argument.
 */
public class Category implements Parcelable {
    public String title;
    public String cateType;
    public long userId;
    public String className;

    /**
     * The three-argument form fixes userId at 0, for tabs that show no particular user.
     */
    public static Category createCategory(String title, String cateType, String className) {
        return createCategory(title, cateType, 0, className);
    }

    public static Category createCategory(String title, String cateType, long userId, String className) {
        Category category = new Category();
        category.title = title;
        category.cateType = cateType;
        category.userId = userId;
        category.className = className;
        return category;
    }

    /**
     * Private, so callers must go through createCategory.
     */
    private Category() {
    }

    public String getCateType() {
        return cateType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in Category(Parcel) exactly; swapping two
        // strings would silently exchange title and cateType on the other side.
        dest.writeString(title);
        dest.writeString(cateType);
        dest.writeLong(userId);
        dest.writeString(className);
    }

    protected Category(Parcel in) {
        title = in.readString();
        cateType = in.readString();
        userId = in.readLong();
        className = in.readString();
    }

    /**
     * Android finds this field by name to recreate Category objects from a Parcel.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
