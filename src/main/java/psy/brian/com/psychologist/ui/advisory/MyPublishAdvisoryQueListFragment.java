/*
 * Lists the questions the current user has published, with swipe-to-refresh and load-more paging
 * backed by AdvisoryPresenter.loadMyPublished. Every resume and pull-to-refresh passes true, and
 * load-more passes false. Results arrive later through onEvent on the event bus, which only
 * accepts events from this fragment's own presenter. Tapping a row opens the detail screen with
 * that question's busiId.
 */
package psy.brian.com.psychologist.ui.advisory;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.barlibrary.ImmersionBar;

import org.greenrobot.eventbus.Subscribe;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.model.entity.user.AdvisorQueInfo;
import psy.brian.com.psychologist.model.event.MyPulishAdvisoryQueListEvent;
import psy.brian.com.psychologist.ui.adapter.MyPulishAdvistorQueAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.AdvisoryPresenter;

/**
 * 我发布的心理问题咨询
 */
public class MyPublishAdvisoryQueListFragment extends BaseFragment {

	SwipeRefreshLayout        refreshLayout;
	RecyclerView              recyclerView;
	MyPulishAdvistorQueAdapter adapter;
	/**
	 * Set in initView and released in onDestroy.
	 */
	ImmersionBar              immersionBar8;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_home_more;
	}

	@Override
	public String getTitleText() {
		return "我的咨询";
	}

	@Override
	public AdvisoryPresenter createPresenter() {
		return new AdvisoryPresenter();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when initView never ran, so destroy is skipped in that case.
		if (null != immersionBar8)
			immersionBar8.destroy();
		hideKeyboard();
	}

	@Override
	public void initView() {
		// The base setup runs before the views below are looked up, so rootView must already be
		// available by this point.
		super.initView();
		//设置共同沉浸式样式
		immersionBar8 = ImmersionBar.with(this);
		immersionBar8.statusBarDarkFont(true);
		immersionBar8.init();
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		adapter = new MyPulishAdvistorQueAdapter(R.layout.list_item_my_pulish_advistor_question, getContext());
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				Bundle bundle = new Bundle();
				AdvisorQueInfo item = MyPublishAdvisoryQueListFragment.this.adapter.getItem(position);
				// The row's id is passed under "busiId", the key the detail screen receives.
				bundle.putLong("busiId", item.busiId);
				IntentHelper.startCommonActivityWithBundle(getContext(), AdvisoryDetailFragment.class.getName(), bundle);
			}
		});
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				((AdvisoryPresenter) presenter).loadMyPublished(true);
			}
		});
		adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
			@Override
			public void onLoadMoreRequested() {
				((AdvisoryPresenter) presenter).loadMyPublished(false);
			}
		});

	}

	@Override
	public void onResume() {
		// Reloading on every resume shows a newly published question after returning from the
		// publish screen.
		super.onResume();
		((AdvisoryPresenter) presenter).loadMyPublished(true);
	}

	@Subscribe
	public void onEvent(MyPulishAdvisoryQueListEvent event) {
		// Only events from this fragment's own presenter are handled; any others are dropped.
		if (event.presenter == null || event.presenter != presenter)
			return;
		// The spinner is stopped for both outcomes.
		refreshLayout.setRefreshing(false);
		switch (event.eventType) {
		case 1000:
			// On 1000 the list is replaced with event.dataList and the current load-more is
			// closed; event.end tells the adapter that no more items remain.
			adapter.setNewData(event.dataList);
			adapter.loadMoreComplete();
			if (event.end) {
				adapter.loadMoreEnd();
			}
			break;
		case 1001:
			// On 1001 the error is shown through the base class.
			showEventError(event);
			break;
		default:
			break;
		}
	}

}
