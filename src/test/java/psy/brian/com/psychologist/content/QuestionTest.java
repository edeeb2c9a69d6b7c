/*
 * Tests asking, browsing, answering and "me too" on questions by driving the app's screens, then
 * checks the server's records through `ask`, using either another user's token or the logged-in
 * user's. `questions` reaches the Q&A list, `openQuestion` opens a question's detail page and
 * waits for it to load, and `question` reads the server's record for a question. Each test logs in
 * a new user first. Question ids 201 and 202 and the expected texts are data the server already
 * holds.
 */
package psy.brian.com.psychologist.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.ui.ask.detail.AskDetailFragment;
import psy.brian.com.psychologist.ui.feed.HeartTalkFragment;
import psy.brian.com.psychologist.ui.feed.NewsFragment;
import psy.brian.com.psychologist.ui.publish.AskPublishFragment;

/** J23 browse Q&A and open a question, J24 ask, J25 answer, J26 "me too". */
public class QuestionTest extends ContentTestBase {
    /**
     * Passed to `ArticleTest.comments` together with question id 201 to read back the answers
     * posted to that question.
     */
    static final long ANSWER = 1013005L;

    /** The Q&A tab of 有问必答, opened as the home page opens it. */
    static View questions() {
        // The heart-talk page is opened with empty args. Its child fragments are then searched for
        // the `NewsFragment`, and an `AssertionError` is thrown if none is attached.
        Activity talk = open(HeartTalkFragment.class, args());
        for (Fragment child : page(talk).getChildFragmentManager().getFragments()) {
            if (child instanceof NewsFragment) return child.getView();
        }
        throw new AssertionError("no Q&A tab");
    }

    static JsonObject question(long id, String token) {
        // The id is spliced into the JSON as a number. Per-user fields such as `askStatus` depend
        // on whose token is passed, which is why the tests vary it.
        return ask("social/queInfo", "{\"busiId\":" + id + "}", token).getAsJsonObject("queInfo");
    }

    static View openQuestion(long id) {
        View page = root(open(AskDetailFragment.class, args("busiId", id)));
        // Content loads after the page opens, so callers would otherwise read empty fields; a
        // non-empty title marks the load as done.
        waitFor("the question", () -> !text(page, R.id.tv_title).isEmpty());
        return page;
    }

    @Test
    public void theQuestionListOpensAQuestionWithItsTagsAndRelatedArticles() throws Exception {
        loginNewUser();
        View list = questions();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        View row = waitForRow(rows, R.id.tv_title, "总是拖延怎么办？");
        assertEquals("小林", text(row, R.id.tv_user_name));
        // An anonymous question must show the anonymous label both as a list row and as the author
        // on its detail page (question 202).
        assertEquals("匿名用户", text(row(rows, R.id.tv_title, "和室友关系紧张该怎么沟通？"), R.id.tv_user_name));
        assertEquals("匿名用户", text(openQuestion(202), R.id.tv_author));

        row.performClick();
        // The row click only records an intent; `followStarted` launches the activity that intent
        // asks for.
        View page = root(followStarted());
        waitFor("the question", () -> "总是拖延怎么办？".equals(text(page, R.id.tv_title)));
        assertEquals("小林", text(page, R.id.tv_author));
        assertEquals("作业总是拖到最后一天才做，做完又很后悔。", text(page, R.id.view_stub_web));
        waitForTag(page, "学业压力");
        waitForRow(page.findViewById(R.id.rv_news), R.id.tv_title, "考试周压力自测");

        click(list, R.id.tv_sort_type);
        // The sort menu appears in a separate window, so its list is looked up in the activity's
        // last window rather than in `list`.
        RecyclerView sorts = lastWindow((Activity) list.getContext()).findViewById(R.id.rv_menus);
        waitForRow(sorts, R.id.tv_title, "热度").performClick();
        assertEquals("热度", text(list, R.id.tv_sort_type));
        // The expected top row comes from the server's own list for sort type 1, fetched with
        // another user's token.
        String hottest = ask("news/newsList2", "{\"typeId\":1012001,\"sortType\":1}", token(OTHER))
                .getAsJsonArray("dataList").get(0).getAsJsonObject().get("title").getAsString();
        // The test expects the first question row at child position 1, not 0.
        waitFor("the hottest first", () -> hottest.equals(text(rows.getChildAt(1), R.id.tv_title)));

        // With no `busiId`, the detail page must show the not-found toast and finish itself. The
        // toolbar action is still invoked on that finishing page.
        Activity gone = open(AskDetailFragment.class, args());
        assertTrue(ShadowToast.showedToast("问答数据不存在"));
        assertTrue(gone.isFinishing());
        menu(gone, R.id.toolbar_r_1);
    }

