/*
 * Lists the wishes of one user and opens a wish's detail screen when a row is tapped. The user is
 * taken from a "category" argument if present, otherwise the current user. Loading happens in
 * onResume, so each return to the page reloads, and pull-to-refresh loads again. MyWishListEvent
 * results from this fragment's presenter set the empty or content state and replace the adapter
 * data.
 */
package psy.brian.com.psychologist.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.Category;
import psy.brian.com.psychologist.model.entity.social.WishInfo;
import psy.brian.com.psychologist.model.event.MyWishListEvent;
import psy.brian.com.psychologist.ui.adapter.MyWishAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.ask.detail.WishDetailFragment;
import psy.brian.com.psychologist.ui.presenter.UserListPresenter;
import psy.brian.com.psychologist.util.IntentHelper;

public class MyWishFragment extends BaseFragment implements View.OnClickListener {

	MyWishAdapter adapter;


	@ViewInject(R.id.swipeRefreshLayout)
	SwipeRefreshLayout refreshLayout;

	@ViewInject(R.id.recycler_view)
	RecyclerView recyclerView;

	long userId = 0;


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Example: a Category argument with userId 7 shows user 7's wishes; with no argument the
		// current user's id is used.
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
	public String getTitleText() {
		return null;
	}


	@Override
	public UserListPresenter createPresenter() {
		return new UserListPresenter();
	}

	@Override
	public void initView() {

		adapter = new MyWishAdapter(R.layout.list_item_my_wish, getContext());
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				WishInfo wishInfo = MyWishFragment.this.adapter.getItem(position);
				Bundle bundle = new Bundle();
				// busiId is the only value the detail screen receives.
				bundle.putLong("busiId", wishInfo.busiId);
				IntentHelper.startCommonActivityWithBundle(getContext(), WishDetailFragment.class.getName(), bundle);
			}
		});
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setAdapter(adapter);

		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				((UserListPresenter)presenter).loadMyWishes(userId);
			}
		});
		super.initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onResume() {
		// Loading here rather than in initData reloads the list every time the page comes back to
		// the front.
		super.onResume();
		((UserListPresenter)presenter).loadMyWishes(userId);
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Subscribe
	public void onEvent(MyWishListEvent event) {
		// Only events from this fragment's own presenter are handled; events posted by other
		// pages' presenters are ignored.
		if (event.presenter != null && event.presenter == presenter) {
			refreshLayout.setRefreshing(false);
			switch (event.eventType) {
				case 1000:

					// A null or empty result shows the empty state, and the adapter still receives
					// it so old rows are cleared.
					if (event.wishList == null || event.wishList.size() == 0) {
						pageStateLayout.showEmpty();
					} else {
						pageStateLayout.showContent();
					}

					adapter.setNewData(event.wishList);
					break;
				case 1001:
					showEventError(event);
					break;
			}
		}
	}
}
