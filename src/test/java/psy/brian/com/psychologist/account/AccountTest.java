/*
 * Account tests that operate the real pages by view id: register, log in by phone, account and
 * WeChat, reset and change the password, change the phone, bind and unbind WeChat, and log out.
 * They check the app's toasts, the pages it opens and the user it stores in UserRepository. Direct
 * API calls show the server's view of the account. No WeChat client is installed, so WeChat's
 * answers are injected by starting WXEntryActivity with the extras the SDK checks. The helpers at
 * the end open pages, wait for toasts and for asynchronous storage, and log in through the API to
 * confirm a password.
 */
package psy.brian.com.psychologist.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.isat.lib.util.EncryptUtils;
import com.tencent.TIMManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import psy.brian.com.psychologist.ApiException;
import psy.brian.com.psychologist.AppTestBase;
import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.user.UserInfo;
import psy.brian.com.psychologist.model.repository.UserRepository;
import psy.brian.com.psychologist.ui.account.ForgetPwdFragment;
import psy.brian.com.psychologist.ui.account.LoginFragment;
import psy.brian.com.psychologist.ui.account.SystemLoginFragment;
import psy.brian.com.psychologist.ui.account.PasswordInitFragment;
import psy.brian.com.psychologist.ui.account.PhoneChangeFragment;
import psy.brian.com.psychologist.ui.account.RegisterFragment;
import psy.brian.com.psychologist.ui.account.SettingFragment;
import psy.brian.com.psychologist.ui.account.WeChatInfoFragment;
import psy.brian.com.psychologist.ui.activity.ISatCommonActivity;
import psy.brian.com.psychologist.ui.activity.MainActivity;
import psy.brian.com.psychologist.ui.presenter.UserPresenter;
import psy.brian.com.psychologist.util.PrefsHelper;
import psy.brian.com.psychologist.wxapi.WXEntryActivity;

