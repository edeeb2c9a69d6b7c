/*
 * Shows a pull-to-refresh, paged list of questions for the category passed as the "category"
 * parcel. Category type "b1" calls loadRelatedQuestions with 0 as its second argument, and any
 * other type with 1. The first argument is true for resume and refresh and false for load-more.
 * Results come back as NeedAdvisoryQueListEvent from this fragment's own presenter and fill the
 * adapter. Tapping a row opens AdvisoryDetailFragment with the question's busiId.
 */
package psy.brian.com.psychologist.ui.advisory;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.greenrobot.eventbus.Subscribe;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.Category;
import psy.brian.com.psychologist.model.event.NeedAdvisoryQueListEvent;
import psy.brian.com.psychologist.ui.adapter.MyPulishAdvistorQueAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.AdvisoryPresenter;
import psy.brian.com.psychologist.util.IntentHelper;

public class MyAdvisoryQuestionFragment extends BaseFragment {

    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    /**
     * Set only from the "category" argument; onResume, refresh and load-more all read its type, so
     * the fragment expects the argument to be supplied.
     */
    Category category;
    MyPulishAdvistorQueAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            if(getArguments().getParcelable("category")!=null){
                category = getArguments().getParcelable("category");
            }
        }

    }
    @Override
    public int getLayoutId() {
        return R.layout.layout_common_swipe_refresh;
    }

    @Override
    public String getTitleText() {
        return "我的咨询";
    }
    @Override
    public AdvisoryPresenter createPresenter(){
        return new AdvisoryPresenter();
    }

    @Override
    public void initView() {
        super.initView();
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        adapter = new MyPulishAdvistorQueAdapter(R.layout.list_item_my_pulish_advistor_question, getContext());
        // Shows the default empty view whenever the adapter holds no questions.
        adapter.setEmptyView(getDefaultEmptyView());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Bundle bundle =new Bundle();
                // Only the busiId of the tapped question is passed on, under the key "busiId".
                bundle.putLong("busiId",MyAdvisoryQuestionFragment.this.adapter.getItem(position).busiId);
                IntentHelper.startCommonActivityWithBundle(getContext(),AdvisoryDetailFragment.class.getName(),bundle);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh requests from the start, with true, using the tab's mode: 0 for
                // "b1" and 1 for anything else.
                if("b1".equals(category.getCateType())) {
                    ((AdvisoryPresenter) presenter).loadRelatedQuestions(true,0);
                }else{
                    ((AdvisoryPresenter)presenter).loadRelatedQuestions(true,1);
                }
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Load-more asks for the next page, with false, keeping the same mode as refresh.
                if("b1".equals(category.getCateType())) {
                    ((AdvisoryPresenter) presenter).loadRelatedQuestions(false, 0);
                }else{
                    ((AdvisoryPresenter)presenter).loadRelatedQuestions(false,1);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the list is loaded again when the user comes back from the
        // detail screen.
        if("b1".equals(category.getCateType())) {
            ((AdvisoryPresenter) presenter).loadRelatedQuestions(true,0);
        }else{
            ((AdvisoryPresenter)presenter).loadRelatedQuestions(true,1);
        }
    }

    @Subscribe()
    public void onEvent(NeedAdvisoryQueListEvent event){
        if(event.presenter!=null&&event.presenter== presenter){
            // The spinner stops for both outcomes. On type 1000 the data is replaced with
            // event.dataList and paging ends when event.end is set; type 1001 passes the event to
            // showEventError.
            refreshLayout.setRefreshing(false);
            switch (event.eventType){
                case 1000:
                    adapter.setNewData(event.dataList);
                    adapter.loadMoreComplete();
                    if(event.end){
                        adapter.loadMoreEnd();
                    }
                    break;
                case 1001:
                    showEventError(event);
                    break;
            }
        }
    }
}
