/*
 * Holds one wish post with its author, status, two counters, a favourite flag and attached
 * resources. It is not Parcelable. getDetailPic picks the detail image out of resList by resource
 * type.
 */
package psy.brian.com.psychologist.model.entity.social;

import java.util.List;

import psy.brian.com.psychologist.util.DateUtil;
import psy.brian.com.psychologist.model.entity.news.ResInfo;
import psy.brian.com.psychologist.model.entity.user.BaseUser;

public class WishInfo {
    public long busiId;
    public String title;
    public String pubTime;
    public List<ResInfo> resList;
    public BaseUser basUserInfo;
    //心愿状态
    public int status;
    // 点赞
    public int num1;
    //评论
    public int num2;
    //是否收藏
    public int favStatus;

    public String getPubTime() {
        return DateUtil.formatPublishTime(pubTime, true, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Takes the first ResInfo whose busiType equals the fixed code and returns its resolved image
     * URL. For a null or empty list, or when no entry matches, it returns an empty string.
     */
    public String getDetailPic() {
        String pic = "";
        ResInfo resInfo = null;
        if (resList != null && resList.size() > 0) {
            for (ResInfo resInfo1 : resList) {
                if (resInfo1.busiType == 1004100108) {
                    resInfo = resInfo1;
                    break;
                }
            }
        }
        if (resInfo != null) {
            pic = resInfo.getImgUrl();
        }
        return pic;
    }
}
