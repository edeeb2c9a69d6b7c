/*
 * Tests the main page reached after login: its four tabs, the back key, the first-run help prompt,
 * the daily login reward and the app update dialog. `openMain` starts `MainActivity` the way the
 * login page does, and `tab` switches the bottom tabs. `Events` records every `BaseEvent` posted
 * on the default `EventBus`, and tests wait on it to know when a server reply has been handled.
 * Dialogs are found among Robolectric's shown dialogs through `showing`, which gives null when
 * none of the type is up.
 */
package psy.brian.com.psychologist.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import psy.brian.com.psychologist.AppTestBase;
import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.CheckVerRespData;
import psy.brian.com.psychologist.model.entity.News;
import psy.brian.com.psychologist.model.entity.course.BasCourse;
import psy.brian.com.psychologist.model.entity.user.UserInfo;
import psy.brian.com.psychologist.model.event.BaseEvent;
import psy.brian.com.psychologist.model.event.CheckVerEvent;
import psy.brian.com.psychologist.model.event.ScoreRuleListEvent;
import psy.brian.com.psychologist.model.event.VoteEvent;
import psy.brian.com.psychologist.ui.account.ScoreDetailFragment;
import psy.brian.com.psychologist.ui.activity.MainActivity;
import psy.brian.com.psychologist.ui.base.course.CourseDetailFragment;
import psy.brian.com.psychologist.ui.fragment.CourseFragment;
import psy.brian.com.psychologist.ui.fragment.FeaturedFragment;
import psy.brian.com.psychologist.ui.fragment.HomeFragment;
import psy.brian.com.psychologist.ui.fragment.MineFragment;
import psy.brian.com.psychologist.ui.homemore.NewsMoreFragment;
import psy.brian.com.psychologist.ui.presenter.AppUpdatePresenter;
import psy.brian.com.psychologist.ui.widget.dialog.HelpDialog;
import psy.brian.com.psychologist.ui.widget.dialog.SignInDialog;
import psy.brian.com.psychologist.ui.widget.dialog.TwoButtonDialog;
import psy.brian.com.psychologist.util.DateUtil;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.util.PrefsHelper;

/** The main page a login leads to (the ends of J1 and J3), its four tabs, the login reward (J55), the update (J63) and
 * the first-run help prompt (J66). */
public class MainTest extends AppTestBase {

    /** Opens MainActivity with the intent the login page and the splash start. */
    static MainActivity openMain() {
        IntentHelper.startMainActivity(Robolectric.buildActivity(Activity.class).setup().get());
        return followStarted();
    }

