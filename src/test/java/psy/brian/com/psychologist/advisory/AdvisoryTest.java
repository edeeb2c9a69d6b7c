/*
 * Drives the advisory pages end to end under Robolectric. Each test logs in through the app or
 * straight through the server API, opens pages with the intent IntentHelper builds, and runs the
 * main looper until lists and texts show the expected data. It then checks toasts, started intents
 * and server state. Data made through the API by ask and reply must exist before the page that
 * lists it is opened, so each test sets it up first. Row lookups scroll the RecyclerView to every
 * adapter position, so rows below the fold are bound before they are read.
 */
package psy.brian.com.psychologist.advisory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.isat.lib.util.EncryptUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import psy.brian.com.psychologist.AppTestBase;
import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.ui.activity.ISatCommonActivity;
import psy.brian.com.psychologist.ui.advisory.AdvisorDetailFragment;
import psy.brian.com.psychologist.ui.advisory.AdvisorListFragment;
import psy.brian.com.psychologist.ui.advisory.AdvisoryQueListFragment;
import psy.brian.com.psychologist.ui.advisory.HeartTalkFragment;
import psy.brian.com.psychologist.ui.advisory.MyPublishAdvisoryQueListFragment;
import psy.brian.com.psychologist.ui.presenter.LoginPresenter;
import psy.brian.com.psychologist.ui.widget.BigKnockTextView;
import psy.brian.com.psychologist.util.IntentHelper;

/** J40-J45: advisors by category, their questions, asking, "me too", the advisor's reply and my questions. */
public class AdvisoryTest extends AppTestBase {
    /**
     * Seeded advisor accounts. LI acts as user 11 and WANG as user 12: LI is refused when asking
     * 11 ("yourself"), and WANG's reply answers a question put to 12.
     */
    private static final String LI = "13800000011", WANG = "13800000012";

    @Test
    public void findAnAdvisorByCategoryAndReadTheProfile() throws Exception {
        loginNewUser();
        Activity list = open(AdvisorListFragment.class.getName(), null);
        View root = page(list).getView();
        RecyclerView advisors = root.findViewById(R.id.recycler_view);
        // The unfiltered list must hold exactly two advisors, so the single-row result after
        // filtering shows the filter took effect.
        waitFor("both advisors", () -> texts(advisors, R.id.tv_user_name).size() == 2);

        // texts() leaves the list scrolled to its last row, so the list is scrolled back and idled
        // before the sort control is tapped.
        advisors.scrollToPosition(0);
        idleFor(10);
        click(root, R.id.tv_sort_type);
        // The category menu opens in a PopupWindow, so it is reached through the application
        // shadow's latest popup, not the activity's views.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        clickRow(menu.findViewById(R.id.rv_menus), "人际关系");
        click(menu, R.id.btn_conifrm);
        waitFor("the filtered list", () -> texts(advisors, R.id.tv_user_name).equals(Arrays.asList("王明远")));
        advisors.scrollToPosition(0);
        idleFor(10);
        // After confirming, the sort control shows the chosen category as its label.
        assertEquals("人际关系", text(root, R.id.tv_sort_type));

        clickRow(advisors, "王明远");
        View detail = page(followStarted()).getView();
        waitFor("the profile", () -> "从业12年".equals(text(detail, R.id.tv_year)));
        assertEquals("王明远", text(detail, R.id.tv_name));
        assertEquals("上海", text(detail, R.id.tv_city));
        assertEquals("男", text(detail, R.id.tv_gener));
    }

    @Test
    public void pagesWithoutAnAdvisorCloseWithAMessage() throws Exception {
        loginNewUser();
        // An empty Bundle carries no userId, so the page has no advisor to load and must finish
        // with a toast.
        Activity detail = open(AdvisorDetailFragment.class.getName(), new Bundle());
        assertEquals("咨询师信息不存在", lastToast());
        assertTrue(detail.isFinishing());
        Activity questions = open(AdvisoryQueListFragment.class.getName(), new Bundle());
        assertEquals("咨询师不存在", lastToast());
        assertTrue(questions.isFinishing());
    }

