/*
 * Tests the course flow end to end: course tab, course detail, paper page, test guide,
 * `WorkActivity`, report and analysis, plus the learning log reached from the fourth tab. Pages
 * are opened as `ISatCommonActivity` intents carrying a fragment class name in "type" and
 * arguments in "bundle", built by `intent` and `page`. `openPaper` and `answer` replay the taps
 * that reach paper 111 and fill in its two questions. Server state such as a started or finished
 * paper is set up directly through `api`, with the logged-in user's token.
 */
package psy.brian.com.psychologist.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import psy.brian.com.psychologist.AppTestBase;
import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.course.BasCourse;
import psy.brian.com.psychologist.model.entity.course.PaperDetail;
import psy.brian.com.psychologist.model.event.MyCourseProgressEvent;
import psy.brian.com.psychologist.ui.activity.ISatCommonActivity;
import psy.brian.com.psychologist.ui.activity.MainActivity;
import psy.brian.com.psychologist.ui.activity.WorkActivity;
import psy.brian.com.psychologist.ui.base.course.AnalysisFragment;
import psy.brian.com.psychologist.ui.base.course.CourseDetailFragment;
import psy.brian.com.psychologist.ui.base.course.PaperInfoFragment;
import psy.brian.com.psychologist.ui.base.course.ReportFragment;
import psy.brian.com.psychologist.ui.base.course.TestGuideFragment;
import psy.brian.com.psychologist.ui.fragment.CourseFragment;
import psy.brian.com.psychologist.ui.mine.MyCourseFragment;
import psy.brian.com.psychologist.util.IntentHelper;

/**
 * J46-J50: courses, papers, tests, reports and the learning log, against the stand-in's course 1
 * (categories 认识情绪 / 调节情绪, papers 情绪从哪里来 (111: choice B, blanks 认知,行为) / 呼吸放松法 (121)).
 */
public class CourseTest extends AppTestBase {

    @Test
    public void courseTabOpensACourseWithItsProgressAndLocksOtherPapersWhileOneIsUnfinished() throws Exception {
        loginNewUser();
        // Starting paper 111 on the server first makes it the unfinished paper, so the other paper
        // must be locked later in this test.
        api("abct/startWorK", "{\"busiId\":111}");
        Fragment tab = mainTab(2);
        assertTrue(tab instanceof CourseFragment);
        RecyclerView courses = tab.getView().findViewById(R.id.recycler_view);
        waitFor("the courses", () -> courses.getAdapter().getItemCount() > 2);
        row(courses, R.id.tv_title, "- 情绪管理入门 -").performClick();
        Intent intent = nextStarted();
        assertEquals(CourseDetailFragment.class.getName(), intent.getStringExtra("type"));
        // `nextStarted` only returns the recorded intent; `start` launches it.
        Activity detail = start(intent);
        RecyclerView rows = view(detail, R.id.rv_category);
        // The first category opens expanded, the second on a tap.
        waitFor("the papers", () -> rows.getAdapter().getItemCount() == 5);
        assertEquals("情绪管理入门", ((TextView) view(detail, R.id.tv_center_title)).getText().toString());
        row(rows, R.id.tv_title, "调节情绪").performClick();
        View paper = row(rows, R.id.tv_paper_name, "情绪从哪里来");
        assertEquals("3分钟", ((TextView) paper.findViewById(R.id.tv_read_minute)).getText().toString());
        RecyclerView progress = view(detail, R.id.rv_category_progress);
        // The progress list has 3 rows. The started paper shows the big star and the unstarted
        // paper the gray one, compared by the drawable's resource id.
        waitFor("the progress", () -> progress.getAdapter().getItemCount() == 3);
        assertEquals(R.drawable.ic_star_big, star(row(progress, R.id.tv_name, "情绪从哪里来")));
        assertEquals(R.drawable.ic_star_gray, star(row(progress, R.id.tv_name, "呼吸放松法")));

        row(rows, R.id.tv_paper_name, "呼吸放松法").performClick();
        // Tapping the locked paper must start nothing and instead show a dialog naming the
        // unfinished paper and its category.
        assertNull(nextStarted());
        assertTrue(has(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "您有未完成的试卷，请先完成认识情绪下的情绪从哪里来后再开始其他试卷"));
        row(rows, R.id.tv_paper_name, "情绪从哪里来").performClick();
        // The unfinished paper still opens, and its `PaperDetail` carries `papId` 111.
        assertEquals(111, ((PaperDetail) nextStarted().getBundleExtra("bundle").getParcelable("paper")).papId);

        // A course with only an unknown id (999) must fail to load with a toast. The toolbar
        // action is then invoked on that page.
        BasCourse missing = new BasCourse();
        missing.courseId = 999;
        Bundle args = new Bundle();
        args.putParcelable("basCourse", missing);
        Activity failed = page(CourseDetailFragment.class, args);
        waitFor("the failed load", () -> ShadowToast.showedToast("课程不存在"));
        ((android.support.v7.widget.Toolbar) view(failed, R.id.toolbar)).getMenu().performIdentifierAction(R.id.toolbar_r_1, 0);
    }

