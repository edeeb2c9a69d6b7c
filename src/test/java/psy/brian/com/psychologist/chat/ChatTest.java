/*
 * Tests chatting with helpers over the TIM IM SDK under Robolectric. Pages open through
 * IntentHelper, and ChatActivity instances are built from the intents the app fires. Every chat is
 * kept in chats so the @After method can destroy it and log out of the IM, whose state outlives a
 * test. A helper's message is simulated by sendAs, which switches the IM login to the sender,
 * sends, and switches back so the app's user receives it. Helper data is read from the server's
 * helper list so counts can be compared before and after rating.
 */
package psy.brian.com.psychologist.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import psy.brian.com.psychologist.AppTestBase;
import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.tim.TextMessage;
import psy.brian.com.psychologist.model.entity.user.BaseUser;
import psy.brian.com.psychologist.ui.account.MessageListFragment;
import psy.brian.com.psychologist.ui.activity.tim.ChatActivity;
import psy.brian.com.psychologist.ui.ask.detail.TalkerScoreFragment;
import psy.brian.com.psychologist.ui.feed.HeartTalkFragment;
import psy.brian.com.psychologist.ui.feed.TalkerListFragment;
import psy.brian.com.psychologist.util.IntentHelper;

/** J27–J29 and J68: chats with helpers (seeded users 21 陈晓 and 22 赵阳), the chat history, rating, the notification. */
public class ChatTest extends AppTestBase {
    /**
     * Every ChatActivity a test builds, in build order: chat() appends to it and closeChats
     * destroys them all.
     */
    private final List<ActivityController<ChatActivity>> chats = new ArrayList<>();

    /** The IM outlives a test: close the chat pages that listen to it and log out. */
    @After
    public void closeChats() {
        for (ActivityController<ChatActivity> chat : chats) {
            chat.destroy();
        }
        // Logging out clears the IM user that sendAs or a test switched to.
        TIMManager.getInstance().logout(null);
    }

    @Test
    public void helperListSortsAndOpensTheChatAndTheMessageWaitsForTheHelper() throws Exception {
        loginNewUser();
        String me = String.valueOf(ISATApplication.getCurrentUserId());
        call("social/focusOn", "{\"userId\":21,\"status\":1}", ISATApplication.getToken());
        Activity host = open(HeartTalkFragment.class.getName());
        ((ViewPager) host.findViewById(R.id.viewpager)).setCurrentItem(1);
        View helpers = talkers(host).getView();
        // With the default sort, user 22 heads the list; after the second sort entry is picked,
        // user 21 does.
        waitFor("the newest helpers", () -> "赵阳".equals(name(row(helpers, null))));
        click(helpers, R.id.tv_sort_type);
        RecyclerView sorts = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.rv_menus);
        sorts.getChildAt(1).performClick();
        waitFor("the most popular helpers", () -> "陈晓".equals(name(row(helpers, null))));
        // The label confirms the second entry is the most-popular sort.
        assertEquals("人气最高", text(helpers, R.id.tv_sort_type));
        click(row(helpers, "陈晓"), R.id.tv_heart_talk);

        ChatActivity chat = chat(nextStarted());
        View root = chat.getWindow().getDecorView();
        assertEquals("陈晓", text(root, R.id.tv_center_title));
        assertEquals(View.VISIBLE, root.findViewById(R.id.tv_reward).getVisibility());
        click(root, R.id.btn_send);
        // An empty input is refused before anything is sent.
        assertEquals("不能发送空消息", lastToast());
        type(root, R.id.et_input, "你好");
        click(root, R.id.btn_send);
        ListView messages = (ListView) chat.findViewById(R.id.lv_messages);
        // The sent message shows at once as the only item, and the input is cleared.
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("", text(root, R.id.et_input));

