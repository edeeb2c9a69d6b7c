/*
 * Drives the app's wish, talk and submission pages end to end under Robolectric, against the
 * server that AppTestBase reaches. Each test first sets up data with direct API calls, where other
 * users carry their own tokens from otherUser and a null user means the app's logged-in user. It
 * then opens a page inside ISatCommonActivity, works it through clicks, toolbar menu items, popups
 * and dialogs, and checks both the UI and what the server answers afterwards. Pages are reached by
 * following started activities, list rows by adapter position after the header, and list items by
 * their busiId. Upload tests call qiniuToken after login and before committing, and picked photos
 * are compared with the served files by content, in any order.
 */
package psy.brian.com.psychologist.wish;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.isat.lib.util.EncryptUtils;
import com.luck.picture.lib.PictureSelector;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import psy.brian.com.psychologist.AppTestBase;
import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.News;
import psy.brian.com.psychologist.model.entity.social.WishInfo;
import psy.brian.com.psychologist.ui.account.OtherUserFragment;
import psy.brian.com.psychologist.ui.activity.ISatCommonActivity;
import psy.brian.com.psychologist.ui.ask.detail.TalkDetailFragment;
import psy.brian.com.psychologist.ui.ask.detail.WishDetailFragment;
import psy.brian.com.psychologist.ui.ask.detail.WishMsgEditFragment;
import psy.brian.com.psychologist.ui.homemore.TalkMoreFragment;
import psy.brian.com.psychologist.ui.homemore.WishMoreFragment;
import psy.brian.com.psychologist.ui.mine.HeartTalkFragment;
import psy.brian.com.psychologist.ui.mine.MyTalkFragment;
import psy.brian.com.psychologist.ui.publish.TalkPublishFragment;
import psy.brian.com.psychologist.ui.publish.WishPublishFragment;
import psy.brian.com.psychologist.util.PrefsHelper;

/** J30-J39: the wish square, wishes and their claims and messages, talks, submissions; my wishes. */
public class WishTalkTest extends AppTestBase {

    @Test
    public void wishSquareFiltersAndOpensAWish() throws Exception {
        // The owner publishes two wishes. The app user then claims the second, and the owner
        // accepts that claim by answering its first message through wishOption, so the wish counts
        // as claimed by the app user.
        JsonObject owner = otherUser();
        long open = publishWish(owner, "想学吉他"), claimed = publishWish(owner, "找人一起晨读");
        loginNewUser();
        claim(ISATApplication.getToken(), claimed);
        api("social/wishOption", "{\"busiType\":1005100105,\"busiId\":" + msgs(owner, claimed).get(0).getAsJsonObject().get("busiId") + "}", tid(owner));

        View square = root(open(WishMoreFragment.class, null));
        RecyclerView list = square.findViewById(R.id.recycler_view);
        // The claimed wish was published after the open one and is expected at the top of the
        // square.
        waitFor("the square", () -> ids(list).containsAll(Arrays.asList(claimed, open)));
        assertEquals(claimed, (long) ids(list).get(0));
        click(square, R.id.tv_sort_type);
        // Tapping the sort label opens a popup menu. Its row 2 is the filter whose label becomes
        // "我认领的", and choosing it leaves only the claimed wish in the list.
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        row(filter.getContentView().findViewById(R.id.rv_menus), 2).performClick();
        waitFor("my claimed wishes", () -> ids(list).equals(Arrays.asList(claimed)));
        assertEquals("我认领的", text(square, R.id.tv_sort_type));

        row(list, 0).performClick();
        // followStarted gives the activity that the row click started, here the wish detail.
        View detail = root(followStarted());
        // The support text still reads zero supporters, which shows that the detail has loaded.
        waitFor("the wish", () -> "0人支持".equals(text(detail, R.id.tv_support)));
        // As the accepted claimer, the app user no longer sees the claim button but does see the
        // message button.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_claim).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_message).getVisibility());

        // An empty bundle carries no busiId, so the detail page toasts that the wish id does not
        // exist and finishes.
        Activity noWish = open(WishDetailFragment.class, new Bundle());
        assertTrue(ShadowToast.showedToast("心愿id不存在"));
        assertTrue(noWish.isFinishing());
    }

