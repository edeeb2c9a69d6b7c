/*
 * Shows one paged list of either vote or wish messages, chosen by the "type" argument that
 * MessageListFragment's header rows pass: 1 means vote, and any other value means wish. The choice
 * is read once in onCreate, and from then on it steers initData, pull-to-refresh and load-more to
 * the matching MessagePresenter call. Results come back as EventBus events, and only events from
 * this fragment's own presenter update the list.
 */
package psy.brian.com.psychologist.ui.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.isat.lib.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.model.entity.BusiMessage;
import psy.brian.com.psychologist.model.event.MessageBackEvent;
import psy.brian.com.psychologist.model.event.VoteMessageListEvent;
import psy.brian.com.psychologist.model.event.WishMessageListEvent;
import psy.brian.com.psychologist.ui.adapter.MessageAdapter;
import psy.brian.com.psychologist.ui.ask.detail.AskDetailFragment;
import psy.brian.com.psychologist.ui.ask.detail.WishDetailFragment;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.MessagePresenter;

public class MessageSubListFragment extends BaseFragment {
    /**
     * Set once from the arguments; 1 selects vote messages, and every other value selects wish
     * messages.
     */
    int messageType;

    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.recycler_view)
    RecyclerView recyclerView;
    MessageAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments to be set; a bundle without "type" makes getInt return 0, which loads
        // wish messages.
        messageType = getArguments().getInt("type");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public void initData() {
        super.initData();
        if (messageType == 1) {
            ((MessagePresenter) presenter).loadVoteMessages(true);
        } else {
            ((MessagePresenter) presenter).loadWishMessages(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the first page of the selected list through initData.
        initData();
    }

    @Override
    public void initView() {
        setStatusBarDarkFont(true);
        adapter = new MessageAdapter(R.layout.list_item_message);
        // Shown when the adapter holds no messages, for example after an empty first page.
        adapter.setEmptyView(getDefaultEmptyView());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Uses the same busiType routing as MessageListFragment: three codes open
        // WishDetailFragment, two open AskDetailFragment, and the rest show a toast. replyMessage
        // follows every tap.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                BusiMessage item = MessageSubListFragment.this.adapter.getItem(position);
                if (item.busiType == 1005100103) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("busiId", item.busiId);
                    IntentHelper.startCommonActivityWithBundle(getContext(), WishDetailFragment.class.getName(), bundle);
                } else if (item.busiType == 1013005) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("busiId", item.busiId);
                    IntentHelper.startCommonActivityWithBundle(getContext(), AskDetailFragment.class.getName(), bundle);
                } else if (item.busiType == 1005200101) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("busiId", item.busiId);
                    IntentHelper.startCommonActivityWithBundle(getContext(), AskDetailFragment.class.getName(), bundle);
                } else if (item.busiType == 1005100101) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("busiId", item.busiId);
                    IntentHelper.startCommonActivityWithBundle(getContext(), WishDetailFragment.class.getName(), bundle);
                } else if (item.busiType == 1005100104) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("busiId", item.busiId);
                    IntentHelper.startCommonActivityWithBundle(getContext(), WishDetailFragment.class.getName(), bundle);
                } else {
                    ToastUtil.showToast(getContext(), "未知的类型");
                }

                ((MessagePresenter) presenter).replyMessage(item.msgId);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh passes true and load-more passes false, always to the one list chosen by
                // messageType.
                if (messageType == 1) {
                    ((MessagePresenter) presenter).loadVoteMessages(true);
                } else {
                    ((MessagePresenter) presenter).loadWishMessages(true);
                }
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (messageType == 1) {
                    ((MessagePresenter) presenter).loadVoteMessages(false);
                } else {
                    ((MessagePresenter) presenter).loadWishMessages(false);
                }
            }
        });
    }

    @Override
    public String getTitleText() {
        return "通知";
    }

    @Override
    public MessagePresenter createPresenter() {
        return new MessagePresenter();
    }

    /**
     * The presenter check drops results that MessageListFragment's presenter posts for its wish
     * header. A successful result replaces the adapter data and ends load-more when event.end is
     * set; type 1001 shows the error.
     */
    @Subscribe
    public void onEvent(WishMessageListEvent event) {
        if (event.presenter == null || event.presenter != presenter) {
            return;
        }

        refreshLayout.setRefreshing(false);

        switch (event.eventType) {
            case 1000:
                adapter.setNewData(event.data);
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

    /**
     * Handles vote results the same way as the wish handler, filtered to this fragment's
     * presenter.
     */
    @Subscribe
    public void onEvent(VoteMessageListEvent event) {
        if (event.presenter == null || event.presenter != presenter) {
            return;
        }

        refreshLayout.setRefreshing(false);

        switch (event.eventType) {
            case 1000:
                adapter.setNewData(event.data);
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

    /**
     * Reruns initData, which reloads the first page of the selected list.
     */
    @Subscribe
    public void onEvent(MessageBackEvent event) {
        if (event.presenter == null || event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                initData();
                break;
        }
    }
}
