/*
 * Login request body built by two static factories, one for account logins and one for WeChat
 * logins, each of which also attaches an Equipment made from the device id and name. Both
 * constructors read the push registration id through JPushInterface using
 * ISATApplication.getContext(), so building a request depends on that application context being
 * available.
 */
package psy.brian.com.psychologist.model.request;

import cn.jpush.android.api.JPushInterface;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.model.entity.user.Equipment;

public class LoginRequest{

    private String account;
    private String pwd;
    private Equipment equipments;
    private long loginType;

    // for wechat login
    private String nickName;
    private String photoUrl;
    public String pushId;

    /**
     * For any login type other than the three handled below, account and pwd both stay null; only
     * loginType and pushId are set.
     */
    public LoginRequest(String account,String pwd,int loginType) {
        this.loginType = loginType;
        // 1003001 and 1003003 log in with account and password, 1003002 with account only
        if (loginType == 1003001 || loginType == 1003003){
            this.account = account;
            this.pwd = pwd;
        }else if (loginType == 1003002){
            this.account = account;
        }
        pushId = JPushInterface.getRegistrationID(ISATApplication.getContext());
    }

    /**
     * Used by the WeChat factory: account holds the passed user id, and pwd stays null whatever
     * loginType is.
     */
    public LoginRequest(String userId,long loginType,String nickName,String photoUrl) {
        this.account = userId;
        this.loginType = loginType;
        this.nickName = nickName;
        this.photoUrl = photoUrl;
        pushId = JPushInterface.getRegistrationID(ISATApplication.getContext());
    }

    public void setEquObj(Equipment equipments) {
        this.equipments = equipments;
    }

    public static LoginRequest createLoginRequest(String account,String pwd, String equipmentId, String equipmentName,int loginType) {
        LoginRequest loginRequest = new LoginRequest(account,pwd,loginType);
        loginRequest.setEquObj(new Equipment(equipmentId, equipmentName));
        return loginRequest;
    }
    /**
     * 构造微信登录请求的消息
     */
    public static LoginRequest createWxLoginRequest(String openId, String usernick, String photoUrl, String equipmentId, String equipmentName,int loginType) {
        // The open id becomes the account field; the password branching of the other constructor
        // does not apply here.
        LoginRequest loginRequest = new LoginRequest(openId,loginType,usernick,photoUrl);
        loginRequest.setEquObj(new Equipment(equipmentId, equipmentName));
        return loginRequest;
    }
}
