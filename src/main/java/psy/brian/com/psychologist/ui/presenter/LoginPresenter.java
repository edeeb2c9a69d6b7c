/*
 * Logs in by password, verification code or WeChat, then signs in to IM once the server returns a
 * user signature. Each entry point stores the account, the login type and, for password and code
 * logins, the secret in fields, then builds a LoginRequest with device and app info. doLogin hands
 * the request observable, together with those fields, to the parent's requestClient.login. On a
 * LoginEvent, onSuccess starts the IM login before the base class posts the event.
 */
package psy.brian.com.psychologist.ui.presenter;

import android.text.TextUtils;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.model.entity.user.UserInfo;
import psy.brian.com.psychologist.model.event.BaseEvent;
import psy.brian.com.psychologist.model.event.LoginEvent;
import psy.brian.com.psychologist.model.request.LoginRequest;
import psy.brian.com.psychologist.util.AppInfoUtils;

import rx.Observable;
import rx.Subscription;

public class LoginPresenter extends BaseLoginPresenter {
    private int loginType;
    private String account,password;
    /**
     * Code login reuses this path with the code passed as the password, so the password field then
     * holds the code.
     */
    private void loginInternal(final String account, final String password, int loginType) {
        String devinfo = AppInfoUtils.getDeviceInfo(ISATApplication.getInstance());
        String appinfo = AppInfoUtils.getAppInfo(ISATApplication.getInstance());
        this.password =password;
        this.account = account;
        this.loginType = loginType;
        doLogin(LoginRequest.createLoginRequest(account, password, devinfo, appinfo, loginType));
    }

    /**
     * Builds a WeChat request from uuid and accessToken, with type 1003002 set both in the field
     * and in the request.
     */
    public void loginWithWechat(String account, String uuid, String accessToken){
        String devinfo = AppInfoUtils.getDeviceInfo(ISATApplication.getInstance());
        String appinfo = AppInfoUtils.getAppInfo(ISATApplication.getInstance());
        this.account = account;
        loginType = 1003002;
        doLogin(LoginRequest.createWxLoginRequest(this.account,uuid,accessToken,devinfo,appinfo,1003002));
    }
    /**
     * Always returns true; the result of the login arrives later as a posted event.
     */
    public boolean loginWithPassword(String account, String password) {
        loginInternal(account, password, 1003001);
        return true;
    }

    public boolean loginWithCode(String account, String code) {
        loginInternal(account, code, 1003003);
        return true;
    }

    /**
     *loginRequestData LoginRequest
     */
    public void doLogin(Object loginRequestData){
        // requestClient.login receives the stored account, password and loginType fields rather
        // than values read from loginRequestData, so those fields must be set before this call.
        Observable<LoginEvent> trans = getClient().request("login/userLogin", loginRequestData, LoginEvent.class);
        Subscription subscription = requestClient.login(account,password,loginType,trans, this);
        subscriptions.add(subscription);
    }

    @Override
    public void onSuccess(BaseEvent event) {
        if (event instanceof LoginEvent) {
            LoginEvent loginEvent = (LoginEvent)event;
            UserInfo userInfo = loginEvent.user;
            String userSig = loginEvent.userSig;
            // IM login runs only when the reply carries a non-empty userSig, using the returned
            // user's id; the event is posted in either case.
            if (!TextUtils.isEmpty(userSig)) {//设置userSig成功后进行im登录
                loginIm(userInfo.id, userSig);
            }
        }
        super.onSuccess(event);

    }


}
