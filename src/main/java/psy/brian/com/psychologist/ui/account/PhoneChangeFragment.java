/*
 * Runs a two-step phone change: the user types a new number, asks for a verification code, then
 * submits the number, the code and the key that came back with the code. onCreate reads the "type"
 * and "title" arguments; type picks the page title and decides whether the next button submits
 * anything. Presenter results arrive as EventBus events. SendCodeEvent starts a 60 s countdown and
 * stores the key. UpdateMobileEvent saves the number, returns it to the calling activity and asks
 * userPresenter to reload the profile, and the matching MyInfoEvent closes the page. Until a code
 * request succeeds, key is null and is sent as null.
 */
package psy.brian.com.psychologist.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.isat.lib.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.event.BaseEvent;
import psy.brian.com.psychologist.model.event.MyInfoEvent;
import psy.brian.com.psychologist.model.event.UpdateMobileEvent;
import psy.brian.com.psychologist.model.event.user.SendCodeEvent;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.ChangeMobilePresenter;
import psy.brian.com.psychologist.ui.presenter.UserPresenter;

public class PhoneChangeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read from the "type" argument and stays 0 when there are no arguments. It is passed to
     * sendCode, and only 1001014 makes the next button submit.
     */
    long type;
    EditText phoneEdit;
    EditText codeEdit;
    Button sendCodeButton;
    Button nextButton;
    ImageView clearPhoneView;
    ImageView clearCodeView;
    /**
     * Set from a SendCodeEvent with eventType 1000. It is null before that, and each later
     * successful code request overwrites it.
     */
    String key;
    @ViewInject(R.id.tv_phone)
    TextView phoneView;
    String title;
    /**
     * A separate presenter used only for the profile reload, so that onEvent(MyInfoEvent) can
     * recognise its own reload by object identity.
     */
    UserPresenter userPresenter;

    @Override
    public ChangeMobilePresenter createPresenter() {
        return new ChangeMobilePresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            type = arguments.getLong("type");
            title = arguments.getString("title");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_send_code;
    }

    @Override
    public String getTitleText() {
        // With type 1001014 a title supplied by the caller wins, falling back to change_phone;
        // every other type shows check_phone.
        if (type == 1001014L) {
            return TextUtils.isEmpty(title) ? getString(R.string.change_phone) : title;
        }
        return getString(R.string.check_phone);

    }

    @Override
    public void initView() {
        userPresenter = new UserPresenter();
        setStatusBarDarkFont(true);
        phoneEdit = (EditText) rootView.findViewById(R.id.et_phone);
        codeEdit = (EditText) rootView.findViewById(R.id.et_code);
        sendCodeButton = (Button) rootView.findViewById(R.id.btn_code);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        clearPhoneView = (ImageView) rootView.findViewById(R.id.iv_phone_clear);
        clearCodeView = (ImageView) rootView.findViewById(R.id.iv_code_clear);
        sendCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        clearCodeView.setOnClickListener(this);
        clearPhoneView.setOnClickListener(this);
        phoneEdit.addTextChangedListener(textWatcher);
        codeEdit.addTextChangedListener(textWatcher);
        // Starts disabled; only updateButtons enables it, once both fields hold text.
        nextButton.setEnabled(false);
        // Shows the bound number only when a user is cached and that user's phone is non-empty.
        if (ISATApplication.getUserInfo() != null && !TextUtils.isEmpty(ISATApplication.getUserInfo().phone)) {
            phoneView.setText(getString(R.string.has_bind_phone, ISATApplication.getUserInfo().phone));
        }
        super.initView();
    }

    /**
     * Shared by both fields, so an edit in either one re-evaluates both clear icons and the next
     * button.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            updateButtons();
        }
    };

    /**
     * The clear icons use INVISIBLE rather than GONE, so they keep their place in the layout. For
     * example, a filled phone field with an empty code field shows only the phone clear icon and
     * keeps next disabled.
     */
    private void updateButtons() {
        String phone = getText(phoneEdit);
        String code = getText(codeEdit);
        clearPhoneView.setVisibility(TextUtils.isEmpty(phone) ? View.INVISIBLE : View.VISIBLE);
        clearCodeView.setVisibility(TextUtils.isEmpty(code) ? View.INVISIBLE : View.VISIBLE);
        boolean enabled = TextUtils.isEmpty(phone) || TextUtils.isEmpty(code) ? false : true;

        nextButton.setEnabled(enabled);

    }

    public String getText(EditText editText) {
        return editText.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_phone_clear:
                phoneEdit.setText("");
                break;
            case R.id.iv_code_clear:
                codeEdit.setText("");
                break;
            case R.id.btn_code:
                String phone = getText(phoneEdit);
                // Refuses to request a code for the number that is already bound, before any
                // presenter call. The comparison is exact string equality.
                if (!TextUtils.isEmpty(ISATApplication.getUserInfo().phone) && phone.equals(ISATApplication.getUserInfo().phone)) {
                    ToastUtil.show(getContext(), "要更换的手机号不能与已绑定账号相同");
                    return;
                }
                // The button is locked only when sendCode returns true. A 1001 SendCodeEvent or
                // the end of the countdown unlocks it again.
                boolean result = ((ChangeMobilePresenter) presenter).sendCode(phone, type);
                if (result) {
                    sendCodeButton.setClickable(false);
                }
                break;
            case R.id.btn_next:
                // For any other type, tapping next does nothing.
                if (type == 1001014L) {
                    boolean result1 = ((ChangeMobilePresenter) presenter).submitMobileChange(getText(phoneEdit), getText(codeEdit), key);
                    // The loading indicator appears only when the presenter accepted the
                    // submission; codeEvent dismisses it.
                    if (result1)
                        showLoading();
                }

                break;
        }
    }


    @Subscribe
    public void onEvent(SendCodeEvent event) {
        switch (event.eventType) {
            case 1000:
                // The countdown keeps the button unclickable on every tick until it finishes.
                countDownTimer.start();
                key = event.key;
                ToastUtil.show(getContext(), R.string.code_send_success);
                break;
            case 1001:
                // Unlocks the button so the user can request a code again straight away.
                sendCodeButton.setClickable(true);
                showEventError(event);
                break;

        }
    }

    @Subscribe
    public void onEvent(UpdateMobileEvent event) {
        codeEvent(event);
    }

    /**
     * On 1000 it saves the typed number as the account and returns it to the activity under
     * "content" with RESULT_OK. It picks the bind or change toast by comparing title with
     * to_bind_phone, then reloads the profile; the page closes only when that reload answers.
     */
    public void codeEvent(BaseEvent event) {
        dismissProgressDialog();
        switch (event.eventType) {
            case 1000:
                ((ChangeMobilePresenter) presenter).saveAccount(phoneEdit.getText().toString());
                Intent intent = new Intent();
                intent.putExtra("content", phoneEdit.getText().toString());
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
                if (!TextUtils.isEmpty(title) && title.equals(getString(R.string.to_bind_phone))) {
                    ToastUtil.show(getContext(), R.string.phone_bind_success);
                } else {
                    ToastUtil.show(getContext(), R.string.phone_change_success);
                }
                userPresenter.loadUserInfo(ISATApplication.getCurrentUserId());
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(MyInfoEvent event) {
        // Ignores profile events that userPresenter did not produce, so unrelated reloads do not
        // close the page.
        if (event.presenter == null || event.presenter != userPresenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                goBack();
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    /**
     * Runs for 60 s in 1 s steps. The label shows whole seconds by integer division, e.g. 45300 ms
     * left shows "45s".
     */
    CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setClickable(false);
            sendCodeButton.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            sendCodeButton.setClickable(true);
            sendCodeButton.setText(R.string.get_phone_code);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pending ticks from writing to sendCodeButton after the view hierarchy is
        // destroyed.
        countDownTimer.cancel();
    }


}
