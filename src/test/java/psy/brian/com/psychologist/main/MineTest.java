/*
 * Robolectric tests for the Mine tab and the pages it opens, run against the test server reached
 * through call. Each test first logs in, so ISATApplication holds the token that both the UI and
 * myUser use. It then seeds data with direct API calls, opens MainActivity and polls the views
 * with waitFor until the server data has loaded. Assertions compare what is shown with a fresh
 * server read. pickAvatar acts as the gallery and crop screens: it hands their results back
 * through ShadowActivity in the order the edit page starts them.
 */
package psy.brian.com.psychologist.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static psy.brian.com.psychologist.main.MainTest.openMain;
import static psy.brian.com.psychologist.main.MainTest.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.isat.ehealth.im.ImMessageManager;
import com.isat.lib.util.EncryptUtils;
import com.luck.picture.lib.PictureSelector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import psy.brian.com.psychologist.AppTestBase;
import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.ui.account.ScoreDetailFragment;
import psy.brian.com.psychologist.ui.account.ScoreListFragment;
import psy.brian.com.psychologist.ui.activity.MainActivity;
import psy.brian.com.psychologist.ui.activity.WebActivity;
import psy.brian.com.psychologist.ui.advisory.MyPublishAdvisoryQueListFragment;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.fragment.HomeFragment;
import psy.brian.com.psychologist.ui.fragment.MineFragment;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;
import psy.brian.com.psychologist.util.IntentHelper;

/** The Mine tab (J14), profile and avatar (J12, J13), score (J54), settings (J62), campus entry and banners (J64, J65). */
public class MineTest extends AppTestBase {

    /**
     * Parses a response body that must be a JSON object; a top-level array or primitive makes
     * getAsJsonObject throw IllegalStateException.
     */
    static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Logs an already registered phone in with the password that register was given here, sent as
     * its MD5. It returns the tid that later calls take as their token, and leaves the app's own
     * session as it is.
     */
    static String tokenOf(String phone) throws Exception {
        return json(call("login/userLogin", "{\"account\":\"" + phone + "\",\"pwd\":\""
                + EncryptUtils.md5("secret1") + "\",\"loginType\":1003001}", null)).get("tid").getAsString();
    }

    /**
     * Reads the profile straight from the server with the app's current token, so checks compare
     * the screen with stored data rather than with anything cached in the app.
     */
    static JsonObject myUser() throws Exception {
        return json(call("user/userInfoGet", "{}", ISATApplication.getToken())).getAsJsonObject("user");
    }

    /**
     * Page 3 of the main pager is the Mine tab.
     */
    static MineFragment mine(MainActivity main) {
        return tab(main, 3);
    }

    /** The toolbar menu item, as the user taps it. */
    static void menu(BaseFragment<?> page) {
        // Fires the toolbar action by id as a tap does; the 100 ms idle lets posted work run
        // before the caller asserts.
        page.toolbar.getMenu().performIdentifierAction(R.id.action_commit, 0);
        idleFor(100);
    }

    /** Lays a list out so its rows and header views exist. */
    static void layout(View list) {
        // A RecyclerView that is not attached to a window makes no child rows until it is measured
        // and laid out. The width is fixed at 1080, and the height may grow to 100000, so every
        // row of these short lists exists and findViewById can reach it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 100000);
    }