    @Test
    public void publishAWishCardShowsInMyWishes() throws Exception {
        loginNewUser();
        qiniuToken();
        Activity activity = open(WishPublishFragment.class, null);
        View form = root(activity);
        // Committing with no wish text is refused with a toast and publishes nothing.
        commit(activity);
        assertEquals("请输入心愿文字", lastToast());

        type(form, R.id.et_wish, "愿考试顺利");
        click(form, R.id.img_color_blue);
        commit(activity);
        idleFor(600);
        waitFor("the wish published", activity::isFinishing);
        assertEquals("发布成功!", lastToast());
        // myWishList lists the newest wish first, so index 0 is the one just published.
        JsonObject wish = api("publish/myWishList", "{}").getAsJsonArray("wishList").get(0).getAsJsonObject();
        assertEquals("愿考试顺利", wish.get("title").getAsString());
        // FF D8 is the JPEG start-of-image marker, so the wish card was stored as a JPEG image.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(fetch(firstImage(wish)), 2));

        // Page 1 of the pager holds my wishes. After setCurrentItem, idling lets that page's
        // fragment attach before it is read from the child fragment manager.
        HeartTalkFragment mine = page(open(HeartTalkFragment.class, null));
        ((android.support.v4.view.ViewPager) mine.getView().findViewById(R.id.viewpager)).setCurrentItem(1);
        idleFor(100);
        Fragment myWishes = mine.getChildFragmentManager().getFragments().get(1);
        RecyclerView list = myWishes.getView().findViewById(R.id.recycler_view);
        waitFor("my wishes", () -> ids(list).contains(wish.get("busiId").getAsLong()));
    }

    @Test
    public void otherUsersPageListsTheirWishes() throws Exception {
        JsonObject owner = otherUser();
        // The profile's first child fragment lists that user's wishes, and should hold exactly the
        // one just published.
        long wish = publishWish(owner, "希望有人教我做饭");
        loginNewUser();
        Bundle args = new Bundle();
        // The user id comes from the login answer's user object, not from the token.
        args.putLong("userId", owner.getAsJsonObject("user").get("id").getAsLong());
        OtherUserFragment profile = page(open(OtherUserFragment.class, args));
        idleFor(100);
        Fragment wishes = profile.getChildFragmentManager().getFragments().get(0);
        RecyclerView list = wishes.getView().findViewById(R.id.recycler_view);
        waitFor("their wishes", () -> ids(list).equals(Arrays.asList(wish)));
        row(list, 0).performClick();
        // The row click opens the detail with busiId inside the "bundle" extra, the same layout
        // that open builds.
        assertEquals(wish, followStarted().getIntent().getBundleExtra("bundle").getLong("busiId"));
    }