    @Test
    public void browseAnAdvisorsQuestionsWithTheLatestReply() throws Exception {
        String asker = token(newUser()), advisor = token(LI);
        long id = ask(asker, 11, "考试焦虑怎么办");
        reply(advisor, id, "先试试规律作息");
        // A second question, posted with anonymous set to 1, checks how anonymous askers are
        // shown; its busiId is not needed.
        call("advisory/publishAdvisory", "{\"busiType\":1012012,\"title\":\"不想让人知道\",\"content\":\"详细\",\"advisor\":11,\"anonymous\":1}", asker);
        // A fresh user browses, so neither question is their own.
        loginNewUser();
        View detail = openAdvisor("李心怡");
        click(detail, R.id.ll_advisory);
        RecyclerView questions = page(followStarted()).getView().findViewById(R.id.recycler_view);
        waitFor("the question", () -> texts(questions, R.id.tv_title).contains("考试焦虑怎么办"));
        assertTrue(texts(questions, R.id.tv_feedback_content).contains("先试试规律作息"));

        View anonymous = row(questions, "不想让人知道");
        String asked = ((TextView) anonymous.findViewById(R.id.tv_name)).getText().toString();
        // An anonymous asker gets the default face, and tapping it starts no page.
        assertEquals(R.drawable.ic_default_face, shadowOf(((ImageView) anonymous.findViewById(R.id.img_user)).getDrawable()).getCreatedFromResId());
        anonymous.findViewById(R.id.img_user).performClick();
        assertEquals(null, nextStarted());
        clickRow(questions, "不想让人知道");
        View page = page(followStarted()).getView();
        waitFor("the anonymous author line", () -> text(page, R.id.tv_author).startsWith("来自匿名用户的问题 "));
        // The list row's name line must equal the detail author line plus the "0 want to ask"
        // suffix, so both pages name the anonymous asker the same way.
        assertEquals(text(page, R.id.tv_author) + " 0人想问", asked);
    }

    @Test
    public void askAnAdvisorPrivately() throws Exception {
        loginNewUser();
        Activity questions = open(AdvisoryQueListFragment.class.getName(), userId(12));
        click(page(questions).getView(), R.id.ll_bottom);
        Activity publish = followStarted();
        View form = page(publish).getView();
        // Committing the empty form is refused with the empty-title toast.
        commit(publish);
        assertEquals("标题不能为空！", lastToast());

        type(form, R.id.et_title, "和室友相处不好");
        type(form, R.id.et_content, "总是因为小事争吵");
        // Cancelling the tag dialog must hand focus back to both text fields, which is checked
        // once the looper has run.
        tagDialog(form).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.findViewById(R.id.et_title).isFocusable() && form.findViewById(R.id.et_content).isFocusable());
        addTag(form, "人际");
        // The second add of the same tag is refused as a duplicate, so the server later holds a
        // one-element tag array.
        addTag(form, "人际");
        assertEquals("标签内容已存在！", lastToast());
        click(form, R.id.cb_niming);
        commit(publish);
        waitFor("published", publish::isFinishing);
        assertEquals("发布成功!", lastToast());

