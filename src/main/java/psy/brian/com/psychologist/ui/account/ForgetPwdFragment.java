/*
 * Resets a password by phone in three steps. A send-code click validates the phone and asks
 * RegisterPresenter to check the account. The UserCheckEvent reply then calls
 * PasswordPresenter.sendCode, and the SendCodeEvent reply stores the returned key and starts a
 * 60-second countdown on the code button. The reset click needs a valid phone, that stored key and
 * a new password of 6 to 15 characters, and sends the password's MD5 with the key, code and phone;
 * the FindPwdEvent reply closes the screen on its 1000 case. A TextWatcher keeps the clear icons
 * and the reset button in step with the phone and code fields.
 */
package psy.brian.com.psychologist.ui.account;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.utils.click.ViewClicks;
import psy.brian.com.psychologist.model.event.FindPwdEvent;
import psy.brian.com.psychologist.model.event.UserCheckEvent;
import psy.brian.com.psychologist.model.event.user.SendCodeEvent;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.PasswordPresenter;
import psy.brian.com.psychologist.ui.presenter.RegisterPresenter;

import com.isat.lib.util.ToastUtil;
import com.isat.lib.util.EncryptUtils;
import com.isat.lib.util.PhoneValidator;

public class ForgetPwdFragment extends BaseFragment implements View.OnClickListener {
    EditText phoneEdit;
    EditText codeEdit;
    TextView codeButton;
    Button resetButton;
    @ViewInject(R.id.et_password) EditText newPwdEdit;
    ImageView phoneClear;
    ImageView codeClear;
    /**
     * Key from a SendCodeEvent in its 1000 case. It stays null until a code has been sent, and the
     * reset click refuses to go on while it is empty; a later send overwrites it.
     */
    String verifyKey;

    @Override public int getLayoutId() {
        return R.layout.fragment_forget_pwd;
    }

    @Override public String getTitleText() {
        return getString(R.string.forget_pwd);
    }

    @Override
    public PasswordPresenter createPresenter() {
        return new PasswordPresenter();
    }

    /**
     * The reset button starts disabled because both fields are empty at this point, and only
     * updateButtons changes it afterwards on text edits. super.initView() runs last, after the
     * listeners are attached.
     */
    @Override public void initView() {
        setStatusBarDarkFont(true);
        phoneEdit = (EditText) rootView.findViewById(R.id.et_phone);
        codeEdit = (EditText) rootView.findViewById(R.id.et_code);
        codeButton = (TextView) rootView.findViewById(R.id.btn_code);
        resetButton = (Button) rootView.findViewById(R.id.btn_reg);
        phoneClear = (ImageView) rootView.findViewById(R.id.iv_phone_clear);
        codeClear = (ImageView) rootView.findViewById(R.id.iv_code_clear);

        // The two buttons that start requests get throttled listeners, which damp repeated taps;
        // the clear icons get plain ones.
        ViewClicks.setThrottledClickListener(codeButton, this);
        ViewClicks.setThrottledClickListener(resetButton, this);
        codeClear.setOnClickListener(this);
        phoneClear.setOnClickListener(this);
        phoneEdit.addTextChangedListener(inputWatcher);
        codeEdit.addTextChangedListener(inputWatcher);

        resetButton.setEnabled(false);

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
     * Shows each clear icon only while its field has text, and enables reset only when both phone
     * and code are non-empty. The new password field is not watched, so its length is checked on
     * click instead. For example, a typed phone with an empty code leaves the phone icon visible,
     * the code icon invisible and reset disabled.
     */
    private void updateButtons() {
        String phone = getText(phoneEdit);
        String code = getText(codeEdit);
        if (TextUtils.isEmpty(phone)) {
            phoneClear.setVisibility(View.INVISIBLE);
        } else {
            phoneClear.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(code)) {
            codeClear.setVisibility(View.INVISIBLE);
        } else {
            codeClear.setVisibility(View.VISIBLE);
        }

        boolean enable = !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code);
        resetButton.setEnabled(enable);
    }

    public String getText(EditText editText) {
        return editText.getText().toString();
    }