    @Test
    public void anAskedQuestionIsPublishedAndListed() throws Exception {
        // The returned phone number is appended to the title, so the new question can be told
        // apart from those of earlier runs.
        String phone = loginNewUser();
        click(questions(), R.id.btn_pulish);
        Activity form = followStarted();
        assertTrue(page(form) instanceof AskPublishFragment);
        View page = root(form);

        // Validation order matters here: the empty title is reported first, then content one
        // character over the 400 limit. The content is built as 401 NUL chars, each replaced by
        // the same character.
        menu(form, R.id.action_commit);
        assertEquals("标题不能为空！", lastToast());
        type(page, R.id.et_title, "怎样才能早点睡" + phone);
        type(page, R.id.et_content, new String(new char[401]).replace('\0', '夜'));
        menu(form, R.id.action_commit);
        assertEquals("字数不能超过400字", lastToast());

        type(page, R.id.et_content, "每天都熬夜到两点");
        waitForTag(page, "请添加标签").performClick();
        // Cancelling the tag dialog must leave both text fields focusable again.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(page.findViewById(R.id.et_title).isFocusable() && page.findViewById(R.id.et_content).isFocusable());
        waitForTag(page, "请添加标签").performClick();
        // The tag input is the `EditText` inside the latest dialog's window.
        EditText tag = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        tag.setText("作息");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        ((CheckBox) page.findViewById(R.id.cb_niming)).setChecked(true);
        menu(form, R.id.action_commit);
        waitForToast("发布成功!");
        assertTrue(form.isFinishing());

        // The first entry of the user's own ask list is taken to be the question just published.
        // Its title, tag and anonymous flag 1 must match the form.
        JsonObject mine = ask("publish/myAskList", "{\"busiType\":1012001}", myToken()).getAsJsonArray("problemList").get(0).getAsJsonObject();
        assertEquals("怎样才能早点睡" + phone, mine.get("title").getAsString());
        assertEquals("作息", mine.getAsJsonArray("tags").get(0).getAsString());
        assertEquals(1, mine.get("isAnonymous").getAsInt());
        View row = waitForRow(questions().findViewById(R.id.recycler_view), R.id.tv_title, "怎样才能早点睡" + phone);
        assertEquals("匿名用户", text(row, R.id.tv_user_name));
    }

    /**
     * Each poll rescans every child of the tag layout; the one-element array lets the lambda hand
     * back the match. It returns the child container, not the `TextView` inside it. If several
     * children carry the label, the last one wins.
     */
    static View waitForTag(View page, String label) {
        View[] found = new View[1];
        waitFor("the tag " + label, () -> {
            android.view.ViewGroup tags = page.findViewById(R.id.flowLayout_tag);
            for (int i = 0; i < tags.getChildCount(); i++) {
                TextView t = find(tags.getChildAt(i), TextView.class);
                if (t != null && label.equals(t.getText().toString())) found[0] = tags.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void anAnswerIsSentWithEnterAndListed() throws Exception {
        String phone = loginNewUser();
        View page = openQuestion(201);

        // Enter on an empty comment must be rejected with a toast before any text is typed.
        pressEnter(page, R.id.et_comment);
        assertEquals("评论内容不能为空", lastToast());
        type(page, R.id.et_comment, "先定一个小目标" + phone);
        pressEnter(page, R.id.et_comment);
        waitForToast("评论成功！");
        waitForRow(page.findViewById(R.id.rv_comment), R.id.tv_content, "先定一个小目标" + phone);
        // The server check uses another user's token and reads entry 0 of the answers to question
        // 201, which must be the one just sent.
        assertEquals("先定一个小目标" + phone, ArticleTest.comments(201, ANSWER, 0, token(OTHER))
                .get(0).getAsJsonObject().get("comment").getAsString());
    }

    @Test
    public void meTooIsCountedAndTakenBackAfterConfirming() throws Exception {
        loginNewUser();
        // The counter is read before anything is tapped, so that after tapping and taking back it
        // can be compared exactly.
        int before = question(202, token(OTHER)).get("num1").getAsInt();
        View page = openQuestion(202);
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_want_ask).getVisibility());

        click(page, R.id.btn_want_ask);
        waitForToast("操作成功！");
        waitFor("the counter", () -> page.findViewById(R.id.tv_want_ask).getVisibility() == View.VISIBLE);
        // The shown counter is one above the server's count from before, e.g. 7 before gives "8".
        assertEquals(String.valueOf(before + 1), text(page, R.id.tv_want_ask));
        assertEquals(1, question(202, myToken()).get("askStatus").getAsInt());

        click(page, R.id.tv_want_ask);
        // Dismissing the confirmation with the negative button must leave the server's `askStatus`
        // at 1.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, question(202, myToken()).get("askStatus").getAsInt());
        click(page, R.id.tv_want_ask);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForToast("已取消我也想问");
        waitFor("the button back", () -> page.findViewById(R.id.btn_want_ask).getVisibility() == View.VISIBLE);
        assertEquals(0, question(202, myToken()).get("askStatus").getAsInt());
        // After confirming, `askStatus` returns to 0 and the count returns to its value from
        // before the tap.
        assertEquals(before, question(202, myToken()).get("num1").getAsInt());
    }
}