    @Test
    public void paperPagePlaysTheVideoShowsTheReadingAndKeyPointsAndGoesFullScreen() throws Exception {
        loginNewUser();
        // An `ActivityController` is kept so the test can deliver a configuration change later;
        // `setup` takes the activity through create, start and resume.
        ActivityController<ISatCommonActivity> controller = Robolectric.buildActivity(ISatCommonActivity.class, openPaper("情绪从哪里来")).setup();
        Activity activity = controller.get();
        assertTrue(page(activity) instanceof PaperInfoFragment);
        idleFor(100);
        assertEquals("作者：李心怡", ((TextView) view(activity, R.id.tv_author)).getText().toString());
        // No cover image and no progress bar are shown, and the reading text is loaded into a
        // `WebView` under `ll_content`.
        assertEquals(View.GONE, view(activity, R.id.img_bg).getVisibility());
        assertEquals(View.GONE, view(activity, R.id.videoProgress).getVisibility());
        assertTrue(web(view(activity, R.id.ll_content)).contains("情绪由事件"));

        view(activity, R.id.img_point).performClick();
        // The key-points dialog loads its own `web_view`, which is checked separately from the
        // page's reading.
        assertTrue(web(ShadowDialog.getLatestDialog().findViewById(R.id.web_view)).contains("情绪 = 事件"));

        view(activity, R.id.iv_full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Robolectric does not rotate by itself after the landscape request, so the test switches
        // qualifiers and pushes the new configuration into the activity.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(activity.getResources().getConfiguration());
        // In landscape the reading is hidden and the window has `FLAG_FULLSCREEN` set.
        assertEquals(View.GONE, view(activity, R.id.ll_content).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Back in full screen leaves full screen instead of closing the page.
        view(activity, R.id.img_back).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void takingTheTestSubmitsEachAnswerAndShowsTheReportTheServerScored() throws Exception {
        loginNewUser();
        Activity paper = start(openPaper("情绪从哪里来"));
        click(page(paper).getView(), R.id.btn_start_test);
        // Starting the test from the paper page finishes that page.
        assertTrue(paper.isFinishing());
        Activity guide = followStarted();
        assertTrue(page(guide) instanceof TestGuideFragment);
        // The guide shows 0 of 2 questions answered.
        assertEquals("0 / 2", ((TextView) view(guide, R.id.tv_progrees)).getText().toString());
        click(page(guide).getView(), R.id.btn_start_test);
        Activity work = start(waitForStarted());

        // Committing with no answer must show a toast and stay on question 1.
        click(question(work), R.id.btn_commit);
        assertEquals("您还未作答", lastToast());
        assertEquals("第1题", ((TextView) question(work).findViewById(R.id.tv_que_no)).getText().toString());
        Activity report = answer(work, "对事件的看法", "认知", "行为");

        // Two questions at 50 points each give 100, and each result row reads as correct with 50
        // points.
        assertEquals("100", ((TextView) view(report, R.id.tv_score)).getText().toString());
        assertEquals("恭喜你通过了本节小测，答对2/2题", ((TextView) view(report, R.id.tv_desp)).getText().toString());
        RecyclerView results = view(report, R.id.rv_list);
        row(results, R.id.tv_title, "1 正确 50分");
        row(results, R.id.tv_title, "2 正确 50分");
        // The server's course progress for course 1 must show status 1 in its first entry after
        // the pass.
        JsonObject progress = new JsonParser().parse(api("abct/courseProgress", "{\"courseId\":1}")).getAsJsonObject();
        assertEquals(1, progress.getAsJsonArray("courseProgresses").get(0).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void failedTestIsRetakenAndAPassedOneShowsTheAnalysis() throws Exception {
        loginNewUser();
        Activity paper = start(openPaper("情绪从哪里来"));
        click(page(paper).getView(), R.id.btn_start_test);
        Activity guide = followStarted();
        click(page(guide).getView(), R.id.btn_start_test);
        Intent firstWork = waitForStarted();
        // Half the points (the choice right, the blanks wrong) is below the 60 % pass mark.
        Activity report = answer(start(firstWork), "对事件的看法", "事件", "想法");
        // A score of 50 turns the report button into the retake action.
        assertEquals("50", ((TextView) view(report, R.id.tv_score)).getText().toString());
        assertEquals("重新做题", ((TextView) view(report, R.id.btn_detail)).getText().toString());

        // Retaking finishes the report and starts a new work with a different `wkId` from the
        // first attempt.
        click(page(report).getView(), R.id.btn_detail);
        Intent secondWork = waitForStarted();
        assertTrue(report.isFinishing());
        assertTrue(secondWork.getLongExtra("wkId", 0) != firstWork.getLongExtra("wkId", 0));
        report = answer(start(secondWork), "对事件的看法", "认知", "行为");
        // Passing on the retake turns the same button into the view-answers action.
        assertEquals("查看答案", ((TextView) view(report, R.id.btn_detail)).getText().toString());

        click(page(report).getView(), R.id.btn_detail);
        Activity analysis = followStarted();
        assertTrue(page(analysis) instanceof AnalysisFragment);
        assertTrue(web(view(analysis, R.id.web_view)).contains("ABC理论"));
        click(page(analysis).getView(), R.id.btn_do_work);
        // The analysis page's button opens `WorkActivity` again.
        assertEquals(WorkActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }

    @Test
    public void learningLogListsThePapersStartedAndOpensTheirCourse() throws Exception {
        loginNewUser();
        // Registered before the log opens, so the progress event from its first load is counted.
        Events events = new Events();
        EventBus.getDefault().register(events);
        click(mainTab(3).getView(), R.id.fl_course);
        Intent mine = nextStarted();
        Activity log = start(mine);
        assertTrue(page(log) instanceof MyCourseFragment);
        // The empty state is only checked after at least one `MyCourseProgressEvent` shows that
        // the load has finished.
        waitFor("the empty log", () -> events.count > 0);
        assertTrue(has(view(log, R.id.recycler_view), "暂无数据"));

        // Paper 111 passed, then 121 started, on another device.
        long wkId = new JsonParser().parse(api("abct/startWorK", "{\"busiId\":111}")).getAsJsonObject().get("wkId").getAsLong();
        // Both questions of paper 111 are answered under that `wkId`, and the report request comes
        // last. The log expects 111 to show as finished and 121 as in progress.
        api("abct/submitAns", "{\"queId\":1111,\"ans\":\"11112\",\"wkId\":" + wkId + "}");
        api("abct/submitAns", "{\"queId\":1112,\"ans\":\"认知,行为\",\"wkId\":" + wkId + "}");
        api("abct/courseReport", "{\"wkId\":" + wkId + "}");
        api("abct/startWorK", "{\"busiId\":121}");
        // The same intent is started again, so a new log page loads with the updated server state.
        log = start(mine);
        RecyclerView list = view(log, R.id.recycler_view);
        waitFor("the log", () -> list.getAdapter().getItemCount() == 2);
        View started = row(list, R.id.tv_desp, "呼吸放松法");
        // Both the status and the course title are read from the row of the started paper.
        assertEquals("正在学习", ((TextView) started.findViewById(R.id.tv_staus)).getText().toString());
        assertEquals("情绪管理入门", ((TextView) started.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("结束学习", ((TextView) row(list, R.id.tv_desp, "情绪从哪里来").findViewById(R.id.tv_staus)).getText().toString());

        started.performClick();
        Intent intent = nextStarted();
        assertEquals(CourseDetailFragment.class.getName(), intent.getStringExtra("type"));
        // Tapping a log row opens the course detail for the course the paper belongs to, course 1.
        assertEquals(1, ((BasCourse) intent.getBundleExtra("bundle").getParcelable("basCourse")).courseId);
    }

    /**
     * Counts `MyCourseProgressEvent` posts; `count` is read by the test's wait condition.
     */
    public static class Events {
        int count;

        @Subscribe
        public void on(MyCourseProgressEvent event) {
            count++;
        }
    }

    private static String api(String method, String json) throws Exception {
        // Returns the raw response body. Callers that need fields parse it with `JsonParser`.
        return call(method, json, ISATApplication.getToken());
    }

    /** Opens the main page as the login page does and taps bottom tab i; returns its page. */
    private static Fragment mainTab(int i) {
        // `startMainActivity` is given a freshly built activity to start from, and `followStarted`
        // launches the `MainActivity` it asked for.
        IntentHelper.startMainActivity(Robolectric.buildActivity(Activity.class).setup().get());
        MainActivity main = followStarted();
        ((ViewGroup) main.findViewById(R.id.alphaIndicator)).getChildAt(i).performClick();
        // Lets the tab switch settle before the pager's current item is read.
        idleFor(100);
        ViewPager pager = main.findViewById(R.id.mViewPager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** A page opened as IntentHelper opens it (ISatCommonActivity with "type" and "bundle"). */
    private static Activity page(Class<? extends Fragment> type, Bundle args) {
        return start(intent(type, args));
    }

    private static Intent intent(Class<? extends Fragment> type, Bundle args) {
        // The intent has the same shape the pages use among themselves: the fragment's class name
        // under "type" and its arguments under "bundle".
        return new Intent(RuntimeEnvironment.getApplication(), ISatCommonActivity.class)
                .putExtra("type", type.getName()).putExtra("bundle", args);
    }

    /** Opens course 1 as the course list does and taps a paper; returns the intent for the paper page. */
    private static Intent openPaper(String name) {
        // Only `courseId` is set on the `BasCourse`; the detail page loads the rest. It waits for
        // the same 5 rows that the first test sees before any category is tapped.
        BasCourse course = new BasCourse();
        course.courseId = 1;
        Bundle args = new Bundle();
        args.putParcelable("basCourse", course);
        Activity detail = page(CourseDetailFragment.class, args);
        RecyclerView rows = view(detail, R.id.rv_category);
        waitFor("the papers", () -> rows.getAdapter().getItemCount() == 5);
        row(rows, R.id.tv_paper_name, name).performClick();
        return nextStarted();
    }

    /** Answers paper 111 in the work activity: the choice, next, the blanks, submit; returns the report page. */
    private static Activity answer(Activity work, String choice, String... blanks) {
        // The choice is picked by row text, and committing must move the page to question 2 before
        // the blanks are filled.
        row(question(work).findViewById(R.id.rv_list), R.id.tv_content, choice).performClick();
        click(question(work), R.id.btn_commit);
        waitFor("the second question",
                () -> "第2题".equals(((TextView) question(work).findViewById(R.id.tv_que_no)).getText().toString()));
        RecyclerView fills = question(work).findViewById(R.id.rv_list);
        // Blank i is typed into adapter position i + 1, so position 0 is skipped. For two blanks,
        // positions 1 and 2 are filled.
        for (int i = 0; i < blanks.length; i++) {
            ((TextView) fills.findViewHolderForAdapterPosition(i + 1).itemView.findViewById(R.id.et_content)).setText(blanks[i]);
        }
        click(question(work), R.id.btn_commit);
        // After the last commit the work activity finishes and the next started intent is the
        // report page.
        Activity report = start(waitForStarted());
        assertTrue(work.isFinishing());
        assertTrue(page(report) instanceof ReportFragment);
        return report;
    }

    /** The question page on screen. */
    private static View question(Activity work) {
        // The question on screen is the fragment whose user-visible hint is set. An
        // `AssertionError` is thrown if no fragment has it.
        for (Fragment f : ((WorkActivity) work).getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint()) {
                return f.getView();
            }
        }
        throw new AssertionError("no question page");
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T view(Activity activity, int id) {
        // Unchecked: a view of another type fails with a `ClassCastException` at the caller's
        // assignment, not here.
        return (T) activity.getWindow().getDecorView().findViewById(id);
    }

    /** Scrolls the list to the row whose view {@code id} shows this text, scanning again until the list has settled. */
    private static View row(RecyclerView list, int id, String text) {
        View[] found = new View[1];
        // Each poll scrolls to every position in turn and idles 10 ms so the holder gets bound;
        // positions without a holder are skipped. It returns the row's `itemView`, not the
        // matching `TextView`.
        waitFor("a row showing " + text, () -> {
            for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
                list.scrollToPosition(p);
                idleFor(10);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
                View v = holder == null ? null : holder.itemView.findViewById(id);
                if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                    found[0] = holder.itemView;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static boolean has(View v, String text) {
        // Searches depth first and only counts `TextView`s that are shown and match the text
        // exactly.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (has(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The page last loaded into the WebView at or under this view. */
    private static String web(View v) {
        // Searches depth first and returns the data last loaded into the first `WebView` found, or
        // null when there is no `WebView`.
        if (v instanceof WebView) {
            return shadowOf((WebView) v).getLastLoadData().data;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String page = web(((ViewGroup) v).getChildAt(i));
            if (page != null) {
                return page;
            }
        }
        return null;
    }

    private static int star(View progressRow) {
        // Returns the resource id the star drawable was created from, so tests compare it with
        // `R.drawable` ids.
        return shadowOf(((ImageView) progressRow.findViewById(R.id.img_start_red2)).getDrawable()).getCreatedFromResId();
    }
}
