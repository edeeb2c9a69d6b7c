/*
 * Stores one search keyword as a row of the search_key_list table and lets it travel between
 * Android components as a Parcelable, writing id then key.
 */
package psy.brian.com.psychologist.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "search_key_list")
public class SearchKey implements Parcelable {
    /**
     * autoGen lets xUtils assign the key on insert, so an instance built with SearchKey(String)
     * carries id 0 until it has been saved.
     */
    @Column(name = "id", isId = true,autoGen = true)
    public long id;
    @Column(name = "key")
    public String key;

    public SearchKey() {
    }
    public SearchKey(String key) {
        this.key = key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.key);
    }

    /**
     * Reads id then key, matching writeToParcel; the two must change together.
     */
    protected SearchKey(Parcel in) {
        this.id = in.readLong();
        this.key = in.readString();
    }

    public static final Parcelable.Creator<SearchKey> CREATOR = new Parcelable.Creator<SearchKey>() {
        @Override
        public SearchKey createFromParcel(Parcel source) {
            return new SearchKey(source);
        }

        @Override
        public SearchKey[] newArray(int size) {
            return new SearchKey[size];
        }
    };
}
