/*
 * Drives the article list, article detail page, comment list and share dialog, and checks each
 * visible result against the backend's JSON, mostly fetched with the OTHER account's token. The
 * static helpers build request bodies by string concatenation. article reads the detail object,
 * comments lists comments under a sort type, and comment posts one and returns an id. Each test
 * logs in a fresh user and appends its phone number to comment text, so rows stay unique among
 * comments left on the same articles by earlier tests. openArticle and commentList return only
 * once the page has data, so callers can read views straight away.
 */
package psy.brian.com.psychologist.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.News;
import psy.brian.com.psychologist.ui.ask.detail.CommentListFragment;
import psy.brian.com.psychologist.ui.ask.detail.NewsDetailFragment;
import psy.brian.com.psychologist.ui.homemore.NewsMoreFragment;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;
import psy.brian.com.psychologist.ui.widget.dialog.ShareDialog;

/** J15 articles, J16–J20 their comments, likes, deletions and reports, J22 sharing. */
public class ArticleTest extends ContentTestBase {
    /**
     * The busiType that every test here passes together with an article id to the comment list and
     * add-comment calls.
     */
    static final long NEWS_COMMENT = 1013004L;

    /**
     * Builds a News that carries only busiId and passes it under the key "news". The title stays
     * empty until the detail has loaded, so waiting for a non-empty title means the page holds its
     * data.
     */
    static Activity openArticle(long id) {
        News news = new News();
        news.busiId = id;
        Activity detail = open(NewsDetailFragment.class, args("news", news));
        waitFor("the article", () -> !text(root(detail), R.id.tv_title).isEmpty());
        return detail;
    }

    /**
     * The tests read num2 from this object as the comment count and num3 as the read count.
     */
    static JsonObject article(long id, String token) {
        return ask("news/newsDetail", "{\"newsId\":" + id + "}", token).getAsJsonObject("newsInfo");
    }

    /**
     * Returns the commentList array for one item under the given sort type; callers always pass 0
     * except in the sorting test, which sorts in the UI instead.
     */
    static JsonArray comments(long id, long type, int sort, String token) {
        return ask("social/commentList", "{\"busiId\":" + id + ",\"busiType\":" + type + ",\"sortType\":" + sort + "}", token)
                .getAsJsonArray("commentList");
    }

    /**
     * Takes the id of the first entry of sort type 0 as the comment just added.
     */
    static long comment(long id, long type, String text, String token) {
        ask("social/addComment", "{\"busiId\":" + id + ",\"busiType\":" + type + ",\"comment\":\"" + text + "\"}", token);
        return comments(id, type, 0, token).get(0).getAsJsonObject().get("id").getAsLong();
    }

    /** The article's comment list, opened from its comment count. */
    static RecyclerView commentList(long id) {
        // Goes through the detail page instead of opening CommentListFragment directly, so the
        // list gets the arguments the detail page passes to it.
        Activity detail = openArticle(id);
        click(root(detail), R.id.tv_comment_num);
        Activity list = followStarted();
        // Fails early if the comment count led to some other page.
        assertTrue(page(list) instanceof CommentListFragment);
        return root(list).findViewById(R.id.recycler_view);
    }

    @Test
    public void aListedArticleOpensWithItsContentAndCountsTheRead() throws Exception {
        loginNewUser();
        // The read count is taken before the visit, so the later +1 can only come from this user
        // opening the article.
        int reads = article(103, token(OTHER)).get("num3").getAsInt();
        Activity list = open(NewsMoreFragment.class, args("typeId", 1012010L, "typeName", "科普卫星会"));
        assertEquals("科普卫星会", text(root(list), R.id.tv_center_title));

        waitForRow(root(list).findViewById(R.id.recycler_view), R.id.tv_title, "什么是正念冥想").performClick();
        Activity detail = followStarted();
        View page = root(detail);
        waitFor("the article", () -> "什么是正念冥想".equals(text(page, R.id.tv_title)));
        assertEquals("- 正念 -", text(page, R.id.tv_title_sub));
        assertEquals("作者：-", text(page, R.id.tv_author));
        assertEquals("0", text(page, R.id.tv_fav_num));
        // The body is loaded into a WebView as data rather than shown in a TextView, so the
        // shadow's last loaded data is searched for a phrase.
        assertTrue(shadowOf(find(page, WebView.class)).getLastLoadData().data.contains("正念冥想是一种"));
        // Reads are counted asynchronously, so the backend is polled until it reports exactly one
        // more read.
        waitFor("the read counted", () -> article(103, token(OTHER)).get("num3").getAsInt() == reads + 1);
    }