    @Test
    public void mineTabShowsMyPlanet() throws Exception {
        loginNewUser();
        long me = ISATApplication.getCurrentUserId();
        // A question by me gives the fan something to comment on; myAskList returns it first, and
        // its busiId is reused below.
        call("publish/publishInfo", "{\"busiType\":1012001,\"title\":\"怎么早起\",\"content\":\"总是起不来\"}", ISATApplication.getToken());
        String question = json(call("publish/myAskList", "{\"busiType\":1012001}", ISATApplication.getToken()))
                .getAsJsonArray("problemList").get(0).getAsJsonObject().get("busiId").getAsString();
        // A second account follows me and comments once, so the fan count and the message count
        // should both read 1.
        String fan = newPhone();
        register(fan, "secret1");
        String fanToken = tokenOf(fan);
        call("social/focusOn", "{\"userId\":" + me + ",\"status\":1}", fanToken);
        call("social/addComment", "{\"busiType\":1013005,\"busiId\":" + question + ",\"comment\":\"定个闹钟\"}", fanToken);

        View mine = mine(openMain()).getView();
        // The counts load asynchronously, so the test waits for both before it reads the rest of
        // the panel.
        waitFor("my planet", () -> text(mine, R.id.tv_fans_num).equals("1") && text(mine, R.id.tv_message_num).equals("1"));
        assertEquals("0", text(mine, R.id.tv_fouce_num));
        assertEquals("30", text(mine, R.id.tv_integral));
        assertEquals(myUser().get("nameNick").getAsString(), text(mine, R.id.tv_user_name));

        click(mine, R.id.fl_advisory);
        // The advisory entry starts the common host activity with the fragment's class name in the
        // "type" extra.
        assertEquals(MyPublishAdvisoryQueListFragment.class.getName(), nextStarted().getStringExtra("type"));

        // A second MainActivity registers itself as an ImMessageManager observer during setup. The
        // count is taken after setup and before destroy, so destroying it must drop exactly one
        // observer.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        int watching = ImMessageManager.getInstance().countObservers();
        closed.destroy();
        assertEquals(watching - 1, ImMessageManager.getInstance().countObservers());
    }

    @Test
    public void profileEditIsSavedAndShownOnMyPlanet() throws Exception {
        loginNewUser();
        // Main is started the way the app starts it from a plain activity, then built from that
        // intent so it receives the same extras.
        IntentHelper.startMainActivity(Robolectric.buildActivity(Activity.class).setup().get());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup();
        MineFragment mine = mine(main.get());
        click(mine.getView(), R.id.rl_user);
        Activity edit = start(nextStarted());
        BaseFragment<?> page = page(edit);
        View root = page.getView();

        // A single space counts as an empty nickname, so the save is refused with a toast.
        type(root, R.id.et_nickname, " ");
        menu(page);
        assertEquals("昵称不能为空！", lastToast());
        type(root, R.id.et_nickname, "星星");
        type(root, R.id.et_resume, "喜欢跑步的大二学生");
        type(root, R.id.et_job, "学生");
        ViewGroup tags = root.findViewById(R.id.flowLayout_tag);
        // Each pass taps the last child of the tag layout, which opens an input dialog. The typed
        // tag is confirmed with the positive button, and the 400 ms idle lets the new tag appear
        // before the next pass.
        for (String tag : Arrays.asList("跑步", "读书", "音乐")) {
            tags.getChildAt(tags.getChildCount() - 1).performClick();
            AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(input).getView()).setText(tag);
            input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idleFor(400);
        }
        // A fourth add after three tags is refused with the limit toast.
        tags.getChildAt(tags.getChildCount() - 1).performClick();
        assertEquals("最多只能输入三个标签！", lastToast());
        menu(page);
        waitFor("the save", () -> "修改成功!".equals(lastToast()));
        assertTrue(edit.isFinishing());
        JsonObject user = myUser();
        assertEquals("星星", user.get("nameNick").getAsString());
        // Tags are expected back comma-joined in reverse of entry order: running, reading, music
        // come back as music, reading, running.
        assertEquals("音乐,读书,跑步", user.get("tags").getAsString());
        assertEquals("学生", user.get("job").getAsString());