/** J2-J11: register, log in (phone, account, WeChat), reset and change the password, change the phone, bind and unbind WeChat, log out. */
public class AccountTest extends AppTestBase {
    /**
     * The Robolectric application, used for strings, prefs and intents.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void registerWithAnSmsCode() throws Exception {
        Activity register = open(loginPage(), R.id.tv_regist);
        assertTrue(page(register) instanceof RegisterFragment);
        View v = root(register);
        String phone = newPhone();
        type(v, R.id.et_phone, phone);
        type(v, R.id.et_code, "123456");
        click(v, R.id.btn_reg);
        // Tapping register before requesting a code is refused; the toast is checked right after
        // the click, with no waitFor.
        assertEquals("请先点击发送短信验证码", lastToast());

        click(v, R.id.btn_code);
        // The code request goes to the server, so its toast is awaited. The server records the
        // code, which lastSmsCode reads back.
        waitForToast(app.getString(R.string.code_send_success));
        type(v, R.id.et_code, server.lastSmsCode(phone));
        type(v, R.id.et_password, "secret1");
        // Waits out the throttle window before the second tap on the register button.
        afterThrottle();
        click(v, R.id.btn_reg);
        waitFor("the register page to close", register::isFinishing);
        // Confirms on the server that the new password logs in with the login type these tests use
        // for phone logins.
        assertTrue(login(phone, "secret1", 1003001).contains("\"rtnCode\":1"));
    }

    @Test
    public void phoneLoginOpensTheMainPageStoresTheUserAndLogsIntoIm() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        View v = root(loginPage());
        type(v, R.id.et_phone, phone);
        type(v, R.id.et_pwd, "12345");
        click(v, R.id.btn_login);
        // A wrong password gets the login_pwd_error toast from the same click.
        assertEquals(app.getString(R.string.login_pwd_error), lastToast());

        type(v, R.id.et_pwd, "secret1");
        click(v, R.id.btn_login);
        assertMainPageWithStoredUser(phone, 1003001);
        // The app also signs the user in to the TIM SDK; the test waits until TIM's login user
        // equals the app's current user id.
        waitFor("the IM login", () -> String.valueOf(ISATApplication.getCurrentUserId()).equals(TIMManager.getInstance().getLoginUser()));
    }

    @Test
    public void accountLoginOpensTheMainPage() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        Activity login = loginPage();
        Activity system = open(login, R.id.btn_login_system);
        // Opening the account login page finishes the phone login page.
        assertTrue(login.isFinishing());
        assertTrue(page(system) instanceof SystemLoginFragment);
        // The account page also opens the reset page; here that page is only checked by type.
        assertTrue(page(open(system, R.id.tv_forget_pwd)) instanceof ForgetPwdFragment);
        View v = root(system);
        type(v, R.id.et_phone, phone);
        type(v, R.id.et_pwd, "123");
        click(v, R.id.btn_login);
        assertEquals(app.getString(R.string.login_pwd_error), lastToast());

        type(v, R.id.et_pwd, "secret1");
        click(v, R.id.btn_login);
        assertMainPageWithStoredUser(phone, 1003003);
    }

    @Test
    public void wechatLoginOpensTheMainPage() throws Exception {
        View v = root(loginPage());
        click(v, R.id.btn_login_wechat);
        // No WeChat client is installed, so the tap only shows this toast, and the answers below
        // are injected directly.
        assertEquals("您还未安装微信客户端", lastToast());
        // A null code makes wechatAnswers send a user cancel.
        wechatAnswers(null);
        assertEquals("微信登录失败", lastToast());

        // Prefixing a new phone number gives a fresh code each time. The server answers with the
        // account "wx-" + code and the nickname "微信" + code.
        String code = "c" + newPhone();
        wechatAnswers(code);
        assertMainPageWithStoredUser("wx-" + code, 1003002);
        String me = call("user/userInfoGet", "{}", ISATApplication.getToken());
        assertTrue(me, me.contains("\"nameNick\":\"微信" + code + "\"") && me.contains("\"account\":\"wx-" + code + "\""));

        loginNewUser();    // another account with a password logs in on this device, then WeChat again
        wechatAnswers(code);
        assertMainPageWithStoredUser("wx-" + code, 1003002);
        // After the WeChat login the stored user carries no password, even though the account
        // stored before it had one.
        assertEquals(null, new UserRepository().getLastUser().pwd);
    }

    @Test
    public void forgottenPasswordIsResetBySmsAndTheNewOneLogsIn() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        Activity login = loginPage();
        Activity forget = open(login, R.id.tv_forget_pwd);
        assertTrue(page(forget) instanceof ForgetPwdFragment);
        View v = root(forget);
        type(v, R.id.et_phone, newPhone());
        click(v, R.id.btn_code);
        // A phone with no account gets the server's "账号不存在！" toast.
        waitForToast("账号不存在！");

        type(v, R.id.et_phone, phone);
        // Waits out the throttle window before the second tap on the code button.
        afterThrottle();
        click(v, R.id.btn_code);
        waitForToast(app.getString(R.string.code_send_success));
        type(v, R.id.et_code, server.lastSmsCode(phone));
        click(v, R.id.btn_reg);
        // Submitting without a new password is refused with pwd_not_right_tip.
        assertEquals(app.getString(R.string.pwd_not_right_tip), lastToast());
        afterThrottle();
        type(v, R.id.et_password, "newpwd1");
        click(v, R.id.btn_reg);
        waitForToast("密码重置成功，请使用新密码登录!");
        // Success closes the reset page and returns to the login page, which is still open below
        // it.
        assertTrue(forget.isFinishing());

        View l = root(login);
        type(l, R.id.et_phone, phone);
        type(l, R.id.et_pwd, "newpwd1");
        click(l, R.id.btn_login);
        assertMainPageWithStoredUser(phone, 1003001);
    }

    @Test
    public void changedPasswordLogsInAndAutoLoginStillWorks() throws Exception {
        String phone = loginNewUser();
        Activity change = open(settings(), R.id.rl_update_pwd);
        assertTrue(page(change) instanceof PasswordInitFragment);
        View v = root(change);
        type(v, R.id.et_pwd, "secret1");
        // et_pwd takes the current password and et_pwd_confirm the new one, as the later login
        // with "changed1" shows; equal values are refused with pwd_not_equals.
        type(v, R.id.et_pwd_confirm, "secret1");
        click(v, R.id.tv_confirm);
        assertEquals(app.getString(R.string.pwd_not_equals), lastToast());

        type(v, R.id.et_pwd_confirm, "changed1");
        click(v, R.id.tv_confirm);
        waitForToast(app.getString(R.string.settings_account_modify_password_success));
        assertTrue(change.isFinishing());
        assertTrue(login(phone, "changed1", 1003001).contains("\"rtnCode\":1"));

        // The app stores the md5 of the new password in the background. Waiting for it matters
        // because the relaunch below logs in with what is stored.
        waitFor("the new password stored", () -> EncryptUtils.md5("changed1").equals(new UserRepository().getLastUser().pwd));
        ISATApplication.getInstance().setUserInfo(null);
        PrefsHelper.disableGuide(app);
        launchApp();
        assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
        // The automatic login succeeded with the new password.
        assertEquals(phone, ISATApplication.getUserInfo().account);
    }

    @Test
    public void phoneNumberIsChangedWithAnSmsCode() throws Exception {
        String phone = loginNewUser();
        Activity change = open(settings(), R.id.rl_phone);
        assertTrue(page(change) instanceof PhoneChangeFragment);
        View v = root(change);
        type(v, R.id.et_phone, phone);
        click(v, R.id.btn_code);
        // The current phone number is refused at once with this toast.
        assertEquals("要更换的手机号不能与已绑定账号相同", lastToast());

        String newPhone = newPhone();
        type(v, R.id.et_phone, newPhone);
        click(v, R.id.btn_code);
        waitForToast(app.getString(R.string.code_send_success));
        type(v, R.id.et_code, server.lastSmsCode(newPhone));
        click(v, R.id.btn_next);
        waitForToast(app.getString(R.string.phone_change_success));
        // The page closes only after the user info has been reloaded, which by then carries the
        // new phone.
        waitFor("the page to close after the reload", change::isFinishing);
        assertEquals(newPhone, ISATApplication.getUserInfo().phone);
        // The same password now logs in with the new phone as the account.
        assertTrue(login(newPhone, "secret1", 1003001).contains("\"rtnCode\":1"));
    }

    @Test
    public void wechatIsBoundFromTheSettingsPage() throws Exception {
        loginNewUser();
        Activity settings = settings();
        click(root(settings), R.id.rl_wechat);
        assertEquals("您还未安装微信客户端", lastToast());
        System.setProperty(ISATApplication.WX_API_URL_PROPERTY, "http://127.0.0.1:1/"); // WeChat unreachable
        // With the WeChat URL pointing nowhere, an answer with a code ends in the failure toast
        // instead of the info page.
        wechatAnswers("c1");
        waitForToast("获取微信用户信息失败");

        // Points WeChat back at the test server for the success path.
        System.setProperty(ISATApplication.WX_API_URL_PROPERTY, server.baseUrl());
        String code = "c" + newPhone();
        wechatAnswers(code);
        Activity info = start(waitForStarted());
        assertTrue(page(info) instanceof WeChatInfoFragment);
        View v = root(info);
        assertEquals("微信" + code, text(v, R.id.tv_wechat_name));
        click(v, R.id.btn_bind);
        waitForToast("绑定成功");
        waitFor("the page to close after the reload", info::isFinishing);
        // A fresh settings page shows the bound status.
        assertEquals("已绑定", text(root(settings()), R.id.tv_wx_status));
        assertTrue(call("user/userInfoGet", "{}", ISATApplication.getToken()).contains("\"account\":\"wx-" + code + "\""));
    }

    @Test
    public void wechatIsUnboundAfterTheConfirmation() throws Exception {
        loginNewUser();
        // Binds a WeChat account through the API, so the settings page opens in the bound state.
        // loadUserInfo brings the bound contact into the app first.
        String bound = "{\"type\":1003002,\"contact\":\"wx-" + newPhone() + "\",\"nickName\":\"微信\",\"isCheck\":1}";
        call("user/bindThirdAccount", bound, ISATApplication.getToken());
        new UserPresenter().loadUserInfo(0);
        waitFor("the bound account loaded", () -> !ISATApplication.getUserInfo().contacts.isEmpty());
        Activity info = open(settings(), R.id.rl_wechat);
        View v = root(info);
        assertEquals("解绑绑定", text(v, R.id.btn_bind));

        click(v, R.id.btn_bind);
        // The negative button cancels, and the server still reports the binding.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(wechatBound());
        click(v, R.id.btn_bind);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("解绑成功");
        waitFor("the page to close after the reload", info::isFinishing);
        assertFalse(wechatBound());
    }

    @Test
    public void logoutFromTheSettingsPageClearsTheUserAndOpensTheLoginPage() throws Exception {
        loginNewUser();
        Logouts logouts = new Logouts();
        EventBus.getDefault().register(logouts);
        Activity settings = settings();
        click(root(settings), R.id.btn_exit);
        assertTrue(settings.isFinishing());
        assertNull(ISATApplication.getUserInfo());
        assertEquals("[900]", logouts.codes.toString()); // MainActivity opens the login page on it
        // The stored user is removed in the background, hence the wait.
        waitFor("the stored user cleared", () -> new UserRepository().getLastUser() == null);
        PrefsHelper.disableGuide(app);
        launchApp();
        Intent next = waitForStarted();
        // With no stored user the launch opens a page whose "type" extra names LoginFragment.
        assertEquals(LoginFragment.class.getName(), next.getStringExtra("type"));
    }

    public static class Logouts {
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void onEvent(ApiException e) {
            codes.add(e.code);
        }
    }

    private boolean wechatBound() throws Exception {
        // The binding is judged from the server's user info containing accountType 1003002, the
        // type these tests bind WeChat with.
        return call("user/userInfoGet", "{}", ISATApplication.getToken()).contains("\"accountType\":1003002");
    }

    private static void answerDialog(int which) {
        // The cast expects the latest dialog to be an AppCompat AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The login page, as a launch without a stored user opens it. */
    private Activity loginPage() {
        // With the guide off and no stored user, the launch leads straight to the login page.
        PrefsHelper.disableGuide(app);
        launchApp();
        return start(waitForStarted());
    }

