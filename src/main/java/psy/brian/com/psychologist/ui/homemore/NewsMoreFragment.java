/*
 * Shows a list of news items of one type under an ad banner, with swipe refresh and load more. The
 * type comes from the fragment arguments. The first load in initData, swipe refresh and load more
 * all call NewsPresenter.loadNewsList with typeId. They pass true for the first two and false for
 * load more. Loaded lists come back as NewsEvent on the EventBus, and onEvent applies only those
 * sent by this fragment's own presenter. Tapping an item opens NewsDetailFragment with that item
 * as a Parcelable.
 */
package psy.brian.com.psychologist.ui.homemore;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.youth.banner.Banner;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.model.entity.News;
import psy.brian.com.psychologist.model.event.NewsEvent;
import psy.brian.com.psychologist.ui.adapter.NewsAdapter;
import psy.brian.com.psychologist.ui.ask.detail.NewsDetailFragment;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;

/**
 * 资讯
 */
public class NewsMoreFragment extends BaseFragment {
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    NewsAdapter adapter;
    long typeId; //资讯类型ID
    String typeName; //资讯类型标题

    private boolean firstLoad = true;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_more;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before the fragment is created, or getArguments() returns null and
        // this line throws. A missing typeId reads as 0, and a missing typeName reads as null,
        // which getTitleText then returns as the title.
        typeId = getArguments().getLong("typeId");
        typeName = getArguments().getString("typeName");
    }

    @Override
    public String getTitleText() {
        return typeName;
    }

    @Override
    public NewsPresenter createPresenter() {
        return new NewsPresenter();
    }

    @Override
    public void initView() {
        setStatusBarDarkFont(true);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        ArrayList<News> dataList = new ArrayList<>();
        // The adapter starts with an empty list; onEvent later swaps in each loaded list with
        // setNewData.
        adapter = new NewsAdapter(dataList);
        //add banner
        View bannerHeader = LayoutInflater.from(getContext()).inflate(R.layout.list_item_news_adv, null);
        Banner banner = (Banner) bannerHeader.findViewById(R.id.banner);
        ((NewsPresenter) presenter).showBanner(1004100208L, banner);

        bannerHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ImageUtils.getBannerHeight()));
        adapter.addHeaderView(banner);

        //事件
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // The item at the clicked position is cast to Parcelable and stored under "news".
                // IntentHelper then starts the detail screen by its class name with this bundle.
                bundle.putParcelable("news", (Parcelable) NewsMoreFragment.this.adapter.getItem(position));
                IntentHelper.startCommonActivityWithBundle(getContext(), NewsDetailFragment.class.getName(), bundle);
            }
        });


        //init recyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Pull to refresh makes the same call as initData, with true; the spinner is stopped in
        // onEvent once a result or error arrives.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((NewsPresenter) presenter).loadNewsList(typeId, true);
            }
        });
        // Load more differs from refresh only in passing false; onEvent re-arms it after each
        // result and disables it when the event reports the end.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                ((NewsPresenter) presenter).loadNewsList(typeId, false);
            }
        });

        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        ((NewsPresenter) presenter).loadNewsList(typeId, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(NewsEvent event) {
        // TalkMoreFragment and WishMoreFragment also get their lists through NewsPresenter.
        // Comparing by identity with this fragment's presenter keeps one screen from showing a
        // list requested by another.
        if (event.presenter != null && event.presenter == presenter) {
            // The spinner is stopped for every event from this presenter, whether it carries data,
            // an error or an unknown type.
            refreshLayout.setRefreshing(false);
            switch (event.eventType) {
                case 1000:

                    // Type 1000 replaces the adapter's whole list with event.dataList, for refresh
                    // and load-more results alike. loadMoreComplete lets the adapter ask for more
                    // again, and loadMoreEnd switches it to its end state when event.end is set.
                    adapter.setNewData(event.dataList);
                    adapter.loadMoreComplete();
                    if (event.end) {
                        adapter.loadMoreEnd();
                    }
                    break;
                case 1001:
                    // Type 1001 goes to showEventError and leaves the list as it was.
                    showEventError(event);
                    break;
                default:
                    break;
            }
        }
    }
}
