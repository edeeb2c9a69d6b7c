/*
 * Lists talk items under two headers, an ad banner and a sort label, with swipe refresh and load
 * more. Tapping the sort label opens a MenuPopupWindow over sortNames, and the chosen index is
 * kept in sortIndex. The selection handler, refresh, load more and initData all read sortIndex to
 * choose the arguments for NewsPresenter.loadNewsByFilter. Results arrive as NewsEvent on the
 * EventBus, and only events from this fragment's own presenter are applied. Tapping an item opens
 * TalkDetailFragment with the item's busiId.
 */
package psy.brian.com.psychologist.ui.homemore;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.youth.banner.Banner;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.model.entity.News;
import psy.brian.com.psychologist.model.event.NewsEvent;
import psy.brian.com.psychologist.ui.ask.detail.TalkDetailFragment;
import psy.brian.com.psychologist.ui.adapter.TalkMoreAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;
import psy.brian.com.psychologist.ui.widget.dialog.MenuPopupWindow;

/**
 * 不如坐谈
 */

public class TalkMoreFragment extends BaseFragment implements View.OnClickListener {
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    TalkMoreAdapter adapter;

    private boolean firstLoad = true;

    /**
     * sortIndex indexes this array, so it ranges from 0 to 1. Entry 0 is also the label text shown
     * before any choice.
     */
    final String[] sortNames = {"全部", "我报名的"};
    int sortIndex = 0;

    TextView sortLabel;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_more;
    }


    @Override
    public String getTitleText() {
        return "不如坐谈";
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

        adapter = new TalkMoreAdapter(R.layout.list_item_my_talk, getContext());
        View bannerHeader = LayoutInflater.from(getContext()).inflate(R.layout.list_item_news_adv, null);
        Banner banner = (Banner) bannerHeader.findViewById(R.id.banner);
        // The banner is loaded through a fresh NewsPresenter, not the fragment's presenter, so
        // that object is never the one onEvent compares against.
        new NewsPresenter().showBanner(1004100207L, banner);

        bannerHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ImageUtils.getBannerHeight()));
        // Headers show in the order they are added, so the banner sits above the sort label.
        adapter.addHeaderView(bannerHeader);

        //添加sort type
        View sortHeader = LayoutInflater.from(getContext()).inflate(R.layout.layout_sort_type, null);
        sortLabel = (TextView) sortHeader.findViewById(R.id.tv_sort_type);
        sortLabel.setText(sortNames[0]);
        sortLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built anew on each tap and is given the current sortIndex as its
                // selected entry.
                final MenuPopupWindow menu = new MenuPopupWindow(getContext(), sortNames, sortIndex);
                menu.setListener(new MenuPopupWindow.OnMenuItemSelectedListener() {
                    @Override
                    public void onItemSelected(int pos) {

                        // The choice is stored before reloading so that later refresh and
                        // load-more calls keep the same filter. The reload passes true, as a
                        // refresh does. For example, picking 0 calls loadNewsByFilter(1012004L,
                        // true, 0, 0), and picking 1 calls loadNewsByFilter(1012004L, true, 1, 2).
                        sortIndex = pos;
                        sortLabel.setText(sortNames[pos] );
                        LogUtil.i("点击了" + pos);
                        menu.dismiss();
                        if (sortIndex == 0) {
                            ((NewsPresenter) presenter).loadNewsByFilter(1012004L, true, sortIndex, 0);
                        } else {
                            //我报名的
                            ((NewsPresenter) presenter).loadNewsByFilter(1012004L, true, sortIndex, 2);
                        }

                    }
                });
                menu.showPopupWindow(v);
            }
        });
        adapter.addHeaderView(sortHeader);


        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load more uses the same mapping as a selection but passes false. sortIndex goes
                // as the third argument, and the fourth is 0 for index 0 and 2 for any other
                // index.
                if (sortIndex == 0) { //全部
                    ((NewsPresenter) presenter).loadNewsByFilter(1012004L, false, sortIndex, 0);
                } else {
                    //我报名的
                    ((NewsPresenter) presenter).loadNewsByFilter(1012004L, false, sortIndex, 2);
                }
            }
        });

        //事件
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is read from the fragment's own adapter field, not from the callback
                // parameter. Only its busiId is passed on, under "busiId".
                News news = TalkMoreFragment.this.adapter.getItem(position);

                Bundle bundle = new Bundle();
                bundle.putLong("busiId", news.busiId);
                IntentHelper.startCommonActivityWithBundle(getContext(), TalkDetailFragment.class.getName(), bundle);
            }
        });

        //init recyclerView
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh repeats the current filter with true, so swiping after choosing 我报名的
                // reloads that filter and not the full list.
                if (sortIndex == 0) { //全部
                    ((NewsPresenter) presenter).loadNewsByFilter(1012004L,  true, sortIndex, 0);
                } else {
                    //我报名的
                    ((NewsPresenter) presenter).loadNewsByFilter(1012004L,  true, sortIndex, 2);
                }

            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        // sortIndex starts at 0, so a first load asks for the 全部 list. The else branch runs only
        // if initData is called again after another entry was chosen.
        if (sortIndex == 0) { //全部
            ((NewsPresenter) presenter).loadNewsByFilter(1012004L,  true, sortIndex, 0);
        } else {
            //我报名的

            ((NewsPresenter) presenter).loadNewsByFilter(1012004L,  true, sortIndex, 2);
        }
    }

    @Subscribe
    public void onEvent(NewsEvent event) {
        // Only events whose presenter is this fragment's own are handled, so lists loaded for the
        // news or wish screens are ignored. The spinner stops for data and errors alike.
        if (event.presenter != null && event.presenter == presenter) {
            refreshLayout.setRefreshing(false);
            switch (event.eventType) {
                case 1000:

                    // Type 1000 replaces the whole list, re-arms load more and ends it when
                    // event.end is set. Type 1001 shows the error, and other types change nothing
                    // else.
                    adapter.setNewData(event.dataList);
                    adapter.loadMoreComplete();
                    if (event.end) {
                        adapter.loadMoreEnd();
                    }
                    break;
                case 1001:
                    showEventError(event);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
}