        // Pausing and resuming main makes the Mine tab reload, so the edited nickname and
        // description show without building main again.
        main.pause().resume();
        waitFor("my planet again", () -> text(mine.getView(), R.id.tv_user_name).equals("星星"));
        assertEquals("喜欢跑步的大二学生", text(mine.getView(), R.id.tv_user_desc));
    }

    /** Picks a picture in the gallery and hands the crop back, as the host's gallery and crop screens do. */
    static void pickAvatar(Activity edit) throws Exception {
        // The avatar row opens a dialog; its second entry chooses the gallery.
        click(BaseFragment.class.cast(page(edit)).getView(), R.id.ll_user_face);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_menu2);
        ShadowActivity shadow = shadowOf(edit);
        // The gallery request is taken as a for-result start, so its result can be delivered to
        // that same request.
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A solid 300x300 bitmap is written as a JPEG at quality 90 into the cache dir, and its
        // path is returned as the gallery's selection under the PictureSelector key.
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        File file = new File(edit.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                PictureSelector.EXTRA_RESULT_PATHS, new ArrayList<>(Arrays.asList(file.getPath()))));
        // After the gallery result, the page starts the crop action; its result carries the bitmap
        // under "data", which triggers the upload.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }

    /** A new user's profile edit page, opened from the mine tab once the upload token has arrived. */
    private Activity openProfileEditWithUploadToken() throws Exception {
        loginNewUser();
        click(mine(openMain()).getView(), R.id.rl_user);
        Activity edit = start(nextStarted());
        // The upload manager is present only after the upload token fetch has finished; avatar
        // tests need it, or clear it on purpose.
        waitFor("the upload token", () -> ISATApplication.getInstance().getUploadManager() != null);
        return edit;
    }

    @Test
    public void newAvatarIsUploadedAndSaved() throws Exception {
        Activity edit = openProfileEditWithUploadToken();
        pickAvatar(edit);
        waitFor("the save", () -> "修改成功!".equals(lastToast()));
        // Unlike the profile save, a new avatar reports success but leaves the edit page open.
        assertFalse(edit.isFinishing());
        String photo = myUser().get("photoUrl").getAsString();
        // The stored URL must lie under the test server's files path. Fetching it must return more
        // than 100 bytes, so real image data was uploaded.
        assertTrue(photo, photo.startsWith(server.baseUrl() + "files/"));
        try (Response image = new OkHttpClient().newCall(new Request.Builder().url(photo).build()).execute()) {
            assertEquals(200, image.code());
            assertTrue(image.body().bytes().length > 100);
        }
    }

    @Test
    public void avatarWithoutUploadTokenFailsAndFetchesTheTokenAgain() throws Exception {
        Activity edit = openProfileEditWithUploadToken();
        // Reflection clears the private uploadManager field, since no setter is used here.
        Field manager = ISATApplication.class.getDeclaredField("uploadManager");
        manager.setAccessible(true);
        manager.set(ISATApplication.getInstance(), null);    // as when the token fetch at start failed
        pickAvatar(edit);
        // Without a manager the upload fails at once with a toast, and the page starts a new token
        // fetch, which the wait below checks.
        assertEquals("文件上传失败！请稍后再试", lastToast());
        waitFor("the token fetched again", () -> ISATApplication.getInstance().getUploadManager() != null);
        assertFalse(edit.isFinishing());
    }

    @Test
    public void scorePageShowsTotalsHistoryAndRanks() throws Exception {
        loginNewUser();
        MineFragment mine = mine(openMain());
        // A freshly logged-in user shows 20 points.
        waitFor("my score", () -> text(mine.getView(), R.id.tv_integral).equals("20"));
        click(mine.getView(), R.id.ll_integral);
        Activity score = start(nextStarted());
        View root = page(score).getView();
        RecyclerView ranks = root.findViewById(R.id.rv_score_rank);
        // Ranks and history arrive from separate calls. Each poll lays out the rank list, then
        // checks the rank prefix and a single history entry.
        waitFor("the ranks", () -> {
            layout(ranks);
            return text(root, R.id.tv_my_rank).startsWith("我的排名:") && ((RecyclerView) root.findViewById(R.id.rv_list)).getAdapter().getItemCount() == 1;
        });
        // The expected rank is read from the server with rankType 0, so where a new user lands is
        // not hard-coded.
        JsonObject rank = json(call("user/scoreRankList", "{\"rankType\":0}", ISATApplication.getToken()));
        assertEquals("我的排名:" + rank.get("myRank").getAsInt(), text(root, R.id.tv_my_rank));
        assertEquals("20", text(root, R.id.tv_total_score));
        RecyclerView history = root.findViewById(R.id.rv_list);
        layout(history);
        assertEquals("连续登录1天", text(history.getChildAt(0), R.id.tv_title));
        assertEquals("20", text(root, R.id.tv_my_score));
        click(root, R.id.tv_each_rank);
        // The other rank tab reloads my score for that ranking, which is 0 for a new user.
        waitFor("the mutual help ranks", () -> text(root, R.id.tv_my_score).equals("0"));

        click(root, R.id.tv_score_rule);
        Intent rule = nextStarted();
        assertEquals(WebActivity.class.getName(), rule.getComponent().getClassName());
        assertEquals(server.baseUrl() + "files/seed/scoreRule.html", rule.getStringExtra("url"));
        click(root, R.id.tv_detail);
        Activity list = start(nextStarted());
        assertTrue(page(list) instanceof ScoreListFragment);
        RecyclerView records = page(list).getView().findViewById(R.id.recycler_view);
        // Polls until the adapter has a first record to return.
        waitFor("the records", () -> ((BaseQuickAdapter<?, ?>) records.getAdapter()).getItem(0) != null);
    }

    @Test
    public void scorePageWithoutAUserSaysSoAndCloses() throws Exception {
        loginNewUser();
        // An empty bundle gives the score page no user, so it must toast and finish at once.
        IntentHelper.startCommonActivityWithBundle(Robolectric.buildActivity(Activity.class).setup().get(),
                ScoreDetailFragment.class.getName(), new Bundle());
        Activity score = start(nextStarted());
        assertEquals("用户信息不存在！", lastToast());
        assertTrue(score.isFinishing());
    }

    @Test
    public void settingsShowTheVersionAndClearTheCache() throws Exception {
        loginNewUser();
        MainActivity main = openMain();
        MineFragment mine = mine(main);
        // Writing 4096 bytes into the cache dir makes the shown cache size non-zero.
        try (FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "cached.img"))) {
            out.write(new byte[4096]);
        }
        // The Mine tab's toolbar action opens the settings page.
        menu(mine);
        Activity setting = start(nextStarted());
        View root = page(setting).getView();
        assertFalse(text(root, R.id.tv_size).equals("0M"));
        click(root, R.id.rl_clear_cache);
        // Clearing completes within the click: the label reads 0M and the cache dir is empty right
        // afterwards.
        assertEquals("0M", text(root, R.id.tv_size));
        assertEquals(0, main.getCacheDir().listFiles().length);

        click(root, R.id.rl_about);
        Activity about = start(nextStarted());
        assertEquals("当前版本:1.0.0", text(page(about).getView(), R.id.tv_version));
    }

    static int campusAds() {
        // Counts the ads of one resource type held by NewsPresenter. A null list, meaning not
        // loaded yet, counts as 0, so waitFor can poll until it reaches 2.
        List<?> ads = new NewsPresenter().getResInfosByType(1004100211L);
        return ads == null ? 0 : ads.size();
    }

    @Test
    public void campusBannerOpensMySchoolsCentre() throws Exception {
        // A seeded account whose school is expected to have a centre page; the second banner item
        // opens it in a web activity.
        login("13800000031", "123456");
        waitFor("the ads", () -> campusAds() == 2);
        ViewGroup banner = mine(openMain()).getView().findViewById(R.id.banner);
        banner.getChildAt(1).performClick();
        Activity web = start(nextStarted());
        assertEquals("校园心理中心入口", text(web.getWindow().getDecorView(), R.id.tv_center_title));
        assertEquals(server.baseUrl() + "files/seed/campus-pku.html", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void campusBannerWithoutMySchoolSaysSo() throws Exception {
        loginNewUser();
        waitFor("the ads", () -> campusAds() == 2);
        ViewGroup banner = mine(openMain()).getView().findViewById(R.id.banner);
        // A new user has no school, so the first banner item only gives the no-match toast.
        banner.getChildAt(0).performClick();
        assertEquals("未查询到匹配的学校", lastToast());
    }

    @Test
    public void homeBannerOpensTheAd() throws Exception {
        loginNewUser();
        HomeFragment home = tab(openMain(), 0);
        RecyclerView feed = home.getView().findViewById(R.id.recycler_view);
        // The banner is a row of the home feed, so it exists only after the feed is laid out and
        // its data has arrived.
        waitFor("the home banner", () -> {
            layout(feed);
            View b = feed.findViewById(R.id.banner);
            return b != null && b.getVisibility() == View.VISIBLE && ((ViewGroup) b).getChildCount() > 0;
        });
        ((ViewGroup) feed.findViewById(R.id.banner)).getChildAt(0).performClick();
        Intent ad = nextStarted();
        assertEquals(WebActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(server.baseUrl() + "files/seed/ad.html", ad.getStringExtra("url"));
    }
}