    @Test
    public void videoAndAudioArticlesPlayAndAVideoWithoutItsFileSaysSo() throws Exception {
        loginNewUser();
        Activity list = open(NewsMoreFragment.class, args("typeId", 1012010L, "typeName", "科普卫星会"));
        RecyclerView rows = root(list).findViewById(R.id.recycler_view);
        // Both items are expected to play. The player is ready when videoProgress exists and is
        // hidden, and the background image and error text must then stay hidden.
        for (String title : new String[]{"五分钟放松训练", "睡前冥想引导"}) {
            waitForRow(rows, R.id.tv_title_sub, title).performClick();
            View page = root(followStarted());
            waitFor("the player ready", () -> page.findViewById(R.id.videoProgress) != null
                    && page.findViewById(R.id.videoProgress).getVisibility() == View.GONE);
            assertEquals(View.GONE, page.findViewById(R.id.img_bg).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.tv_error_content).getVisibility());
        }

        // This item has no media file, so both a toast and the inline error text must appear.
        waitForRow(rows, R.id.tv_title_sub, "呼吸放松练习").performClick();
        View page = root(followStarted());
        waitForToast("视频地址不存在...");
        assertEquals("视频地址不存在", text(page, R.id.tv_error_content));
    }

    @Test
    public void aCommentIsSentWithEnterAndCounted() throws Exception {
        String phone = loginNewUser();
        int before = article(101, token(OTHER)).get("num2").getAsInt();
        View page = root(openArticle(101));
        // The page has to show the backend's count before the test posts, otherwise the +1 check
        // below could pass on a stale value.
        waitFor("the comment count", () -> text(page, R.id.tv_comment_num).equals(String.valueOf(before)));

        // Enter on an empty field must only show the empty-content toast and send nothing.
        pressEnter(page, R.id.et_comment);
        assertEquals("评论内容不能为空", lastToast());
        type(page, R.id.et_comment, "写得真好" + phone);
        pressEnter(page, R.id.et_comment);
        waitForToast("评论成功！");
        // After success the count goes up by one locally and the input is cleared.
        assertEquals(String.valueOf(before + 1), text(page, R.id.tv_comment_num));
        assertEquals("", text(page, R.id.et_comment));
        assertEquals("写得真好" + phone, comments(101, NEWS_COMMENT, 0, token(OTHER)).get(0).getAsJsonObject().get("comment").getAsString());
    }

    @Test
    public void allCommentsSortByLikesOrByTime() throws Exception {
        String phone = loginNewUser();
        String other = token(OTHER);
        // OTHER writes the older comment and then likes it, so like order and time order disagree:
        // the liked comment comes first by likes and the later one comes first by time.
        long liked = comment(102, NEWS_COMMENT, "先发的" + phone, other);
        comment(102, NEWS_COMMENT, "后发的" + phone, myToken());
        ask("social/voteBusiLog", "{\"busiId\":" + liked + ",\"busiType\":1005200102}", other);

        RecyclerView rows = commentList(102);
        View first = waitForRow(rows, R.id.tv_content, "先发的" + phone);
        // The default order puts the liked comment above the newer one.
        assertTrue(rows.getChildAdapterPosition(first) < rows.getChildAdapterPosition(row(rows, R.id.tv_content, "后发的" + phone)));
        // rbt_new switches the list to newest first.
        click(rows.getRootView(), R.id.rbt_new);
        // The null check covers the moment while the list reloads and the row is not yet laid out.
        waitFor("newest first", () -> row(rows, R.id.tv_content, "后发的" + phone) != null && rows.getChildAdapterPosition(row(rows, R.id.tv_content, "后发的" + phone))
                < rows.getChildAdapterPosition(row(rows, R.id.tv_content, "先发的" + phone)));
    }

    /**
     * Scans the sort-0 list for the id and returns null when it is absent, which the deletion test
     * relies on. The list is fetched again on every iteration.
     */
    static JsonObject commentOn(long id, long type, long commentId, String token) {
        for (int i = 0; i < comments(id, type, 0, token).size(); i++) {
            JsonObject c = comments(id, type, 0, token).get(i).getAsJsonObject();
            if (c.get("id").getAsLong() == commentId) return c;
        }
        return null;
    }

    @Test
    public void aLikeShowsPlusOneAndASecondTapTakesItBack() throws Exception {
        String phone = loginNewUser();
        String other = token(OTHER);
        // OTHER writes the comment, so the like comes from the logged-in user.
        long id = comment(103, NEWS_COMMENT, "点个赞吧" + phone, other);
        RecyclerView rows = commentList(103);
        View good = waitForRow(rows, R.id.tv_content, "点个赞吧" + phone).findViewById(R.id.tv_good);

        good.performClick();
        assertEquals("谢谢支持", lastToast());
        // The "+1" appears in a popup, which is the last window added to the activity's window
        // manager.
        assertEquals("+1", find(lastWindow((Activity) good.getContext()), TextView.class).getText().toString());
        waitFor("the like counted", () -> "1".equals(text(row(rows, R.id.tv_content, "点个赞吧" + phone), R.id.tv_good)));
        assertEquals(1, commentOn(103, NEWS_COMMENT, id, other).get("likeNum").getAsInt());

        // Records the toast count so the test can prove that taking the like back shows no toast.
        int toasts = ShadowToast.shownToastCount();
        // The row is looked up again because the adapter may rebind its views after the refresh.
        row(rows, R.id.tv_content, "点个赞吧" + phone).findViewById(R.id.tv_good).performClick();
        waitFor("the like taken back", () -> "0".equals(text(row(rows, R.id.tv_content, "点个赞吧" + phone), R.id.tv_good)));
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(0, commentOn(103, NEWS_COMMENT, id, other).get("likeNum").getAsInt());
    }

    @Test
    public void onlyMyOwnCommentCanBeDeleted() throws Exception {
        String phone = loginNewUser();
        comment(103, NEWS_COMMENT, "别人的" + phone, token(OTHER));
        long mine = comment(103, NEWS_COMMENT, "我的" + phone, myToken());
        RecyclerView rows = commentList(103);

        // Another user's comment must not open the delete dialog on a long press.
        waitForRow(rows, R.id.tv_content, "别人的" + phone).performLongClick();
        assertNull(ShadowDialog.getLatestDialog());
        waitForRow(rows, R.id.tv_content, "我的" + phone).performLongClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForToast("评论删除成功");
        waitFor("the row gone", () -> row(rows, R.id.tv_content, "我的" + phone) == null);
        // A null from commentOn confirms the backend removed the comment, not just the list.
        assertNull(commentOn(103, NEWS_COMMENT, mine, token(OTHER)));
    }

    @Test
    public void anotherUsersCommentCanBeReportedButNotMine() throws Exception {
        String phone = loginNewUser();
        long theirs = comment(103, NEWS_COMMENT, "要举报的" + phone, token(OTHER));
        comment(103, NEWS_COMMENT, "自己的" + phone, myToken());
        RecyclerView rows = commentList(103);

        // Reporting your own comment only shows a toast and opens no dialog.
        waitForRow(rows, R.id.tv_content, "自己的" + phone).findViewById(R.id.tv_report).performClick();
        assertEquals("不能举报自己的评论！", lastToast());
        assertNull(ShadowDialog.getLatestDialog());
        row(rows, R.id.tv_content, "要举报的" + phone).findViewById(R.id.tv_report).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForToast("举报成功");
        // A second report through user/feedback is refused with the already-reported message,
        // which proves the first one was stored.
        assertEquals("您已举报过该评论", ask("user/feedback", "{\"busiType\":1013003,\"busiId\":" + theirs + "}", myToken()).get("rtnMsg").getAsString());
    }

    @Test
    public void anArticleIsSharedToAnAppByCopyOrBySms() throws Exception {
        loginNewUser();
        // Polls until the presenter holds share resources for this type before the article is
        // opened.
        waitFor("the share links stored", () -> new NewsPresenter().getResInfosByType(1004100216L) != null);
        Activity detail = openArticle(101);
        // The expected link is built from the server's base URL and the article id.
        String link = server.baseUrl() + "share/news/index.html?id=101";
        Context app = RuntimeEnvironment.getApplication();

        shareBy(detail, R.id.tv_share_q_friend);
        assertEquals(app.getString(R.string.share_success), lastToast());
        shareBy(detail, R.id.tv_share_copy);
        assertEquals(link, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals(app.getString(R.string.copy_success), lastToast());
        // The SMS option starts an ACTION_SENDTO intent whose body is the title, then the link,
        // each followed by '#'.
        shareBy(detail, R.id.tv_share_message);
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("如何与焦虑和平相处#" + link + "#", sms.getStringExtra("sms_body"));
        shareBy(detail, R.id.tv_cancel);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Opens the dialog from the menu image on every call because each option closes it. It asserts
     * the dialog is showing before the tap and dismissed after it.
     */
    static void shareBy(Activity detail, int option) {
        click(root(detail), R.id.img_menu);
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(option).performClick();
        assertFalse(dialog.isShowing());
    }
}
