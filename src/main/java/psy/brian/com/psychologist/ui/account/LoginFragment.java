/*
 * Offers phone-and-password login and WeChat login, plus links to registration, password reset and
 * a separate system login screen. A password login first requests the phone-state permission, then
 * checks the password and phone in the callback and sends the phone with the password's MD5
 * through LoginPresenter. WeChat login takes three hops: the SDK auth request, a WxLoginEvent
 * whose code UserPresenter exchanges for user info, and a WxUserInfoEvent whose openid, nickname
 * and avatar URL go to LoginPresenter. Both paths end in a LoginEvent that opens the main activity
 * on its 1000 case.
 */
package psy.brian.com.psychologist.ui.account;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.util.PermissionHelper;
import psy.brian.com.psychologist.model.event.LoginEvent;
import psy.brian.com.psychologist.model.event.WxLoginEvent;
import psy.brian.com.psychologist.model.event.WxUserInfoEvent;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.LoginPresenter;
import psy.brian.com.psychologist.ui.presenter.UserPresenter;

import com.isat.lib.util.ToastUtil;
import com.isat.lib.util.EncryptUtils;
import com.isat.lib.util.PasswordValidator;
import com.isat.lib.util.PhoneValidator;

public class LoginFragment extends BaseFragment implements View.OnClickListener {
    EditText phoneEdit;
    EditText pwdEdit;
    Button loginButton;
    ImageView phoneClear;
    ImageView pwdClear;
    @ViewInject(R.id.tv_regist) TextView registView;
    @ViewInject(R.id.tv_forget_pwd) TextView forgetPwdView;
    @ViewInject(R.id.btn_login_wechat) TextView wechatLoginView;
    @ViewInject(R.id.btn_login_system) TextView systemLoginView;
    /**
     * A separate presenter for the WeChat user-info fetch; WxUserInfoEvent is used only when it
     * comes from this instance.
     */
    UserPresenter wxPresenter;

    @Override public int getLayoutId() {
        return R.layout.fragment_account_login;
    }

