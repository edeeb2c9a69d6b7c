/*
 * Base class for Robolectric tests that drive the real app end to end. Before each test it points
 * the app's API and WeChat URLs at one shared StandInServer and grants the manifest's permissions.
 * An RxJava scheduling hook counts background work so that tests can wait until it drains. After
 * each test it waits for that work, then uses reflection to unregister EventBus subscribers, drop
 * and close cached databases and forget the Retrofit clients, so no test sees another's state. The
 * remaining helpers start activities, follow the intents the app fires, operate views, and
 * register or log in accounts on the server.
 */
package psy.brian.com.psychologist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.isat.lib.util.EncryptUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import psy.brian.com.psychologist.model.db.DatabaseManager;
import psy.brian.com.psychologist.model.entity.user.UserInfo;
import psy.brian.com.psychologist.model.event.LoginEvent;
import psy.brian.com.psychologist.model.repository.UserRepository;
import psy.brian.com.psychologist.ui.presenter.LoginPresenter;
import rx.plugins.RxJavaHooks;
import stub.server.StandInServer;

/**
 * Runs the app as Android starts it, against the backend stand-in, which starts once per test JVM on a free port.
 * Resets what the app keeps in statics between tests (EventBus subscribers, cached databases, the HTTP client).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StandInServer server;
    /**
     * Counter behind newPhone. The clock seed starts each JVM at a different value below
     * 1,000,000.
     */
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

    @Before
    public void startBackend() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, and baseUrl then reports the address
            // actually in use.
            server = StandInServer.start(0);
        }
        // Set again before every test, so a test that points the WeChat URL elsewhere (as
        // wechatIsBoundFromTheSettingsPage does) can't pass that on to the next test.
        System.setProperty(ISATApplication.API_URL_PROPERTY, server.baseUrl());
        System.setProperty(ISATApplication.WX_API_URL_PROPERTY, server.baseUrl());
        Context app = RuntimeEnvironment.getApplication();
        // GET_PERMISSIONS fills requestedPermissions with the manifest's list. All of them are
        // granted up front, so no runtime permission request stops a page.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
    }

    /** Work the app has handed to RxJava's background threads and that has not finished yet. */
    private static final AtomicInteger BACKGROUND = new AtomicInteger();

    static {
        // Installed once when the class loads. Each scheduled action is wrapped: the counter rises
        // when the action is scheduled and falls in finally, whether the action returned or threw,
        // so 0 means nothing scheduled is pending or running.
        RxJavaHooks.setOnScheduleAction(action -> {
            BACKGROUND.incrementAndGet();
            return () -> {
                try {
                    action.call();
                } finally {
                    BACKGROUND.decrementAndGet();
                }
            };
        });
    }

    @After
    public void resetAppStatics() throws Exception {
        // A database closed under a late background save would stay locked for the next test.
        waitFor("the app's background work", () -> BACKGROUND.get() == 0);
        // Subscribers left registered (pages, watchers) would otherwise receive the next test's
        // events. EventBus keeps them in its private typesBySubscriber map, whose keys are copied
        // before unregister changes that map.
        EventBus bus = EventBus.getDefault();
        for (Object subscriber : new ArrayList<>(((Map<?, ?>) field(EventBus.class, "typesBySubscriber").get(bus)).keySet())) {
            bus.unregister(subscriber);
        }
        // DatabaseManager caches a default instance and one instance per user. Each one is dropped
        // and closed so the next test starts with empty databases, then the caches are emptied so
        // that fresh managers get built.
        Field instance = field(DatabaseManager.class, "instance");
        Map<?, ?> perUser = (Map<?, ?>) field(DatabaseManager.class, "instancesByUser").get(null);
        List<Object> managers = new ArrayList<>(perUser.values());
        // The default instance may never have been created, hence the null check below.
        managers.add(instance.get(null));
        for (Object manager : managers) {
            if (manager != null) {
                ((DatabaseManager) manager).getDb().dropDb();
                ((DatabaseManager) manager).getDb().close();
            }
        }
        instance.set(null, null);
        perUser.clear();
        // The cached UserInfoDao, the RetrofitClient instances and the shared client are cleared
        // too, so the next test's calls go through newly built objects; the classes are looked up
        // by name.
        field(Class.forName("psy.brian.com.psychologist.model.db.UserInfoDao"), "instance").set(null, null);
        Class<?> retrofit = Class.forName("psy.brian.com.psychologist.network.api.RetrofitClient");
        ((Map<?, ?>) field(retrofit, "instances").get(null)).clear();
        field(retrofit, "sharedClient").set(null, null);
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared by owner itself, not inherited ones.
        // setAccessible allows private statics, which are then read and written with a null
        // receiver.
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Runs the main looper until the condition holds; network answers arrive from background threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 60 s. Each round drains the main looper, tests the condition, then sleeps
        // 10 ms so background threads can post their results.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // idle runs everything due on the main looper now, including results that background
            // threads posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets delayed main-thread work (splash delays, countdowns) run. */
    protected static void idleFor(long millis) {
        // Advances the main looper's clock by millis and runs the tasks that come due, so
        // postDelayed work runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the launcher activity of the manifest, as the home screen does. */
    protected static Activity launchApp() {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            // The class comes from the intent's component, so the intent must be explicit. setup
            // drives the activity through its lifecycle until it is visible.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent the app started last, or null. */
    protected static Intent nextStarted() {
        // getNextStartedActivity removes the intent from the queue, so each started intent is
        // returned once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the main looper, delayed work included, until the app asks for an activity; returns its intent. */
    protected static Intent waitForStarted() {
        waitFor("an activity to start", () -> {
            // Each round also advances the clock by 500 ms so delayed starts such as a splash
            // timer come due. peek leaves the intent queued for nextStarted below.
            idleFor(500);
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        return nextStarted();
    }

    /** Starts the activity the app asked for last. */
    protected static <T extends Activity> T followStarted() {
        Intent intent = nextStarted();
        assertNotNull("no activity was started", intent);
        return start(intent);
    }

    /** The page (Fragment) hosted by an activity. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T page(Activity activity) {
        // Pages live in R.id.fragment_container, and the activity must be a FragmentActivity for
        // the cast.
        return (T) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling after the click lets the main-thread work it posted run before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text a TextView shows, or null when the page has no such view. */
    protected static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? null : String.valueOf(view.getText());
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String newPhone() {
        // Always 11 digits: "139" plus the counter modulo 10^8, zero-padded to 8 digits. For
        // example, a counter of 42 gives 13900000042.
        return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000);
    }

    /** Calls the stand-in's API directly, as another device would; returns the JSON answer. */
    protected static String call(String method, String json, String token) throws Exception {
        // Every API call is a JSON POST to baseUrl + "api/" + method.
        Request.Builder request = new Request.Builder().url(server.baseUrl() + "api/" + method)
                .post(RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) {
            request.header("token", token);
        }
        // A new client on each call. try-with-resources closes the response after body().string()
        // has read the whole answer.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    /** Registers an account on the stand-in the way the register page does (SMS code from the server log). */
    protected static void register(String phone, String password) throws Exception {
        // The code-send answer carries a key that the register call must echo back, together with
        // the SMS code the server recorded for that phone.
        String key = new com.google.gson.JsonParser().parse(
                call("regist/verifyCodeSend", "{\"mobile\":\"" + phone + "\",\"busiType\":1002001}", null))
                .getAsJsonObject().get("key").getAsString();
        // The password is sent in EncryptUtils.encrypt form here, while login sends its md5.
        call("regist/userRegist", "{\"account\":\"" + phone + "\",\"key\":\"" + key + "\",\"code\":\""
                + server.lastSmsCode(phone) + "\",\"pwd\":\"" + EncryptUtils.encrypt(password) + "\",\"reqSrc\":2}", null);
    }

    /** A new account, logged in through the app's own login presenter. */
    protected static String loginNewUser() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        login(phone, "secret1");
        return phone;
    }

    /** Logs in through the app's own login presenter, as the login page does, and waits until the user is stored. */
    protected static void login(String phone, String password) {
        LoginWatcher watcher = new LoginWatcher();
        EventBus.getDefault().register(watcher);
        // The presenter gets the md5 of the password, as the login page passes it.
        new LoginPresenter().loginWithPassword(phone, EncryptUtils.md5(password));
        // Unregistering only after the event arrived keeps the watcher from missing it.
        waitFor("login", () -> watcher.done);
        EventBus.getDefault().unregister(watcher);
        // xUtils remembers a table as missing when a read races its creation, so the database is read after the save.
        waitFor("the login's background work", () -> BACKGROUND.get() == 0);
        UserInfo stored = new UserRepository().getLastUser();
        // The login counts as complete only once the repository's last user is this phone's
        // account.
        assertEquals(phone, stored == null ? null : stored.account);
    }

    /** Sees the login answer reach the main thread, so that it can't reach a page of the test later. */
    public static class LoginWatcher {
        /**
         * Read by waitFor's condition after each drain of the main looper.
         */
        boolean done;

        @Subscribe
        public void onEvent(LoginEvent event) {
            done = true;
        }
    }
}
