/*
 * Runs the account login page for phone and password, plus WeChat login. Text edits keep the clear
 * icons and login button in step. A login click asks for phone-state permission, validates the
 * password, and sends the encrypted password through the LoginPresenter. WeChat login goes through
 * three EventBus steps: an auth code in WxLoginEvent, profile data in WxUserInfoEvent from
 * wxPresenter, and finally a LoginEvent from the main presenter. Only that LoginEvent opens the
 * main page.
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

import com.isat.lib.util.ToastUtil;
import com.isat.lib.util.EncryptUtils;
import com.isat.lib.util.PasswordValidator;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.event.LoginEvent;
import psy.brian.com.psychologist.model.event.WxLoginEvent;
import psy.brian.com.psychologist.model.event.WxUserInfoEvent;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.LoginPresenter;
import psy.brian.com.psychologist.ui.presenter.UserPresenter;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.util.PermissionHelper;

/**
 * Description:登录
 */

public class SystemLoginFragment extends BaseFragment implements View.OnClickListener{



    /**
     * Found by id in initView, unlike the two ViewInject fields below.
     */
    EditText phoneEdit;
    EditText pwdEdit;
    Button loginButton;
    ImageView phoneClearView;
    ImageView pwdClearView;

    @ViewInject(R.id.btn_login_wechat)
    TextView wechatLoginView;

    @ViewInject(R.id.btn_login_phone)
    TextView phoneLoginView;

    /**
     * A separate presenter for the WeChat profile fetch; its events are told apart from login
     * events by comparing presenter identity.
     */
    UserPresenter wxPresenter;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_account_login_system;
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public LoginPresenter createPresenter(){
        return new LoginPresenter();
    }

    @Override
    public void initView() {
        wxPresenter=new UserPresenter();
        phoneEdit=(EditText)rootView.findViewById(R.id.et_phone);
        pwdEdit=(EditText)rootView.findViewById(R.id.et_pwd);
        loginButton=(Button)rootView.findViewById(R.id.btn_login);
        phoneClearView=(ImageView)rootView.findViewById(R.id.iv_phone_clear);
        pwdClearView=(ImageView)rootView.findViewById(R.id.iv_pwd_clear);
        loginButton.setOnClickListener(this);
        phoneClearView.setOnClickListener(this);
        pwdClearView.setOnClickListener(this);

        // Both fields share one watcher, so an edit to either refreshes all buttons.
        phoneEdit.addTextChangedListener(inputWatcher);
        pwdEdit.addTextChangedListener(inputWatcher);
        wechatLoginView.setOnClickListener(this);
        phoneLoginView.setOnClickListener(this);
        rootView.findViewById(R.id.tv_forget_pwd).setOnClickListener(this);
        // Called after all listeners are attached.
        super.initView();
    }



    TextWatcher inputWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshButtons();
        }
    };

    /**
     * Phone "138" with an empty password shows the phone clear icon, hides the password one and
     * leaves login disabled; INVISIBLE keeps the icon's space in the layout.
     */
    private void refreshButtons(){
        String phone=getText(phoneEdit);
        String pwd=getText(pwdEdit);
        phoneClearView.setVisibility(TextUtils.isEmpty(phone)? View.INVISIBLE: View.VISIBLE);
        pwdClearView.setVisibility(!TextUtils.isEmpty(pwd)? View.VISIBLE: View.INVISIBLE);
        boolean enable=!TextUtils.isEmpty(phone)&&!TextUtils.isEmpty(pwd);
        loginButton.setEnabled(enable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_phone_clear:
                // Clearing the text fires the watcher, which hides this icon and disables login.
                phoneEdit.setText("");
                break;
            case R.id.iv_pwd_clear:
                pwdEdit.setText("");
                break;
            case R.id.btn_login:
                //登录
                PermissionHelper.requestPhoneStatePermission(getActivity(), new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onResult(boolean result) {
                        // A denial only shows a toast; the password check and login below still
                        // run.
                        if (!result) {
                            ToastUtil.showToast(getContext(), R.string.permission_phone_state);
                        }
                        // The raw password is checked; when it fails, a toast is shown and no
                        // request is sent.
                        if (!PasswordValidator.validate(getText(pwdEdit))) {
                            ToastUtil.showToast(ISATApplication.getInstance(), R.string.login_pwd_error);
                        } else {
                            // The password is encrypted before it is handed to the presenter; the
                            // loading indicator stays up until a LoginEvent from this presenter
                            // arrives.
                            showLoading();
                            ((LoginPresenter) presenter).loginWithCode(getText(phoneEdit), EncryptUtils.encrypt(getText(pwdEdit)));
                        }
                    }
                });

                break;
            case R.id.tv_forget_pwd:
                //忘记密码

                IntentHelper.startCommonActivity(getContext(),ForgetPwdFragment.class.getName());
                break;
            case R.id.btn_login_wechat://微信登录
               bindWechat();
                break;
            case R.id.btn_login_phone:
                IntentHelper.startCommonActivity(getContext(),LoginFragment.class.getName());
                // Closes this page after opening the phone login, so back does not return here.
                goBack();
                break;
        }
    }


    /**
     * Returns early when WeChat is not installed; otherwise it only sends the auth request, and
     * the flow continues in onEvent(WxLoginEvent) once that event carries a code.
     */
    public void bindWechat() {
        if (!ISATApplication.getInstance().wxApi.isWXAppInstalled()) {
            ToastUtil.showToast(getContext(), "您还未安装微信客户端");
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        // The userinfo scope is what lets the later profile fetch read nickname and avatar.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        ISATApplication.getInstance().wxApi.sendReq(req);
    }


    public String getText(EditText editText){
        // Text is returned untrimmed, so a field of spaces counts as filled.
        return editText.getText().toString();
    }

    @Subscribe
    public void onEvent(LoginEvent event){
        // Only events from this page's own LoginPresenter are handled; any such event closes the
        // progress dialog, even types other than 1000 and 1001.
        if(event.presenter!=null&&event.presenter==presenter){
            dismissProgressDialog();
            switch (event.eventType){
                case 1000:
                    // Type 1000 opens the main page and closes this one; type 1001 shows the
                    // message built by IntentHelper from the event.
                    IntentHelper.startMainActivity(getContext());
                    goBack();
                    break;
                case 1001:
                    String message= IntentHelper.getErrorMessage(getContext(),event);
                    ToastUtil.showToast(ISATApplication.getInstance(),message);
                    break;
            }
        }
    }

    @Subscribe
    public void onEvent(WxLoginEvent event) {
        // A null code means no token can be exchanged, so only a toast is shown and no loading
        // starts.
        if(event.code!=null){
            showLoading();
            wxPresenter.fetchWeixinUser(event.code);
        }else{
            ToastUtil.showToast(getContext(),"微信登录失败");
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WxUserInfoEvent event){
        // Ignores profile events sent for other presenters.
        if(event.presenter!=null&&event.presenter== wxPresenter){
             if (event.userInfo != null) {
                 LogUtil.i("微信登录中"+event.userInfo.toString());

                 ((LoginPresenter) presenter).loginWithWechat(event.userInfo.getOpenid(),event.userInfo.getNickname(),event.userInfo.getHeadimgurl());
             }else{
                 ToastUtil.showToast(getContext(),"获取微信用户信息失败");
             }
        }
    }
}
