/*
 * Shows one advisor's profile. The advisor parcel passed in the arguments is drawn at once in
 * initView. Each onResume asks AdvisoryPresenter for the full detail by userId, and the matching
 * AdvisoryDetailEvent replaces the advisor field and redraws every view. That one field is also
 * read by the share menu action and by the click that opens the advisor's question list, so those
 * use whatever version was bound last. Without an advisor argument the screen closes itself in
 * onCreate.
 */
package psy.brian.com.psychologist.ui.advisory;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.isat.lib.util.ToastUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.user.Advisor;
import psy.brian.com.psychologist.model.event.AdvisoryDetailEvent;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.AdvisoryPresenter;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;
import psy.brian.com.psychologist.ui.widget.CircleImageView;
import psy.brian.com.psychologist.ui.widget.dialog.ShareDialog;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.util.WebHelper;

public class AdvisorDetailFragment extends BaseFragment {
    @ViewInject(R.id.ll_advisory)
    LinearLayout advisoryLayout;
    @ViewInject(R.id.img_user)
    CircleImageView userImage;
    @ViewInject(R.id.tv_name)
    TextView nameView;
    @ViewInject(R.id.tv_year)
    TextView yearView;
    @ViewInject(R.id.tv_city)
    TextView cityView;
    @ViewInject(R.id.tv_gener)
    TextView genderView;
    @ViewInject(R.id.flowLayout_tag)
    TagFlowLayout tagLayout;
    @ViewInject(R.id.tv_desc)
    WebView descWebView;
    @ViewInject(R.id.webview_qualifications)
    WebView qualificationsWebView;
    @ViewInject(R.id.webview_goodat)
    WebView goodAtWebView;
    @ViewInject(R.id.webview_work_process)
    WebView workProcessWebView;

    /**
     * Created in initView to switch the status bar to dark icons, and released in onDestroy; the
     * null check there covers a fragment destroyed before initView ran.
     */
    ImmersionBar immersionBar5;
    /**
     * Starts as the "user" parcel from the arguments and is swapped for event.advisor when a
     * detail response arrives.
     */
    private Advisor advisor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parcel is read only when arguments exist and the "user" key is present; otherwise
        // advisor stays null.
        if (getArguments() != null) {
            if (getArguments().getParcelable("user") != null) {
                advisor = getArguments().getParcelable("user");
            }
        }
        // With no advisor the fragment calls goBack and shows a toast; onResume and bindAdvisor
        // check advisor for null, so they do nothing in that state.
        if (advisor == null) {
            goBack();
            ToastUtil.showToast(getContext(), "咨询师信息不存在");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_advisory_user;
    }

    @Override
    public String getTitleText() {
        return "咨询师详情";
    }

    @Override
    public AdvisoryPresenter createPresenter() {
        return new AdvisoryPresenter();
    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen fetches the detail again; the
        // loading indicator is closed by dismissProgressDialog in onEvent.
        if (advisor != null && advisor.basUser != null) {
            showLoading();
            ((AdvisoryPresenter) presenter).loadAdvisorDetail(advisor.basUser.userId);
        }

    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_share_gray;
    }

    @Override
    public void onCommit() {
        super.onCommit();
        if (advisor.basUser == null) {
            ToastUtil.showToast(getContext(), "咨询师信息不存在！");
        } else {
            // The share link is the URL NewsPresenter returns for this fixed id, with the
            // advisor's userId appended directly with no separator; the advisor's nickname and
            // resume fill the share text.
            String link = new NewsPresenter().getShareUrl(1004100220L);
            new ShareDialog(getActivity(),
                    "咨询师推荐-" + advisor.basUser.nickName, advisor.resume, null, link + advisor.basUser.userId).showAtBottom();
        }
    }

