/*
 * Shows a paged list of talkers in a RecyclerView with two headers, an advert banner and a sort
 * selector. UserListPresenter.loadTalkers takes a refresh flag and the current sortType. It is
 * called from initData at first, then with true on pull-to-refresh or a new sort choice, and with
 * false on load-more. Results return as a TalkerListEvent, which is used only when it comes from
 * this fragment's presenter and fills the adapter.
 */
package psy.brian.com.psychologist.ui.feed;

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
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.model.event.TalkerListEvent;
import psy.brian.com.psychologist.ui.adapter.TalkerAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;
import psy.brian.com.psychologist.ui.presenter.UserListPresenter;
import psy.brian.com.psychologist.ui.widget.dialog.MenuPopupWindow;
import psy.brian.com.psychologist.ui.widget.recycleview.DividerDecoration;

public class TalkerListFragment extends BaseFragment {
    @ViewInject(R.id.swipeRefreshLayout) SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.recycler_view) RecyclerView recyclerView;
    TalkerAdapter talkerAdapter;
    TextView sortLabel;
    /**
     * Index into sortOptions and the value passed to loadTalkers; it starts at 0, matching the
     * initial label.
     */
    int sortType = 0;// 0：最新加入  1：人气最高
    /**
     * Labels for the sort menu; position i corresponds to sortType i.
     */
    final String[] sortOptions = { "最新加入", "人气最高" };

    @Override public int getLayoutId() {
        return R.layout.fragment_talker_list;
    }

    @Override public String getTitleText() {
        return null;
    }

    @Override
    public UserListPresenter createPresenter() {
        return new UserListPresenter();
    }

    @Override public void initView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(R.color.line, getContext(),
                R.dimen.divider, R.dimen.divider_10));
        talkerAdapter = new TalkerAdapter(R.layout.list_item_talker, getContext());

        //顶端广告banner
        View advHeaderView =
                LayoutInflater.from(getContext()).inflate(R.layout.list_item_news_adv, null);
        Banner advBanner = (Banner) advHeaderView.findViewById(R.id.banner);
        // A separate NewsPresenter fills the banner, independent of this fragment's presenter and
        // its events.
        new NewsPresenter().showBanner(1004100204L, advBanner);
        // The ImageUtils height fixes the header at banner size whatever its content.
        advHeaderView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ImageUtils.getBannerHeight()));

        // Headers appear in the order they are added, so the banner sits above the sort selector.
        talkerAdapter.addHeaderView(advHeaderView);

        //排序
        View headerView =
                LayoutInflater.from(getContext()).inflate(R.layout.layout_sort_type, null);
        sortLabel = (TextView) headerView.findViewById(R.id.tv_sort_type);
        sortLabel.setText(sortOptions[0]);
        sortLabel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                // The popup is rebuilt on each tap, with the current sortType as its selection.
                final MenuPopupWindow popupWindow =
                        new MenuPopupWindow(getContext(), sortOptions, sortType);
                popupWindow.setListener(new MenuPopupWindow.OnMenuItemSelectedListener() {
                    @Override public void onItemSelected(int id) {
                        // Choosing a sort updates the label and reloads from the start in the new
                        // order.
                        sortType = id;
                        sortLabel.setText(sortOptions[id]);
                        LogUtil.i("点击了" + id);
                        popupWindow.dismiss();
                        ((UserListPresenter) presenter).loadTalkers(true, sortType);
                    }
                });
                popupWindow.showPopupWindow(view);
            }
        });

        talkerAdapter.addHeaderView(headerView);

        recyclerView.setAdapter(talkerAdapter);

        // Pull-to-refresh reloads from the start with the current sort; onEvent stops the spinner.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                ((UserListPresenter) presenter).loadTalkers(true, sortType);
            }
        });
        // Load-more passes false to loadTalkers and keeps the current sort.
        talkerAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override public void onLoadMoreRequested() {
                ((UserListPresenter) presenter).loadTalkers(false, sortType);
            }
        });
        super.initView();
    }

    /**
     * The first load starts from the beginning with sortType 0.
     */
    @Override public void initData() {
        super.initData();
        ((UserListPresenter) presenter).loadTalkers(true, sortType);
    }

    /**
     * Stops the refresh spinner for any event from this presenter. On 1000, setNewData replaces
     * the adapter's data with event.userList, the load-more state is completed, and loadMoreEnd is
     * called when event.end is set. The 1001 case shows the event error.
     */
    @Subscribe public void onEvent(TalkerListEvent event) {
        if (event.presenter == null || event.presenter != presenter) {
            return;
        }
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                talkerAdapter.setNewData(event.userList);
                talkerAdapter.loadMoreComplete();
                if (event.end) {
                    talkerAdapter.loadMoreEnd();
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
