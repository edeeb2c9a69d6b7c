/*
 * Collects a feedback message from the signed-in user, sorted by one of two tabs, product
 * suggestion or bug. The tabs are two selectable text views kept mutually exclusive by
 * setTabSelected. Submitting checks that the text is not empty, maps the selected tab to a numeric
 * category and sends a FeedbackRequest through UserPresenter. The reply arrives as a
 * FeedbackEvent; success closes the hosting activity.
 */
package psy.brian.com.psychologist.ui.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.isat.lib.util.ToastUtil;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.event.FeedbackEvent;
import psy.brian.com.psychologist.model.request.FeedbackRequest;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.UserPresenter;

/**
 * The fragment itself is the click listener for both tabs and the submit button, and onClick
 * switches on the view id.
 */
public class FeedbackFragment extends BaseFragment implements View.OnClickListener{

    @ViewInject(R.id.et_feedback)
    EditText etFeedback;
    @ViewInject(R.id.tv_product)
    TextView tvProduct;
    @ViewInject(R.id.tv_bug)
    TextView tvBug;
    @ViewInject(R.id.tv_bug_commit)
    TextView tvBugCommit;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_feedback;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.user_advice);
    }

    @Override
    public void initView() {
        super.initView();
        setStatusBarDarkFont(true);
        tvBugCommit.setOnClickListener(this);
        tvProduct.setOnClickListener(this);
        tvBug.setOnClickListener(this);
        // The product tab starts selected, so a category is always set unless both tabs are
        // cleared elsewhere.
        this.setTabSelected(true, false);
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }
    @Subscribe
    public void onEvent(FeedbackEvent event) {
        // The progress dialog opened in onClick is dismissed on any outcome. The handler does not
        // check which presenter sent the event.
        this.dismissProgressDialog();
        switch (event.eventType) {
            case 1000:
                ToastUtil.show(getContext(), "意见反馈成功！");
                // Success ends the whole activity instead of just popping this fragment.
                getActivity().finish();
                break;
            case 1001:
                this.showEventError(event);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_product:
                this.setTabSelected(true, false);
                break;
            case R.id.tv_bug:
                this.setTabSelected(false, true);
                break;
            case R.id.tv_bug_commit:
                // Text that is empty produces a prompt, and nothing is sent.
                if(TextUtils.isEmpty(etFeedback.getText().toString())) {
                    ToastUtil.show(getContext(), R.string.input_feedback_tip);
                    return;
                }
                // Product selected gives 1013001, bug selected gives 1013002, and 0 remains only
                // if neither tab is selected.
                long bugType = 0;
                if(tvProduct.isSelected())
                    bugType = 1013001L;
                else if(tvBug.isSelected())
                    bugType = 1013002L;
                // The loading indicator stays up until onEvent(FeedbackEvent) dismisses it.
                this.showLoading();
                ((UserPresenter)presenter).submitFeedback(new FeedbackRequest(bugType, etFeedback.getText().toString(), ISATApplication.getCurrentUserId()));
                break;
        }
    }

    /**
     * The callers always pass one true and one false, which keeps exactly one tab highlighted.
     */
    public void setTabSelected(boolean product, boolean bug) {
        tvProduct.setSelected(product);
        tvBug.setSelected(bug);
    }
}
