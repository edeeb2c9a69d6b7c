/*
 * Launch-flow tests: a first run through the guide to the login page, the automatic login of a
 * stored user, a stored user whose password changed on the server, and a session that the server
 * expires. Each test drives the app from its launcher activity and follows the intents it fires.
 * loggedOutWithStoredUser imitates a restart: it clears the in-memory user, keeps the stored one
 * and turns the guide off.
 */
package psy.brian.com.psychologist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.isat.lib.util.EncryptUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import psy.brian.com.psychologist.model.event.MyInfoEvent;
import psy.brian.com.psychologist.ui.account.LoginFragment;
import psy.brian.com.psychologist.ui.activity.GuideActivity;
import psy.brian.com.psychologist.ui.activity.MainActivity;
import psy.brian.com.psychologist.ui.activity.Splash1Activity;
import psy.brian.com.psychologist.ui.presenter.UserPresenter;
import psy.brian.com.psychologist.util.PrefsHelper;

/** J1 (start the app: guide, auto-login or the login page) and the forced logout of J11. */
public class LaunchTest extends AppTestBase {

    @Test
    public void firstRunShowsTheGuideThenTheLoginPage() {
        Activity splash = launchApp();
        assertTrue(splash instanceof Splash1Activity);
        Activity guide = followStarted();
        assertTrue(guide instanceof GuideActivity);

        // Skipping the guide turns it off for later launches, finishes the guide and goes back to
        // the splash screen.
        click(guide.getWindow().getDecorView(), R.id.tv_skip);
        assertFalse(PrefsHelper.isGuideEnabled(guide));
        assertTrue(guide.isFinishing());
        assertTrue(followStarted() instanceof Splash1Activity);
        // The splash screen opens the next page after a delay, which waitForStarted runs by
        // advancing the clock.
        Activity login = start(waitForStarted());
        assertTrue(page(login) instanceof LoginFragment);
    }

    @Test
    public void storedUserLogsInAutomatically() throws Exception {
        // loginNewUser leaves this account in the repository as the last user, which the launch
        // below logs in with.
        loginNewUser();
        loggedOutWithStoredUser();

        launchApp();
        Intent next = waitForStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ISATApplication.getToken() != null);
    }

    @Test
    public void storedUserWithAChangedPasswordGetsTheServersMessageAndTheLoginPage() throws Exception {
        loginNewUser();
        // The password changes only on the server, using the current token, while the device still
        // stores the md5 of "secret1".
        call("user/userPwdUpdate", "{\"newPwd\":\"" + EncryptUtils.encrypt("changed1") + "\",\"oldPwd\":\""
                + EncryptUtils.encrypt("secret1") + "\"}", ISATApplication.getToken());
        loggedOutWithStoredUser();

        launchApp();
        Activity login = start(waitForStarted());
        // The automatic login is refused, the server's message shows as a toast, and the login
        // page opens.
        assertEquals("账号或密码错误", lastToast());
        assertTrue(page(login) instanceof LoginFragment);
    }

    private void loggedOutWithStoredUser() {
        // Clears the signed-in user in memory while the stored last user stays, as after a process
        // restart. Disabling the guide makes the launch skip it.
        ISATApplication.getInstance().setUserInfo(null);
        PrefsHelper.disableGuide(RuntimeEnvironment.getApplication());
    }

    @Test
    public void expiredSessionLogsOutAndRefusesCallsUntilTheNextLogin() throws Exception {
        loginNewUser();
        Listener listener = new Listener();
        List<MyInfoEvent> events = listener.events;
        List<ApiException> logouts = listener.logouts;
        EventBus.getDefault().register(listener);
        // From here on the server rejects the current token.
        server.expireSessions();

        // The first call meets the expired session: the app clears the user and posts an
        // ApiException with code 900, and a MyInfoEvent reports the call's outcome.
        new UserPresenter().loadUserInfo(0);
        waitFor("the forced logout", () -> events.size() == 1);
        assertNull(ISATApplication.getUserInfo());
        assertEquals(900, logouts.get(0).code);

        // With nobody logged in, the next call ends in an ApiException carrying "登录超时".
        new UserPresenter().loadUserInfo(0);
        waitFor("the refusal", () -> events.size() == 2);
        assertEquals("登录超时", ((ApiException) events.get(1).throwable).message);

        loginNewUser();
        // The same presenter call works again after a new login.
        new UserPresenter().loadUserInfo(0);
        waitFor("the answer", () -> events.size() == 3);
        assertEquals(1000, events.get(2).eventType);
    }

    /**
     * Collects both event types during the expiry test. The lists are read only after waitFor has
     * drained the main looper.
     */
    public static class Listener {
        final List<MyInfoEvent> events = new ArrayList<>();
        final List<ApiException> logouts = new ArrayList<>();

        @Subscribe
        public void onEvent(MyInfoEvent e) {
            events.add(e);
        }

        @Subscribe
        public void onEvent(ApiException e) {
            logouts.add(e);
        }
    }
}