    /**
     * Second step of the send-code flow, after checkAccount in onClick. In the 1000 case a status
     * of -1 shows an account-not-found toast and stops. Otherwise sendCode is called with the
     * phone, and only when it returns true is the code button made unclickable. The 1001 case
     * shows the error carried by the event.
     */
    @Subscribe public void onEvent(UserCheckEvent event) {
        switch (event.eventType) {
            case 1000:
                if (event.status == -1) {
                    ToastUtil.show(getContext(), "账号不存在！");
                    return;
                }
                if (((PasswordPresenter) presenter).sendCode(getText(phoneEdit), 1001002L)) {
                    codeButton.setClickable(false);
                }
                break;
            case 1001:
                showEventError(event);
                break;
            default:
                break;
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_phone_clear:
                phoneEdit.setText("");
                break;
            case R.id.iv_code_clear:
                codeEdit.setText("");
                break;
            case R.id.btn_code:
                // Checks the trimmed phone before any request; an invalid number only shows a
                // toast.
                if (!PhoneValidator.isValidPhone(phoneEdit.getText().toString().trim())) {
                    ToastUtil.show(ISATApplication.getInstance(), R.string.input_right_phone_tip);
                    return;
                }
                // A fresh RegisterPresenter only checks that the account exists; its reply arrives
                // as the UserCheckEvent handled above.
                new RegisterPresenter().checkAccount(phoneEdit.getText().toString().trim());
                break;
            case R.id.btn_reg:
                //手机验证
                if (!PhoneValidator.isValidPhone(phoneEdit.getText().toString().trim())) {
                    ToastUtil.show(ISATApplication.getInstance(), R.string.input_right_phone_tip);
                    return;
                }
                // verifyKey is set only by a SendCodeEvent in its 1000 case, so this blocks a
                // reset before a code has been sent.
                if (TextUtils.isEmpty(verifyKey)) {
                    ToastUtil.show(ISATApplication.getInstance(), "请先点击发送短信验证码");
                    return;
                }

                // Accepts 6 to 15 characters inclusive: lengths 5 and 16 are rejected, while 6 and
                // 15 pass.
                if (newPwdEdit.getText().length() > 15 || newPwdEdit.getText().length() < 6) {
                    ToastUtil.show(ISATApplication.getInstance(), R.string.pwd_not_right_tip);
                    return;
                }
                // Only the MD5 digest of the new password is passed on.
                String pwd = EncryptUtils.md5(newPwdEdit.getText().toString());
                // Loading is shown only when resetPassword returns true; the FindPwdEvent handler
                // dismisses it.
                if (((PasswordPresenter) presenter).resetPassword(verifyKey, pwd, getText(codeEdit),
                        getText(phoneEdit))) {
                    showLoading();
                }
                break;
        }
    }

    /**
     * Counts down 60 seconds in 1-second ticks. Each tick keeps the code button unclickable and
     * shows the whole seconds left, so 42500 ms left reads "42s". onFinish restores the label and
     * makes the button clickable again.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override public void onTick(long millisUntilFinished) {
            codeButton.setClickable(false);
            codeButton.setText(millisUntilFinished / 1000 + "s");
        }

        @Override public void onFinish() {
            codeButton.setClickable(true);
            codeButton.setText(R.string.get_phone_code);
        }
    };

    /**
     * Third step of send-code. The 1000 case starts the countdown and stores the key the reset
     * needs. The 1001 case makes the code button clickable again so the user can retry.
     */
    @Subscribe public void onEvent(SendCodeEvent event) {
        dismissProgressDialog();
        switch (event.eventType) {
            case 1000:
                countDownTimer.start();
                verifyKey = event.key;
                ToastUtil.show(getContext(), R.string.code_send_success);
                break;
            case 1001:
                codeButton.setClickable(true);
                showEventError(event);
                break;
        }
    }

    /**
     * On the 1000 case a toast asks the user to log in with the new password and the screen
     * closes; 1001 shows the event error.
     */
    @Subscribe public void onEvent(FindPwdEvent event) {
        dismissProgressDialog();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), "密码重置成功，请使用新密码登录!");
                goBack();
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    /**
     * Cancels the countdown so its ticks stop updating the code button once the view is gone.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        countDownTimer.cancel();
    }
}
