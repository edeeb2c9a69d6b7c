/*
 * Shows the home feed in a RecyclerView whose header holds an ad banner and fixed entry buttons. A
 * NewsPresenter load starts on the first data load, on pull-to-refresh and on RefushHomeEvent, and
 * answers with a NewsEvent. On success, the first ad item's images fill the banner, and
 * WebHelper.buildNewsList turns the feed into rows. A row tap goes through openItem, which picks a
 * page from newsStyle and typeId and opens it through IntentHelper with a Bundle.
 */
package psy.brian.com.psychologist.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.News;
import psy.brian.com.psychologist.model.entity.news.ResInfo;
import psy.brian.com.psychologist.model.event.NewsEvent;
import psy.brian.com.psychologist.model.event.RefushHomeEvent;
import psy.brian.com.psychologist.ui.adapter.NewsAdapter;
import psy.brian.com.psychologist.ui.advisory.AdvisorListFragment;
import psy.brian.com.psychologist.ui.ask.detail.AskDetailFragment;
import psy.brian.com.psychologist.ui.ask.detail.NewsDetailFragment;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.feed.HeartTalkFragment;
import psy.brian.com.psychologist.ui.homemore.NewsMoreFragment;
import psy.brian.com.psychologist.ui.homemore.TalkMoreFragment;
import psy.brian.com.psychologist.ui.homemore.WishMoreFragment;
import psy.brian.com.psychologist.ui.presenter.BasePresenter;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;
import psy.brian.com.psychologist.ui.publish.AskPublishFragment;
import psy.brian.com.psychologist.ui.publish.TalkPublishFragment;
import psy.brian.com.psychologist.ui.publish.WishPublishFragment;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.util.WebHelper;

