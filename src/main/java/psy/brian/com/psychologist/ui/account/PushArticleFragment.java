/*
 * Lists pushed articles for one fixed category in a pull-to-refresh RecyclerView, loading through
 * a NewsPresenter and getting results as a NewsEvent on EventBus. Each onResume and each pull-down
 * ask for the list with true, scrolling to the end asks with false, and the handler replaces the
 * adapter's data with event.dataList every time. Tapping a row opens the article detail screen
 * with that News item.
 */
package psy.brian.com.psychologist.ui.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.model.entity.News;
import psy.brian.com.psychologist.model.event.NewsEvent;
import psy.brian.com.psychologist.ui.adapter.NewsAdapter;
import psy.brian.com.psychologist.ui.ask.detail.NewsDetailFragment;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;
import psy.brian.com.psychologist.ui.presenter.UserPresenter;

/**
 * 推送文章
 */

public class PushArticleFragment extends BaseFragment {


    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewInject(R.id.recycler_view)
    RecyclerView recyclerView;

    NewsAdapter newsAdapter;
    /**
     * Fixed category id set in onCreate and sent with every list request.
     */
    int categoryId;

    UserPresenter userPresenter;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryId = 1012013;

        userPresenter = new UserPresenter();

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_push_artice;
    }

    @Override
    public String getTitleText() {
        return "推送文章";
    }

    @Override
    public NewsPresenter createPresenter() {
        return new NewsPresenter();
    }

    @Override
    public void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        ArrayList<News> dataList = new ArrayList<>();
        newsAdapter = new NewsAdapter(dataList);
        // Load-more passes false while refresh and onResume pass true; the end-of-list and failure
        // states are reported back to the adapter in onEvent.
        newsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                LogUtil.i("onLoadMoreRequested");
                ((NewsPresenter) presenter).loadNewsList(categoryId, false);
            }
        });
        newsAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped item is put in the bundle as a Parcelable under "news" for the detail
                // screen.
                News news = newsAdapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putParcelable("news", news);
                IntentHelper.startCommonActivityWithBundle(getContext(), NewsDetailFragment.class.getName(), bundle);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((NewsPresenter) presenter).loadNewsList(categoryId, true);
            }
        });
        recyclerView.setAdapter(newsAdapter);
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onResume() {
        // Reloading on each resume refreshes the list whenever the screen comes back into view,
        // including after returning from a detail screen.
        super.onResume();
        ((NewsPresenter) presenter).loadNewsList(categoryId, true);
    }

    @Subscribe
    public void onEvent(NewsEvent event) {
        // Events from other NewsPresenter instances are ignored.
        if (event.presenter == null || event.presenter != presenter) return;
        LogUtil.i("新闻消息：" + String.valueOf(presenter));
        // The refresh spinner and the progress dialog are cleared for both outcomes, before the
        // switch.
        swipeRefreshLayout.setRefreshing(false);
        dismissProgressDialog();
        switch (event.eventType) {
            case 1000:
                newsAdapter.setNewData(event.dataList);
                newsAdapter.loadMoreComplete();
                // After loadMoreComplete, a set event.end switches the adapter's footer to its
                // no-more-data state so no further load-more requests are made.
                if (event.end) {
                    newsAdapter.loadMoreEnd();
                }
                break;
            case 1001:
                // A failed load marks the footer as failed and keeps the rows already shown.
                newsAdapter.loadMoreFail();
                break;
        }
    }


}
