/*
 * Shows the users followed by the user whose id arrives in the fragment arguments, with a short
 * list of users that person may be interested in above it. A UserListPresenter loads both lists in
 * initData. The results return as FollowListEvent and MaybeUserListEvent on EventBus and are
 * accepted only when they come from this fragment's presenter. Tapping a row in either list opens
 * OtherUserFragment for that row's userId. The arguments bundle must exist when onCreate runs.
 */
package psy.brian.com.psychologist.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.model.entity.user.BaseUser;
import psy.brian.com.psychologist.model.event.FollowListEvent;
import psy.brian.com.psychologist.model.event.MaybeUserListEvent;
import psy.brian.com.psychologist.ui.account.OtherUserFragment;
import psy.brian.com.psychologist.ui.adapter.BaseUserAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.UserListPresenter;

/**
 * 我的关注
 */

public class FollowingFragment extends BaseFragment {

    //每个人可能感兴趣的人
    @ViewInject(R.id.rv_list)
    RecyclerView maybeRecycler;
    //我的关注列表
    @ViewInject(R.id.rv_list2)
    RecyclerView followRecycler;
    /**
     * Holds at most three suggested users after trimming in onEvent(MaybeUserListEvent).
     */
    BaseUserAdapter maybeAdapter;
    /**
     * Backs the followed-users list and shows the empty view when nothing is returned.
     */
    BaseUserAdapter followAdapter;
    /**
     * The user whose follows are listed; read once from the arguments and reused for the title and
     * both requests.
     */
    long userId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null arguments bundle would fail here, and a missing "userId" key gives 0.
        userId = this.getArguments().getLong("userId");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_fans_list;
    }

    @Override
    public String getTitleText() {
        // Compares with the signed-in user so the same screen titles both your own follows and
        // another person's.
        return userId == ISATApplication.getCurrentUserId() ? "我关注的" : "ta关注的";
    }

    @Override
    public UserListPresenter createPresenter() {
        return new UserListPresenter();
    }

    @Override
    public void initView() {
        setStatusBarDarkFont(true);
        // Suggestions have no empty view, so an empty result leaves this list blank.
        maybeAdapter = new BaseUserAdapter(R.layout.list_item_maybe_peoples);
        maybeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle=new Bundle();
                // The profile screen is opened with the tapped user's id under the "userId" key.
                bundle.putLong("userId", maybeAdapter.getItem(position).userId);
                IntentHelper.startCommonActivityWithBundle(getContext(), OtherUserFragment.class.getName(), bundle);
            }
        });
        maybeRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        maybeRecycler.setAdapter(maybeAdapter);

        followAdapter = new BaseUserAdapter(R.layout.list_item_maybe_peoples);
        followAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle=new Bundle();
                bundle.putLong("userId", followAdapter.getItem(position).userId);
                IntentHelper.startCommonActivityWithBundle(getContext(), OtherUserFragment.class.getName(), bundle);
            }
        });
        // The null argument means the empty view has no click handler.
        followAdapter.setEmptyView(getEmptyView(null));
        followRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        followRecycler.setAdapter(followAdapter);
        super.initView();
    }

    @Override
    public void initData() {
        // Both loads use the same presenter, and their replies may come back in any order because
        // each fills its own adapter.
        super.initData();
        ((UserListPresenter) presenter).loadFollows(true, userId);
        ((UserListPresenter) presenter).loadMaybeUsers(userId);
    }

    @Subscribe
    public void onEvent(FollowListEvent event) {
        // Events from other screens' presenters are broadcast too, so the identity check keeps
        // them off this list.
        if ((event.presenter != null) && (event.presenter == this.presenter)) {
            switch (event.eventType) {
                case 1000:
                    // Replaces the followed list wholesale; only first-page loads (true) are
                    // requested here.
                    followAdapter.setNewData(event.userList);
                    break;
                case 1001:
                    showEventError(event);
                    break;
            }
        }
    }

    @Subscribe
    public void onEvent(MaybeUserListEvent event) {
        if ((event.presenter != null) && (event.presenter == this.presenter)) {
            switch (event.eventType) {
                case 1000:
                    // Lists longer than three are cut to their first three entries; with eight
                    // users, entries 0 to 2 are shown. subList is a view over the event's list.
                    if (event.userList!=null && event.userList.size() > 3) {
                        List<BaseUser> subUserList = event.userList.subList(0, 3);
                        maybeAdapter.setNewData(subUserList);
                        break;
                    }
                    // A null list, or one of at most three users, goes to the adapter unchanged.
                    maybeAdapter.setNewData(event.userList);
                    break;
                case 1001:
                    this.showEventError(event);
                    break;
            }
        }
    }
}
