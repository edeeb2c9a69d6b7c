/*
 * Checks favouriting from the detail pages, the favourites screen with its kind filter, the
 * pushed-article list and search, comparing the UI with social/myFavList queried as the logged-in
 * user. It reuses ArticleTest.openArticle, QuestionTest.waitForTag and the ContentTestBase
 * helpers. assertOpened inspects the intent the app starts and checks which page and id it
 * carries, without running that page.
 */
package psy.brian.com.psychologist.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.ui.account.PushArticleFragment;
import psy.brian.com.psychologist.ui.ask.detail.AskDetailFragment;
import psy.brian.com.psychologist.ui.ask.detail.NewsDetailFragment;
import psy.brian.com.psychologist.ui.ask.detail.TalkDetailFragment;
import psy.brian.com.psychologist.ui.ask.detail.WishDetailFragment;
import psy.brian.com.psychologist.ui.fragment.SearchFragment;
import psy.brian.com.psychologist.ui.mine.FavFragment;

/** J21 favourites on the detail pages, J60 the favourites list, J57 pushed articles, J59 search. */
public class FavouriteSearchTest extends ContentTestBase {

    /**
     * Returns the dataList of the current favourites for one busiType.
     */
    static JsonArray favourites(long type, String token) {
        return ask("social/myFavList", "{\"busiType\":" + type + "}", token).getAsJsonArray("dataList");
    }

    /**
     * Linear search for an entry whose busiId matches.
     */
    static boolean holds(JsonArray list, long busiId) {
        for (int i = 0; i < list.size(); i++) if (list.get(i).getAsJsonObject().get("busiId").getAsLong() == busiId) return true;
        return false;
    }

    @Test
    public void articlesQuestionsWishesAndTalksAreFavouredFromTheirPages() throws Exception {
        loginNewUser();
        // The article's favourite toggle is its count view: one tap favours it and raises the
        // count to 1, a second tap cancels.
        View article = root(ArticleTest.openArticle(108));
        click(article, R.id.tv_fav_num);
        waitForToast("收藏成功");
        waitFor("the count", () -> "1".equals(text(article, R.id.tv_fav_num)));
        assertTrue(holds(favourites(1005300110L, myToken()), 108));
        click(article, R.id.tv_fav_num);
        waitForToast("取消收藏成功");
        waitFor("the count", () -> "0".equals(text(article, R.id.tv_fav_num)));
        // Type 0 must come back empty here, since this fresh user has favoured nothing else so
        // far.
        assertEquals(0, favourites(0, myToken()).size());

        Activity question = open(AskDetailFragment.class, args("busiId", 202L));
        waitFor("the question", () -> !text(root(question), R.id.tv_title).isEmpty());
        // Questions, wishes and talks favour through the toolbar item toolbar_r_2, whose title
        // then switches to the cancel text.
        menu(question, R.id.toolbar_r_2);
        waitForToast("收藏成功");
        waitFor("the cancel menu", () -> "取消收藏".contentEquals(toolbarItem(question, R.id.toolbar_r_2)));
        Activity wish = open(WishDetailFragment.class, args("busiId", 401L));
        // The wish page adds its menu item only after loading, so the test waits for the item
        // before using it.
        waitFor("the wish menu", () -> toolbarItem(wish, R.id.toolbar_r_2) != null);
        menu(wish, R.id.toolbar_r_2);
        waitForToast("收藏成功");
        Activity talk = open(TalkDetailFragment.class, args("busiId", 301L));
        menu(talk, R.id.toolbar_r_2);
        waitForToast("收藏成功");
        // Each kind is recorded under its own busiType.
        assertTrue(holds(favourites(1005300114L, myToken()), 202));
        assertTrue(holds(favourites(1005300112L, myToken()), 401));
        assertTrue(holds(favourites(1005300115L, myToken()), 301));
    }

    static CharSequence toolbarItem(Activity activity, int id) {
        // Returns null while the page has not yet added the item.
        android.view.MenuItem item = ((android.support.v7.widget.Toolbar) root(activity).findViewById(R.id.toolbar)).getMenu().findItem(id);
        return item == null ? null : item.getTitle();
    }

