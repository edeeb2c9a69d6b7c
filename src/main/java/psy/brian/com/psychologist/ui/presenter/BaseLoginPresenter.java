/*
 * Sends verification-code requests and signs the user into the Tencent IM SDK, then sets up vendor
 * and offline push once that login succeeds. sendCode checks the phone number locally and fires
 * the request, whose result comes back as SendCodeEvent through this presenter's callbacks.
 * loginIm(long, String) prepares the SDK, the IM managers and the status listener, then hands off
 * to the private overload, which logs in and posts IMLoginEvent on either outcome. When the SDK
 * reports a forced offline, the presenter logs in again from the stored user info.
 */
package psy.brian.com.psychologist.ui.presenter;

import android.os.Build;

import com.huawei.android.pushagent.PushManager;
import com.isat.ehealth.im.ImContactManager;
import com.isat.ehealth.im.ImGroupManager;
import com.isat.ehealth.im.ImMessageManager;
import com.isat.ehealth.im.ImUserManager;
import com.isat.lib.util.ToastUtil;
import com.isat.lib.util.PhoneValidator;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushSettings;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.util.LogUtil;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.utils.helper.NotificationHelper;
import psy.brian.com.psychologist.model.repository.UserRepository;
import psy.brian.com.psychologist.model.entity.user.UserInfo;
import psy.brian.com.psychologist.model.event.BaseEvent;
import psy.brian.com.psychologist.model.event.IMLoginEvent;
import psy.brian.com.psychologist.model.event.user.SendCodeEvent;
import psy.brian.com.psychologist.model.request.CodeSendRequest;

import rx.Subscription;

/**
 * description: 获取验证码，初始化并登录腾讯IM
 */

public class BaseLoginPresenter extends UploadPresenter implements ILiveLoginManager.TILVBStatusListener {

    UserRepository requestClient;

    /**
     * 初始化
     */
    public BaseLoginPresenter() {
        requestClient = new UserRepository();
    }

    /**
     * 号码输入格式检查
     */
    public boolean sendCode(String phone, long codeType) {
        //检查电话号码
        if (!PhoneValidator.isValid(phone)) {
            // An invalid number only shows a toast and returns false; no request is sent.
            ToastUtil.show(ISATApplication.getContext(), R.string.input_right_phone_tip);
            return false;
        }
        CodeSendRequest request = CodeSendRequest.createCodeSendReq(phone, codeType);
        // True means the request was sent. The result arrives as SendCodeEvent.
        Subscription subscription = getClient().requestWithCallback("regist/verifyCodeSend", request, SendCodeEvent.class, this);
        // Added to the presenter's subscriptions so this request is held together with the
        // presenter's other pending calls.
        subscriptions.add(subscription);
        return true;
    }

    @Override
    public void onSuccess(BaseEvent event) {
        super.onSuccess(event);
    }


    /**
     * 腾讯IM操作
     */
    public void loginIm(long imId, String imSign) {
        LogUtil.e("开始初始化腾讯im:" + imId);
        // sdkAppId, accountType
        ILiveSDK.getInstance().initSdk(ISATApplication.getContext().getApplicationContext(), 0, 0);
        TIMManager.getInstance().disableAutoReport();
        // Called only so the shared ImUserManager instance exists before login; the group and
        // message managers also need init.
        ImUserManager.getInstance();
        ImGroupManager.getInstance().init();
        ImMessageManager.getInstance().init();
        // This is registered before login so onForceOffline receives status changes for this
        // session.
        ILiveLoginManager.getInstance().setUserStatusListener(this);
        // Login runs last, after the SDK and the managers are set up.
        loginIm(String.valueOf(imId), imSign);
    }

    private void loginIm(final String account, final String userSig) {
        // The account is the IM id as text; the callback may run after this method has returned,
        // so the outcome reaches other code only through the posted event.
        ILiveLoginManager.getInstance().iLiveLogin(account, userSig, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                // Push setup runs before IMLoginEvent is posted, so listeners see a configured
                // session. The event uses 1000 for success and 1001 for failure.
                onImLoggedIn();
                LogUtil.e("IM帐号登录成功,id:" + account);
                EventBus.getDefault().post(new IMLoginEvent(1000));
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                LogUtil.e("IM帐号登录失败," + module + "--" + errCode + "--" + errMsg);
                EventBus.getDefault().post(new IMLoginEvent(1001));
            }
        });
    }

    /**
     * Runs only after a successful IM login, so push registration and the offline push settings
     * always follow a logged-in session; NotificationHelper and ImContactManager are created here.
     */
    private void onImLoggedIn() {
        // 注册推送:小米，华为
        registerPush();
        // 离线推送配置
        TIMOfflinePushSettings pushSettings = new TIMOfflinePushSettings();
        pushSettings.setEnabled(true);
        TIMManager.getInstance().configOfflinePushSettings(pushSettings);
        NotificationHelper.getInstance();

        ImContactManager.getInstance();
    }

    private void registerPush() {
        // Matching is by substring after lowercasing, so "Xiaomi" and "HUAWEI" both match, and so
        // does any other name that contains them.
        String manufacturer = Build.MANUFACTURER;
        // Locale.ENGLISH keeps the lowercase match the same whatever the device locale is. Other
        // manufacturers get no vendor push.
        if (manufacturer.toLowerCase(Locale.ENGLISH).contains("xiaomi")) {// 小米
            LogUtil.e("注册小米推送服务");
            MiPushClient.registerPush(ISATApplication.getContext(), "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        } else if (manufacturer.toLowerCase(Locale.ENGLISH).contains("huawei")) {// 华为
            LogUtil.e("注册华为推送服务");
            PushManager.requestToken(ISATApplication.getContext());
        }
    }

    @Override
    public void onForceOffline( int code, String message) {
        LogUtil.e("onUserSigExpired：票据过期，重新登录");
        // This logs in again with the stored IM id and signature. Without user info, nothing
        // happens.
        UserInfo userInfo = ISATApplication.getUserInfo();
        if(userInfo!=null){
            loginIm(userInfo.id,userInfo.imUserSign);
        }
    }
}
