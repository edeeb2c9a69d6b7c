/*
 * Tests of profiles, follow lists and per-user content pages, with static helpers that the notice
 * tests also import. Pages are opened through IntentHelper from a ContextWrapper that adds
 * FLAG_ACTIVITY_NEW_TASK, then entered with followStarted. Lists are read through RecyclerView
 * children, so only rows that have been laid out count, and tests poll with waitFor until
 * asynchronous loads arrive. Accounts other than the app's own come from otherUser; its login
 * response holds both the token and the user, which tid, id and nick unpack.
 */
package psy.brian.com.psychologist.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.isat.lib.util.EncryptUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import psy.brian.com.psychologist.AppTestBase;
import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.ui.account.OtherUserFragment;
import psy.brian.com.psychologist.ui.ask.detail.AskDetailFragment;
import psy.brian.com.psychologist.ui.adapter.HeartTalkPagerAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.mine.FansFragment;
import psy.brian.com.psychologist.ui.mine.FollowingFragment;
import psy.brian.com.psychologist.ui.mine.HeartTalkFragment;
import psy.brian.com.psychologist.util.IntentHelper;

/** J51 profiles and following, J52 fans / following / people you may know, J53 a user's wishes and Q&As. */
public class PeopleTest extends AppTestBase {

    @Test
    public void followBackAFanFromTheFansListThenUnfollow() throws Exception {
        loginNewUser();
        long me = ISATApplication.getCurrentUserId();
        JsonObject b = otherUser();
        // The second user follows me, so the fans list holds one row.
        call("social/focusOn", "{\"userId\":" + me + ",\"status\":1}", tid(b));

        View fans = root(open(FansFragment.class.getName(), userArgs(me)));
        assertEquals("关注我的", text(fans, R.id.tv_center_title));
        View profile = root(clickRow(fans, R.id.rv_list2, 0));
        // Before any follow back, that user has no fans and follows one account, me.
        waitFor("the profile and its counts", () -> nick(b).equals(text(profile, R.id.tv_user_name))
                && "0".equals(text(profile, R.id.tv_fans_num)) && "1".equals(text(profile, R.id.tv_fouce_num)));

        // Following back raises their fan count to 1. It also hides the follow button and puts a
        // single unfollow item in the toolbar.
        click(profile, R.id.btn_fouce);
        waitFor("the fan count", () -> "1".equals(text(profile, R.id.tv_fans_num)));
        assertEquals("关注成功!", lastToast());
        waitFor("the unfollow menu", () -> menu(profile).size() == 1);
        assertEquals(View.GONE, profile.findViewById(R.id.btn_fouce).getVisibility());
        // From the server's view, my followed list now has one entry.
        assertEquals(1, total("social/concernedList", me, tid(b)));

        // Unfollowing through the menu restores the button and brings the fan count back to 0.
        menu(profile).performIdentifierAction(R.id.action_commit, 0);
        waitFor("the follow button", () -> profile.findViewById(R.id.btn_fouce).getVisibility() == View.VISIBLE);
        waitFor("the fan count", () -> "0".equals(text(profile, R.id.tv_fans_num)));
        assertEquals("取消关注成功!", lastToast());
        assertEquals(0, total("social/fansList", id(b), tid(b)));
    }

    @Test
    public void aProfileThatCannotLoadClosesWithAMessage() throws Exception {
        loginNewUser();
        // An id with no user makes the profile close itself with a load-failure toast.
        Activity profile = openProfile(987654321L);
        waitFor("the closing", profile::isFinishing);
        assertEquals("用户信息加载失败", lastToast());
    }

    @Test
    public void followingListSuggestsPeopleFollowedByThoseIFollow() throws Exception {
        loginNewUser();
        long me = ISATApplication.getCurrentUserId();
        JsonObject b = otherUser();
        call("social/focusOn", "{\"userId\":" + id(b) + ",\"status\":1}", ISATApplication.getToken());
        // The second user follows seeded user 21, so that account shows among the suggestions on
        // my following page.
        call("social/focusOn", "{\"userId\":21,\"status\":1}", tid(b));

        View following = root(open(FollowingFragment.class.getName(), userArgs(me)));
        assertEquals("我关注的", text(following, R.id.tv_center_title));
        waitFor("the lists", () -> rows(following, R.id.rv_list2) == 1 && rows(following, R.id.rv_list) == 3
                && nick(b).equals(rowText(following, R.id.rv_list2, 0, R.id.tv_name))
                && "陈晓".equals(rowText(following, R.id.rv_list, 0, R.id.tv_name)));

        Intent opened = clickRowIntent(following, R.id.rv_list, 0);
        assertEquals(OtherUserFragment.class.getName(), opened.getStringExtra("type"));
        assertEquals(21L, opened.getBundleExtra("bundle").getLong("userId"));
    }

