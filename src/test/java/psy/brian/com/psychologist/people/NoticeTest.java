/*
 * Tests of the message list, the screening report, feedback and push-opened screens. Each test
 * seeds state through direct API calls, opens the page from outside an activity with PeopleTest's
 * helpers, and checks both the screen and what the server records afterwards, such as unread
 * counts and report state. The local json wraps call and rethrows any failure as AssertionError,
 * so the read helpers can run inside the lambdas given to waitFor.
 */
package psy.brian.com.psychologist.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psy.brian.com.psychologist.people.PeopleTest.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.isat.lib.util.EncryptUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import psy.brian.com.psychologist.AppTestBase;
import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.News;
import psy.brian.com.psychologist.ui.account.MessageListFragment;
import psy.brian.com.psychologist.ui.account.SettingFragment;
import psy.brian.com.psychologist.ui.activity.TestActivity;
import psy.brian.com.psychologist.ui.activity.WebActivity;
import psy.brian.com.psychologist.ui.ask.detail.NewsDetailFragment;
import psy.brian.com.psychologist.ui.ask.detail.WishDetailFragment;
import psy.brian.com.psychologist.ui.presenter.LoginPresenter;

/** J56 notifications, J58 the screening report, J61 feedback, J67 opening a push notification. */
public class NoticeTest extends AppTestBase {

    @Test
    public void notificationsOfOthersRepliesAndSupportOpenTheItemAndAreMarkedRead() throws Exception {
        loginNewUser();
        String me = ISATApplication.getToken();
        // One question, one wish and one advisory by me give the other accounts three items to
        // react to; firstId reads their ids back.
        call("publish/publishInfo", "{\"busiType\":1012001,\"title\":\"怎样早起？\",\"content\":\"总是起不来\"}", me);
        call("publish/publishInfo", "{\"busiType\":1012002,\"title\":\"想学游泳\",\"resIds\":[]}", me);
        call("advisory/publishAdvisory", "{\"busiType\":1012012,\"title\":\"考试焦虑\",\"content\":\"睡不着\",\"advisor\":11}", me);
        long question = firstId("publish/myAskList", "problemList", me);
        long wish = firstId("publish/myWishList", "wishList", me);
        long advisory = firstId("advisory/myAdvisoryList", "dataList", me);
        JsonObject b = otherUser();
        // The second user comments on the question and supports the wish; a seeded advisor account
        // replies to the advisory.
        call("social/addComment", "{\"busiType\":1013005,\"busiId\":" + question + ",\"comment\":\"早点睡\"}", tid(b));
        call("social/wishOption", "{\"busiType\":1005100101,\"busiId\":" + wish + "}", tid(b));
        call("social/addComment", "{\"busiType\":1013006,\"busiId\":" + advisory + ",\"comment\":\"我们聊聊\"}", login("advisor1"));

        View list = root(open(MessageListFragment.class.getName(), null));
        // The headers load asynchronously; both must show their titles before the exact lines are
        // checked.
        waitFor("the headers", () -> text(list, R.id.tv_title_sub).contains("怎样早起？") && text(list, R.id.tv_title_sub_wish).contains("想学游泳"));
        assertEquals(nick(b) + "  回答了 怎样早起？ 的回复", text(list, R.id.tv_title_sub));
        assertEquals(nick(b) + "  支持了你的心愿 想学游泳", text(list, R.id.tv_title_sub_wish));
        assertEquals(View.VISIBLE, list.findViewById(R.id.img_red_dot_wish).getVisibility());

        // a reply of the advisor is a type the list cannot open; it is marked read all the same
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        waitFor("the advisor's reply", () -> rows.getAdapter().getItemCount() > 1);
        assertEquals("李心怡 回复了你的咨询 考试焦虑", text(row(rows, 1), R.id.tv_title_sub));
        row(rows, 1).performClick();
        assertEquals("未知的类型", lastToast());
        // The read mark is checked on the server: unread count of type 0 must drop to 0 after the
        // tap.
        waitFor("the read mark", () -> unread(0, me) == 0);

        clickText(list, nick(b) + "  支持了你的心愿 想学游泳");
        // The wish header opens a sub-list of wish notices in a new activity.
        View sub = root(followStarted());
        RecyclerView subRows = sub.findViewById(R.id.recycler_view);
        waitFor("the wish notices", () -> subRows.getChildCount() == 1 && text(subRows.getChildAt(0), R.id.tv_title_sub) != null);
        assertEquals(nick(b) + " 支持了你的心愿 想学游泳", text(subRows.getChildAt(0), R.id.tv_title_sub));
        subRows.getChildAt(0).performClick();
        Intent opened = nextStarted();
        assertEquals(WishDetailFragment.class.getName(), opened.getStringExtra("type"));
        assertEquals(wish, opened.getBundleExtra("bundle").getLong("busiId"));
        // Opening the wish notice clears type 2, but type 1 keeps its one unread item, the reply
        // to the question.
        waitFor("the read mark", () -> unread(2, me) == 0);
        assertEquals(1, unread(1, me));
    }

    @Test
    public void screeningReportOpensInTheViewerAndIsMarkedSeen() throws Exception {
        // Logs in through LoginPresenter, so the app's own session holds this seeded account.
        loginApp("13800000031", "123456");
        View list = root(open(MessageListFragment.class.getName(), null));
        clickText(list, "普测报告");
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The viewer URL is the online viewer prefix followed by the report file's URL on the test
        // server.
        assertEquals("https://view.officeapps.live.com/op/view.aspx?src=" + server.baseUrl() + "files/seed/report-31.docx", web.getStringExtra("url"));
        assertEquals("普测报告", web.getStringExtra("title"));
        waitFor("the report seen", () -> reportState(ISATApplication.getToken()) == 1);
    }