    @Test
    public void supportAndApplyToClaimAWish() throws Exception {
        JsonObject owner = otherUser();
        long wish = publishWish(owner, "想要一只猫");
        loginNewUser();
        View detail = root(openWish(wish));
        waitFor("the wish", () -> "0人支持".equals(text(detail, R.id.tv_support)));

        // Tapping the support text adds one supporter. It shows as one row in rv_users and as num1
        // = 1 when the owner reads the wish.
        click(detail, R.id.tv_support);
        waitFor("the support counted", () -> "1人支持".equals(text(detail, R.id.tv_support)));
        assertEquals("支持成功", lastToast());
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.rv_users)).getAdapter().getItemCount());
        assertEquals(1, api("social/wishInfo", "{\"wishId\":" + wish + "}", tid(owner)).getAsJsonObject("wishInfo").get("num1").getAsInt());

        // A claim shows up as the newest message in the owner's list, with the same busiType that
        // claim posts and status 1.
        click(detail, R.id.btn_claim);
        waitFor("the claim", () -> "申请认领成功！".equals(lastToast()));
        JsonObject request = msgs(owner, wish).get(0).getAsJsonObject();
        assertEquals(1005100104L, request.get("busiType").getAsLong());
        assertEquals(1, request.get("status").getAsInt());
        // A second claim by the same user is refused while the first still waits for the owner.
        click(detail, R.id.btn_claim);
        waitFor("the second claim refused", () -> "您已申请认领，请等待心愿发布者处理".equals(lastToast()));
    }

    @Test
    public void ownerAcceptsOneClaimAndRejectsAnother() throws Exception {
        loginNewUser();
        // Here the app user owns the wish, and two other users send claim requests through the
        // API.
        long wish = publishWish(null, "求一起去看海");
        JsonObject first = otherUser(), second = otherUser();
        claim(tid(first), wish);
        claim(tid(second), wish);
        View detail = root(openWish(wish));
        RecyclerView claims = detail.findViewById(R.id.rv_comment);
        waitFor("the claim requests", () -> claims.getAdapter().getItemCount() == 2);
        // The owner never sees a claim button on their own wish.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_claim).getVisibility());
        assertEquals("请求认领心愿", text(row(claims, 1), R.id.tv_content));

        // Row 1 holds the first claimer's request and row 0 the second's, so the list shows the
        // newest first. Rejecting row 1 and accepting row 0 leaves the accepted claimer seeing
        // status 2 and the rejected one 0.
        row(claims, 1).findViewById(R.id.img_claims_no).performClick();
        waitFor("the rejection", () -> "请求认领被拒绝".equals(text(row(claims, 1), R.id.tv_content)));
        assertEquals("已拒绝认领请求", lastToast());
        row(claims, 0).findViewById(R.id.img_claims_yes).performClick();
        waitFor("the acceptance", () -> "请求认领成功".equals(text(row(claims, 0), R.id.tv_content)));
        // Once a request is accepted, its accept icon is hidden.
        assertEquals(View.GONE, row(claims, 0).findViewById(R.id.img_claims_yes).getVisibility());
        assertEquals(2, api("social/wishInfo", "{\"wishId\":" + wish + "}", tid(second)).getAsJsonObject("wishInfo").get("status").getAsInt());
        assertEquals(0, api("social/wishInfo", "{\"wishId\":" + wish + "}", tid(first)).getAsJsonObject("wishInfo").get("status").getAsInt());
    }

    @Test
    public void ownerLeavesAMessageWithPhotos() throws Exception {
        loginNewUser();
        qiniuToken();
        long wish = publishWish(null, "想画一幅星空");
        View detail = root(openWish(wish));
        // The message button only appears once the owner's wish detail has loaded.
        waitFor("the wish", () -> detail.findViewById(R.id.btn_message).getVisibility() == View.VISIBLE);
        click(detail, R.id.btn_message);
        Activity activity = followStarted();
        assertTrue(page(activity) instanceof WishMsgEditFragment);
        View form = root(activity);
        // An empty message is refused with a toast before any upload starts.
        commit(activity);
        assertEquals("文字描述不能为空！", lastToast());

        click(form, R.id.img_photo);
        // pick answers the photo picker that the img_photo click started. The two files show up as
        // two thumbnails.
        List<File> photos = pick(activity, 2);
        assertEquals(2, ((RecyclerView) form.findViewById(R.id.rv_photos)).getAdapter().getItemCount());
        type(form, R.id.et_content, "今天画好了");
        commit(activity);
        waitFor("the message sent", activity::isFinishing);
        assertEquals("心愿留言成功！", lastToast());
        // msgs with null reads the messages as the app user, and the newest one is the message
        // just sent.
        JsonObject msg = msgs(null, wish).get(0).getAsJsonObject();
        assertEquals("今天画好了", msg.get("content").getAsString());
        JsonArray urls = msg.getAsJsonArray("resList");
        assertEquals(2, urls.size());
        assertHolds(photos, urls.get(0).getAsString(), urls.get(1).getAsString());
    }

    @Test
    public void claimerQuitsAndOwnerEndsAWish() throws Exception {
        JsonObject owner = otherUser();
        long claimed = publishWish(owner, "一起学做蛋糕");
        loginNewUser();
        claim(ISATApplication.getToken(), claimed);
        // This is the same claim-and-accept setup as on the square, so the app user is the
        // accepted claimer.
        api("social/wishOption", "{\"busiType\":1005100105,\"busiId\":" + msgs(owner, claimed).get(0).getAsJsonObject().get("busiId") + "}", tid(owner));
        Activity claimer = openWish(claimed);
        // The exit item in toolbar_r_3 only appears once the detail has loaded. Confirming it ends
        // the claim, and the claimer then sees status 0.
        waitFor("the exit menu", () -> menu(claimer).findItem(R.id.toolbar_r_3) != null);
        menu(claimer).performIdentifierAction(R.id.toolbar_r_3, 0);
        button(AlertDialog.BUTTON_POSITIVE);
        waitFor("quitting", claimer::isFinishing);
        assertEquals("结束心愿成功", lastToast());
        assertEquals(0, api("social/wishInfo", "{\"wishId\":" + claimed + "}").getAsJsonObject("wishInfo").get("status").getAsInt());

        // The app user publishes its own wish and ends it. The negative button dismisses the
        // dialog without ending anything, so the menu item has to be invoked again.
        long mine = publishWish(null, "读完十本书");
        Activity owned = openWish(mine);
        waitFor("the end menu", () -> menu(owned).findItem(R.id.toolbar_r_3) != null);
        menu(owned).performIdentifierAction(R.id.toolbar_r_3, 0);
        button(AlertDialog.BUTTON_NEGATIVE);
        menu(owned).performIdentifierAction(R.id.toolbar_r_3, 0);
        button(AlertDialog.BUTTON_POSITIVE);
        waitFor("ending", owned::isFinishing);
        assertEquals("结束心愿成功", lastToast());
        // A claim posted to the ended wish is answered with the message that the wish has ended.
        assertEquals("心愿已结束", api("social/addWishMsg", "{\"busiType\":1005100104,\"busiId\":" + mine + "}", tid(owner)).get("rtnMsg").getAsString());
    }

    @Test
    public void signUpForATalkAndCancelUntilItsDate() throws Exception {
        loginNewUser();
        Activity talks = open(TalkMoreFragment.class, null);
        RecyclerView list = root(talks).findViewById(R.id.recycler_view);
        // Talks 301 and 302 already exist on the server, and 302 is past its sign-up date.
        waitFor("the talks", () -> ids(list).containsAll(Arrays.asList(301L, 302L)));
        row(list, ids(list).indexOf(301L)).performClick();
        View detail = root(followStarted());
        waitFor("the talk", () -> "+报名".equals(text(detail, R.id.btn_commit)));
        // The sign-up count is parsed from text of the form "N人报名", and the test expects it to
        // grow by one.
        int signed = Integer.parseInt(text(detail, R.id.tv_people_num).replace("人报名", ""));

        click(detail, R.id.btn_commit);
        waitFor("signed up", () -> "取消报名".equals(text(detail, R.id.btn_commit)));
        assertEquals("报名成功", lastToast());
        assertEquals((signed + 1) + "人报名", text(detail, R.id.tv_people_num));
        // Row 1 of the sort popup is the filter that leaves only the talks the user signed up for,
        // here 301.
        click(root(talks), R.id.tv_sort_type);
        row(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rv_menus), 1).performClick();
        waitFor("my talks", () -> ids(list).equals(Arrays.asList(301L)));

        click(detail, R.id.btn_commit);
        waitFor("cancelled", () -> "+报名".equals(text(detail, R.id.btn_commit)));
        assertEquals("已取消报名", lastToast());
        // Cancelling sets the talk's status back to 0 on the server.
        assertEquals(0, api("social/talkInfo", "{\"busiId\":301}").getAsJsonObject("talkObj").get("status").getAsInt());

        Bundle past = new Bundle();
        past.putLong("busiId", 302);
        View closed = root(open(TalkDetailFragment.class, past));
        waitFor("the past talk", () -> "报名已截止".equals(text(closed, R.id.btn_commit)));
        // For a past talk the button reads that sign-up is closed and cannot be clicked.
        assertFalse(closed.findViewById(R.id.btn_commit).isClickable());
        // No assertion follows. The test only needs the toolbar_r_1 action not to throw on a
        // detail opened without a busiId.
        menu(open(TalkDetailFragment.class, null)).performIdentifierAction(R.id.toolbar_r_1, 0);
    }

    @Test
    public void submitAnArticleWithImages() throws Exception {
        loginNewUser();
        qiniuToken();
        Activity activity = open(TalkPublishFragment.class, null);
        View form = root(activity);
        type(form, R.id.et_content, "三个方法");
        // The content is filled but the title is empty, so the commit is refused with the
        // empty-title toast.
        commit(activity);
        assertEquals("标题不能为空！", lastToast());

        type(form, R.id.et_title, "我如何走出焦虑");
        click(form, R.id.img_add);
        List<File> photos = pick(activity, 2);
        assertEquals(2, ((RecyclerView) form.findViewById(R.id.rv_photos)).getAdapter().getItemCount());
        commit(activity);
        // Committing with photos first shows the upload progress dialog, and the page finishes
        // once publishing is done.
        assertEquals("附件上传中，请稍候...", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_progress_text));
        waitFor("the submission published", activity::isFinishing);
        assertEquals("发布成功!", lastToast());
        // Submissions use busiType 1012004, the same value that mySubmissionsOpenReadOnly
        // publishes with.
        JsonObject talk = api("publish/mySeatTalkList", "{\"busiType\":1012004}").getAsJsonArray("talkList").get(0).getAsJsonObject();
        assertEquals("我如何走出焦虑", talk.get("title").getAsString());
        assertEquals("三个方法", talk.get("desc").getAsString());
        assertEquals(2, talk.getAsJsonArray("resList").size());
        assertHolds(photos, firstImage(talk), talk.getAsJsonArray("resList").get(1).getAsJsonObject().get("imgUrl").getAsString());
    }

    @Test
    public void mySubmissionsOpenReadOnly() throws Exception {
        loginNewUser();
        // The image already lies on the test server, so this submission needs no upload and no
        // Qiniu token.
        String url = server.baseUrl() + "files/seed/talk1.png";
        api("publish/publishInfo", "{\"busiType\":1012004,\"title\":\"写给新生\",\"content\":\"别怕\",\"resIds\":[\"" + url + "\"]}");
        View mine = root(open(MyTalkFragment.class, null));
        RecyclerView list = mine.findViewById(R.id.recycler_view);
        waitFor("my submissions", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("写给新生", text(row(list, 0), R.id.tv_title));
        row(list, 0).performClick();
        View detail = root(followStarted());
        assertEquals("写给新生", text(detail, R.id.tv_title));
        assertEquals("别怕", text(detail, R.id.tv_content));
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.rv_photos)).getAdapter().getItemCount());
    }

    // ---- helpers

    private static Activity open(Class<?> page, Bundle args) {
        // the Intent IntentHelper.startCommonActivityWithBundle builds
        return start(new Intent(RuntimeEnvironment.getApplication(), ISatCommonActivity.class)
                .putExtra("type", page.getName()).putExtra("bundle", args));
    }

    private static Activity openWish(long wish) {
        Bundle args = new Bundle();
        args.putLong("busiId", wish);
        return open(WishDetailFragment.class, args);
    }

    private static View root(Activity activity) {
        return page(activity).getView();
    }

    /** The row of a data position (after the adapter's header), laid out. */
    private static View row(RecyclerView list, int position) {
        // Header rows come before the data, so the data position is shifted by the header count.
        // With one header, data position 0 is adapter position 1.
        int at = position + (list.getAdapter() instanceof BaseQuickAdapter ? ((BaseQuickAdapter<?, ?>) list.getAdapter()).getHeaderLayoutCount() : 0);
        // findViewHolderForAdapterPosition only finds rows that are laid out, so the list is
        // scrolled there and idled first. Without that the holder is null and itemView throws.
        list.scrollToPosition(at);
        idleFor(50);
        return list.findViewHolderForAdapterPosition(at).itemView;
    }

    /** busiId of each listed item. */
    private static List<Long> ids(RecyclerView list) {
        List<Long> ids = new ArrayList<>();
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // The loop relies on getItem giving null past the last item. Items are either News or
        // WishInfo, and any other type fails the cast.
        for (int i = 0; adapter.getItem(i) != null; i++) {
            Object item = adapter.getItem(i);
            ids.add(item instanceof News ? ((News) item).busiId : ((WishInfo) item).busiId);
        }
        return ids;
    }

    private static android.view.Menu menu(Activity activity) {
        return ((Toolbar) root(activity).findViewById(R.id.toolbar)).getMenu();
    }

    private static void commit(Activity activity) {
        menu(activity).performIdentifierAction(R.id.action_commit, 0);
        idleFor(10);
    }

    private static void button(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idleFor(10);
    }

    /** Answers the picker the page started with n new pictures, as the gallery does. */
    private static List<File> pick(Activity activity, int n) throws Exception {
        // The picker was started for a result, so its request intent is taken from the shadow
        // activity and the answer is sent back against that same request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        List<File> files = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File file = File.createTempFile("pick", ".png", activity.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Each bitmap is one pixel wider than the last (4, 5, ...), so the PNG files
                // differ. assertHolds compares sets, and identical files would collapse into one
                // entry.
                Bitmap.createBitmap(4 + i, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            files.add(file);
            paths.add(file.getPath());
        }
        // The paths come back under PictureSelector.EXTRA_RESULT_PATHS with RESULT_OK, and idling
        // lets the page add the thumbnails.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(PictureSelector.EXTRA_RESULT_PATHS, paths));
        idleFor(10);
        return files;
    }

    /** The Qiniu token and file URL, handed over as MainActivity does at start. */
    private static void qiniuToken() throws Exception {
        // Tests that upload call this after login and before opening the form, so the upload has a
        // token and a base URL.
        JsonObject answer = api("qiniu/getQiniuToken", "{}");
        ISATApplication.getInstance().setQiniuToken(answer.get("qiniuToken").getAsString());
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "qiniuUrl", answer.get("url").getAsString());
    }

    /** The photos upload side by side, so the server may hold them in either order. */
    private static void assertHolds(List<File> photos, String... urls) throws Exception {
        Set<String> sent = new HashSet<>();
        Set<String> held = new HashSet<>();
        for (File photo : photos) {
            // A byte[] compares by identity, so each file's bytes are turned into a string with
            // Arrays.toString to make set membership compare contents. If two URLs served the same
            // bytes, held would have fewer entries than sent and the check would fail.
            sent.add(Arrays.toString(java.nio.file.Files.readAllBytes(photo.toPath())));
        }
        for (String url : urls) {
            held.add(Arrays.toString(fetch(url)));
        }
        assertEquals(sent, held);
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // readAllBytes reads the whole response body of the served file.
            return in.readAllBytes();
        }
    }

    private static String firstImage(JsonObject item) {
        // The first attached image's imgUrl, for items that carry a resList of objects.
        return item.getAsJsonArray("resList").get(0).getAsJsonObject().get("imgUrl").getAsString();
    }

    /** The API answer for the app's logged-in user. */
    private static JsonObject api(String method, String json) throws Exception {
        return api(method, json, ISATApplication.getToken());
    }

    private static JsonObject api(String method, String json, String token) throws Exception {
        // call (from AppTestBase) returns the raw JSON answer, which is parsed as an object. A
        // null token calls as nobody, as otherUser does for login.
        return JsonParser.parseString(AppTestBase.call(method, json, token)).getAsJsonObject();
    }

    /** Another device's user, logged in through the API: the login answer (tid, user). */
    private static JsonObject otherUser() throws Exception {
        // Each call registers a fresh phone number, so every user it returns is new. The password
        // is sent as its MD5 hash.
        String phone = newPhone();
        register(phone, "secret1");
        return api("login/userLogin", "{\"account\":\"" + phone + "\",\"pwd\":\"" + EncryptUtils.md5("secret1") + "\",\"loginType\":1003001}", null);
    }

    /** The token of another device's user, or of the app's user for null. */
    private static String tid(JsonObject user) {
        return user == null ? ISATApplication.getToken() : user.get("tid").getAsString();
    }

    private static long publishWish(JsonObject user, String text) throws Exception {
        // The wish id is read back from the user's own list, on the assumption that the newest
        // wish is at index 0.
        api("publish/publishInfo", "{\"busiType\":1012002,\"title\":\"" + text + "\"}", tid(user));
        return api("publish/myWishList", "{}", tid(user)).getAsJsonArray("wishList").get(0).getAsJsonObject().get("busiId").getAsLong();
    }

    private static void claim(String token, long wish) throws Exception {
        // A claim request is an addWishMsg with the busiType that supportAndApplyToClaimAWish
        // expects on the owner's side.
        api("social/addWishMsg", "{\"busiType\":1005100104,\"busiId\":" + wish + "}", token);
    }

    private static JsonArray msgs(JsonObject user, long wish) throws Exception {
        // The wish's messages as the given user sees them, with null meaning the app user. The
        // newest message comes first.
        return api("social/wishMsgList", "{\"busiId\":" + wish + "}", tid(user)).getAsJsonArray("commentList");
    }
}
