/*
 * Lists the signed-in user's course progress records with pull-to-refresh. CoursePresenter loads
 * the whole list in initData and again on each refresh. A MyCourseProgressEvent replaces the
 * adapter contents and ends the refresh spinner. Tapping a record opens the course detail screen.
 */
package psy.brian.com.psychologist.ui.mine;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.model.entity.CourseLog;
import psy.brian.com.psychologist.model.entity.course.BasCourse;
import psy.brian.com.psychologist.model.event.MyCourseProgressEvent;
import psy.brian.com.psychologist.ui.adapter.CourseLogAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.base.course.CourseDetailFragment;
import psy.brian.com.psychologist.ui.presenter.CoursePresenter;

/**
 * 我的课程
 */
public class MyCourseFragment extends BaseFragment{

    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * Holds the rows for the latest progress result; each load replaces the rows.
     */
    CourseLogAdapter courseLogAdapter;

    @Override
    public void initView() {
        setStatusBarDarkFont(true);
        courseLogAdapter = new CourseLogAdapter(R.layout.list_item_course_log);
        // Shows the default empty view when the loaded list has no records.
        courseLogAdapter.setEmptyView(getDefaultEmptyView());
        courseLogAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                CourseLog courseLog = courseLogAdapter.getItem(position);
                Bundle bundle = new Bundle();
                // The detail screen receives a minimal course object carrying only the id and name
                // from the log row. Any other fields keep whatever defaults BasCourse sets.
                BasCourse basCourse = new BasCourse();
                basCourse.courseId = courseLog.courseId;
                basCourse.name = courseLog.courseName;
                bundle.putParcelable("basCourse", basCourse);
                IntentHelper.startCommonActivityWithBundle(getContext(),
                        CourseDetailFragment.class.getName(), bundle);
            }
        });
        // Refresh repeats the full load; this list has no paging.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((CoursePresenter) presenter).loadMyCourseProgress();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        recyclerView.setAdapter(courseLogAdapter);
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        ((CoursePresenter) presenter).loadMyCourseProgress();
    }

    @Subscribe
    public void onEvent(MyCourseProgressEvent event) {
        // The spinner is stopped for every event, whether success or error. Presenter identity is
        // not checked, so any MyCourseProgressEvent on the bus updates this list.
        refreshLayout.setRefreshing(false);
        switch (event.eventType) {
            case 1000:
                // Replaces all rows with the returned progress list.
                courseLogAdapter.setNewData(event.courseProgresses);
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public String getTitleText() {
        return "我的课程";
    }

    @Override
    public CoursePresenter createPresenter() {
        return new CoursePresenter();
    }

}
