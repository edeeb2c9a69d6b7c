/*
 * Shows a course with a header (image, description and a horizontal progress strip), a list of
 * categories with their papers as sub-items, and a footer. onCreate reads the "basCourse"
 * argument. Every onResume asks CoursePresenter for the detail and the progress. Two bus handlers
 * fill the adapters: the progress handler prepends a start-time row, and the detail handler
 * rebuilds the category and paper lists before bindCourseDetail applies them. The toolbar's share
 * item uses the loaded detail.
 */
package psy.brian.com.psychologist.ui.base.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.DateUtil;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.model.entity.course.BasCourse;
import psy.brian.com.psychologist.model.entity.course.CourseCategory;
import psy.brian.com.psychologist.model.entity.course.CourseDetail;
import psy.brian.com.psychologist.model.entity.course.CourseProgress;
import psy.brian.com.psychologist.model.entity.course.PaperDetail;
import psy.brian.com.psychologist.model.event.CourseProgressEvent;
import psy.brian.com.psychologist.model.event.CouseDetailEvent;
import psy.brian.com.psychologist.ui.adapter.AdbcProgressAdapter;
import psy.brian.com.psychologist.ui.adapter.CategoryAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.CoursePresenter;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;
import psy.brian.com.psychologist.ui.widget.dialog.ShareDialog;
import com.isat.lib.util.ToastUtil;

public class CourseDetailFragment extends BaseFragment {

    @ViewInject(R.id.rv_category)
    RecyclerView categoryView;

    RecyclerView headerProgressView;
    TextView contentText;
    ImageView bgImage;

    CategoryAdapter categoryAdapter;
    AdbcProgressAdapter progressAdapter;