    @Test
    public void myFavouritesFilterByKindOpenAndCancel() throws Exception {
        loginNewUser();
        // Each pair is a busiId and its busiType. They are added through the API, so the list
        // starts with exactly these three.
        long[][] favs = {{103, 1005300110L}, {201, 1005300114L}, {401, 1005300112L}};
        for (long[] f : favs) ask("social/addFav", "{\"busiId\":" + f[0] + ",\"busiType\":" + f[1] + "}", myToken());
        Activity list = open(FavFragment.class, null);
        RecyclerView rows = root(list).findViewById(R.id.recycler_view);
        waitForRow(rows, R.id.tv_title, "什么是正念冥想");
        waitForRow(rows, R.id.tv_title, "希望有人陪我每天晨跑");

        // action_commit opens the filter dialog, and btn_ask limits the list to questions, so the
        // article row disappears.
        menu(list, R.id.action_commit);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ask).performClick();
        waitFor("questions only", () -> row(rows, R.id.tv_title, "什么是正念冥想") == null);
        // Cancelling from the filtered list removes both the row and the backend record.
        row(rows, R.id.tv_title, "总是拖延怎么办？").findViewById(R.id.tv_cancel_fav).performClick();
        waitForToast("取消收藏成功");
        waitFor("the question gone", () -> row(rows, R.id.tv_title, "总是拖延怎么办？") == null);
        assertEquals(0, favourites(1005300114L, myToken()).size());

        // Picking btn_ask again brings the other kinds back, as the wish and article rows below
        // show.
        menu(list, R.id.action_commit);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ask).performClick();
        waitForRow(rows, R.id.tv_title, "希望有人陪我每天晨跑").performClick();
        assertOpened(WishDetailFragment.class, "busiId", 401);
        row(rows, R.id.tv_title, "什么是正念冥想").performClick();
        assertOpened(NewsDetailFragment.class, null, 103);
    }

    /**
     * The started intent carries the fragment class name in "type" and its arguments in "bundle".
     * A null key means the id is read from the News parcel that article pages take.
     */
    static void assertOpened(Class<?> page, String key, long id) {
        Intent next = nextStarted();
        assertEquals(page.getName(), next.getStringExtra("type"));
        android.os.Bundle args = next.getBundleExtra("bundle");
        assertEquals(id, key != null ? args.getLong(key) : ((psy.brian.com.psychologist.model.entity.News) args.getParcelable("news")).busiId);
    }

    @Test
    public void pushedArticlesOpen() throws Exception {
        loginNewUser();
        Activity list = open(PushArticleFragment.class, null);
        RecyclerView rows = root(list).findViewById(R.id.recycler_view);
        waitForRow(rows, R.id.tv_title, "新学期心理调适指南");
        // Opening a pushed article must reach the detail page with its title and subtitle loaded.
        waitForRow(rows, R.id.tv_title, "考试周压力自测").performClick();
        View page = root(followStarted());
        waitFor("the article", () -> "考试周压力自测".equals(text(page, R.id.tv_title)));
        assertEquals("- 学业压力 -", text(page, R.id.tv_title_sub));
    }

    @Test
    public void searchFindsArticlesAndPeopleAndKeepsTheKeyword() throws Exception {
        loginNewUser();
        Activity search = open(SearchFragment.class, null);
        View page = root(search);
        EditText key = page.findViewById(R.id.et_search);
        // An empty search only shows a toast; the hot tags still load below it.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索内容不能为空！", lastToast());
        QuestionTest.waitForTag(page, "睡眠");

        key.setText("正念");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = page.findViewById(R.id.rv_search_result);
        waitForRow(results, R.id.tv_title, "什么是正念冥想").performClick();
        assertOpened(NewsDetailFragment.class, null, 103);
        // The searched keyword shows up in the hot keys that another account sees.
        assertTrue(ask("social/hotKey", "{}", token(OTHER)).getAsJsonArray("keys").toString().contains("正念"));

        // Tapping a hot tag runs a search for that tag.
        QuestionTest.waitForTag(page, "睡眠").performClick();
        waitForRow(results, R.id.tv_title, "睡个好觉的七个习惯");
        type(page, R.id.et_search, "小林");
        click(page, R.id.img_search);
        // tv_heart_talk on a person row starts the chat activity directly.
        waitForRow(results, R.id.tv_user_name, "小林").findViewById(R.id.tv_heart_talk).performClick();
        assertEquals("psy.brian.com.psychologist.ui.activity.tim.ChatActivity", nextStarted().getComponent().getClassName());

        // img_cancel brings back the history, with the latest keyword at position 0; img_delete
        // removes a single entry.
        click(page, R.id.img_cancel);
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_search_history).getVisibility());
        RecyclerView history = page.findViewById(R.id.rv_search_history);
        assertEquals(0, history.getChildAdapterPosition(waitForRow(history, R.id.tv_title, "小林")));
        row(history, R.id.tv_title, "正念").findViewById(R.id.img_delete).performClick();
        waitFor("the key deleted", () -> row(history, R.id.tv_title, "正念") == null);
    }
}
