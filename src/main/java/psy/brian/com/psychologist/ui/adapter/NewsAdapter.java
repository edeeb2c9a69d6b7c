/*
 * Binds a home feed of News items into a RecyclerView: each item's type code picks a layout
 * registered in the constructor, and convert fills that layout according to newsStyle. Banner rows
 * start an auto-playing image carousel. Large-image rows wire up comment, favourite and share
 * actions. Horizontal-list rows build a nested horizontal RecyclerView with its own adapter and
 * open a detail screen when an item is tapped. Click handlers capture the bound News; the
 * favourite handler changes its favStatus in place and sends the toggle through wishPresenter,
 * which is shared by every row.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.List;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.image.ImageLoader;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.model.entity.News;
import psy.brian.com.psychologist.model.entity.news.ResInfo;
import psy.brian.com.psychologist.model.request.BusiTypeRequest;
import psy.brian.com.psychologist.ui.ask.detail.AskDetailFragment;
import psy.brian.com.psychologist.ui.ask.detail.NewsDetailFragment;
import psy.brian.com.psychologist.ui.ask.detail.TalkDetailFragment;
import psy.brian.com.psychologist.ui.ask.detail.WishDetailFragment;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;
import psy.brian.com.psychologist.ui.presenter.WishCommentPresenter;
import psy.brian.com.psychologist.ui.widget.KnockTextView;
import psy.brian.com.psychologist.ui.widget.dialog.ShareDialog;

/**
 * Feed adapter with one layout per item type. convert switches on newsStyle, so a row only finds
 * the views its case looks up when its item type and newsStyle carry the same code.
 */
public class NewsAdapter extends BaseMultiItemQuickAdapter<News, BaseViewHolder> {
    /**
     * Height forced onto each banner's layout params; it is read once from ImageUtils at
     * construction, so every banner row gets the same value.
     */
    int bannerHeight;

    /**
     * The type-to-layout registrations below must be in place before any row is created, because
     * the base adapter inflates each row by looking up the item's type code among them.
     */
    public NewsAdapter(List<News> data) {
        super(data);
        // Several codes share a layout (1011002 and 2012104; 1011003, 1011009 and 1011010), and
        // convert groups the same codes into one case.
        addItemType(1011001, R.layout.list_item_news_adv);
        addItemType(1011005, R.layout.layout_news_ask_question);
        addItemType(1011006, R.layout.layout_news_horiznal_view);
        addItemType(1011008, R.layout.layout_news_horiznal_view2);
        addItemType(1011002, R.layout.list_item_news_small_img);
        addItemType(2012108, R.layout.list_item_news_title);
        addItemType(2012110, R.layout.layout_news_busi_btn);
        addItemType(2012104, R.layout.list_item_news_small_img);
        addItemType(1011009, R.layout.list_item_news_large_img);
        addItemType(1011010, R.layout.list_item_news_large_img);
        addItemType(1011003, R.layout.list_item_news_large_img);
        addItemType(2012113, R.layout.layout_news_horiznal_view3);
        // Code 0 gets the empty placeholder layout; convert has no case for it, so the row shows
        // that layout unchanged.
        addItemType(0, R.layout.layout_custom_empty);
        // Both heights are computed once here rather than on each bind, so every row of a kind is
        // sized the same.
        largeImgHeight = ImageUtils.getLargeImageHeight();
        bannerHeight = ImageUtils.getBannerHeight();
    }

