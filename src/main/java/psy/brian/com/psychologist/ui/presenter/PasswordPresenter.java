/*
 * Sends password-reset and password-update requests with this presenter as the callback, and reads
 * or saves the stored user record through the repository and DAO.
 */
package psy.brian.com.psychologist.ui.presenter;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.model.repository.UserRepository;
import psy.brian.com.psychologist.model.db.UserInfoDao;
import psy.brian.com.psychologist.model.entity.user.UserInfo;
import psy.brian.com.psychologist.model.event.FindPwdEvent;
import psy.brian.com.psychologist.model.event.UpdatePwdEvent;
import psy.brian.com.psychologist.model.request.PwdResetRequest;
import psy.brian.com.psychologist.model.request.UpdatePwdRequest;

import com.isat.lib.util.EncryptUtils;

import rx.Subscription;

public class PasswordPresenter extends BaseLoginPresenter{

    public boolean resetPassword(String key, String password,String validCode,
                              String account) {
        PwdResetRequest request=new PwdResetRequest();
        request.pwd=password;
        request.key=key;
        request.code=validCode;
        request.account=account;
        Subscription s = getClient().requestWithCallback("user/userPwdReset", request,
                FindPwdEvent.class, this);
        subscriptions.add(s);
        // Returns true as soon as the request is queued. Whether the reset succeeded is known only
        // from the FindPwdEvent that arrives later.
        return true;
    }

    public void loginIm(String sig,String account) {
        // Both account and sig are encrypted with EncryptUtils before being sent to the
        // password-update endpoint, and the result comes back as an UpdatePwdEvent.
        UpdatePwdRequest request = new UpdatePwdRequest(EncryptUtils.encrypt(account),EncryptUtils.encrypt(sig));
        Subscription s = getClient().requestWithCallback("user/userPwdUpdate", request,
                UpdatePwdEvent.class, this);
        subscriptions.add(s);
    }
    public void saveUserInfo(UserInfo userInfo){
        UserRepository repository = new UserRepository();
        repository.saveUser(userInfo);
    }
    public UserInfo getStoredUser() {
        // The record is looked up by whoever is the current user at call time.
        return UserInfoDao.getInstance().getUserInfo(ISATApplication.getCurrentUserId());
    }

}
