/*
 * Lists the signed-in user's saved items, with pull-to-refresh, paging and a toolbar menu that
 * filters by item type. A NewsPresenter fetches pages, and FavListEvent results fill a FavAdapter.
 * A second presenter, a WishCommentPresenter passed into the adapter, handles removing a saved
 * item. Its AddFavEvent triggers a fresh first-page load that keeps the current filter. A tapped
 * item opens a detail screen chosen by its typeId. The filter dialog toggles selectedType, and
 * every load reads that value.
 */
package psy.brian.com.psychologist.ui.mine;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.isat.lib.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.model.entity.News;
import psy.brian.com.psychologist.model.event.AddFavEvent;
import psy.brian.com.psychologist.model.event.FavListEvent;
import psy.brian.com.psychologist.ui.adapter.FavAdapter;
import psy.brian.com.psychologist.ui.ask.detail.AskDetailFragment;
import psy.brian.com.psychologist.ui.ask.detail.NewsDetailFragment;
import psy.brian.com.psychologist.ui.ask.detail.TalkDetailFragment;
import psy.brian.com.psychologist.ui.ask.detail.WishDetailFragment;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;
import psy.brian.com.psychologist.ui.presenter.WishCommentPresenter;
import psy.brian.com.psychologist.ui.widget.dialog.FavMenuDialog;

/**
 * 收藏列表
 */
public class FavFragment extends BaseFragment {

    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Rows may issue unsave requests through favPresenter, which is why it is handed in at
     * construction.
     */
    FavAdapter favAdapter;
    /**
     * A separate presenter so that AddFavEvent replies can be told apart from the list loads,
     * which belong to the main presenter.
     */
    WishCommentPresenter favPresenter;
    /**
     * The type filter passed to every loadFavNews call; 0 is the starting value and the value
     * restored when the chosen type is picked again.
     */
    long selectedType = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public void initView() {
        setStatusBarDarkFont(true);

        // Must be created before the adapter, which receives it.
        favPresenter = new WishCommentPresenter();
        favAdapter = new FavAdapter(R.layout.list_item_fav_news, favPresenter);
        favAdapter.setEmptyView(getEmptyView((View.OnClickListener) null));
        // Loading more passes false, while pull-to-refresh and initData pass true, so only this
        // path asks for a following page.
        favAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            public void onLoadMoreRequested() {
                ((NewsPresenter) presenter).loadFavNews(false, FavFragment.this.selectedType);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recyclerView.setAdapter(favAdapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((NewsPresenter) presenter).loadFavNews(true, FavFragment.this.selectedType);
            }
        });
        favAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Three typeIds open a dedicated detail screen keyed by busiId. Any other type,
                // including unknown ones, opens the news detail with the whole parcelable item.
                News news = favAdapter.getItem(position);
                Bundle bundle = new Bundle();
                if (news.typeId == 1012001L) {//问题
                    bundle.putLong("busiId", news.busiId);
                    IntentHelper.startCommonActivityWithBundle(getContext(), AskDetailFragment.class.getName(), bundle);
                } else if (news.typeId == 1012002L) {//心愿
                    bundle.putLong("busiId", news.busiId);
                    IntentHelper.startCommonActivityWithBundle(getContext(), WishDetailFragment.class.getName(), bundle);
                } else if (news.typeId == 1012004L) {//倾谈
                    bundle.putLong("busiId", news.busiId);
                    IntentHelper.startCommonActivityWithBundle(getContext(), TalkDetailFragment.class.getName(), bundle);
                } else {
                    bundle.putParcelable("news", news);
                    IntentHelper.startCommonActivityWithBundle(getContext(), NewsDetailFragment.class.getName(),
                            bundle);
                }
            }
        });
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        ((NewsPresenter) presenter).loadFavNews(true, selectedType);
    }

    @Subscribe
    public void onEvent(FavListEvent event) {
        if ((event.presenter != null) && (event.presenter == this.presenter)) {
            // The spinner is stopped for success and error alike, so a failed refresh does not
            // leave it running.
            refreshLayout.setRefreshing(false);
            switch (event.eventType) {
                case 1000:
                    // Each successful response replaces the adapter's data, then the load-more
                    // footer is reset. When the server marks the end, loadMoreEnd stops further
                    // load-more requests.
                    favAdapter.setNewData(event.dataList);
                    favAdapter.loadMoreComplete();
                    if (event.end)
                        favAdapter.loadMoreEnd();
                    break;
                case 1001:
                    this.showEventError(event);
                    break;
            }
        }
    }

    @Override
    public String getTitleText() {
        return "收藏";
    }

    @Override
    public NewsPresenter createPresenter() {
        return new NewsPresenter();
    }

    @Subscribe
    public void onEvent(AddFavEvent event) {
        // Only replies from favPresenter, the one the adapter uses to unsave rows, are handled
        // here.
        if ((event.presenter != null) && (event.presenter == this.favPresenter)) {
            switch (event.eventType) {
                case 1000:
                    // Success reloads the first page with the current filter, so the removed item
                    // disappears from the list.
                    ToastUtil.show(getContext(), "取消收藏成功");
                    ((NewsPresenter) presenter).loadFavNews(true, selectedType);
                    break;
                case 1001:
                    this.showEventError(event);
                    break;
            }
        }
    }

    @Override
    public int getMenuResId() {
        // The menu's commit action is handled in onCommit, which opens the type filter.
        return R.menu.menu_fav;
    }

    @Override
    public void onCommit() {
        super.onCommit();
        // A new dialog is built on each press; its listener closes over this fragment so the
        // filter outlives the dialog.
        FavMenuDialog favMenuDialog = new FavMenuDialog(this.getActivity());
        favMenuDialog.setListener(new FavMenuDialog.OnFavSelectedListener() {
            @Override
            public void onFavSelected(long type) {
                LogUtil.i("选中的类型" + type);
                // Picking the type that is already active clears the filter. For example, choosing
                // 1012002 twice in a row goes 0 → 1012002 → 0. Either way the list is reloaded
                // from the first page.
                if (FavFragment.this.selectedType == type)
                    FavFragment.this.selectedType = 0;
                else
                    FavFragment.this.selectedType = type;
                ((NewsPresenter) presenter).loadFavNews(true, selectedType);
            }
        });
        // Lets the dialog show which type is currently active.
        favMenuDialog.setFavId(selectedType);
        // Position and flags have to be applied before show() so the window opens in place.
        setupDialogPosition(favMenuDialog);
        favMenuDialog.show();
    }

    /**
     * Anchors the dialog under the toolbar at the top right, with no dimmed background. With RIGHT
     * gravity, params.x = 150 is an offset in pixels in from the right edge. params.y equals the
     * toolbar height, so the dialog sits just below the toolbar; this needs the toolbar to have
     * been laid out already.
     */
    private void setupDialogPosition(Dialog dialog) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        //去掉窗口背后的变暗效果
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setGravity(Gravity.RIGHT | Gravity.TOP);
        params.x = 150;
        params.y = toolbar.getHeight();
        window.setAttributes(params);
    }

}
