/*
 * Shows a feed of news items under two header views: an advertising banner and a sort selector.
 * First load, pull-to-refresh, load-more and a sort change all call the presenter's loadNewsBySort
 * with the current sortIndex. Results come back as NewsEvent, and only events from this fragment's
 * own presenter are applied to the adapter.
 */
package psy.brian.com.psychologist.ui.feed;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.youth.banner.Banner;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.News;
import psy.brian.com.psychologist.model.event.NewsEvent;
import psy.brian.com.psychologist.ui.adapter.NewsAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.ask.detail.AskDetailFragment;
import psy.brian.com.psychologist.ui.publish.AskPublishFragment;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;
import psy.brian.com.psychologist.ui.widget.dialog.MenuPopupWindow;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.util.IntentHelper;

public class NewsFragment extends BaseFragment {
    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout refreshLayout;

    @ViewInject(R.id.recycler_view)
    RecyclerView recyclerView;

    NewsAdapter adapter;

    @ViewInject(R.id.btn_pulish)
    Button publishButton;

    TextView sortLabel;
    /**
     * Index into sortTypes, 0 or 1, passed to the presenter on every load so paging keeps the
     * chosen order.
     */
    int sortIndex = 0;
    final String[] sortTypes = new String[] {"新鲜", "热度"};


    @Override
    public int getLayoutId() {
        return R.layout.fragment_ask_list;
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public NewsPresenter createPresenter() {
        return new NewsPresenter();
    }

    @Override
    public void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter starts empty; rows arrive only through onEvent.
        ArrayList<News> list = new ArrayList<>();

        adapter = new NewsAdapter(list);

        View adveHeader = LayoutInflater.from(getContext()).inflate(R.layout.list_item_news_adv, null);
        Banner advBanner = (Banner) adveHeader.findViewById(R.id.banner);
        // The banner is filled by a separate NewsPresenter instance rather than this fragment's
        // presenter.
        new NewsPresenter().showBanner(1004100203l, advBanner);
        adveHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ImageUtils.getBannerHeight()));

        // The banner header is added before addSortHeader runs, so it sits above the sort
        // selector.
        adapter.addHeaderView(adveHeader);

        addSortHeader();

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putLong("busiId", NewsFragment.this.adapter.getItem(position).busiId);
                IntentHelper.startCommonActivityWithBundle(getContext(), AskDetailFragment.class.getName(), bundle);
            }
        });
        recyclerView.setAdapter(adapter);

        // Load-more differs from the other loads only in passing false as the second argument;
        // refresh, sort change and the first load pass true.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                ((NewsPresenter)presenter).loadNewsBySort(1012001l, false, sortIndex);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((NewsPresenter)presenter).loadNewsBySort(1012001l, true, sortIndex);
            }
        });

        this.publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.startCommonActivity(getContext(), AskPublishFragment.class.getName());
            }
        });

        super.initView();
    }

    private void addSortHeader() {
        View sortHeader = LayoutInflater.from(getContext()).inflate(R.layout.layout_sort_type, null);
        sortLabel = (TextView) sortHeader.findViewById(R.id.tv_sort_type);
        sortLabel.setText(sortTypes[0]);
        sortLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("弹出框");
                 // The popup is given the current sortIndex along with the labels.
                 MenuPopupWindow popupWindow = new MenuPopupWindow(getContext(), sortTypes, sortIndex);
                 popupWindow.setListener(new MenuPopupWindow.OnMenuItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        // sortIndex is stored before reloading so that later load-more and refresh
                        // calls use the new order too.
                        sortIndex = index;
                        sortLabel.setText(sortTypes[index]);
                        LogUtil.i("点击了" + index);
                        popupWindow.dismiss();
                        ((NewsPresenter)presenter).loadNewsBySort(1012001l, true, sortIndex);
                    }
                });
                popupWindow.showPopupWindow(v);
            }
        });

        adapter.addHeaderView(sortHeader);
    }

    @Override
    public void initData() {
        super.initData();
        ((NewsPresenter)presenter).loadNewsBySort(1012001l, true, sortIndex);
    }

    @Subscribe
    public void onEvent(NewsEvent event) {
        // Other NewsPresenter instances can post NewsEvent as well; the identity check keeps their
        // results out of this list.
        if (event.presenter != null && event.presenter == presenter) {
            refreshLayout.setRefreshing(false);
            switch (event.eventType) {
                case 1000:
                    // setNewData replaces the whole list with event.dataList, including after a
                    // load-more.
                    adapter.setNewData(event.dataList);
                    adapter.loadMoreComplete();

                    if (event.end) {
                        // When the event marks the end, load-more is closed so no further page
                        // requests are made.
                        adapter.loadMoreEnd();
                    }
                    break;
                case 1001:
                    showEventError(event);
                    break;
            }
        }
    }
}