    @Test
    public void noScreeningReport() throws Exception {
        loginNewUser();
        View list = root(open(MessageListFragment.class.getName(), null));
        clickText(list, "普测报告");
        assertEquals("未找到对应报告信息！", lastToast());
        // With no report, nothing is started.
        assertEquals(null, nextStarted());
    }

    @Test
    public void feedbackFromTheSettingsReachesTheServer() throws Exception {
        loginNewUser();
        View settings = root(open(SettingFragment.class.getName(), null));
        click(settings, R.id.rl_feedback);
        Activity page = followStarted();
        View form = root(page);
        assertEquals("意见反馈", text(form, R.id.tv_center_title));
        // Submitting an empty form is refused with a toast and the page stays open.
        click(form, R.id.tv_bug_commit);
        assertEquals("请输入反馈内容", lastToast());

        // A category is chosen before the text is typed; the sent busiType is then checked below.
        click(form, R.id.tv_bug);
        type(form, R.id.et_feedback, "点通知会闪退");
        click(form, R.id.tv_bug_commit);
        waitFor("the page to close", page::isFinishing);
        assertEquals("意见反馈成功！", lastToast());
        // The server keeps the last feedback body per user id as JSON, which is parsed here.
        JsonObject sent = JsonParser.parseString(server.lastFeedback(ISATApplication.getCurrentUserId())).getAsJsonObject();
        assertEquals(1013002, sent.get("busiType").getAsLong());
        assertEquals("点通知会闪退", sent.get("comment").getAsString());
    }

    @Test
    public void pushNotificationsOpenTheNewsOrTheReport() throws Exception {
        loginNewUser();
        // Reads are counted before the push, so the check below is relative.
        int reads = reads(106);
        // With a newsId, TestActivity finishes itself and starts the news detail with a News
        // parcel in its bundle.
        Activity news = push("{\"newsId\":106}");
        assertTrue(news.isFinishing());
        Intent detail = nextStarted();
        assertEquals(NewsDetailFragment.class.getName(), detail.getStringExtra("type"));
        assertEquals(106, ((News) detail.getBundleExtra("bundle").getParcelable("news")).busiId);
        View page = root(start(detail));
        waitFor("the article", () -> "新学期心理调适指南".equals(text(page, R.id.tv_title)));
        // Opening the article is expected to raise its read count by exactly one.
        waitFor("the read count", () -> reads(106) == reads + 1);

        // With a url, TestActivity opens the viewer, sets reportState to 1 in the local user info
        // and reports it to the server.
        Activity report = push("{\"url\":\"http://example.com/r.docx\"}");
        assertTrue(report.isFinishing());
        assertEquals("https://view.officeapps.live.com/op/view.aspx?src=http://example.com/r.docx", nextStarted().getStringExtra("url"));
        assertEquals(1, ISATApplication.getUserInfo().reportState);
        waitFor("the report seen", () -> reportState(ISATApplication.getToken()) == 1);
    }

    // ---- helpers

    /** TestActivity started as JPush does when its notification is tapped: the extras JSON under EXTRA_EXTRA. */
    static Activity push(String extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class);
        // The extras JSON goes under the key that JPush uses for a tapped notification.
        intent.putExtra("cn.jpush.android.EXTRA", extras);
        return start(intent);
    }

    static void loginApp(String phone, String password) {
        new LoginPresenter().loginWithPassword(phone, EncryptUtils.md5(password));
        // Returns only once user info is set, so later calls can use the app's token.
        waitFor("login", () -> ISATApplication.getUserInfo() != null);
    }

    /** Token of a seeded account (password 123456) logged in on another device. */
    static String login(String account) {
        // Returns the token only; the app's own session stays with the account that loginApp or
        // loginNewUser set up.
        return json("login/userLogin", "{\"account\":\"" + account + "\",\"pwd\":\"" + EncryptUtils.md5("123456")
                + "\",\"loginType\":1003001}", null).get("tid").getAsString();
    }

    static long firstId(String method, String list, String token) {
        // Takes busiId from the first entry of the named array; an empty list makes JsonArray.get
        // throw.
        return json(method, "{}", token).getAsJsonArray(list).get(0).getAsJsonObject().get("busiId").getAsLong();
    }

    static int unread(int type, String token) {
        // Unread count of one message type, read from the server for the given token.
        return json("msg/getSysMessages", "{\"type\":" + type + "}", token).get("unReadNum").getAsInt();
    }

    static int reportState(String token) {
        return json("user/userInfoGet", "{}", token).getAsJsonObject("user").get("reportState").getAsInt();
    }

    static int reads(long newsId) {
        // Reads num3 of the news detail with a separate seeded account's token, so the count does
        // not depend on the app's session.
        return json("news/newsDetail", "{\"newsId\":" + newsId + "}", login("user1")).getAsJsonObject("newsInfo").get("num3").getAsInt();
    }

    static JsonObject json(String method, String body, String token) {
        try {
            return JsonParser.parseString(call(method, body, token)).getAsJsonObject();
        } catch (Exception e) {
            // Checked exceptions from call become AssertionError, so callers in waitFor lambdas
            // need no throws clause.
            throw new AssertionError(e);
        }
    }
}