/**
 * 首页: the mixed home feed (news/newsList2 with no type filter) arranged into sections by
 * WebHelper.buildNewsList. The list header holds the feed's first ad banner and the entries to the
 * pages only reachable from here.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    NewsAdapter adapter;
    /**
     * Lives in the list header; its images and click target are set again on each successful load.
     */
    Banner banner;

    @Override
    public BasePresenter createPresenter() {
        return new NewsPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public String getTitleText() {
        return "首页";
    }

    @Override
    public boolean shouldShowBack() {
        return false;
    }

    @Override
    public void initView() {
        setStatusBarDarkFont(true);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        adapter = new NewsAdapter(new ArrayList<News>());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        View header = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_header, recyclerView, false);
        banner = (Banner) header.findViewById(R.id.banner);
        // Changes the height on the layout params that inflating with the RecyclerView as parent
        // gave the header, before the header is attached.
        banner.getLayoutParams().height = ImageUtils.getBannerHeight();
        // Every id here goes to onClick; onClick sends any id it does not name to
        // WishPublishFragment, and tv_entry_wish_publish is the only such id.
        int[] entries = {R.id.tv_entry_wish, R.id.tv_entry_talk, R.id.tv_entry_advisor, R.id.tv_entry_search, R.id.tv_entry_wish_publish};
        for (int id : entries) {
            header.findViewById(id).setOnClickListener(this);
        }
        adapter.addHeaderView(header);

        // NewsAdapter draws the section headers and footer buttons without click handlers, so
        // they are handled here together with the plain rows.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // openItem returns early on null, so a tap with no item does nothing.
                openItem(HomeFragment.this.adapter.getItem(position));
            }
        });
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFeed();
            }
        });
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        loadFeed();
    }

    /** The home feed is one page: typeId 0 and selectType 0 ask for the mixed feed. */
    private void loadFeed() {
        ((NewsPresenter) presenter).loadNewsList(0L, true);
    }

    private void openItem(News news) {
        if (news == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // Stays null for styles that have no page, and such rows open nothing.
        String page = null;
        switch (news.newsStyle) {
            case 2012108: // section header -> its "more" page
                // typeId 1012001 opens HeartTalkFragment and 1012004 opens TalkMoreFragment; any
                // other type opens NewsMoreFragment with the type's id and name.
                if (news.typeId == 1012001L) {
                    page = HeartTalkFragment.class.getName();
                } else if (news.typeId == 1012004L) {
                    page = TalkMoreFragment.class.getName();
                } else {
                    bundle.putLong("typeId", news.typeId);
                    bundle.putString("typeName", news.typeName);
                    page = NewsMoreFragment.class.getName();
                }
                break;
            case 2012110: // section footer button: 我要提问 / 我要投稿
                // Only typeId 1012001 opens AskPublishFragment; every other type opens
                // TalkPublishFragment.
                page = news.typeId == 1012001L ? AskPublishFragment.class.getName() : TalkPublishFragment.class.getName();
                break;
            case 1011005: // question
                bundle.putLong("busiId", news.busiId);
                // Questions pass only their busiId, while articles below pass the whole News
                // object.
                page = AskDetailFragment.class.getName();
                break;
            case 1011002: // article
                bundle.putParcelable("news", news);
                page = NewsDetailFragment.class.getName();
                break;
            default: // banners and carousels handle their own clicks
                break;
        }
        if (page != null) {
            IntentHelper.startCommonActivityWithBundle(getContext(), page, bundle);
        }
    }

    @Override
    public void onClick(View v) {
        String page;
        switch (v.getId()) {
            case R.id.tv_entry_wish:
                page = WishMoreFragment.class.getName();
                break;
            case R.id.tv_entry_talk:
                page = TalkMoreFragment.class.getName();
                break;
            case R.id.tv_entry_advisor:
                page = AdvisorListFragment.class.getName();
                break;
            case R.id.tv_entry_search:
                page = SearchFragment.class.getName();
                break;
            default:
                // Covers tv_entry_wish_publish, the only id registered in initView that no case
                // above names.
                page = WishPublishFragment.class.getName();
                break;
        }
        // Entry pages are opened with no arguments.
        IntentHelper.startCommonActivity(getContext(), page);
    }

    /**
     * WebHelper.buildNewsList leaves out the feed's first ad item; its resList fills the header
     * banner, which stays hidden when the feed has no ad.
     */
    private void showTopBanner(List<News> dataList) {
        List<ResInfo> found = null;
        for (News news : dataList) {
            // Only the first item of style 1011001 is used; any later item of that style does not
            // reach the banner.
            if (news.newsStyle == 1011001) {
                found = news.resList;
                break;
            }
        }
        // A final copy the click listener can capture. It is the same list passed to setImages, so
        // banner positions index it directly.
        final List<ResInfo> resList = found;
        if (resList == null || resList.isEmpty()) {
            banner.setVisibility(View.GONE);
            return;
        }
        banner.setVisibility(View.VISIBLE);
        banner.setImages(resList);
        banner.setImageLoader(new ImageLoaderInterface<ImageView>() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // The banner hands back each element of resList as path, which is why the cast to
                // ResInfo holds.
                ImageUtils.loadImage(imageView, (ResInfo) path);
            }

            @Override
            public ImageView createImageView(Context context) {
                return new ImageView(context);
            }
        });
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // position indexes resList, the same list whose images are shown.
                IntentHelper.openResInfo(getContext(), resList.get(position));
            }
        });
        // Five seconds (5000 ms) between slides.
        banner.setDelayTime(5000);
        // Runs on every successful load, so the banner starts again with the new images.
        banner.start();
        banner.startAutoPlay();
    }

    @Subscribe
    public void onEvent(NewsEvent event) {
        if (event.presenter != null && event.presenter == presenter) {
            // The spinner stops for any event from this presenter, success or failure.
            refreshLayout.setRefreshing(false);
            switch (event.eventType) {
                case 1000:
                    if (pageStateLayout != null) {
                        pageStateLayout.showContent();
                    }
                    // The banner is filled from the raw dataList before that list is arranged into
                    // rows.
                    showTopBanner(event.dataList);
                    // Replaces the whole list, since the feed is loaded as a single page with no
                    // load-more.
                    adapter.setNewData(WebHelper.buildNewsList(event.dataList));
                    break;
                case 1001:
                    showEventError(event);
                    break;
                default:
                    break;
            }
        }
    }

    /** Posted after a question or a wish was published. */
    @Subscribe
    public void onEvent(RefushHomeEvent event) {
        // Reloads whichever presenter posted the event.
        loadFeed();
    }
}
