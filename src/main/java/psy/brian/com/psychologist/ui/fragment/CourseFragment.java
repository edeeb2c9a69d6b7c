/*
 * Lists courses in a RecyclerView with pull-to-refresh and load-more, fed by a CoursePresenter.
 * The first data load and a pull to refresh call loadCourses(true), and load-more calls
 * loadCourses(false). Every answer comes back as a CouseListEvent on the EventBus, filtered by
 * presenter. A tap on a style-0 course opens CourseDetailFragment with that course.
 */
package psy.brian.com.psychologist.ui.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.course.BasCourse;
import psy.brian.com.psychologist.model.event.CouseListEvent;
import psy.brian.com.psychologist.ui.adapter.CourseAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.base.course.CourseDetailFragment;
import psy.brian.com.psychologist.ui.presenter.BasePresenter;
import psy.brian.com.psychologist.ui.presenter.CoursePresenter;
import psy.brian.com.psychologist.util.IntentHelper;

/**
 * 课程: the course catalogue (abct/courseList), paged; a course card opens its detail. The
 * "new courses" carousel row opens its courses itself (CourseAdapter).
 */
public class CourseFragment extends BaseFragment {
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    CourseAdapter adapter;

    @Override
    public BasePresenter createPresenter() {
        // The base class keeps this object in presenter, which the calls below cast back to
        // CoursePresenter.
        return new CoursePresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_course;
    }

    @Override
    public String getTitleText() {
        return "课程";
    }

    @Override
    public boolean shouldShowBack() {
        return false;
    }

    @Override
    public void initView() {
        setStatusBarDarkFont(true);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        adapter = new CourseAdapter(new ArrayList<BasCourse>(), getContext());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads through the fragment's typed adapter field instead of the listener's raw
                // adapter parameter, so the item comes back as a BasCourse.
                BasCourse course = CourseFragment.this.adapter.getItem(position);
                // Only style 0 opens the detail; rows of any other style get no handling here.
                if (course != null && course.style == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("basCourse", course);
                    IntentHelper.startCommonActivityWithBundle(getContext(), CourseDetailFragment.class.getName(), bundle);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((CoursePresenter) presenter).loadCourses(true);
            }
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                ((CoursePresenter) presenter).loadCourses(false);
            }
        });
        // The base setup runs only after the list and its listeners are in place.
        super.initView();
    }

    @Override
    public void initData() {
        // The first request passes true, the same value pull-to-refresh uses, while load-more
        // passes false.
        super.initData();
        ((CoursePresenter) presenter).loadCourses(true);
    }

    @Subscribe
    public void onEvent(CouseListEvent event) {
        // Events from other presenters are ignored, so another screen's course list never lands
        // here.
        if (event.presenter != null && event.presenter == presenter) {
            // The refresh spinner stops on success and on failure alike.
            refreshLayout.setRefreshing(false);
            switch (event.eventType) {
                case 1000:
                    if (pageStateLayout != null) {
                        pageStateLayout.showContent();
                    }
                    if (event.courses == null || event.courses.isEmpty()) {
                        // A null or empty result shows the default empty view; setNewData still
                        // runs below with that data.
                        adapter.setEmptyView(getDefaultEmptyView());
                    }
                    // Every success replaces the whole list with event.courses, load-more results
                    // included, so the list shows exactly what the event carries.
                    adapter.setNewData(event.courses);
                    adapter.loadMoreComplete();
                    // When the event reports the end, load-more shows its end state and stops
                    // asking.
                    if (event.end) {
                        adapter.loadMoreEnd();
                    }
                    break;
                case 1001:
                    // Puts load-more into its failed state so it can be retried, then shows the
                    // error.
                    adapter.loadMoreFail();
                    showEventError(event);
                    break;
                default:
                    break;
            }
        }
    }
}
