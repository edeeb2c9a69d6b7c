/*
 * Checks registration input and sends register or account-check requests through the client
 * inherited from BaseLoginPresenter, with this presenter as the callback for RegisterEvent and
 * UserCheckEvent. Each request's Subscription is added to subscriptions.
 */
package psy.brian.com.psychologist.ui.presenter;

import android.text.TextUtils;

import com.isat.lib.util.ToastUtil;
import com.isat.lib.util.PhoneValidator;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.PrefsHelper;
import psy.brian.com.psychologist.model.event.UserCheckEvent;
import psy.brian.com.psychologist.model.event.user.RegisterEvent;
import psy.brian.com.psychologist.model.request.RegisterRequest;
import psy.brian.com.psychologist.model.request.UserCheckRequest;

import rx.Subscription;

/**
 * description:获取验证码，注册
 */

public class RegisterPresenter extends BaseLoginPresenter {


    /**
     * 输入格式检查后注册
     */
    public boolean register(String phone, String code, String codeKey, String password) {
        //检查电话号码
        if (!PhoneValidator.isValid(phone)) {
            ToastUtil.show(ISATApplication.getContext(), R.string.input_right_phone_tip);
            return false;
        }
        //检查短信密码
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(ISATApplication.getContext(), R.string.input_right_code_tip);
            return false;
        }
        //检查key
        if (TextUtils.isEmpty(codeKey)) {
            // An empty codeKey from the caller falls back to the value saved in preferences under
            // "codeKey".
            codeKey = PrefsHelper.getString(ISATApplication.getContext(), "codeKey");
        }
        // Checked again after the fallback, because the preferences may hold no key either; the
        // user is then told to get a code first.
        if(TextUtils.isEmpty(codeKey)){
            ToastUtil.show(ISATApplication.getContext(), R.string.get_code_first);
            return false;
        }
        RegisterRequest request = RegisterRequest.createRegisterReq(codeKey, phone, code, password);
        Subscription subscription = getClient().requestWithCallback("regist/userRegist", request, RegisterEvent.class, this);
        subscriptions.add(subscription);

        // True only means the request was sent; the outcome arrives later as a RegisterEvent.
        return true;
    }

    /**
     * 检测账号是否可用
     */
    public boolean checkAccount(String account) {
        UserCheckRequest request = new UserCheckRequest();
        request.account = account;
        Subscription subscription = getClient().requestWithCallback("regist/userCheck", request, UserCheckEvent.class, this);
        subscriptions.add(subscription);
        // Always returns true, with no input check; whether the account is available arrives as a
        // UserCheckEvent.
        return true;
    }


}
