/*
 * Runs a course test as a pager of question pages built from the paper in the intent, with one
 * answer submitted per page. A page's button calls goNext, which asks the current QuestionFragment
 * to submit. The result comes back as a SubmitAnsEvent on the EventBus, and a success moves the
 * pager one page on. After the last page, the activity asks its own CoursePresenter for the
 * report. A CourseReportEvent from that presenter then opens ReportFragment with the report and
 * the paper, and closes this activity. The reportAsked flag spans these steps so that only one
 * report request is out at a time.
 */
package psy.brian.com.psychologist.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.isat.lib.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.course.PaperDetail;
import psy.brian.com.psychologist.model.entity.course.QuestionPageType;
import psy.brian.com.psychologist.model.event.BaseEvent;
import psy.brian.com.psychologist.model.event.CourseReportEvent;
import psy.brian.com.psychologist.model.event.SubmitAnsEvent;
import psy.brian.com.psychologist.ui.adapter.QuestionPagerAdapter;
import psy.brian.com.psychologist.ui.base.course.QuestionFragment;
import psy.brian.com.psychologist.ui.base.course.ReportFragment;
import psy.brian.com.psychologist.ui.presenter.CoursePresenter;
import psy.brian.com.psychologist.ui.widget.viewpaper.NoScrollViewPager;
import psy.brian.com.psychologist.util.IntentHelper;

/**
 * The course test: one page per question. Each page submits its own answer (abct/submitAns via
 * the page's presenter); a successful submit moves on, and after the last page the report
 * (abct/courseReport) is fetched and shown in ReportFragment.
 */
public class WorkActivity extends BaseActivity {

    /**
     * Comes from the Parcelable extra "paper" and may be null; in that case the page list is empty
     * and onCreate finishes the activity.
     */
    PaperDetail paper;
    long wkId;
    NoScrollViewPager viewPager;
    QuestionPagerAdapter adapter;
    List<QuestionPageType> pages;
    // Asks for the report; the question pages submit through their own presenters.
    CoursePresenter presenter = new CoursePresenter();
    // Set while the report is being asked, so a second tap on "提交" does not ask twice.
    boolean reportAsked;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paper = getIntent().getParcelableExtra("paper");
        // Defaults to 0 when the extra is missing; the same value goes to the question pages and
        // to loadReport.
        wkId = getIntent().getLongExtra("wkId", 0);
        // Registered before the early finish below; that is harmless because onDestroy still runs
        // after finish() and unregisters.
        EventBus.getDefault().register(this);

        ImmersionBar.with(this).transparentBar().statusBarDarkFont(true).init();
        setContentView(R.layout.activity_work);
        initToolbar();

        // A null paper or null queDetails gives an empty list instead of a crash, so the single
        // empty check below covers both cases.
        pages = paper != null && paper.queDetails != null
                ? presenter.buildQuestionPages(paper.queDetails, wkId) : new ArrayList<QuestionPageType>();
        if (pages.isEmpty()) {
            ToastUtil.show(this, "该课程没有题目");
            // The return is needed; without it the pager setup would still run on a closing
            // activity. It also leaves adapter null, which the SubmitAnsEvent handler checks.
            finish();
            return;
        }
        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        // Swiping is off, so the only way forward is a successful submit in
        // onEvent(SubmitAnsEvent); no page can be skipped.
        viewPager.setNoScroll(true);
        adapter = new QuestionPagerAdapter(getSupportFragmentManager(), pages, pages.size());
        viewPager.setAdapter(adapter);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) findViewById(R.id.tv_center_title);
        if (paper != null && !TextUtils.isEmpty(paper.papName)) {
            titleView.setText(paper.papName);
        }
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** The page on screen (the adapter hands back the fragment it already holds for it). */
    private QuestionFragment currentPage() {
        // The cast assumes every page the adapter creates is a QuestionFragment.
        return (QuestionFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem());
    }

    /** Called by the page's button ("下一步" / "提交"): submits the current answer. */
    public void goNext() {
        // Once the report has been asked for, further taps do nothing, so the last page cannot be
        // resubmitted while the report loads.
        if (reportAsked) return;
        currentPage().submitAnswer();
    }

    @Subscribe
    public void onEvent(SubmitAnsEvent event) {
        // Only the answer of the page on screen counts; a repeated submit of a page already left
        // behind no longer matches and is ignored.
        if (event.presenter == null || adapter == null || event.presenter != currentPage().presenter) return;
        // Any eventType other than 1000 is shown as an error toast, and the pager stays on the
        // same page so the user can try again.
        if (event.eventType != 1000) {
            showError(event);
            return;
        }
        // With 5 pages, on index 3 next is 4 and the pager moves on; on index 4 next is 5, which
        // equals pages.size(), so the report is asked for instead.
        int next = viewPager.getCurrentItem() + 1;
        if (next < pages.size()) {
            viewPager.setCurrentItem(next);
        } else if (!reportAsked) {
            // Set before the request, so a second SubmitAnsEvent that arrives while the report is
            // loading does not ask again.
            reportAsked = true;
            presenter.loadReport(wkId);
        }
    }

    @Subscribe
    public void onEvent(CourseReportEvent event) {
        // Report events from any other CoursePresenter instance are ignored.
        if (event.presenter != presenter) return;
        if (event.eventType != 1000) {
            // Cleared on failure, so another tap makes goNext resubmit the last page, and a
            // successful submit asks for the report again.
            reportAsked = false;
            showError(event);
            return;
        }
        Bundle bundle = new Bundle();
        // The whole event object goes in as "report"; ReportFragment receives it together with
        // "paper".
        bundle.putParcelable("report", event);
        bundle.putParcelable("paper", paper);
        IntentHelper.startCommonActivityWithBundle(this, ReportFragment.class.getName(), bundle);
        // Finishing removes the test from the back stack, so Back from the report does not return
        // to the answered questions.
        finish();
    }

    private void showError(BaseEvent event) {
        ToastUtil.show(this, IntentHelper.getErrorMessage(this, event));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        presenter.unsubscribeAll();
    }
}
