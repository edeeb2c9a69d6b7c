/*
 * Lists the current user's talks and opens a talk's detail screen when a row is tapped. initData
 * and pull-to-refresh both call loadMySeatTalks with the current user id, and the result arrives
 * as SeatTalkListEvent. The event handler stops the refresh spinner and then either replaces the
 * adapter data or shows the error.
 */
package psy.brian.com.psychologist.ui.mine;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.event.SeatTalkListEvent;
import psy.brian.com.psychologist.ui.adapter.TalkAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.publish.TalkDetailFragment;
import psy.brian.com.psychologist.ui.presenter.UserListPresenter;
import psy.brian.com.psychologist.util.IntentHelper;

public class MyTalkFragment extends BaseFragment {

    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout refreshLayout;

    @ViewInject(R.id.recycler_view)
    RecyclerView recyclerView;

    TalkAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public void initView() {
        setStatusBarDarkFont(true);

        adapter = new TalkAdapter(R.layout.list_item_my_talk2);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle = new Bundle();
                // The whole item is passed to the detail screen as a Parcelable under "seat", so
                // the item type must implement Parcelable or the cast fails.
                bundle.putParcelable("seat", (Parcelable) MyTalkFragment.this.adapter.getItem(position));
                IntentHelper.startCommonActivityWithBundle(getContext(), TalkDetailFragment.class.getName(), bundle);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((UserListPresenter)presenter).loadMySeatTalks(ISATApplication.getCurrentUserId());
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        ((UserListPresenter)presenter).loadMySeatTalks(ISATApplication.getCurrentUserId());
    }

    @Subscribe
    public void  onEvent(SeatTalkListEvent event) {
        // Stopping the spinner first covers both success and error events.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                // setNewData replaces the list each time; no paging is done here.
                adapter.setNewData(event.talkList);
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Override
    public String getTitleText() {
        return "我的投稿";
    }

    @Override
    public UserListPresenter createPresenter() {
        return new UserListPresenter();
    }
}