    @Override
    public void initView() {
        super.initView();
        immersionBar5 = ImmersionBar.with(this);
        immersionBar5.statusBarDarkFont(true);
        immersionBar5.init();

        // Tapping the advisory row opens AdvisoryQueListFragment with this advisor's userId under
        // the key "userId".
        advisoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (advisor.basUser == null) {
                    ToastUtil.showToast(getContext(), "咨询师信息不存在");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putLong("userId", advisor.basUser.userId);
                    IntentHelper.startCommonActivityWithBundle(getContext(), AdvisoryQueListFragment.class.getName(), bundle);

                }
            }
        });
        // Binding here shows the list-level data right away, before the detail request started in
        // onResume returns.
        bindAdvisor();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (immersionBar5 != null) {
            immersionBar5.destroy();
        }
    }

    @Subscribe()
    public void onEvent(AdvisoryDetailEvent event) {
        // Every subscriber receives these events, so only responses whose presenter is this
        // fragment's own instance are handled.
        if (event.presenter != null && event.presenter == presenter) {
            dismissProgressDialog();
            switch (event.eventType) {
                // Type 1000 replaces the advisor with the event's copy and redraws everything;
                // type 1001 passes the event to showEventError.
                case 1000:
                    advisor = event.advisor;
                    bindAdvisor();
                    break;
                case 1001:
                    showEventError(event);
                    break;
            }
        }
    }

    /**
     * Can run twice per visit, once from initView and again after the detail event, so every view
     * is set anew on each call.
     */
    private void bindAdvisor() {
        if (advisor == null) {
            return;
        }
        cityView.setText(advisor.city);
        yearView.setText("从业" + advisor.workYear + "年");
        WebHelper.setupWebView(qualificationsWebView);
        // An empty field loads an empty page instead of skipping the call, so a second bind clears
        // HTML left by the first.
        if (!TextUtils.isEmpty(advisor.certInfo)) {
            qualificationsWebView.loadData(advisor.certInfo, "text/html; charset=UTF-8", null);
        } else {
            qualificationsWebView.loadData("", "text/html; charset=UTF-8", null);
        }
        if (!TextUtils.isEmpty(advisor.goodAt)) {
            goodAtWebView.loadData(advisor.goodAt, "text/html; charset=UTF-8", null);
        } else {
            goodAtWebView.loadData("", "text/html; charset=UTF-8", null);
        }
        if (!TextUtils.isEmpty(advisor.workProcess)) {
            workProcessWebView.loadData(advisor.workProcess, "text/html; charset=UTF-8", null);
        } else {
            workProcessWebView.loadData("", "text/html; charset=UTF-8", null);
        }

        // Only gender 1 gets the first label and the male icon; every other value, including 0,
        // gets the second label and the female icon.
        if (advisor.gender == 1) {
            genderView.setText("男");
            Drawable drawable = getResources().getDrawable(R.drawable.ic_male);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; unset bounds would leave the icon sized at zero.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            genderView.setCompoundDrawables(drawable, null, null, null);
        } else {
            genderView.setText("女");
            Drawable drawable = getResources().getDrawable(R.drawable.ic_female);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            genderView.setCompoundDrawables(drawable, null, null, null);
        }
        // Name, resume, photo and tags all come from basUser, so when it is null those views keep
        // whatever they showed before.
        if (advisor.basUser != null) {
            nameView.setText(advisor.basUser.nickName);
            descWebView.loadData(advisor.resume, "text/html; charset=UTF-8", null);
            List<String> tags = advisor.basUser.tags;
            ImageUtils.loadImage(userImage, advisor.basUser.photoUrl);
            // A new TagAdapter is set on every bind; each tag is inflated with attachToRoot false
            // so that the flow layout adds the view itself.
            tagLayout.setAdapter(new TagAdapter<String>(tags) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    TextView tv = (TextView) getActivity().getLayoutInflater()
                            .inflate(R.layout.layout_tag_text2, tagLayout, false);
                    tv.setText(s);
                    return tv;
                }
            });

        }
    }
}
