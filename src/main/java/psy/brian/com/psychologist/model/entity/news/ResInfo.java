/*
 * Holds one advertisement or resource record that xUtils maps to the adv_res table and that
 * Android can pass between components as a Parcelable. Image and jump URLs are stored raw.
 * getImgUrl and getUrl resolve them through ISATApplication.resolveUrl when read, while getJumpUrl
 * hands back the stored value. The Parcel constructor must read fields in the same order
 * writeToParcel writes them.
 */
package psy.brian.com.psychologist.model.entity.news;

import android.os.Parcel;
import android.os.Parcelable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import psy.brian.com.psychologist.ISATApplication;

/**
 * 首页滚动广告实体,资源实体
 */
@Table(name = "adv_res")
public class ResInfo implements Parcelable {
    //资源Id
    @Column(name = "id",isId = true)
    public long id;
    //封面url
    @Column(name = "imgUrl")
    public String imgUrl;
    //跳转Url
    @Column(name = "jumpUrl")
    public String jumpUrl;
    //资源类型
    @Column(name = "busiType")
    public long busiType;
    @Column(name = "desp")
    public String desp;

    public ResInfo(String imgUrl, String jumpUrl, long busiType, String desp) {
        this.imgUrl = imgUrl;
        this.jumpUrl = jumpUrl;
        this.busiType = busiType;
        this.desp = desp;
    }

    public String getImgUrl() {
        return ISATApplication.resolveUrl(imgUrl);
    }

    public String getUrl() {
        return ISATApplication.resolveUrl(jumpUrl);
    }

    /**
     * Returns jumpUrl unresolved, unlike getUrl, which passes the same field through resolveUrl.
     */
    public String getJumpUrl() {
        return jumpUrl;
    }

    /**
     * jumpUrl and desp stay null and id stays 0 with this constructor.
     */
    public ResInfo(String imgUrl, long busiType) {
        this.imgUrl = imgUrl;
        this.busiType = busiType;
    }

    public ResInfo(String imgUrl, String jumpUrl) {
        this.imgUrl = imgUrl;
        this.jumpUrl = jumpUrl;
    }
    /**
     * Leaves every field at its Java default.
     */
    public ResInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Longs go first (id, busiType), then the three strings; the Parcel constructor below
        // reads in exactly this order, so reordering one side alone corrupts every field after the
        // change.
        dest.writeLong(this.id);
        dest.writeLong(this.busiType);
        dest.writeString(this.imgUrl);
        dest.writeString(this.jumpUrl);
        dest.writeString(this.desp);
    }

    protected ResInfo(Parcel in) {
        this.id = in.readLong();
        this.busiType = in.readLong();
        this.imgUrl = in.readString();
        this.jumpUrl = in.readString();
        this.desp = in.readString();
    }

    public static final Parcelable.Creator<ResInfo> CREATOR = new Parcelable.Creator<ResInfo>() {
        @Override
        public ResInfo createFromParcel(Parcel source) {
            return new ResInfo(source);
        }

        @Override
        public ResInfo[] newArray(int size) {
            return new ResInfo[size];
        }
    };
}
