/*
 * Shows the full paged comment list for the busiId and busiType passed in the arguments, with a
 * hot-or-other sort choice, pull-to-refresh and load-more. Every load goes through
 * presenter.loadCommentList with the current sortType. The refresh flag is true for the initial
 * load, sort changes, pull-to-refresh and reloads after likes or deletes, and false only for
 * load-more. Results return as EventBus events, and each handler ignores events from any presenter
 * other than this fragment's own.
 */
package psy.brian.com.psychologist.ui.ask.detail;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.event.CommentListEvent;
import psy.brian.com.psychologist.model.event.DeleteCommentEvent;
import psy.brian.com.psychologist.model.event.FeedbackEvent;
import psy.brian.com.psychologist.model.event.LikeEvent;
import psy.brian.com.psychologist.ui.adapter.CommentAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.WishCommentPresenter;
import com.isat.lib.util.ToastUtil;

public class CommentListFragment extends BaseFragment<WishCommentPresenter> {

    @ViewInject(R.id.recycler_view)
    RecyclerView recyclerView;
    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout refreshLayout;
    /**
     * Both values come from the arguments in onCreate, defaulting to 0 when absent; busiType is
     * passed to every comment load, unlike the fixed code on the question page.
     */
    long busiId;
    long busiType;
    CommentAdapter commentAdapter;
    @ViewInject(R.id.rg_sort_type)
    RadioGroup sortGroup;
    /**
     * 1 while the hot radio button is checked, 0 otherwise; starts at 1.
     */
    int sortType = 1;

    @Override
    public WishCommentPresenter createPresenter() {
        return new WishCommentPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_comment_list;
    }

    @Override
    public String getTitleText() {
        return "所有评论";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        busiId = getArguments().getLong("busiId");
        busiType = getArguments().getLong("busiType");
    }

    @Override
    public void initView() {
        setStatusBarDarkFont(true);
        sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.rbt_hot) {
                    sortType = 1;
                } else {
                    sortType = 0;
                }
                // A sort change restarts the list from its first page in the new order.
                presenter.loadCommentList(busiId, busiType, true, sortType);
            }
        });
        // 1005200102 is passed to the adapter as given; the question page passes a different
        // value.
        commentAdapter = new CommentAdapter(R.layout.list_item_comment, getContext(), presenter, 1005200102l);
        commentAdapter.setEmptyView(getEmptyView(null));
        commentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Refresh false asks for the next page; the result comes back through the
                // CommentListEvent handler.
                presenter.loadCommentList(busiId, busiType, false, sortType);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the first page; the spinner is stopped in the
                // CommentListEvent handler.
                presenter.loadCommentList(busiId, busiType, true, sortType);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(commentAdapter);
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        presenter.loadCommentList(busiId, busiType, true, sortType);
    }

    @Subscribe
    public void onEvent(LikeEvent event) {
        if (event.presenter == null || event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                // A successful like reloads the first page instead of updating the single row.
                presenter.loadCommentList(busiId, busiType, true, sortType);
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(FeedbackEvent event) {
        if (event.presenter == null || event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                ToastUtil.showToast(getContext(), "举报成功");
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(CommentListEvent event) {
        if (event.presenter == null || event.presenter != presenter) return;
        // Stopped before the switch so the spinner ends on success and on failure alike.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                // First-page and next-page results alike replace the adapter contents with
                // event.commentList.
                commentAdapter.setNewData(event.commentList);
                commentAdapter.loadMoreComplete();
                // When event.end is set, load-more is turned off for this list.
                if (event.end) commentAdapter.loadMoreEnd();
                break;
            case 1001:
                showEventError(event);
                // Marks the load-more footer as failed so a later load-more can be tried again.
                commentAdapter.loadMoreFail();
                break;
        }
    }

    @Subscribe
    public void onEvent(DeleteCommentEvent event) {
        if (event.presenter == null || event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                ToastUtil.showToast(getContext(), "评论删除成功");
                // Reloads from the first page so the deleted comment drops out of the list.
                presenter.loadCommentList(busiId, busiType, true, sortType);
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }
}
