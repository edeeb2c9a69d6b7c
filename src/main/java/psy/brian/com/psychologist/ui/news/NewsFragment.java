/*
 * Shows a paged, pull-to-refresh list of articles that NewsPresenter loads and hands back as
 * NewsEvent on the event bus. initView ties the swipe refresh to a fresh load and the adapter's
 * load-more to a further page, both through loadNews, and initData starts the first fresh load.
 * onEvent accepts only events from this fragment's own presenter, so several pages of the same
 * pager never fill each other's lists. Subclasses change only getCategoryId.
 */
package psy.brian.com.psychologist.ui.news;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.News;
import psy.brian.com.psychologist.model.event.NewsEvent;
import psy.brian.com.psychologist.ui.adapter.NewsAdapter;
import psy.brian.com.psychologist.ui.ask.detail.NewsDetailFragment;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.BasePresenter;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;
import psy.brian.com.psychologist.util.IntentHelper;

/**
 * 优选 "全部" page: every article (news/newsList2 typeId 0, selectType 4, categoryId 0), paged. A
 * pager page, so no toolbar. CategoryNewsFragment narrows it to one category.
 */
public class NewsFragment extends BaseFragment {
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    NewsAdapter adapter;

    @Override
    public BasePresenter createPresenter() {
        return new NewsPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_news_list;
    }

    @Override
    public String getTitleText() {
        return null;
    }

    /** The categoryId sent with the list request; 0 = all categories. */
    protected int getCategoryId() {
        return 0;
    }

    /**
     * Every load goes through here, so whatever getCategoryId returns applies to the first load,
     * to refreshes and to further pages alike; the refresh flag tells the presenter which of these
     * it is.
     */
    private void loadNews(boolean refresh) {
        ((NewsPresenter) presenter).loadNewsByCategory(0L, refresh, getCategoryId());
    }

    @Override
    public void initView() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        adapter = new NewsAdapter(new ArrayList<News>());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // The outer field is named in full because the callback's own adapter parameter
                // shadows it; the tapped News goes to the detail page under the key "news".
                bundle.putParcelable("news", NewsFragment.this.adapter.getItem(position));
                IntentHelper.startCommonActivityWithBundle(getContext(), NewsDetailFragment.class.getName(), bundle);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNews(true);
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadNews(false);
            }
        });
        // The parent's setup runs last, after the list, the adapter and all listeners are in
        // place.
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        loadNews(true);
    }

    @Subscribe
    public void onEvent(NewsEvent event) {
        // The identity check drops events posted by any other presenter, including other
        // NewsFragment pages; the refresh spinner stops for either outcome.
        if (event.presenter != null && event.presenter == presenter) {
            refreshLayout.setRefreshing(false);
            switch (event.eventType) {
                case 1000:
                    if (pageStateLayout != null) {
                        pageStateLayout.showContent();
                    }
                    // A null or empty result sets the default empty view before setNewData, so the
                    // list shows that view instead of nothing.
                    if (event.dataList == null || event.dataList.isEmpty()) {
                        adapter.setEmptyView(getDefaultEmptyView());
                    }
                    // setNewData replaces the whole list rather than appending, so each success
                    // event has to carry every item loaded so far; loadMoreComplete then lets
                    // load-more fire again, and event.end switches it off at the last page.
                    adapter.setNewData(event.dataList);
                    adapter.loadMoreComplete();
                    if (event.end) {
                        adapter.loadMoreEnd();
                    }
                    break;
                case 1001:
                    // loadMoreFail puts the load-more footer into its failed state, and
                    // showEventError reports the error to the user.
                    adapter.loadMoreFail();
                    showEventError(event);
                    break;
                default:
                    break;
            }
        }
    }
}
