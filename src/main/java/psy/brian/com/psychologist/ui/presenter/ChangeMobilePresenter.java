/*
 * Validates a new mobile number and verification code, then sends the change request. After that,
 * saveAccount stores the new number locally as both account and phone.
 */
package psy.brian.com.psychologist.ui.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.isat.lib.util.ToastUtil;
import com.isat.lib.util.PhoneValidator;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.user.UserInfo;
import psy.brian.com.psychologist.model.event.UpdateMobileEvent;
import psy.brian.com.psychologist.model.repository.UserRepository;
import psy.brian.com.psychologist.model.request.UpdateMobileRequest;
import psy.brian.com.psychologist.util.PrefsHelper;

import rx.Subscription;

public class ChangeMobilePresenter extends BaseLoginPresenter {

    /**
     * Returns true only when a request was sent; any rejected input shows a toast instead. Checks
     * run in order: phone format, then a non-empty code, then a key.
     */
    public boolean submitMobileChange(String mobile,String code,String key){
        Context context = ISATApplication.getInstance();
        boolean requestCome = false;
        if (!PhoneValidator.isMobile(mobile)) {
            ToastUtil.show(context, R.string.input_right_phone_tip);
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.show(context, R.string.input_right_code_tip);
        }else{
            // An empty key falls back to the one stored in preferences under codeKey. If that is
            // also empty, the user is told to get a code first.
            if (TextUtils.isEmpty(key)){
                key = PrefsHelper.getString(ISATApplication.getInstance(),"codeKey");
            }
            if(TextUtils.isEmpty(key)){
                ToastUtil.show(context,R.string.get_code_first);
            }else{
                UpdateMobileRequest request = new UpdateMobileRequest();
                request.code = code;
                request.key =key;
                request.mobile = mobile;
                Subscription subscription = getClient().requestWithCallback("user/updateMobile", request, UpdateMobileEvent.class, this);
                subscriptions.add(subscription);
                requestCome = true;
            }
        }
        return requestCome;
    }

    /**
     * Does nothing when no user is loaded; otherwise it writes the same value to account and phone
     * and persists the user.
     */
    public void saveAccount(String account){
        UserInfo info = ISATApplication.getUserInfo();
        if (info != null) {
            info.account = account;
            info.phone = account;
            new UserRepository().saveUser(info);
        }
    }
}