        // Logging in as 21 shows the message waiting unread in 21's conversation with the user.
        TIMManager.getInstance().login("21", "sig", null);
        assertEquals(1, TIMManager.getInstance().getConversation(TIMConversationType.C2C, me).getUnreadMessageNum());
    }

    @Test
    public void chatHistoryShowsTheUnreadMessageOpensAndDeletesTheConversation() throws Exception {
        loginNewUser();
        String me = String.valueOf(ISATApplication.getCurrentUserId());
        sendAs("21", me, "在吗");
        TIMManager.getInstance().logout(null); // the app was closed: its pages log in to the IM again

        Activity messages = open(MessageListFragment.class.getName());
        View root = messages.getWindow().getDecorView();
        // The history row joins the sender id and the last message, with an unread count of 1.
        waitFor("the chat history row", () -> "21 在吗".equals(text(root, R.id.tv_title_sub_chat)));
        assertEquals("1", text(root, R.id.img_red_dot_chat));
        click(root, R.id.rl_chat_msg);

        Activity history = followStarted();
        ListView list = (ListView) history.findViewById(R.id.list);
        waitFor("the conversation", () -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("21", text(row, R.id.tv_name));
        assertEquals("在吗", text(row, R.id.tv_last_msg));
        assertEquals("1", text(row, R.id.tv_unread));
        list.performItemClick(row, 0, 0);

        ChatActivity chat = chat(nextStarted());
        waitFor("the helper's name", () -> "陈晓".equals(text(chat.getWindow().getDecorView(), R.id.tv_center_title)));
        assertEquals(1, ((ListView) chat.findViewById(R.id.lv_messages)).getAdapter().getCount());
        // Opening the chat marks the conversation read on the IM side.
        assertEquals(0, TIMManager.getInstance().getConversation(TIMConversationType.C2C, "21").getUnreadMessageNum());

        // The same history row is long-pressed after the chat opened, since the history page is
        // still alive.
        assertTrue(row.performLongClick());
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("删除会话", menu.getAdapter().getItem(0).toString());
        menu.performItemClick(null, 0, 0);
        // Idling runs the deletion, which must remove both the row and the IM conversation.
        idleFor(0);
        assertEquals(0, list.getChildCount());
        assertTrue(TIMManager.getInstance().getConversionList().isEmpty());
    }

    @Test
    public void ratingAHelperNeedsAllThreeScoresThenEndsTheChat() throws Exception {
        loginNewUser();
        // Snapshot of helper 22 before rating, so talkNum can be compared afterwards.
        BaseUser helper = helper(22);
        ChatActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), helper, TIMConversationType.C2C, true);
        ChatActivity chat = chat(nextStarted());
        click(chat.getWindow().getDecorView(), R.id.tv_reward);

        Activity score = followStarted();
        assertTrue(page(score) instanceof TalkerScoreFragment);
        View root = score.getWindow().getDecorView();
        assertEquals("赵阳", text(root, R.id.tv_name));
        ((RatingBar) root.findViewById(R.id.rbar_is_timely)).setRating(5);
        ((RatingBar) root.findViewById(R.id.rbar_is_usefuly)).setRating(4);
        // Two of the three scores are not enough; the rating is refused with a toast.
        click(root, R.id.btn_comment);
        assertEquals("请对当前谈心者进行赞赏！", lastToast());

        ((RatingBar) root.findViewById(R.id.rbar_is_warm)).setRating(3);
        click(root, R.id.btn_comment);
        waitFor("the rating", () -> "赞赏成功！".equals(lastToast()));
        // A successful rating finishes both the score page and the chat.
        assertTrue(score.isFinishing());
        assertTrue(chat.isFinishing());
        assertEquals(helper.talkNum + 1, helper(22).talkNum);
    }

    @Test
    public void aMessageInTheBackgroundRaisesANotificationThatOpensTheChat() throws Exception {
        loginNewUser();
        String me = String.valueOf(ISATApplication.getCurrentUserId());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A resumed activity keeps the app in the foreground, where the first message raises no
        // notification.
        ActivityController<Activity> shown = Robolectric.buildActivity(Activity.class).setup();
        sendAs("21", me, "在吗");
        assertEquals(0, shadowOf(notifications).size());

        // Pausing and stopping it sends the app to the background. Idling runs the looper on
        // before the second message arrives.
        shown.pause().stop();
        idleFor(1000);
        sendAs("21", me, "还在吗");
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("还在吗", shadowOf(notification).getContentText().toString());
        // The notification's content intent builds the chat directly and carries the sender's id
        // as "identify".
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        ChatActivity chat = chat(intent);
        assertEquals("21", intent.getStringExtra("identify"));
        waitFor("the helper's name", () -> "陈晓".equals(text(chat.getWindow().getDecorView(), R.id.tv_center_title)));
        // Both messages, the foreground one and the background one, are in the chat.
        assertEquals(2, ((ListView) chat.findViewById(R.id.lv_messages)).getAdapter().getCount());
    }

    private ChatActivity chat(Intent intent) {
        chats.add(Robolectric.buildActivity(ChatActivity.class, intent).setup());
        return chats.get(chats.size() - 1).get();
    }

    /** Another device: from logs in to the IM and writes to; then the app's IM login is back (its messages arrive). */
    private static void sendAs(String from, String to, String text) {
        TIMManager im = TIMManager.getInstance();
        String app = im.getLoginUser();
        im.login(from, "sig", null);
        im.getConversation(TIMConversationType.C2C, to).sendMessage(new TextMessage(text).getMessage(), null);
        // Logging the app's user back in is what delivers the message to the app.
        im.login(app, "sig", null);
    }

    /** A helper as the helper list shows it. */
    private static BaseUser helper(long id) throws Exception {
        // Reads the list as sorted with sortType 0 and matches the helper by userId, because the
        // row order depends on the sort.
        JsonObject list = new JsonParser().parse(call("user/mentalHelperList", "{\"sortType\":0}", ISATApplication.getToken())).getAsJsonObject();
        for (com.google.gson.JsonElement u : list.getAsJsonArray("userList")) {
            if (u.getAsJsonObject().get("userId").getAsLong() == id) {
                return new Gson().fromJson(u, BaseUser.class);
            }
        }
        throw new AssertionError("no helper " + id);
    }

    /** A page opened as the app opens it: through IntentHelper, from an activity. */
    private static Activity open(String page) {
        IntentHelper.startCommonActivity(Robolectric.buildActivity(Activity.class).setup().get(), page);
        return followStarted();
    }

    private static TalkerListFragment talkers(Activity host) {
        // The helper list is a child fragment of the host page, found by type among its children.
        for (Fragment f : page(host).getChildFragmentManager().getFragments()) {
            if (f instanceof TalkerListFragment) {
                return (TalkerListFragment) f;
            }
        }
        throw new AssertionError("no helper list");
    }

    /** The helper list's row showing this name (null: the first row), or null. */
    private static View row(View page, String name) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
        // Looks only at rows currently attached, without scrolling; children without tv_user_name
        // are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.tv_user_name) != null && (name == null || name.equals(name(row)))) {
                return row;
            }
        }
        return null;
    }

    private static String name(View row) {
        return row == null ? null : text(row, R.id.tv_user_name);
    }
}
