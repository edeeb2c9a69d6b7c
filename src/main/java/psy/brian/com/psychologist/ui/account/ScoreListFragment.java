/*
 * Lists a user's score log with pull-to-refresh and load-more, passing a count of 10 on every
 * request. onCreate takes the "userInfo" parcelable, or shows a toast and leaves the page.
 * initData and the refresh listener call loadScoreList with true and the user's id; the load-more
 * listener passes false. The single event handler stops the refresh spinner, replaces the adapter
 * data with the event's list, and ends load-more when the event reports the end.
 */
package psy.brian.com.psychologist.ui.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.isat.lib.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.user.UserInfo;
import psy.brian.com.psychologist.model.event.UserScoreListEvent;
import psy.brian.com.psychologist.ui.adapter.ScoreAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.UserListPresenter;

/**
 * 积分明细
 */

public class ScoreListFragment extends BaseFragment {

    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.recycler_view)
    RecyclerView recyclerView;
    ScoreAdapter adapter;
    UserInfo userInfo;

    @Override
    public UserListPresenter createPresenter() {
        return new UserListPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }


    @Override
    public String getTitleText() {
        return "积分星球";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getParcelable("userInfo") != null) {
            userInfo = getArguments().getParcelable("userInfo");
        } else {
            ToastUtil.show(getContext(), "用户信息不存在！");
            goBack();
        }
    }

    @Override
    public void initView() {
        setStatusBarDarkFont(true);
        adapter = new ScoreAdapter(R.layout.list_item_score_log);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.setEmptyView(getEmptyView(null));
        // Load-more passes false, unlike initData and refresh, which pass true.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                ((UserListPresenter) presenter).loadScoreList(false, userInfo.id, 10);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((UserListPresenter) presenter).loadScoreList(true, userInfo.id, 10);
            }
        });

        recyclerView.setAdapter(adapter);
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        ((UserListPresenter) presenter).loadScoreList(true, userInfo.id, 10);
    }

    @Subscribe
    public void onEvent(UserScoreListEvent event) {
        if (event.presenter == null || event.presenter != presenter) return;
        dismissProgressDialog();
        // The spinner stops on every event that passes the filter, including errors, so a failure
        // does not leave it spinning.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:

                // setNewData replaces the adapter's contents with event.scoreList, and
                // loadMoreComplete then resets the load-more footer.
                adapter.setNewData(event.scoreList);
                adapter.loadMoreComplete();
                if (event.end) {
                    adapter.loadMoreEnd();
                }
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }


}