    @Override
    protected void convert(BaseViewHolder holder, final News news) {
        switch (news.newsStyle) {
            case 1011001:
                Banner banner = (Banner) holder.getView(R.id.banner);
                // The banner is fully reconfigured on every bind, including when a recycled view
                // is rebound, so images, height and loader always come from the current item.
                banner.setImages(news.resList);
                banner.getLayoutParams().height = bannerHeight;
                // The loader casts each banner entry to ResInfo, so resList must hold ResInfo
                // objects; gray is passed for both image resource arguments.
                banner.setImageLoader(new ImageLoaderInterface() {
                    @Override
                    public void displayImage(Context mContext, Object data, View view) {
                        ImageView imageView = (ImageView) view;
                        ResInfo resInfo = (ResInfo) data;
                        ImageLoader.getInstance().display(mContext, imageView, Uri.parse(resInfo.getImgUrl()), true, R.color.gray, R.color.gray);
                    }

                    @Override
                    public ImageView createImageView(Context context) {
                        return new ImageView(context);
                    }
                });
                // Slides change every 5000 ms; start is called only after images and loader are
                // set so it uses them, then auto-play begins.
                banner.setDelayTime(5000);
                banner.start();
                banner.startAutoPlay();
                break;
            case 1011002:
            case 2012104:
                holder.setText(R.id.tv_title, news.title);
                holder.setText(R.id.tv_title_sub, news.titleSub);
                // The read count is num3 followed by a fixed suffix, e.g. num3 = 12 gives "12人阅读".
                holder.setText(R.id.tv_news_read_num, news.num3 + "人阅读");
                ImageView iv_pic = (ImageView) holder.getView(R.id.iv_one_img);
                ImageUtils.loadImage(iv_pic, news.getDetailPic(), 6);
                break;
            case 2012108:
                // Section-title rows show typeName, not title.
                holder.setText(R.id.tv_title, news.typeName);
                break;
            case 1011003:
            case 1011009:
            case 1011010:
                // For these two typeIds the header label is hidden; the others show it again on a recycled row.
                if (news.typeId == 1012013l || news.typeId == 1012010l) {
                    holder.setVisible(R.id.tv_title, false);
                } else {
                    holder.setVisible(R.id.tv_title, true);
                }
                // Only 1011009 and 1011010 make the play button visible, each with its own icon.
                if (news.newsStyle == 1011009) {
                    holder.setVisible(R.id.iv_play_button, true);
                    holder.setImageResource(R.id.iv_play_button, R.drawable.ic_video_play_large);
                } else if (news.newsStyle == 1011010) {
                    holder.setVisible(R.id.iv_play_button, true);
                    holder.setImageResource(R.id.iv_play_button, R.drawable.ic_radio_play);
                }
                // The header is category wrapped in dashes, or typeName when category is null or
                // empty, e.g. category "Sleep" gives "- Sleep -".
                if (TextUtils.isEmpty(news.category)) {
                    holder.setText(R.id.tv_title, "- " + news.typeName + " -");
                } else {
                    holder.setText(R.id.tv_title, "- " + news.category + " -");
                }
                holder.setText(R.id.tv_title_sub, news.title);
                // For typeId 1012014 both texts set just above are overwritten: title goes into
                // the header and titleSub into the subtitle, so this check must stay after them.
                if (news.typeId == 1012014l) {
                    holder.setText(R.id.tv_title, "- " + news.title + " -");
                    holder.setText(R.id.tv_title_sub, news.titleSub);
                }

                ImageView iv_big_img = (ImageView) holder.getView(R.id.iv_large_img);
                // Gray is set first so a recycled row does not show the previous item's picture
                // while the new one loads; the height is forced to largeImgHeight on every bind.
                iv_big_img.setImageResource(R.color.gray);
                iv_big_img.getLayoutParams().height = largeImgHeight;
                ImageUtils.loadImage(iv_big_img, news.getDetailPic());
                KnockTextView tvCom = (KnockTextView) holder.getView(R.id.tv_comment);
                tvCom.setText(news.num2 + "");
                // Each bind attaches a new listener that captures this row's News and replaces the
                // one left from the item the recycled view showed before; the whole News travels
                // as a Parcelable under "news".
                tvCom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("news", news);
                        IntentHelper.startCommonActivityWithBundle(mContext, NewsDetailFragment.class.getName(), bundle);
                    }
                });

                KnockTextView tvFav = (KnockTextView) holder.getView(R.id.tv_fav);
                // A favStatus of 1 is drawn as favourited; any other value is drawn as not
                // favourited.
                if (news.favStatus == 1) {
                    tvFav.setImgTitle(R.drawable.ic_favorite_selected);
                    tvFav.setTextColor(R.color.global_color_red);
                } else {
                    tvFav.setImgTitle(R.drawable.ic_favorite);
                    tvFav.setTextColor(R.color.text_gray);
                }
                tvFav.setText(news.num1 + "");
                tvFav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle updates the icon, color and news.favStatus locally before the
                        // request is sent, and it adjusts the count parsed from the text on
                        // screen, e.g. "7" becomes 8 on adding and 6 on removing.
                        KnockTextView tv = (KnockTextView) v;
                        if (news.favStatus != 1) {
                            tv.setImgTitle(R.drawable.ic_favorite_selected);
                            tv.setTextColor(R.color.global_color_red);
                            int count = Integer.valueOf(tv.getText().toString());
                            count++;
                            tv.setText(count + "");
                            news.favStatus = 1;
                        } else {
                            int count = Integer.valueOf(tv.getText().toString());
                            count--;
                            tv.setText(count + "");
                            tv.setImgTitle(R.drawable.ic_favorite);
                            tv.setTextColor(R.color.text_gray);
                            news.favStatus = 0;
                        }
                        // The same request, built from busiId and a fixed type code, is sent for
                        // both adding and removing, after the local state has already changed.
                        wishPresenter.addFav(new BusiTypeRequest(news.busiId, 1005300110L));

                    }
                });

                holder.setOnClickListener(R.id.img_share, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new NewsPresenter is created on each click only to look up the share
                        // host; the link is that host with busiId appended as text, e.g. host "H"
                        // and busiId 42 give "H42".
                        NewsPresenter store = new NewsPresenter();
                        String hostUrl = store.getShareUrl(1004100216L);
                        String paramUrl = news.busiId + "";
                        // mContext is cast to Activity, so sharing works only when the adapter was
                        // built with an Activity context; title and htmlContent go into the dialog
                        // and the image argument is null.
                        new ShareDialog((Activity) mContext, news.title, news.htmlContent, null,
                                hostUrl + paramUrl).showAtBottom();
                    }
                });


                break;

            case 1011005:
                // An isAnonymous value of 0 shows the poster's avatar, name and profile link; any
                // other value shows the default face and the anonymous-user label and clears the
                // avatar click.
                if (news.isAnonymous == 0) {
                    ImageUtils.loadAvatar((ImageView) holder.getView(R.id.img_user), news.basUserInfo);
                    if (news.basUserInfo != null) {
                        holder.setText(R.id.tv_user_name, news.basUserInfo.nickName);
                        holder.setOnClickListener(R.id.img_user, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                IntentHelper.startUserProfile(mContext, news.basUserInfo.userId);
                            }
                        });
                    } else {
                        // Without user info, the name becomes "-" and the avatar listener is
                        // cleared, so a recycled row cannot keep the previous user's profile link.
                        holder.setText(R.id.tv_user_name, "-");
                        holder.setOnClickListener(R.id.img_user, null);
                    }
                    // The talker badge shows only for userType 1005002; both branches set it
                    // because the view may be recycled.
                    if (news.basUserInfo != null && news.basUserInfo.userType == 1005002l) {
                        holder.setVisible(R.id.img_talker, true);
                    } else {
                        holder.setVisible(R.id.img_talker, false);
                    }
                } else {
                    holder.setImageResource(R.id.img_user, R.drawable.ic_default_face);
                    holder.setText(R.id.tv_user_name, "匿名用户");
                    holder.setOnClickListener(R.id.img_user, null);
                    holder.setVisible(R.id.img_talker, false);
                }
                holder.setText(R.id.tv_title, news.title);
                holder.setText(R.id.tv_title_sub, news.htmlContent);
                KnockTextView tvWant = (KnockTextView) holder.getView(R.id.tv_want_num);
                tvWant.setText(news.num1 + "");
                KnockTextView tvCommentNum = (KnockTextView) holder.getView(R.id.tv_comment_num);
                tvCommentNum.setText(news.num2 + "");
                // Tapping the comment count opens the ask detail screen with this busiId and the
                // isScorrlComment flag set to true.
                tvCommentNum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("busiId", news.busiId);
                        bundle.putBoolean("isScorrlComment", true);
                        IntentHelper.startCommonActivityWithBundle(mContext, AskDetailFragment.class.getName(), bundle);
                    }
                });
                break;
            case 2012113:
                // The nested list gets a new LinearLayoutManager and adapter on every bind, so its
                // horizontal scroll position is not carried over when the row is rebound.
                RecyclerView rv_hor3 = (RecyclerView) holder.getView(R.id.rv_list_horiznal3);
                LinearLayoutManager linearLayoutManager3 = new LinearLayoutManager(mContext);
                linearLayoutManager3.setOrientation(LinearLayoutManager.HORIZONTAL);
                rv_hor3.setLayoutManager(linearLayoutManager3);
                YouxuanTodayCommandAdapter adapter3 = new YouxuanTodayCommandAdapter(R.layout.list_item_news_command_today, news.horiznalNews);
                adapter3.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // adapter3 is captured from the enclosing scope instead of using the
                        // callback's adapter parameter; both refer to the same object here.
                        News item = adapter3.getItem(position);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("news", item);
                        IntentHelper.startCommonActivityWithBundle(mContext, NewsDetailFragment.class.getName(), bundle);
                    }
                });
                rv_hor3.setAdapter(adapter3);
                break;
            case 1011006:
                RecyclerView rv_hor = (RecyclerView) holder.getView(R.id.rv_list_horiznal);
                LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(mContext);
                linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
                rv_hor.setLayoutManager(linearLayoutManager1);
                // Items in this list open WishDetailFragment by busiId alone, whereas the 2012113
                // list passes the whole News.
                HomeWishAdapter adapter = new HomeWishAdapter(R.layout.list_item_news_want, news.horiznalNews);
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        News item = (News) adapter.getItem(position);
                        Bundle bundle = new Bundle();
                        bundle.putLong("busiId", item.busiId);
                        IntentHelper.startCommonActivityWithBundle(mContext, WishDetailFragment.class.getName(), bundle);
                    }
                });
                rv_hor.setAdapter(adapter);
                rv_hor.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }
                });
                break;
            case 1011008:
                RecyclerView rv_hor2 = (RecyclerView) holder.getView(R.id.rv_list_horiznal2);
                LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(mContext);
                linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
                rv_hor2.setLayoutManager(linearLayoutManager2);
                HomeTalkAdapter adapter2 = new HomeTalkAdapter(R.layout.list_item_news_talk, news.horiznalNews);
                adapter2.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        News item = adapter2.getItem(position);
                        // A null item does nothing; an item with typeId 1012008 opens the news
                        // detail with the whole News, and any other item opens the talk detail by
                        // busiId.
                        if (item != null) {
                            if (item.typeId == 1012008) {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("news", item);
                                IntentHelper.startCommonActivityWithBundle(mContext, NewsDetailFragment.class.getName(), bundle);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putLong("busiId", item.busiId);
                                IntentHelper.startCommonActivityWithBundle(mContext, TalkDetailFragment.class.getName(), bundle);
                            }
                        }
                    }
                });
                rv_hor2.setAdapter(adapter2);
                break;
            case 2012110:

                // Button rows only set tv1 from title; no click handling is attached here.
                holder.setText(R.id.tv1, news.title);
                break;

            default:
                break;
        }
    }


    /**
     * One presenter, shared by every row's favourite button for the adapter's lifetime; it is
     * created before the constructor body runs.
     */
    WishCommentPresenter wishPresenter = new WishCommentPresenter();
    /**
     * Assigned once in the constructor from ImageUtils; being final, it gives every large-image
     * row the same height.
     */
    private final int largeImgHeight;
}
