/*
 * Shows the questions asked of one advisor in a swipe-to-refresh list that pages in more items;
 * the advisor id comes from the "userId" argument. A pull-to-refresh, a load-more request and
 * every resume each ask AdvisoryPresenter for questions. Results come back later through onEvent
 * on the event bus, which fills the adapter. Tapping a row opens that question's detail by busiId,
 * and the bottom bar opens the publish screen for this advisor.
 */
package psy.brian.com.psychologist.ui.advisory;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.barlibrary.ImmersionBar;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.model.entity.user.AdvisorQueInfo;
import psy.brian.com.psychologist.model.event.AdvisoryQueListEvent;
import psy.brian.com.psychologist.ui.adapter.AdvistorQueListAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.AdvisoryPresenter;
import com.isat.lib.util.ToastUtil;

/**
 * 某个咨询师的问题列表
 */
public class AdvisoryQueListFragment extends BaseFragment {
	@ViewInject(R.id.ll_bottom)
	LinearLayout bottomLayout;
	SwipeRefreshLayout     refreshLayout;
	RecyclerView           recyclerView;
	AdvistorQueListAdapter adapter;
	/**
	 * Stays 0 unless the arguments carry a positive "userId"; a value of 0 makes onCreate leave
	 * the screen.
	 */
	long                   advisorId;
	ImmersionBar           immersionBar;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_advisory_que_list;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing or non-positive id leaves advisorId at 0, so the check below runs goBack and
		// shows a toast; for example, a userId of -1 ends in goBack.
		if (getArguments() != null && getArguments().getLong("userId") > 0) {
			advisorId = getArguments().getLong("userId");
		}
		if (advisorId <= 0) {
			goBack();
			ToastUtil.showToast(getContext(), "咨询师不存在");
		}
	}

	@Override
	public String getTitleText() {
		return "心理咨询";
	}

	@Override
	public AdvisoryPresenter createPresenter() {
		return new AdvisoryPresenter();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i("onDestroy");
		// The bar is only created in initView, so this null check covers a fragment destroyed
		// before its views were set up.
		if (immersionBar != null)
			immersionBar.destroy();
	}

	@Override
	public void initView() {
		//设置共同沉浸式样式
		immersionBar = ImmersionBar.with(this);
		immersionBar.statusBarDarkFont(true).keyboardEnable(true);
		immersionBar.init();
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		adapter = new AdvistorQueListAdapter(R.layout.list_item_advistor_question, getContext());
		// The default empty view shows whenever the adapter holds no items, for example when the
		// first page comes back empty.
		adapter.setEmptyView(getDefaultEmptyView());
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				Bundle bundle = new Bundle();
				AdvisorQueInfo item = AdvisoryQueListFragment.this.adapter.getItem(position);
				// The detail screen receives the row's id under the key "busiId".
				bundle.putLong("busiId", item.busiId);
				IntentHelper.startCommonActivityWithBundle(getContext(), AdvisoryDetailFragment.class.getName(), bundle);
			}
		});
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		// Pull-to-refresh passes true, the same flag used on resume, while load-more below passes
		// false; both go to the same presenter call with this advisorId.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				((AdvisoryPresenter) presenter).loadAdvisorQuestions(true, advisorId);
			}
		});
		adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
			@Override
			public void onLoadMoreRequested() {
				((AdvisoryPresenter) presenter).loadAdvisorQuestions(false, advisorId);
			}
		});
		bottomLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: asking oneself is refused first, then any current user
				// flagged isAdvisor == 1. Only a non-advisor asking another advisor reaches the
				// publish screen, which reads the id under "advisor".
				if (advisorId == ISATApplication.getCurrentUserId()) {
					ToastUtil.showToast(getContext(), "自己无法咨询自己");
				} else if (ISATApplication.getUserInfo().isAdvisor == 1) {
					ToastUtil.showToast(getContext(), "当前用户是咨询师，无法咨询其他咨询师");
				} else {
					Bundle bundle = new Bundle();
					bundle.putLong("advisor", advisorId);
					IntentHelper.startCommonActivityWithBundle(getContext(), PublishAdvisoryFragment.class.getName(), bundle);
				}
			}
		});
		super.initView();
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void onResume() {
		// Reloading on every resume refreshes the list after the user comes back from the detail
		// or publish screen.
		super.onResume();
		((AdvisoryPresenter) presenter).loadAdvisorQuestions(true, advisorId);
	}

	@Subscribe
	public void onEvent(AdvisoryQueListEvent event) {
		// Events posted for any other presenter instance are ignored, so only this fragment's own
		// requests change its list.
		if (event.presenter == null || event.presenter != presenter)
			return;
		// The spinner is stopped for success and error alike.
		refreshLayout.setRefreshing(false);
		switch (event.eventType) {
		case 1000:
			// On 1000 the adapter data is replaced with event.dataList and the current load-more
			// is marked done; if event.end is set, loadMoreEnd stops further load-more requests.
			adapter.setNewData(event.dataList);
			adapter.loadMoreComplete();
			if (event.end) {
				adapter.loadMoreEnd();
			}
			break;
		case 1001:
			// On 1001 the error is shown through the base class's showEventError.
			showEventError(event);
			LogUtil.i("出错信息");
			break;
		default:
			break;
		}
	}
	
}
