/*
 * Lists wish items under an ad banner and a sort label, with swipe refresh and load more. The sort
 * label opens a MenuPopupWindow over three entries, and the chosen index in sortIndex decides
 * which NewsPresenter call each later load makes. Index 0 uses loadNewsBySort, while indexes 1 and
 * 2 use loadNewsByFilter with different last arguments. Results return as NewsEvent on the
 * EventBus, and onEvent applies only those sent by this fragment's own presenter. Tapping an item
 * opens WishDetailFragment with its busiId.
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
import psy.brian.com.psychologist.ui.ask.detail.WishDetailFragment;
import psy.brian.com.psychologist.ui.adapter.WishMoreAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;
import psy.brian.com.psychologist.ui.widget.dialog.MenuPopupWindow;

/**
 * 心愿广场
 */
public class WishMoreFragment extends BaseFragment implements View.OnClickListener {
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    WishMoreAdapter adapter;

    private boolean firstLoad = true;

    /**
     * sortIndex indexes this array, 0 to 2. Index 0 maps to loadNewsBySort(1012002L, _, 0), index
     * 1 to loadNewsByFilter(1012002L, _, 0, 3), and index 2 to loadNewsByFilter(1012002L, _, 0,
     * 1). Any other value falls through to the sort call.
     */
    final String[] sortNames = {"全部", "校内", "我认领的"};
    int sortIndex = 0;

    TextView sortLabel;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_more;
    }


    @Override
    public String getTitleText() {
        return "心愿广场";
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

        adapter = new WishMoreAdapter(R.layout.list_item_my_wish, getContext());
        View bannerHeader = LayoutInflater.from(getContext()).inflate(R.layout.list_item_news_adv, null);
        Banner banner = (Banner) bannerHeader.findViewById(R.id.banner);
        // A fresh NewsPresenter loads the banner, so it is not the presenter that onEvent accepts
        // events from.
        new NewsPresenter().showBanner(1004100205L, banner);

        bannerHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ImageUtils.getBannerHeight()));
        adapter.addHeaderView(banner);

        //添加sort type
        View sortHeader = LayoutInflater.from(getContext()).inflate(R.layout.layout_sort_type, null);
        sortLabel = (TextView) sortHeader.findViewById(R.id.tv_sort_type);
        sortLabel.setText(sortNames[0]);
        sortLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is rebuilt on each tap with the current sortIndex marked as selected.
                final MenuPopupWindow menu = new MenuPopupWindow(getContext(), sortNames, sortIndex);
                menu.setListener(new MenuPopupWindow.OnMenuItemSelectedListener() {
                    @Override
                    public void onItemSelected(int pos) {
                        // The choice is stored first so that refresh and load more keep it, and
                        // the list is reloaded with true. Unlike TalkMoreFragment, the third
                        // argument is 0 in every branch; only the last argument changes, for
                        // example 3 for 校内.
                        sortIndex = pos;
                        sortLabel.setText(sortNames[pos]);
                        LogUtil.i("点击了" + pos);
                        menu.dismiss();
                        if (sortIndex == 1) { //按照校内查询
                            ((NewsPresenter) presenter).loadNewsByFilter(1012002L, true, 0, 3);
                        } else if (sortIndex == 2) { //我认领的
                            ((NewsPresenter) presenter).loadNewsByFilter(1012002L, true, 0, 1);

                        } else {
                            ((NewsPresenter) presenter).loadNewsBySort(1012002L, true, 0);
                        }

                    }
                });
                menu.showPopupWindow(v);
            }
        });
        // Headers appear in the order added, with the banner above the sort label.
        adapter.addHeaderView(sortHeader);


        //事件
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item comes from the fragment's adapter field, and only its busiId is passed
                // to the detail screen, under "busiId".
                News news = WishMoreFragment.this.adapter.getItem(position);

                Bundle bundle = new Bundle();
                bundle.putLong("busiId", news.busiId);
                IntentHelper.startCommonActivityWithBundle(getContext(), WishDetailFragment.class.getName(), bundle);
            }
        });


        //事件
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load more follows the same index mapping as a selection but passes false.
                if (sortIndex == 1) {  //按照校内查询
                    ((NewsPresenter) presenter).loadNewsByFilter(1012002L, false, 0, 3);
                } else if (sortIndex == 2) { //我认领的
                    ((NewsPresenter) presenter).loadNewsByFilter(1012002L, false, 0, 1);

                } else {
                    ((NewsPresenter) presenter).loadNewsBySort(1012002L, false, 0);
                }
            }
        });

        //init recyclerView
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh repeats the mapping for the current sortIndex with true, so a swipe
                // keeps the chosen filter.
                if (sortIndex == 1) { //按照校内查询
                    ((NewsPresenter) presenter).loadNewsByFilter(1012002L, true, 0, 3);
                } else if (sortIndex == 2) { //我认领的
                    ((NewsPresenter) presenter).loadNewsByFilter(1012002L, true, 0, 1);

                } else {
                    ((NewsPresenter) presenter).loadNewsBySort(1012002L, true, 0);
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
        // The first load always takes the sortIndex 0 branch, loadNewsBySort with true, which
        // matches the field's starting value.
        super.initData();
        ((NewsPresenter) presenter).loadNewsBySort(1012002L, true, 0);
    }

    @Subscribe
    public void onEvent(NewsEvent event) {
        // Events are applied only when they come from this fragment's own presenter. The talk and
        // news screens also use NewsPresenter, and without this check their lists would appear
        // here.
        if (event.presenter != null && event.presenter == presenter) {
            refreshLayout.setRefreshing(false);
            switch (event.eventType) {
                case 1000:

                    // Type 1000 replaces the adapter's whole list, re-arms load more and ends it
                    // when event.end is set. Type 1001 goes to showEventError, and any type from
                    // this presenter still stops the spinner.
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
