/*
 * Shows the analysis of a paper in a WebView and lets the user start a work attempt on that paper.
 * The paper comes from the "paper" argument in onCreate, and initView renders its analysis HTML or
 * a placeholder. The button asks CoursePresenter to start work. The matching CouseStartWorkEvent
 * then opens the work screen and closes this one, or shows the error.
 */
package psy.brian.com.psychologist.ui.base.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.HtmlUtils;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.util.WebHelper;
import psy.brian.com.psychologist.model.entity.course.PaperDetail;
import psy.brian.com.psychologist.model.event.CouseStartWorkEvent;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.CoursePresenter;

public class AnalysisFragment extends BaseFragment {
    /**
     * Must be present in the arguments; initView and the event handler read its fields without a
     * check.
     */
    PaperDetail paper;

    @ViewInject(R.id.web_view)
    WebView webView;
    @ViewInject(R.id.btn_do_work)
    Button btnDoWork;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paper = getArguments().getParcelable("paper");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_analysis;
    }

    @Override
    public String getTitleText() {
        return "答案详情";
    }

    @Override
    public CoursePresenter createPresenter() {
        return new CoursePresenter();
    }

    @Override
    public void initView() {
        super.initView();
        setStatusBarDarkFont(true);
        WebHelper.setupWebView(webView);
        // An empty or null analysis renders the placeholder text; the charset goes in the MIME
        // type because loadData has no encoding argument for it.
        if (!TextUtils.isEmpty(paper.analysis)) {
            webView.loadData(HtmlUtils.getHtmlData(paper.analysis), "text/html; charset=UTF-8", null);
        } else {
            webView.loadData(HtmlUtils.getHtmlData("暂无内容"), "text/html; charset=UTF-8", null);
        }

        btnDoWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading dialog stays until the CouseStartWorkEvent for this presenter
                // arrives. The cast relies on createPresenter returning CoursePresenter.
                showLoading();
                ((CoursePresenter) presenter).startWork(paper.papId);
            }
        });
    }

    @Subscribe
    public void onEvent(CouseStartWorkEvent event) {
        // Events reach every registered fragment, so only those carrying this fragment's own
        // presenter are handled.
        if (event.presenter != null && event.presenter == presenter) {
            dismissProgressDialog();
            switch (event.eventType) {
                // 1000 opens the work screen with the returned wkId and finishes this activity,
                // and 1001 shows the error. For other types only the dialog is dismissed.
                case 1000:
                    IntentHelper.startWorkActivity(getContext(), paper, event.wkId);
                    goBack();
                    break;
                case 1001:
                    showEventError(event);
                    break;
            }
        }
    }
}