    /**
     * Null until the first detail event arrives; the share item does nothing while it is null.
     */
    CourseDetail courseDetail;
    BasCourse course;
    /**
     * Holds only papers with status 1, gathered across all categories; items holds every category
     * with all its papers attached as sub-items.
     */
    List<PaperDetail> papers = new ArrayList<>();
    List<MultiItemEntity> items = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_acbt_detail;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        course = getArguments().getParcelable("basCourse");
        // A missing course shows a toast and finishes the host activity.
        if (course == null) {
            ToastUtil.show(getContext(), "课程信息为空");
            goBack();
        }
    }

    @Override
    public String getTitleText() {
        return course.name != null ? course.name : "课程详情";
    }

    @Override
    public CoursePresenter createPresenter() {
        return new CoursePresenter();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapters and header views are built before super.initView so they exist when initData runs.
     */
    @Override
    public void initView() {
        setStatusBarDarkFont(true);
        // The header is added to the category adapter rather than the layout, so it scrolls with
        // the list.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_acbt_detail_head, null);
        headerProgressView = headerView.findViewById(R.id.rv_category_progress);
        contentText = headerView.findViewById(R.id.acbt_content);
        bgImage = headerView.findViewById(R.id.img_bg);
        View footerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_knock_foot, null);
        LinearLayoutManager progressLayoutManagger = new LinearLayoutManager(getContext());
        progressLayoutManagger.setOrientation(LinearLayoutManager.HORIZONTAL);
        headerProgressView.setLayoutManager(progressLayoutManagger);
        progressAdapter = new AdbcProgressAdapter(R.layout.list_item_adbc_progress);
        headerProgressView.setAdapter(progressAdapter);

        List<MultiItemEntity> res = new ArrayList<>();
        // Starts empty; bindCourseDetail replaces the data once the detail arrives.
        categoryAdapter = new CategoryAdapter(res, getContext());

        categoryAdapter.addHeaderView(headerView);
        categoryAdapter.addFooterView(footerView);
        categoryView.setLayoutManager(new LinearLayoutManager(getContext()));
        categoryView.setAdapter(categoryAdapter);
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onResume() {
        // Both requests go out on every resume, so the detail and progress refresh after returning
        // from another screen.
        super.onResume();
        ((CoursePresenter) presenter).loadCourseDetail(course.courseId);
        ((CoursePresenter) presenter).loadCourseProgress(course.courseId);
    }

    @Subscribe
    public void onEvent(CourseProgressEvent event) {
        // Only events from this fragment's own presenter are handled.
        if (event.presenter != null && event.presenter == presenter) {
            switch (event.eventType) {
                case 1000:
                    List<CourseProgress> data = event.courseProgresses;
                    // A null list becomes empty so the start row can still be added.
                    if (data == null) {
                        data = new ArrayList<>();
                    }
                    // The start row always goes first, for example [a, b] becomes [start, a, b].
                    // Its date is the parsed event startDate, or the current time when that is
                    // empty.
                    if (!TextUtils.isEmpty(event.startDate)) {
                        CourseProgress progress = new CourseProgress();
                        progress.paperName = "开始时间";
                        progress.startDate = DateUtil.formatDate(DateUtil.parseCalendar(event.startDate).getTimeInMillis());
                        progress.isShowTitle = true;
                        data.add(0, progress);
                    } else {
                        CourseProgress progress = new CourseProgress();
                        progress.paperName = "开始时间";
                        progress.startDate = DateUtil.formatDate(Calendar.getInstance().getTimeInMillis());
                        progress.isShowTitle = true;
                        data.add(0, progress);

                    }
                    progressAdapter.setNewData(data);
                    break;

                case 1001:
                    showEventError(event);
                    break;
            }
        }
    }


    @Subscribe
    public void onEvent(CouseDetailEvent event) {
        if (event.presenter != null && event.presenter == presenter) {
            switch (event.eventType) {
                case 1000:
                    courseDetail = event.course;
                    // A course with no categories shows a toast and closes the screen without
                    // binding.
                    if (event.course.categoryList == null || event.course.categoryList.size() == 0) {
                        ToastUtil.show(getContext(), "该课程下无试卷信息");
                        goBack();
                        return;
                    }
                    // Both lists are cleared first because each resume reloads the detail; without
                    // this, categories and papers would repeat.
                    items.clear();
                    papers.clear();
                    for (CourseCategory category : event.course.categoryList) {
                        if (category.paperList != null) {

                            for (PaperDetail paper : category.paperList) {
                                // Every paper becomes a sub-item, but only status 1 papers also go
                                // into papers.
                                if (paper.status == 1) {
                                    papers.add(paper);
                                }
                                category.addSubItem(paper);
                            }
                        }
                        // Categories whose paperList is null are still listed, with no sub-items.
                        items.add(category);
                    }
                    bindCourseDetail();
                    break;
                case 1001:
                    showEventError(event);
                    break;
            }
        }

    }


    private void bindCourseDetail() {
        if (courseDetail == null) {
            ToastUtil.show(getContext(), "课程信息不存在");
            goBack();
            return;
        }
        // The toolbar title is replaced by the name from the loaded detail.
        titleView.setText(courseDetail.name);
        contentText.setText(courseDetail.desp);
        ImageUtils.loadImage(bgImage, courseDetail.img);
        categoryAdapter.setNewData(items);
        categoryAdapter.setPaperList(papers);
        categoryAdapter.expandAll(1,true,true);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // The share link is the URL from NewsPresenter with the course id appended; nothing
            // happens before the detail has loaded.
            case R.id.toolbar_r_1:
                if (courseDetail == null) {
                    break;
                }
                String content = new NewsPresenter().getShareUrl(1004100214L);
                new ShareDialog(getActivity(), courseDetail.name, courseDetail.desp, null, content + courseDetail.courseId).showAtBottom();
                break;
        }
        return false;
    }

    @Override
    public int getMenuResId() {
        // This menu provides the toolbar_r_1 item that onMenuItemClick handles.
        return R.menu.commit_acbt;
    }
}
