/*
 * Shows a two-field password form whose mode comes from the "status" argument: 0 for setting a
 * first password, where both fields must match, and any other value for changing it, where the two
 * fields must differ. onClick validates the input and, in change mode, shows a loading dialog and
 * passes both values to PasswordPresenter.loginIm. The result comes back as a FindPwdEvent or
 * UpdatePwdEvent through the EventBus subscribers, which both funnel into pwdEvent. On success the
 * confirm field's text is encrypted into the stored UserInfo before the screen closes. Each field
 * has an eye icon that is visible only while the field holds text and toggles masked display.
 */
package psy.brian.com.psychologist.ui.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.isat.lib.util.ToastUtil;
import com.isat.lib.util.EncryptUtils;

import org.greenrobot.eventbus.Subscribe;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.user.UserInfo;
import psy.brian.com.psychologist.model.event.BaseEvent;
import psy.brian.com.psychologist.model.event.FindPwdEvent;
import psy.brian.com.psychologist.model.event.UpdatePwdEvent;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.PasswordPresenter;

public class PasswordInitFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 提示view
     */
    TextView tipView;
    /**
     * 密码编辑
     */
    EditText pwdEdit;
    /**
     * 密码确认编辑
     */
    EditText pwdConfirmEdit;
    /**
     * 确认按钮
     */
    TextView confirmView;
    /**
     * 密码状态
     */
    int status;

    ImageView pwdEyeView,pwdAgainEyeView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so the title and view setup can use it; getArguments() must be non-null, so
        // the fragment has to be started with a bundle (SettingFragment passes status 1), and a
        // missing key yields 0, the set-password mode.
        status= getArguments().getInt("status");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_account_init_pwd;
    }

    @Override
    public String getTitleText() {
        return  status==0?getString(R.string.set_password):getString(R.string.update_pwd);
    }

    @Override
    public void initView() {
        setStatusBarDarkFont(true);
        tipView = (TextView) rootView.findViewById(R.id.tv_tip);
        pwdEdit = (EditText) rootView.findViewById(R.id.et_pwd);
        pwdConfirmEdit = (EditText) rootView.findViewById(R.id.et_pwd_confirm);
        confirmView = (TextView) rootView.findViewById(R.id.tv_confirm);
        pwdEyeView = (ImageView) rootView.findViewById(R.id.iv_pwd_eye);
        pwdAgainEyeView = (ImageView) rootView.findViewById(R.id.iv_pwd_again_eye);

        // Only change mode replaces the layout's hints; mode 0 keeps whatever the layout defines.
        if(status!=0){
            pwdEdit.setHint(R.string.input_pwd_tip);
            pwdConfirmEdit.setHint(R.string.input_news_pwd);
        }

        confirmView.setOnClickListener(this);
        pwdEdit.addTextChangedListener(new EyeVisibilityWatcher(pwdEyeView));
        pwdConfirmEdit.addTextChangedListener(new EyeVisibilityWatcher(pwdAgainEyeView));
        pwdEyeView.setOnClickListener(this);
        pwdAgainEyeView.setOnClickListener(this);
        super.initView();

    }

    @Subscribe
    public void onEvent(FindPwdEvent event) {
        pwdEvent(event);
    }

    @Subscribe
    public void onEvent(UpdatePwdEvent event) {
        pwdEvent(event);
    }

    public void pwdEvent(BaseEvent event) {

        dismissProgressDialog();
        // 1000 is handled as success and 1001 as failure; any other type only dismisses the
        // dialog.
        switch (event.eventType) {
            case 1000:
                UserInfo userInfo= ((PasswordPresenter) presenter).getStoredUser();
                // The confirm field holds the value sent to loginIm as the second argument, so it,
                // not the first field, is what gets encrypted into the cached user record.
                userInfo.pwd= EncryptUtils.encrypt(pwdConfirmEdit.getText().toString());
                ((PasswordPresenter) presenter).saveUserInfo(userInfo);
                ToastUtil.showToast(getActivity(),R.string.settings_account_modify_password_success);
                goBack();
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Override
    public PasswordPresenter createPresenter() {
        return new PasswordPresenter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_pwd_eye:
                togglePwdVisibility(pwdEdit, pwdEyeView);
                break;
            case R.id.iv_pwd_again_eye:
                togglePwdVisibility(pwdConfirmEdit, pwdAgainEyeView);
                break;
            case R.id.tv_confirm:
                //初始化密码做验证
                String password = pwdEdit.getText().toString();
                String comfirmPwd = pwdConfirmEdit.getText().toString();
                // Only the second field's length is checked, 6 to 15 characters inclusive: 5 or 16
                // characters are rejected, while 6 and 15 pass.
                if(comfirmPwd.length()>15||comfirmPwd.length()<6){
                    ToastUtil.showToast(getContext(),R.string.pwd_not_right_tip);
                    return;
                }else if(status!=0&&comfirmPwd.equals(password)){
                    ToastUtil.showToast(getContext(),R.string.pwd_not_equals);
                    return;
                }else if(status==0&&!comfirmPwd.equals(password)){
                    ToastUtil.showToast(getContext(),R.string.pwd_not_same);
                    return;
                }
                // Only change mode sends a request, with the first field's text followed by the
                // second's.
                if(status!=0) {
                    showLoading();
                    ((PasswordPresenter) presenter).loginIm(password, comfirmPwd);
                }


                break;
        }
    }

    /**
     * 切换密码,明文和密文显示
     */
    public void togglePwdVisibility(EditText editText, ImageView eyeView) {

        // The eye's selected state records whether the text is currently shown in plain form, so
        // the old value decides the new input type before being flipped.
        boolean selected = eyeView.isSelected();
        eyeView.setSelected(!selected);
        if (selected) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {

            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

        // Changing the input type can move the cursor, so it is put back after the last character.
        editText.setSelection(editText.length());
    }

    class EyeVisibilityWatcher implements TextWatcher {
        ImageView eyeView;

        public EyeVisibilityWatcher(ImageView eyeView) {
            this.eyeView = eyeView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // INVISIBLE rather than GONE keeps the icon's space reserved, so nearby views do not
            // shift as text is typed or cleared.
            eyeView.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