    /** The settings page, as the menu of the Mine tab opens it (the main page's tabs are not part of these jobs). */
    private Activity settings() {
        // ISatCommonActivity hosts the fragment class named in the "type" extra.
        return start(new Intent(app, ISatCommonActivity.class).putExtra("type", SettingFragment.class.getName()));
    }

    /** Clicks a control that opens a page and starts that page. */
    private static Activity open(Activity from, int id) {
        click(root(from), id);
        return followStarted();
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static void waitForToast(String text) {
        // Only the latest toast is compared, so a matching toast must be the one shown last.
        waitFor("the toast " + text, () -> text.equals(lastToast()));
    }

    /** The code and register buttons take one tap in 300 ms. */
    private static void afterThrottle() throws InterruptedException {
        // Sleeps the whole 300 ms window before the next tap.
        Thread.sleep(300);
    }

    private static String login(String account, String password, int type) throws Exception {
        // Logs in directly on the server with the md5 of the password, without the app, and
        // returns the JSON answer.
        return call("login/userLogin", "{\"account\":\"" + account + "\",\"pwd\":\"" + EncryptUtils.md5(password)
                + "\",\"loginType\":" + type + "}", null);
    }

    private static void assertMainPageWithStoredUser(String account, int loginType) {
        // waitForStarted takes the main-page intent. The stored user is written later in the
        // background, hence the second wait.
        assertEquals(MainActivity.class.getName(), waitForStarted().getComponent().getClassName());
        waitFor("the user stored", () -> {
            UserInfo stored = new UserRepository().getLastUser();
            return stored != null && account.equals(stored.account) && stored.loginType == loginType;
        });
    }

    /** Starts WXEntryActivity with WeChat's answer to the app's SendAuth request, in the form the SDK checks. */
    private void wechatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // Success carries ERR_OK with the code; a null code is sent as a user cancel.
        resp.errCode = code == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The extras carry the content naming the app id, the SDK version, the sender package and
        // the _mmessage_checksum value that handleIntent checks before it dispatches the answer to
        // onResp.
        String content = "weixin://sendresp?appid=" + ISATApplication.WX_APP_ID;
        Activity entry = start(new Intent(app, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm")));
        // WXEntryActivity finishes on every path, so the page must already be finishing.
        assertTrue(entry.isFinishing());
    }
}
