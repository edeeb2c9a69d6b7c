/*
 * Holds WeChat profile data filled by Gson, exposes it through getters, and passes between
 * components as a Parcelable. The parcel writes and reads the three strings in one fixed order.
 */
package psy.brian.com.psychologist.model.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * WeChat's sns/userinfo reply (read with Gson, so the field names are WeChat's).
 */
public class WeiXinInfo implements Parcelable {
    /**
     * Private fields with no setters; Gson fills them through reflection, and the parcel
     * constructor fills them when read back.
     */
    private String openid;
    private String nickname;
    private String headimgurl;

    /**
     * A public no-argument constructor gives Gson a plain way to create the object before it sets
     * the fields.
     */
    public WeiXinInfo() {
    }

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(openid);
        dest.writeString(nickname);
        dest.writeString(headimgurl);
    }

    /**
     * Must read in exactly the order writeToParcel writes: openid, nickname, headimgurl.
     */
    protected WeiXinInfo(Parcel in) {
        openid = in.readString();
        nickname = in.readString();
        headimgurl = in.readString();
    }

    @Override
    public String toString() {
        // The openid and the avatar url appear in full in this string.
        return "WeiXinInfo{openid='" + openid + "', nickname='" + nickname
                + "', headimgurl='" + headimgurl + "'}";
    }

    /**
     * Android finds this field by name to recreate WeiXinInfo objects from a Parcel.
     */
    public static final Creator<WeiXinInfo> CREATOR = new Creator<WeiXinInfo>() {
        @Override
        public WeiXinInfo createFromParcel(Parcel source) {
            return new WeiXinInfo(source);
        }

        @Override
        public WeiXinInfo[] newArray(int size) {
            return new WeiXinInfo[size];
        }
    };
}