        JsonObject held = null;
        // Fetched with the advisor's own token, so the stored flags are read from the server
        // rather than from the app. If the title is missing, held stays null and the assert below
        // throws.
        for (JsonElement e : json(call("advisory/advisorQueList", "{\"advUserId\":12}", token(LI))).getAsJsonArray("dataList"))
            if (e.getAsJsonObject().get("title").getAsString().equals("和室友相处不好")) held = e.getAsJsonObject();
        assertEquals(1, held.get("isAnonymous").getAsInt());
        assertEquals("[\"人际\"]", held.get("tags").toString());
    }

    @Test
    public void advisorsCannotAskThemselvesOrOtherAdvisors() throws Exception {
        loginAs(LI);
        // LI is user 11, so this is asking oneself; the next call asks another advisor from an
        // advisor account.
        click(page(open(AdvisoryQueListFragment.class.getName(), userId(11))).getView(), R.id.ll_bottom);
        assertEquals("自己无法咨询自己", lastToast());
        click(page(open(AdvisoryQueListFragment.class.getName(), userId(12))).getView(), R.id.ll_bottom);
        assertEquals("当前用户是咨询师，无法咨询其他咨询师", lastToast());
        // Neither refusal started a page.
        assertEquals(null, nextStarted());
    }

    @Test
    public void meTooOnAnAdvisoryQuestionAndUndo() throws Exception {
        String asker = token(newUser());
        long id = ask(asker, 11, "失眠多梦");
        loginNewUser();
        RecyclerView questions = page(open(AdvisoryQueListFragment.class.getName(), userId(11))).getView().findViewById(R.id.recycler_view);
        waitFor("the question", () -> texts(questions, R.id.tv_title).contains("失眠多梦"));
        clickRow(questions, "失眠多梦");
        View detail = page(followStarted()).getView();
        waitFor("the question", () -> "失眠多梦".equals(text(detail, R.id.tv_title)));

        // "Me too" swaps the button for the counter. Both the counter text and the server's count
        // become 1.
        click(detail, R.id.btn_want_ask);
        BigKnockTextView counter = detail.findViewById(R.id.tv_want_ask);
        waitFor("the counter", () -> counter.getVisibility() == View.VISIBLE);
        assertEquals("1", counter.getTv_num().getText().toString());
        // Read with the asker's token, which shows the count belongs to the question and not to
        // the viewer.
        assertEquals(1, wantAsk(asker, id));

        // Tapping the counter asks whether to undo. Confirming brings the button back and the
        // server count to 0.
        counter.performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否取消我也想问？", text(dialog.getWindow().getDecorView(), android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the button back", () -> detail.findViewById(R.id.btn_want_ask).getVisibility() == View.VISIBLE);
        assertEquals(0, wantAsk(asker, id));
    }

    @Test
    public void theAdvisorRepliesAndTheAskerSeesIt() throws Exception {
        loginNewUser();
        // The new user's account is kept so the test can log back in as them after the advisor
        // replies.
        String user = ISATApplication.getUserInfo().account;
        ask(ISATApplication.getToken(), 12, "毕业去向迷茫");

        loginAs(WANG);
        Activity talk = open(HeartTalkFragment.class.getName(), null);
        RecyclerView all = talk.findViewById(R.id.recycler_view);
        waitFor("the question", () -> texts(all, R.id.tv_title).contains("毕业去向迷茫"));
        clickRow(all, "毕业去向迷茫");
        View detail = page(followStarted()).getView();
        waitFor("the reply bar", () -> detail.findViewById(R.id.fl_bottom).getVisibility() == View.VISIBLE);
        // Enter on an empty reply field is refused with a toast before anything is sent.
        enter(detail);
        assertEquals("回复内容不能为空", lastToast());
        type(detail, R.id.et_comment, "可以先做职业测评");
        enter(detail);
        RecyclerView replies = detail.findViewById(R.id.rv_comment);
        waitFor("the reply", () -> texts(replies, R.id.tv_content).contains("可以先做职业测评"));
        assertEquals("评论成功！", lastToast());

        loginAs(user);
        RecyclerView mine = page(open(MyPublishAdvisoryQueListFragment.class.getName(), null)).getView().findViewById(R.id.recycler_view);
        waitFor("my question", () -> texts(mine, R.id.tv_title).contains("毕业去向迷茫"));
        clickRow(mine, "毕业去向迷茫");
        RecyclerView seen = page(followStarted()).getView().findViewById(R.id.rv_comment);
        waitFor("the reply", () -> texts(seen, R.id.tv_content).contains("可以先做职业测评"));
        // The avatar on the advisor's reply starts a page whose bundle carries userId 12.
        row(seen, "可以先做职业测评").findViewById(R.id.img_advisor).performClick();
        assertEquals(12, nextStarted().getBundleExtra("bundle").getLong("userId"));
        assertFalse(call("advisory/advisorRelatedList", "{\"type\":1}", token(WANG)).contains("毕业去向迷茫"));
    }

    @Test
    public void myQuestionShowsAnUnreadDotUntilTheReplyIsRead() throws Exception {
        loginNewUser();
        String asker = ISATApplication.getToken();
        reply(token(LI), ask(asker, 11, "社交恐惧"), "慢慢来");
        // opened returns the controller, so the list page can be paused and resumed below.
        ActivityController<?> mine = opened(MyPublishAdvisoryQueListFragment.class.getName());
        RecyclerView list = mine.get().findViewById(R.id.recycler_view);
        waitFor("my question", () -> texts(list, R.id.tv_title).contains("社交恐惧"));
        // The unread dot shows for the one replied question.
        assertEquals(1, shown(list, R.id.img_isfeedback).size());

        clickRow(list, "社交恐惧");
        RecyclerView replies = followStarted().findViewById(R.id.rv_comment);
        waitFor("the reply", () -> texts(replies, R.id.tv_content).contains("慢慢来"));
        // The dot is checked again only after a pause and resume of the list page, once the reply
        // has been read.
        mine.pause().resume();
        waitFor("the dot cleared", () -> shown(list, R.id.img_isfeedback).isEmpty());
        // The server's unread count agrees with the cleared dot.
        assertEquals(0, json(call("advisory/myAdvisoryList", "{}", asker)).get("unReadNum").getAsInt());
    }

    // ---- helpers

    /** Opens a page with the intent IntentHelper builds, as the page before it does. */
    private static Activity open(String page, Bundle args) {
        // A bare set-up Activity is the caller, and followStarted then builds the page from the
        // intent it fired.
        IntentHelper.startCommonActivityWithBundle(Robolectric.buildActivity(Activity.class).setup().get(), page, args);
        return followStarted();
    }

    /**
     * Unlike open, returns the controller so callers can drive lifecycle steps such as pause and
     * resume.
     */
    private static ActivityController<?> opened(String page) {
        IntentHelper.startCommonActivity(Robolectric.buildActivity(Activity.class).setup().get(), page);
        return Robolectric.buildActivity(ISatCommonActivity.class, nextStarted()).setup();
    }

    private static Bundle userId(long id) {
        Bundle b = new Bundle();
        b.putLong("userId", id);
        return b;
    }

    /** The advisor's profile, reached from the advisor list as the user does. */
    private static View openAdvisor(String name) {
        RecyclerView advisors = page(open(AdvisorListFragment.class.getName(), null)).getView().findViewById(R.id.recycler_view);
        waitFor("the advisors", () -> texts(advisors, R.id.tv_user_name).contains(name));
        clickRow(advisors, name);
        View detail = page(followStarted()).getView();
        waitFor("the profile", () -> name.equals(text(detail, R.id.tv_name)));
        return detail;
    }

    private static void loginAs(String phone) {
        // Seeded accounts starting with 138 use one password, and users from newUser use the
        // other; both are sent MD5-hashed, as in token().
        new LoginPresenter().loginWithPassword(phone, EncryptUtils.md5(phone.startsWith("138") ? "123456" : "secret1"));
        // Login completes asynchronously, so this waits until the app holds this phone's user.
        waitFor("login", () -> ISATApplication.getUserInfo() != null && phone.equals(ISATApplication.getUserInfo().phone));
    }

    private static String newUser() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        return phone;
    }

    private static String token(String phone) throws Exception {
        // Logs in through the API without touching app state and returns the session tid used to
        // sign later calls.
        return json(call("login/userLogin", "{\"loginType\":1003001,\"account\":\"" + phone + "\",\"pwd\":\""
                + EncryptUtils.md5(phone.startsWith("138") ? "123456" : "secret1") + "\"}", null)).get("tid").getAsString();
    }

    private static long ask(String token, long advisor, String title) throws Exception {
        call("advisory/publishAdvisory", "{\"busiType\":1012012,\"title\":\"" + title + "\",\"content\":\"详细\",\"advisor\":"
                + advisor + ",\"anonymous\":0}", token);
        // Takes the first entry of the asker's own list as the new question, so it relies on the
        // newest question coming first.
        return json(call("advisory/myAdvisoryList", "{}", token)).getAsJsonArray("dataList").get(0).getAsJsonObject().get("busiId").getAsLong();
    }

    private static void reply(String token, long id, String text) throws Exception {
        // The reply is stored as a comment on the question, made with the advisor's token.
        call("social/addComment", "{\"busiType\":1013006,\"busiId\":" + id + ",\"comment\":\"" + text + "\"}", token);
    }

    private static int wantAsk(String token, long id) throws Exception {
        // num1 in the question detail is the "me too" count the tests compare.
        return json(call("advisory/advProblemDetail", "{\"busiId\":" + id + "}", token)).getAsJsonObject("data").get("num1").getAsInt();
    }

    private static JsonObject json(String s) {
        return new JsonParser().parse(s).getAsJsonObject();
    }

    /** The texts of the shown views with this id in the list's rows. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (View v : shown(list, id)) out.add(((TextView) v).getText().toString());
        return out;
    }

    /** The shown views with this id in the list's rows, scrolling each row into view. */
    private static List<View> shown(RecyclerView list, int id) {
        List<View> out = new ArrayList<>();
        for (View row : rows(list)) {
            View v = row.findViewById(id);
            if (v != null && v.getVisibility() == View.VISIBLE) out.add(v);
        }
        return out;
    }

    private static List<View> rows(RecyclerView list) {
        List<View> out = new ArrayList<>();
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            // Idling lets the scroll lay out and bind the row; positions whose holder is still
            // null are skipped. The list ends scrolled to its last item.
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
            if (holder != null) out.add(holder.itemView);
        }
        return out;
    }

    private static void clickRow(RecyclerView list, String text) {
        row(list, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first row of the list that shows this text. */
    private static View row(RecyclerView list, String text) {
        // Throws instead of returning null, so a missing row fails the test with the text it
        // looked for.
        for (View row : rows(list)) if (has(row, text)) return row;
        throw new AssertionError("no row " + text);
    }

    private static boolean has(View v, String text) {
        // Matches whole text only, searching depth first through the row's view tree.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static void commit(Activity activity) {
        ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_commit, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the "add a tag" placeholder (the last tag); returns the dialog it opens. */
    private static AlertDialog tagDialog(View form) {
        ViewGroup tags = form.findViewById(R.id.flowLayout_tag);
        // The last child of the tag layout is the add-tag entry, so its click opens the tag
        // dialog.
        tags.getChildAt(tags.getChildCount() - 1).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Opens the tag dialog and confirms the text in it. */
    private static void addTag(View form, String tag) {
        AlertDialog dialog = tagDialog(form);
        ((EditText) shadowOf(dialog).getView()).setText(tag);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void enter(View page) {
        // Only the ACTION_DOWN of Enter is sent, which is what the reply tests rely on to submit.
        page.findViewById(R.id.et_comment).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
