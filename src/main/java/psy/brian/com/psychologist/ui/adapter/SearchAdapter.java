/*
 * Binds mixed search results, choosing a layout per type code in the constructor and filling it
 * according to newsStyle. Article-like styles share one path that sets title, subtitle, type name
 * and publish time, then either stops early for question rows or loads the detail picture. Talker
 * rows show a user's name and description and open a one-to-one chat when tapped. Each bind is
 * logged with its position, typeName and newsStyle.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.TIMConversationType;

import java.util.List;

import org.xutils.common.util.LogUtil;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.image.ImageLoader;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.model.entity.News;
import psy.brian.com.psychologist.model.entity.news.ResInfo;
import psy.brian.com.psychologist.ui.activity.tim.ChatActivity;

public class SearchAdapter extends BaseMultiItemQuickAdapter<News, BaseViewHolder> {
    public SearchAdapter(List<News> data) {
        super(data);
        // Every style except 1011005 and 1011011 uses the same left-image layout; 1011005 has a
        // layout of its own and 1011011 uses the talker layout.
        addItemType(1011005, R.layout.list_item_news_small_no_img);
        addItemType(1011006, R.layout.list_item_news_small_img_left);
        addItemType(1011008, R.layout.list_item_news_small_img_left);
        addItemType(1011002, R.layout.list_item_news_small_img_left);
        addItemType(1011009, R.layout.list_item_news_small_img_left);
        addItemType(1011010, R.layout.list_item_news_small_img_left);
        addItemType(1011003, R.layout.list_item_news_small_img_left);
        addItemType(1011011, R.layout.list_item_talker);
    }

    @Override
    protected void convert(BaseViewHolder holder, final News news) {
        LogUtil.i( "convert position:" + holder.getPosition() + " typeName:" + news.typeName
                + " newsStyle:" + news.newsStyle);
        switch (news.newsStyle) {
            case 1011009:
            case 1011010:
            case 1011003:
            case 1011002:
            case 1011006:
            case 1011005:
            case 1011008:
                holder.setText(R.id.tv_title, news.title);
                holder.setText(R.id.tv_title_sub, news.titleSub);
                holder.setText(R.id.tv_type_name, news.typeName);
                holder.setText(R.id.tv_pub_time, news.getPubTime());
                // Question rows replace the subtitle with htmlContent and leave the switch before
                // the image view is looked up.
                if (news.newsStyle == 1011005) {
                    holder.setText(R.id.tv_title_sub, news.htmlContent);
                    break;
                }
                ImageView imgNews = holder.getView(R.id.iv_one_img);
                // An image is loaded only when resList is non-empty and its detail picture has a
                // URL; in every other case the view is set to gray, which also clears a picture
                // left by a recycled row.
                if (news.resList != null && !news.resList.isEmpty()) {
                    ResInfo resInfo = news.getDetailPic();
                    if (resInfo != null && !TextUtils.isEmpty(resInfo.getImgUrl())) {
                        ImageLoader.getInstance().display(ISATApplication.getContext(), imgNews, Uri.parse(resInfo.getImgUrl()), true, true, R.color.gray,
                                R.color.gray);
                    } else {
                        imgNews.setImageResource(R.color.gray);
                    }
                } else {
                    imgNews.setImageResource(R.color.gray);
                }
                break;
            case 1011011:
                ImageView imageView = holder.getView(R.id.img_user);
                // With no user info, the text fields are emptied and the chat listener is removed,
                // so a recycled row cannot open another user's chat.
                if(news.basUserInfo!=null){
                    holder.setText(R.id.tv_user_name,news.basUserInfo.nickName);
                    holder.setText(R.id.tv_desp,news.basUserInfo.desc);
                    holder.setOnClickListener(R.id.tv_heart_talk, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens a C2C chat with this row's user; the last argument is passed
                            // as true.
                            ChatActivity.start(mContext, news.basUserInfo, TIMConversationType.C2C, true);
                        }
                    });
                } else {
                    holder.setText(R.id.tv_user_name, "");
                    holder.setText(R.id.tv_desp, "");
                    holder.setOnClickListener(R.id.tv_heart_talk, null);
                }
                ImageUtils.loadAvatar(imageView,news.basUserInfo);
                break;

        }
    }
}
