/*
 * Shows the guide page before a paper's test: the test-guide HTML in a WebView and a "0 / N"
 * progress for the paper's N questions. The start button asks the CoursePresenter to start a work,
 * but only when the paper has questions. onEvent takes the result, opens the work activity with
 * the new work id and closes this screen, or shows the error.
 */
package psy.brian.com.psychologist.ui.base.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.isat.lib.util.ToastUtil;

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

public class TestGuideFragment extends BaseFragment{
    @ViewInject(R.id.view_stub_web) ViewStub webViewStub;
    WebView webView;
    @ViewInject(R.id.tv_progrees) TextView progressText;
    @ViewInject(R.id.progress_bar) ProgressBar progressBar;

    @ViewInject(R.id.btn_start_test) Button startButton;


    /**
     * Read from the "paper" argument. When it is null, the WebView and progress stay empty and the
     * start button only shows a toast.
     */
    PaperDetail paper;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_test_guide;
    }

    @Override
    public String getTitleText() {
        return "本节小测";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paper = getArguments().getParcelable("paper");
    }

    @Override
    public void initView() {
        setStatusBarDarkFont(true);

        if(paper!=null){
            // The stub can be inflated only once, so the WebView is created and its HTML loaded
            // only on the first initView. An empty test guide leaves the WebView blank.
            if(webView==null){
                webView = (WebView) webViewStub.inflate();
                WebHelper.setupWebView(webView);

                if(!TextUtils.isEmpty(paper.testGuide)) {
                    webView.loadData(HtmlUtils.getHtmlData(paper.testGuide),"text/html; charset=UTF-8",null);
                }
            }

            // Nothing is answered yet, so the bar starts at 0 with the question count as its
            // maximum; for example 8 questions gives "0 / 8".
            if(paper.queDetails!=null) {
                progressBar.setMax(paper.queDetails.size());
                progressText.setText("0 / "+paper.queDetails.size());
            }else {
                progressBar.setMax(0);
                progressText.setText("0 / 0");
            }

        }

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starting is refused when the paper is null, has no question list or has an empty
                // list, so a work is never created for a paper without questions.
                if(paper!=null&&paper.queDetails!=null&&paper.queDetails.size()!=0) {
                    showLoading();
                    ((CoursePresenter) presenter).startWork(paper.papId);
                }else {
                    ToastUtil.show(getContext(),"该课程没有题目");
                }

            }
        });

        super.initView();
    }

    /**
     * Reacts only to events from its own presenter. 1000 opens the work activity with the new work
     * id and closes the guide; 1001 shows the error; other types only close the progress dialog.
     */
    @Subscribe
    public void onEvent(CouseStartWorkEvent event) {
        if (event.presenter != null && event.presenter == presenter) {
            dismissProgressDialog();
            switch (event.eventType){
                case 1000:

                    IntentHelper.startWorkActivity(getContext(),paper,event.wkId);
                    goBack();
                    break;
                case 1001:
                    showEventError(event);
                    break;
            }

        }

    }
    @Override
    public CoursePresenter createPresenter() {
        return new CoursePresenter();
    }
}