    @Override public String getTitleText() {
        return null;
    }

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override public void initView() {
        wxPresenter = new UserPresenter();
        phoneEdit = (EditText) rootView.findViewById(R.id.et_phone);
        pwdEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        loginButton = (Button) rootView.findViewById(R.id.btn_login);
        phoneClear = (ImageView) rootView.findViewById(R.id.iv_phone_clear);
        pwdClear = (ImageView) rootView.findViewById(R.id.iv_pwd_clear);

        loginButton.setOnClickListener(this);
        phoneClear.setOnClickListener(this);
        pwdClear.setOnClickListener(this);
        registView.setOnClickListener(this);

        phoneEdit.addTextChangedListener(inputWatcher);
        pwdEdit.addTextChangedListener(inputWatcher);

        forgetPwdView.setOnClickListener(this);
        wechatLoginView.setOnClickListener(this);
        systemLoginView.setOnClickListener(this);

        super.initView();
    }

    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateButtons();
        }
    };

    /**
     * Works like the password form elsewhere: each clear icon is visible only while its field has
     * text, and login is enabled only when both phone and password are non-empty. Content rules
     * are checked later, on click.
     */
    private void updateButtons() {
        String phone = getText(phoneEdit);
        String pwd = getText(pwdEdit);
        if (TextUtils.isEmpty(phone)) {
            phoneClear.setVisibility(View.INVISIBLE);
        } else {
            phoneClear.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(pwd)) {
            pwdClear.setVisibility(View.INVISIBLE);
        } else {
            pwdClear.setVisibility(View.VISIBLE);
        }

        boolean enable = !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd);
        loginButton.setEnabled(enable);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The permission result does not gate login: a denial only shows a toast, and the
                // checks below still run.
                PermissionHelper.requestPhoneStatePermission(getActivity(),
                        new PermissionHelper.PermissionCallback() {
                            @Override public void onResult(boolean granted) {
                                if (!granted) {
                                    ToastUtil.show(getContext(), R.string.permission_phone_state);
                                }

                                //密码规则验证
                                if (!PasswordValidator.isValidPassword(getText(pwdEdit))) {
                                    ToastUtil.show(ISATApplication.getInstance(),
                                            R.string.login_pwd_error);
                                    return;
                                }
                                //手机验证
                                if (!PhoneValidator.isValidPhone(getText(phoneEdit))) {
                                    ToastUtil.show(ISATApplication.getInstance(),
                                            R.string.input_right_phone_tip);
                                    return;
                                }

                                // Reached only when both checks pass. The password is checked
                                // before the phone, so a form where both are invalid reports only
                                // the password error. The LoginEvent handler dismisses this
                                // loading indicator.
                                showLoading();
                                ((LoginPresenter) presenter).loginWithPassword(getText(phoneEdit),
                                        EncryptUtils.md5(getText(pwdEdit)));
                            }
                        });
                break;
            case R.id.tv_regist:
                IntentHelper.startCommonActivity(getContext(), RegisterFragment.class.getName());
                break;
            case R.id.iv_phone_clear:
                phoneEdit.setText("");
                break;
            case R.id.iv_pwd_clear:
                pwdEdit.setText("");
                break;
            case R.id.tv_forget_pwd:
                IntentHelper.startCommonActivity(getContext(), ForgetPwdFragment.class.getName());
                break;
            case R.id.btn_login_wechat:
                loginWithWechat();
                break;
            case R.id.btn_login_system:
                // goBack() closes this screen after the system login screen starts, so Back does
                // not return here.
                IntentHelper.startCommonActivity(getContext(), SystemLoginFragment.class.getName());
                goBack();
                break;
        }
    }

    /**
     * Sends a SendAuth request asking for the snsapi_userinfo scope through the application's
     * WeChat API; the resulting code arrives later as a WxLoginEvent. Without the WeChat app
     * installed, only a toast is shown.
     */
    public void loginWithWechat() {
        if (!ISATApplication.getInstance().wxApi.isWXAppInstalled()) {
            ToastUtil.show(getContext(), "您还未安装微信客户端");
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            ISATApplication.getInstance().wxApi.sendReq(req);
        }
    }

    public String getText(EditText editText) {
        return editText.getText().toString();
    }

    /**
     * Skips events with no presenter or from another presenter, so login replies for other screens
     * are ignored. The 1000 case opens the main activity and closes this screen; 1001 shows a
     * message built by IntentHelper.getErrorMessage.
     */
    @Subscribe public void onEvent(LoginEvent event) {
        if (event.presenter == null) {
            return;
        }
        if (event.presenter != presenter) {
            return;
        }
        dismissProgressDialog();
        switch (event.eventType) {
            case 1000:
                IntentHelper.startMainActivity(getContext());
                goBack();
                break;
            case 1001:
                String error = IntentHelper.getErrorMessage(getContext(), event);
                ToastUtil.show(ISATApplication.getInstance(), error);
                break;
            default:
                break;
        }
    }

    /**
     * Second WeChat hop. A non-null code shows loading and asks wxPresenter for the user's info; a
     * null code shows a failure toast. Unlike the other handlers, this one makes no presenter
     * check.
     */
    @Subscribe public void onEvent(WxLoginEvent event) {
        if (event.code != null) {
            showLoading();
            wxPresenter.fetchWeixinUser(event.code);
        } else {
            ToastUtil.show(getContext(), "微信登录失败");
        }
    }

    /**
     * Final WeChat hop, delivered on the main thread. Only replies from wxPresenter are used. When
     * user info is present, its openid, nickname and head image URL go to
     * LoginPresenter.loginWithWechat, whose result returns as a LoginEvent; the loading shown
     * earlier stays up until then.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onEvent(WxUserInfoEvent event) {
        if (event.presenter == null || event.presenter != wxPresenter) {
            return;
        }

        if (event.userInfo != null) {
            LogUtil.i("微信登录中" + event.userInfo.toString());
            ((LoginPresenter) presenter).loginWithWechat(event.userInfo.getOpenid(),
                    event.userInfo.getNickname(), event.userInfo.getHeadimgurl());
        } else {
            ToastUtil.show(getContext(), "获取微信用户信息失败");
        }
    }
}