    /** Taps bottom tab i and answers its page. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(MainActivity main, int i) {
        ((ViewGroup) main.findViewById(R.id.alphaIndicator)).getChildAt(i).performClick();
        idleFor(100);
        ViewPager pager = main.findViewById(R.id.mViewPager);
        // Confirms that the tap actually moved the pager before its item is returned.
        assertEquals(i, pager.getCurrentItem());
        return (T) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
    }

    static <T extends Dialog> T showing(Class<T> type) {
        // Returns the first shown dialog of the type (subclasses included) that is still showing,
        // or null.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                return type.cast(d);
            }
        }
        return null;
    }

    /** Taps row i (data position) of a list page. */
    static void tapRow(RecyclerView list, int i) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // Measuring and then laying out at 1080 by 100000 pixels gives every row a view holder.
        // The position adds the adapter's header count: with one header, data row 1 is position 2.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 100000);
        list.findViewHolderForAdapterPosition(i + adapter.getHeaderLayoutCount()).itemView.performClick();
        idleFor(100);
    }

    static BaseQuickAdapter<?, ?> listOf(Fragment page, int id) {
        // Assumes the list's adapter is a `BaseQuickAdapter`; any other adapter fails the cast.
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) page.getView().findViewById(id)).getAdapter();
    }

    @Test
    public void loginLeadsToTheFourTabs() throws Exception {
        loginNewUser();
        MainActivity main = openMain();

        HomeFragment home = tab(main, 0);
        BaseQuickAdapter<?, ?> feed = listOf(home, R.id.recycler_view);
        // The feed item is polled until it arrives; its type name and the more page's `typeId`
        // 1012008 identify the first section.
        waitFor("the home feed", () -> feed.getItem(0) != null);
        News first = (News) feed.getItem(0);
        assertEquals("文章推荐", first.typeName);
        tapRow((RecyclerView) home.getView().findViewById(R.id.recycler_view), 0);
        Intent more = nextStarted();
        assertEquals(NewsMoreFragment.class.getName(), more.getStringExtra("type"));
        assertEquals(1012008L, more.getBundleExtra("bundle").getLong("typeId"));

        FeaturedFragment featured = tab(main, 1);
        ViewPager categories = featured.getView().findViewById(R.id.viewpager);
        // The featured tab holds 4 category pages, and page 1's title is checked.
        assertEquals(4, categories.getAdapter().getCount());
        assertEquals("视频", categories.getAdapter().getPageTitle(1).toString());

        CourseFragment courses = tab(main, 2);
        BaseQuickAdapter<?, ?> list = listOf(courses, R.id.recycler_view);
        waitFor("the courses", () -> list.getItem(1) != null);
        BasCourse course = (BasCourse) list.getItem(1);
        assertEquals("情绪管理入门", course.name);
        tapRow((RecyclerView) courses.getView().findViewById(R.id.recycler_view), 1);
        Intent detail = nextStarted();
        assertEquals(CourseDetailFragment.class.getName(), detail.getStringExtra("type"));

        assertTrue(tab(main, 3) instanceof MineFragment);

        // Back on the main page must send a home intent and leave the activity open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void helpPromptYesIsSentAndNotAskedAgain() throws Exception {
        loginNewUser();
        // Created before `openMain`, so events posted while the page starts are captured.
        Events events = new Events();
        openMain();
        HelpDialog help = showing(HelpDialog.class);
        click(help.getWindow().getDecorView(), R.id.dialog_btn_blue);
        waitFor("the server's answer", () -> events.of(VoteEvent.class).size() == 1);
        // The vote reply must carry `eventType` 1000, and the prompt must close.
        assertEquals(1000, events.of(VoteEvent.class).get(0).eventType);
        assertFalse(help.isShowing());

        openMain();
        // Once answered, the prompt does not appear on the next opening.
        assertNull(showing(HelpDialog.class));
    }

    @Test
    public void helpPromptLaterSendsNothing() throws Exception {
        loginNewUser();
        Events events = new Events();
        openMain();
        HelpDialog help = showing(HelpDialog.class);
        click(help.getWindow().getDecorView(), R.id.dialog_btn_orange);
        assertFalse(help.isShowing());
        // There is no event to wait for here, so one second of wall-clock time passes before
        // checking that no `VoteEvent` was posted.
        long later = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > later);
        assertTrue(events.of(VoteEvent.class).isEmpty());
    }

    /** Collects the events the app's presenters post. */
    public static class Events {
        /**
         * Every `BaseEvent` delivered while registered. `EventBus`'s event inheritance routes
         * subclasses to this handler too.
         */
        final List<BaseEvent> all = new ArrayList<>();

        Events() {
            // Registers in the constructor, so events are only collected from the moment of
            // construction.
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void onEvent(BaseEvent e) {
            all.add(e);
        }

        List<BaseEvent> of(Class<?> type) {
            // Filters by `isInstance`, so subclasses of the given type are included.
            List<BaseEvent> out = new ArrayList<>();
            for (BaseEvent e : all) {
                if (type.isInstance(e)) {
                    out.add(e);
                }
            }
            return out;
        }
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void firstOpeningOfTheDayShowsTheLoginRewardOnceAfterTheHelpPrompt() throws Exception {
        loginNewUser();
        Events events = new Events();
        openMain();
        // Once the score rules have arrived, the reward still waits behind the help prompt.
        // Dismissing the prompt with the orange button brings up the reward with 20 points.
        waitFor("the score rules", () -> events.of(ScoreRuleListEvent.class).size() == 1);
        assertNull(showing(SignInDialog.class));
        click(showing(HelpDialog.class).getWindow().getDecorView(), R.id.dialog_btn_orange);
        SignInDialog reward = showing(SignInDialog.class);
        assertEquals("获得 20 积分", text(reward, R.id.tv_signin_success));
        // The reward's link closes the dialog and opens the score detail with the current user's
        // `UserInfo`.
        click(reward.getWindow().getDecorView(), R.id.tv_go_score_detail);
        assertFalse(reward.isShowing());
        Intent detail = nextStarted();
        assertEquals(ScoreDetailFragment.class.getName(), detail.getStringExtra("type"));
        UserInfo user = detail.getBundleExtra("bundle").getParcelable("userInfo");
        assertEquals(ISATApplication.getCurrentUserId(), user.id);
        String scores = call("user/getUserScoreList", "{}", ISATApplication.getToken());
        // The server's score list must show a total of 20 and a one-day login streak.
        assertTrue(scores, scores.contains("\"totalScore\":20") && scores.contains("连续登录1天"));

        openMain();
        // A second opening on the same day gets the score rules again but no reward.
        waitFor("the score rules again", () -> events.of(ScoreRuleListEvent.class).size() == 2);
        assertNull(showing(SignInDialog.class));
    }

    @Test
    public void loginRewardFollowsTheStreakKeptOnThisDevice() throws Exception {
        loginNewUser();
        Events events = new Events();
        Context app = RuntimeEnvironment.getApplication();
        // The help prompt is switched off so it cannot hold the reward back. The key
        // "lastShowToastDate" plus the user id stores the last day the reward was shown, in
        // `DateUtil.formatDate` form.
        PrefsHelper.putBoolean(app, "isShowHelpDialog", false);
        String shown = "lastShowToastDate" + ISATApplication.getCurrentUserId();
        long day = 24 * 3600 * 1000L;
        // A stored day three days back produces no reward dialog.
        PrefsHelper.putString(app, shown, DateUtil.formatDate(System.currentTimeMillis() - 3 * day));
        openMain();
        waitFor("the score rules", () -> events.of(ScoreRuleListEvent.class).size() == 1);
        assertNull(showing(SignInDialog.class));

        // A stored day one day back produces a 30-point reward and stores today's date.
        PrefsHelper.putString(app, shown, DateUtil.formatDate(System.currentTimeMillis() - day));
        openMain();
        waitFor("the score rules again", () -> events.of(ScoreRuleListEvent.class).size() == 2);
        assertEquals("获得 30 积分", text(showing(SignInDialog.class), R.id.tv_signin_success));
        assertEquals(DateUtil.formatNow(), PrefsHelper.getString(app, shown));
    }

    @Test
    public void updateDialogDownloadsTheApkAndOpensTheInstaller() throws Exception {
        loginNewUser();
        MainActivity main = openMain();
        // The update dialog is polled until the version check has been answered.
        waitFor("the update dialog", () -> showing(TwoButtonDialog.class) != null);
        TwoButtonDialog update = showing(TwoButtonDialog.class);
        assertEquals("发现新版本", text(update, R.id.dialog_text_prefix));
        assertTrue(text(update, R.id.dialog_text).contains("新增课程小测"));
        // The blue button closes the dialog and posts notification 1001 while the download runs.
        update.findViewById(R.id.dialog_btn_blue).performClick();
        assertFalse(update.isShowing());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE));
        assertNotNull(notifications.getNotification(1001));

        // When the download finishes an install intent is started: `ACTION_VIEW` with the
        // package-archive MIME type.
        waitFor("the installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent installer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The downloaded file is opened as a zip, and its `assets/version.txt` must start with
        // "1.1.0".
        try (ZipFile apk = new ZipFile(installer.getData().getPath())) {
            assertTrue(new String(apk.getInputStream(apk.getEntry("assets/version.txt")).readAllBytes(), "UTF-8").startsWith("1.1.0"));
        }
    }

    @Test
    public void noDialogWhenTheInstalledBuildIsTheNewest() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // The installed package's `versionCode` is raised to 2 before login, so the check runs
        // against it.
        info.versionCode = 2;
        shadowOf(app.getPackageManager()).installPackage(info);
        loginNewUser();
        Events events = new Events();
        openMain();
        waitFor("the version check", () -> events.of(CheckVerEvent.class).size() == 1);
        // The version-check reply arrives with `eventType` 1000, and no update dialog is shown.
        assertEquals(1000, events.of(CheckVerEvent.class).get(0).eventType);
        assertNull(showing(TwoButtonDialog.class));
    }

    @Test
    public void forcedUpdateCanOnlyBeTaken() throws Exception {
        loginNewUser();
        MainActivity main = openMain();
        // A forced update is built directly, with `isForce` 1 and the apk URL on the test server,
        // and shown through the presenter.
        CheckVerRespData data = new CheckVerRespData();
        data.isForce = 1;
        data.url = server.baseUrl() + "apk/psychologist.apk";
        new AppUpdatePresenter().showUpdateDialog(data, main);
        TwoButtonDialog update = (TwoButtonDialog) ShadowDialog.getLatestDialog();
        // Only the blue button remains, and the dialog cannot be cancelled.
        assertEquals(View.VISIBLE, update.findViewById(R.id.dialog_btn_blue).getVisibility());
        assertEquals(View.GONE, update.findViewById(R.id.dialog_btn_orange).getVisibility());
        assertFalse(shadowOf(update).isCancelable());
    }
}
