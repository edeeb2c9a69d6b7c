/*
 * Lists the questions of one user and opens the detail screen for a tapped item. The user is the
 * one in a "category" argument if present, otherwise the current user. The first load and
 * pull-to-refresh both call loadMyProblems, and the answer arrives as MyProblemListEvent, which
 * sets the empty or content state and replaces the adapter data.
 */
package psy.brian.com.psychologist.ui.mine;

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

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.Category;
import psy.brian.com.psychologist.model.entity.social.ProblemInfo;
import psy.brian.com.psychologist.model.event.MyProblemListEvent;
import psy.brian.com.psychologist.ui.adapter.QuestionAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.ask.detail.AskDetailFragment;
import psy.brian.com.psychologist.ui.presenter.UserListPresenter;
import psy.brian.com.psychologist.util.IntentHelper;

public class MyQuestionFragment extends BaseFragment {

    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout refreshLayout;

    @ViewInject(R.id.recycler_view)
    RecyclerView recyclerView;

    QuestionAdapter adapter;

    /**
     * Set once in onCreate and used by every load, so later changes to the arguments are not
     * picked up.
     */
    long userId = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Example: opened from another user's profile with a Category whose userId is 42, the page
        // loads user 42's questions; without that argument it uses the current user's id.
        if (getArguments() != null && getArguments().getParcelable("category") != null) {
            userId = ((Category)getArguments().getParcelable("category")).userId;
        } else {
            userId = ISATApplication.getCurrentUserId();
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_common_swipe_refresh;
    }

    @Override
    public void initView() {
        setStatusBarDarkFont(true);

        adapter = new QuestionAdapter(R.layout.list_item_hi, getContext());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                ProblemInfo problemInfo = ((ProblemInfo)adapter.getItem(position));
                // A null item opens nothing and shows a toast instead.
                if (problemInfo != null) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("busiId", problemInfo.busiId);

                    IntentHelper.startCommonActivityWithBundle(getContext(), AskDetailFragment.class.getName(), bundle);
                } else {
                    ToastUtil.show(getContext(), "问答信息不存在");
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((UserListPresenter)presenter).loadMyProblems(userId);
            }
        });

        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        ((UserListPresenter)presenter).loadMyProblems(userId);
    }

    @Subscribe
    public void  onEvent(MyProblemListEvent event) {
        // Only this page's own answers: another user's profile tab (or a page still open below) asks too.
        if (event.presenter != presenter) return;
        // The spinner is stopped for both success and error, so a failed refresh does not leave it
        // running.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                // A null or empty list shows the empty state, yet the adapter still receives the
                // list so old rows are cleared.
                if (event.problemList == null || event.problemList.size() == 0) {
                    pageStateLayout.showEmpty();
                } else {
                    pageStateLayout.showContent();
                }

                adapter.setNewData(event.problemList);
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Override
    public String getTitleText() {
        return "我的问答";
    }

    @Override
    public UserListPresenter createPresenter() {
        return new UserListPresenter();
    }
}
