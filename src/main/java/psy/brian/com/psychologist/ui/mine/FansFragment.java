/*
 * Shows the followers of the user whose id arrives in the fragment arguments, above a short list
 * of users that person may be interested in. Both lists come from one UserListPresenter: initData
 * requests each, and the answers come back as EventBus events that this fragment accepts only when
 * they carry its own presenter. Tapping a row in either list opens that user's profile through
 * OtherUserFragment with the row's userId. The arguments must be present before onCreate runs,
 * because every later step reads userId.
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
import psy.brian.com.psychologist.model.event.FansListEvent;
import psy.brian.com.psychologist.model.event.MaybeUserListEvent;
import psy.brian.com.psychologist.ui.account.OtherUserFragment;
import psy.brian.com.psychologist.ui.adapter.BaseUserAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.UserListPresenter;

/**
 * 粉丝
 */

public class FansFragment extends BaseFragment {

    //每个人可能感兴趣的人
    @ViewInject(R.id.rv_list)
    RecyclerView maybeRecycler;
    //粉丝列表
    @ViewInject(R.id.rv_list2)
    RecyclerView fansRecycler;
    /**
     * Backs the suggestion list; it holds at most three users, because onEvent(MaybeUserListEvent)
     * trims longer lists.
     */
    BaseUserAdapter maybeAdapter;
    /**
     * Backs the followers list; it shows the empty view when a load returns no users.
     */
    BaseUserAdapter fansAdapter;
    /**
     * Whose followers are shown; set once in onCreate and reused for the title and both loads.
     */
    long userId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here; a bundle without the key yields userId 0.
        userId = this.getArguments().getLong("userId");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_fans_list;
    }

    @Override
    public String getTitleText() {
        // The title depends on whether the viewed user is the signed-in one, so the same screen
        // serves both your own followers and another person's.
        return userId == ISATApplication.getCurrentUserId() ? "关注我的" : "关注ta的";
    }

    @Override
    public UserListPresenter createPresenter() {
        return new UserListPresenter();
    }

    @Override
    public void initView() {
        setStatusBarDarkFont(true);
        // Suggestions get no empty view, so an empty result simply leaves this list blank.
        maybeAdapter = new BaseUserAdapter(R.layout.list_item_maybe_peoples);
        maybeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle=new Bundle();
                // The row's userId goes into the bundle under the same "userId" key that profile
                // screens read.
                bundle.putLong("userId", maybeAdapter.getItem(position).userId);
                IntentHelper.startCommonActivityWithBundle(getContext(), OtherUserFragment.class.getName(), bundle);
            }
        });
        maybeRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        maybeRecycler.setAdapter(maybeAdapter);

        fansAdapter = new BaseUserAdapter(R.layout.list_item_maybe_peoples);
        // The null argument means the empty view has no click action.
        fansAdapter.setEmptyView(getEmptyView(null));
        fansAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle=new Bundle();
                bundle.putLong("userId", fansAdapter.getItem(position).userId);
                IntentHelper.startCommonActivityWithBundle(getContext(), OtherUserFragment.class.getName(), bundle);
            }
        });
        fansRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        fansRecycler.setAdapter(fansAdapter);
        super.initView();
    }

    @Override
    public void initData() {
        // Both requests go out on the same presenter and may answer in either order, since each
        // list is filled by its own event.
        super.initData();
        ((UserListPresenter) presenter).loadFans(true, userId);
        ((UserListPresenter) presenter).loadMaybeUsers(userId);
    }

    @Subscribe
    public void onEvent(FansListEvent event) {
        // EventBus delivers to every registered subscriber, so the identity check keeps events
        // meant for another screen's presenter from changing these lists.
        if ((event.presenter != null) && (event.presenter == this.presenter)) {
            switch (event.eventType) {
                case 1000:
                    // setNewData replaces the whole list rather than appending; loadFans is only
                    // ever called with true here.
                    fansAdapter.setNewData(event.userList);
                    break;
                case 1001:
                    this.showEventError(event);
                    break;
            }
        }
    }

    @Subscribe
    public void onEvent(MaybeUserListEvent event) {
        if ((event.presenter != null) && (event.presenter == this.presenter)) {
            switch (event.eventType) {
                case 1000:
                    // Only the first three suggestions are kept: with five users, positions 0 to 2
                    // are shown and 3 to 4 are dropped. subList returns a view backed by the
                    // event's list.
                    if(event.userList!=null && event.userList.size()>3) {
                        List<BaseUser> subUserList = event.userList.subList(0, 3);
                        maybeAdapter.setNewData(subUserList);
                        break;
                    }
                    // A null list or one of three or fewer users is handed to the adapter
                    // unchanged.
                    maybeAdapter.setNewData(event.userList);
                    break;
                case 1001:
                    this.showEventError(event);
                    break;
            }
        }
    }

}