    @Test
    public void profileTabsListTheUsersWishesAndQuestionsAndMineListsMyOwn() throws Exception {
        loginNewUser();
        JsonObject b = otherUser();
        call("publish/publishInfo", "{\"busiType\":1012002,\"title\":\"想学游泳\",\"resIds\":[]}", tid(b));
        call("publish/publishInfo", "{\"busiType\":1012001,\"title\":\"怎样早起？\",\"content\":\"总是起不来\"}", tid(b));
        call("publish/publishInfo", "{\"busiType\":1012001,\"title\":\"我的问题\",\"content\":\"内容\"}", ISATApplication.getToken());
        long question = JsonParser.parseString(call("publish/myAskList", "{\"busiType\":1012001}", tid(b)))
                .getAsJsonObject().getAsJsonArray("problemList").get(0).getAsJsonObject().get("busiId").getAsLong();

        // Mine → 动态: my own questions first, and an empty wish tab
        View mine = root(open(HeartTalkFragment.class.getName(), null));
        // The first tab of the HeartTalk page lists my own question only.
        waitFor("my questions", () -> rows(page(mine, 0)) == 1);
        assertEquals("我的问题", rowText(page(mine, 0), 0, R.id.tv_title));
        clickText(mine, "我的心愿");
        waitFor("the empty wishes", () -> {
            // page returns null until the wish fragment's view exists; the empty view is found by
            // its text two parents above that list.
            View empty = page(mine, 1) == null ? null : find((View) page(mine, 1).getParent().getParent(), "暂无数据");
            return empty != null && empty.isShown();
        });

        // someone's profile: ta的心愿 / ta的问答
        View profile = root(openProfile(id(b)));
        // The second user's profile lists their one wish on tab 0 and, after the ask tab is
        // tapped, their one question on tab 1.
        waitFor("the wishes", () -> rows(page(profile, 0)) == 1);
        click(profile, R.id.tv_ask);
        waitFor("the questions", () -> rows(page(profile, 1)) == 1);
        assertEquals("怎样早起？", rowText(page(profile, 1), 0, R.id.tv_title));
        Intent opened = clickRowIntent(page(profile, 1), 0);
        assertEquals(AskDetailFragment.class.getName(), opened.getStringExtra("type"));
        assertEquals(question, opened.getBundleExtra("bundle").getLong("busiId"));
        // back on 动态, my list is still mine
        assertEquals("我的问题", rowText(page(mine, 0), 0, R.id.tv_title));
    }

    // ---- helpers

    /** Opens a page as IntentHelper does from a screen (from outside an activity, hence the new-task flag). */
    static Activity open(String page, Bundle args) {
        IntentHelper.startCommonActivityWithBundle(outside(), page, args);
        return followStarted();
    }

    static Activity openProfile(long userId) {
        IntentHelper.startUserProfile(outside(), userId);
        return followStarted();
    }

    static ContextWrapper outside() {
        // Every startActivity through this wrapper adds FLAG_ACTIVITY_NEW_TASK, which a start from
        // a non-activity context needs.
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void startActivity(Intent intent) {
                super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
    }

    static Bundle userArgs(long userId) {
        // Pages that show a given user read it from the "userId" long in their arguments.
        Bundle args = new Bundle();
        args.putLong("userId", userId);
        return args;
    }

    /** Another user, registered and logged in on another device: {tid, user}. */
    static JsonObject otherUser() throws Exception {
        // A new phone registered with a fixed password and then logged in by API; the app's own
        // session is untouched.
        String phone = newPhone();
        register(phone, "secret1");
        return JsonParser.parseString(call("login/userLogin", "{\"account\":\"" + phone + "\",\"pwd\":\""
                + EncryptUtils.md5("secret1") + "\",\"loginType\":1003001}", null)).getAsJsonObject();
    }

    static String tid(JsonObject login) { return login.get("tid").getAsString(); }

    static long id(JsonObject login) { return login.getAsJsonObject("user").get("id").getAsLong(); }

    static String nick(JsonObject login) { return login.getAsJsonObject("user").get("nameNick").getAsString(); }

    /**
     * Reads the "total" field of a list call made for one user with the given token.
     */
    static int total(String method, long userId, String token) throws Exception {
        return JsonParser.parseString(call(method, "{\"userId\":" + userId + "}", token)).getAsJsonObject().get("total").getAsInt();
    }

    static View root(Activity activity) { return activity.getWindow().getDecorView(); }

    static android.view.Menu menu(View root) { return ((Toolbar) root.findViewById(R.id.toolbar)).getMenu(); }

    /** The list on page i of the screen's pager (null until the page exists). */
    static RecyclerView page(View root, int i) {
        ViewPager pager = root.findViewById(R.id.viewpager);
        // The adapter's fragment list is indexed by pager page; an entry, or its rootView, is null
        // until that page has been created.
        BaseFragment page = ((HeartTalkPagerAdapter) pager.getAdapter()).getFragments().get(i);
        return page == null || page.rootView == null ? null : page.rootView.findViewById(R.id.recycler_view);
    }

    /** The row at this adapter position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // Scrolling first makes the holder exist; if the position is still not laid out after the
        // 100 ms idle, findViewHolderForAdapterPosition returns null and this throws.
        list.scrollToPosition(position);
        idleFor(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row that shows this text, as a finger on it would. */
    static void clickText(View root, String text) {
        View v = find(root, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    static View find(View root, String text) {
        // Depth-first search in child order for an exact text match; it returns the first match,
        // or null when none is found.
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        return null;
    }

    static int rows(View root, int list) { return rows((RecyclerView) root.findViewById(list)); }

    /**
     * -1 for a missing list, so waitFor count checks fail instead of throwing.
     */
    static int rows(RecyclerView list) { return list == null ? -1 : list.getChildCount(); }

    static String rowText(View root, int list, int row, int id) { return rowText((RecyclerView) root.findViewById(list), row, id); }

    static String rowText(RecyclerView list, int row, int id) { return text(list.getChildAt(row), id); }

    static Activity clickRow(View root, int list, int row) {
        return start(clickRowIntent(root, list, row));
    }

    static Intent clickRowIntent(View root, int list, int row) { return clickRowIntent((RecyclerView) root.findViewById(list), row); }

    static Intent clickRowIntent(RecyclerView list, int row) {
        // Waits until the row exists and is not the empty-state placeholder, then taps it and
        // returns the intent it started.
        waitFor("the list row", () -> list.getChildCount() > row && list.getChildAt(row).findViewById(R.id.tv_empty) == null);
        list.getChildAt(row).performClick();
        return nextStarted();
    }
}
