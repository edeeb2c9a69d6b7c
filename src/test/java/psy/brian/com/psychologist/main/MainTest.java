package psy.brian.com.psychologist.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import psy.brian.com.psychologist.AppTestBase;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.News;
import psy.brian.com.psychologist.model.entity.course.BasCourse;
import psy.brian.com.psychologist.model.event.VoteEvent;
import psy.brian.com.psychologist.ui.activity.ISatCommonActivity;
import psy.brian.com.psychologist.ui.activity.MainActivity;
import psy.brian.com.psychologist.ui.base.course.CourseDetailFragment;
import psy.brian.com.psychologist.ui.fragment.CourseFragment;
import psy.brian.com.psychologist.ui.fragment.FeaturedFragment;
import psy.brian.com.psychologist.ui.fragment.HomeFragment;
import psy.brian.com.psychologist.ui.fragment.MineFragment;
import psy.brian.com.psychologist.ui.homemore.NewsMoreFragment;
import psy.brian.com.psychologist.ui.widget.dialog.HelpDialog;
import psy.brian.com.psychologist.util.IntentHelper;

/** The main page a login leads to (the ends of J1 and J3), its four tabs and its first-run help prompt (J66). */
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
        assertEquals(i, pager.getCurrentItem());
        return (T) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
    }

    static <T extends Dialog> T showing(Class<T> type) {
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
        list.measure(0, 0);
        list.layout(0, 0, 1080, 100000);
        list.findViewHolderForAdapterPosition(i + adapter.getHeaderLayoutCount()).itemView.performClick();
        idleFor(100);
    }

    static BaseQuickAdapter<?, ?> listOf(Fragment page, int id) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) page.getView().findViewById(id)).getAdapter();
    }

    @Test
    public void loginLeadsToTheFourTabs() throws Exception {
        loginNewUser();
        MainActivity main = openMain();

        HomeFragment home = tab(main, 0);
        BaseQuickAdapter<?, ?> feed = listOf(home, R.id.recycler_view);
        waitFor("the home feed", () -> feed.getItem(0) != null);
        News first = (News) feed.getItem(0);
        assertEquals("文章推荐", first.typeName);
        tapRow((RecyclerView) home.getView().findViewById(R.id.recycler_view), 0);
        Intent more = nextStarted();
        assertEquals(NewsMoreFragment.class.getName(), more.getStringExtra("type"));
        assertEquals(1012008L, more.getBundleExtra("bundle").getLong("typeId"));

        FeaturedFragment featured = tab(main, 1);
        ViewPager categories = featured.getView().findViewById(R.id.viewpager);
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

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void helpPromptYesIsSentAndNotAskedAgain() throws Exception {
        loginNewUser();
        Votes votes = new Votes();
        EventBus.getDefault().register(votes);
        openMain();
        HelpDialog help = showing(HelpDialog.class);
        help.findViewById(R.id.dialog_btn_blue).performClick();
        waitFor("the server's answer", () -> votes.events.size() == 1);
        assertEquals(1000, votes.events.get(0).eventType);
        assertFalse(help.isShowing());

        openMain();
        assertNull(showing(HelpDialog.class));
    }

    @Test
    public void helpPromptLaterSendsNothing() throws Exception {
        loginNewUser();
        Votes votes = new Votes();
        EventBus.getDefault().register(votes);
        openMain();
        HelpDialog help = showing(HelpDialog.class);
        help.findViewById(R.id.dialog_btn_orange).performClick();
        assertFalse(help.isShowing());
        long later = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > later);
        assertTrue(votes.events.isEmpty());
    }

    public static class Votes {
        final List<VoteEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(VoteEvent e) {
            events.add(e);
        }
    }
}
