/*
 * Registers a new account by phone number, SMS code and password through a RegisterPresenter. The
 * user first asks for a code; a successful SendCodeEvent starts a 60-second countdown on the code
 * button and stores the returned key in smsKey, which the register step requires. The register
 * button stays disabled until the phone and code fields both hold text, and pressing it checks the
 * phone format and smsKey, encrypts the password and submits. A successful RegisterEvent returns
 * to the previous screen.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.utils.click.ViewClicks;
import psy.brian.com.psychologist.model.event.user.RegisterEvent;
import psy.brian.com.psychologist.model.event.user.SendCodeEvent;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;
import psy.brian.com.psychologist.ui.presenter.RegisterPresenter;

import com.isat.lib.util.ToastUtil;
import com.isat.lib.util.EncryptUtils;
import com.isat.lib.util.PhoneValidator;

/**
 * 用户注册页面
 */
public class RegisterFragment extends BaseFragment implements View.OnClickListener {

    EditText etPhone;
    EditText etCode;
    TextView btnCode;
    Button btnReg;
    ImageView ivPhoneClear;
    ImageView ivCodeClear;
    /**
     * Key from the last successful SendCodeEvent; registration is refused while it is empty, and
     * it is submitted along with the typed code.
     */
    String smsKey;

    @ViewInject(R.id.et_password)
    EditText etPassword;
    @ViewInject(R.id.tv_back)
    TextView tvBack;
    @ViewInject(R.id.ll_user_proxy)
    LinearLayout llUserProxy;

    /**
     * Shared by the phone and code fields, so any edit to either re-runs updateButtonState.
     */
    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateButtonState();
        }
    };

    /**
     * Counts 60 seconds in 1-second steps; 42500 ms left shows "42s" because of integer division.
     * The button stays unclickable until onFinish restores its label.
     */
    CountDownTimer codeTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            btnCode.setClickable(false);
            btnCode.setText((millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            btnCode.setClickable(true);
            btnCode.setText(R.string.get_phone_code);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.fragment_reg;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.register);
    }

    @Override
    public RegisterPresenter createPresenter() {
        return new RegisterPresenter();
    }

    @Override
    public void initView() {
        initData2();
        etPhone = (EditText) rootView.findViewById(R.id.et_phone);
        etCode = (EditText) rootView.findViewById(R.id.et_code);
        btnCode = (TextView) rootView.findViewById(R.id.btn_code);
        btnReg = (Button) rootView.findViewById(R.id.btn_reg);
        ivPhoneClear = (ImageView) rootView.findViewById(R.id.iv_phone_clear);
        ivCodeClear = (ImageView) rootView.findViewById(R.id.iv_code_clear);
        // The code and register buttons get throttled listeners and the two clear icons plain
        // ones, all routed to onClick.
        ViewClicks.setThrottledClickListener(btnCode, this);
        ViewClicks.setThrottledClickListener(btnReg, this);
        ivCodeClear.setOnClickListener(this);
        ivPhoneClear.setOnClickListener(this);
        etPhone.addTextChangedListener(inputWatcher);
        etCode.addTextChangedListener(inputWatcher);
        // Starts disabled; updateButtonState enables it once phone and code both hold text.
        btnReg.setEnabled(false);
        llUserProxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the terms page URL from a fixed id through a new NewsPresenter and opens
                // it as a web page.
                String url = new NewsPresenter().getShareUrl(1004100218L);
                IntentHelper.openWebPage(getContext(), url, "用户服务协议");
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        super.initView();
    }

    /**
     * Each clear icon shows only while its field has text. For example, phone "138" with an empty
     * code shows ivPhoneClear, hides ivCodeClear and keeps btnReg disabled.
     */
    private void updateButtonState() {
        String phone = getText(etPhone);
        String code = getText(etCode);
        ivPhoneClear.setVisibility(TextUtils.isEmpty(phone) ? View.INVISIBLE : View.VISIBLE);
        ivCodeClear.setVisibility(TextUtils.isEmpty(code) ? View.INVISIBLE : View.VISIBLE);
        boolean enable = !(TextUtils.isEmpty(phone) || TextUtils.isEmpty(code));
        btnReg.setEnabled(enable);
    }

    public String getText(EditText et) {
        return et.getText().toString();
    }

    private void initData2() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_phone_clear:
                etPhone.setText("");
                break;
            case R.id.iv_code_clear:
                etCode.setText("");
                break;
            case R.id.btn_code:
                // sendCode reports whether a request went out; only then is the button locked,
                // while the countdown waits for a successful SendCodeEvent.
                boolean isSend = ((RegisterPresenter) presenter).sendCode(getText(etPhone), 1002001L);
                if (isSend) {
                    btnCode.setClickable(false);
                }
                break;
            case R.id.btn_reg:
                // The phone is trimmed only for this check; the untrimmed text is what register
                // receives.
                if (!PhoneValidator.isPhoneNumber(etPhone.getText().toString().trim())) {
                    ToastUtil.show(ISATApplication.getContext(), R.string.input_right_phone_tip);
                } else if (TextUtils.isEmpty(smsKey)) {
                    ToastUtil.show(ISATApplication.getContext(), "请先点击发送短信验证码");
                } else {
                    // Only the encrypted password is passed on; a true result means a request was
                    // made, so loading is shown until the RegisterEvent handler dismisses it.
                    String encryedPwd = EncryptUtils.encrypt(etPassword.getText().toString());
                    boolean isSuccess = ((RegisterPresenter) presenter).register(getText(etPhone), getText(etCode), smsKey, encryedPwd);
                    if (isSuccess) {
                        showLoading();
                    }
                }
                break;
        }

    }

    @Subscribe
    public void onEvent(SendCodeEvent event) {
        // Success starts the countdown and replaces smsKey with the new key; failure makes the
        // button clickable again, since onClick locked it and no countdown is running.
        switch (event.eventType) {
            case 1000:
                codeTimer.start();
                smsKey = event.key;
                ToastUtil.show(getContext(), R.string.code_send_success);
                break;
            case 1001:
                btnCode.setClickable(true);
                showEventError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(RegisterEvent event) {
        // The loading state is cleared for both outcomes before the switch.
        dismissProgressDialog();
        switch (event.eventType) {
            case 1000:
                goBack();
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops later ticks from writing to btnCode once the view is gone.
        codeTimer.cancel();
    }
}
