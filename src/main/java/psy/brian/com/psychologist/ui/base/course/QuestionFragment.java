/*
 * Base for a single question page in a work session. onCreate reads the page's QuestionPageType
 * from the "pageType" argument and takes the question id, work id and position from it; initView
 * hands off to the subclass's initContent. Subclasses set the view fields and call bindNextButton,
 * which fills the progress views, sets up the next/submit button and loads the question HTML.
 * submitAnswer sends the subclass's getAnswer result through the CoursePresenter.
 */
package psy.brian.com.psychologist.ui.base.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.isat.lib.util.ToastUtil;

import org.xutils.common.util.LogUtil;

import psy.brian.com.psychologist.util.HtmlUtils;
import psy.brian.com.psychologist.util.WebHelper;
import psy.brian.com.psychologist.model.entity.course.QuestionDetail;
import psy.brian.com.psychologist.model.entity.course.QuestionPageType;
import psy.brian.com.psychologist.ui.activity.WorkActivity;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.CoursePresenter;

public abstract  class QuestionFragment extends BaseFragment{

    /**
     * Carries the question, the work id, this page's position and the total count of questions.
     */
    public QuestionPageType pageType;

    public QuestionDetail questionDetail;
    long queId;
    long wkId;
    /**
     * Zero-based index of this page among all questions of the work.
     */
    int positionInView;
    protected WebView webView;
    protected Button nextButton;
    protected TextView backText;
    protected TextView progressText;
    protected ProgressBar progressBar;
    protected TextView indexText;
    public boolean selected=false;

    /**
     * Puts only the page type into the bundle; "selected" is not set here, so onCreate reads it as
     * false.
     */
    public static Bundle newArguments(QuestionPageType pageType){
        Bundle bundle = new Bundle();
        bundle.putParcelable("pageType", pageType);
        return bundle;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        selected=false;
        if(bundle!=null) {
            pageType = bundle.getParcelable("pageType");
            selected =bundle.getBoolean("selected");
            questionDetail = pageType.questionDetail;
        }

        // With no question detail, queId stays 0.
        if(questionDetail!=null)
         queId = questionDetail.queId;
        // Reads pageType even when there are no arguments, so the "pageType" argument is required.
        wkId = pageType.wkId;
        positionInView = pageType.positionInView;

    }

    @Override
    public void initView() {
        LogUtil.i("subject onBindView viewPosition:" + positionInView + " pageType.allQueIndexCount：" + pageType.allQueIndexCount);
        initContent();
    }

    /**
     * Needs nextButton, backText, progressText, progressBar and indexText to be set by the
     * subclass first. On the last page, where positionInView + 1 equals the total (for example
     * position 4 of 5), the button reads 提交 instead of 下一步.
     */
    protected void bindNextButton() {
        bindProgress();
        if (positionInView + 1 == pageType.allQueIndexCount) {
            nextButton.setText("提交");
        } else {
            nextButton.setText("下一步");
        }
        // Moving to the next page is left to the hosting activity, which must be a WorkActivity.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((WorkActivity) getActivity()).goNext();
            }
        });

        loadContent();
    }
    /**
     * Shows the one-based position: position 2 of 5 sets the bar to 3/5, the text to "3 / 5" and
     * the label to 第3题. The back link is hidden only on the first page.
     */
    protected void bindProgress() {
        if (positionInView == 0) {
            backText.setVisibility(View.GONE);
        } else {
            backText.setVisibility(View.VISIBLE);
        }
        progressBar.setMax(pageType.allQueIndexCount);
        progressBar.setProgress(positionInView + 1);
        progressText.setText((positionInView + 1) + " / " + pageType.allQueIndexCount);
        indexText.setText("第" + (positionInView + 1)+"题");
    }

    public abstract void initContent();

    /**
     * A null return means the question has not been answered yet; submitAnswer relies on this.
     */
    public abstract String getAnswer() ;

    @Override
    public CoursePresenter createPresenter() {
        return new CoursePresenter();
    }


    /**
     * Skipped when the subclass set no WebView; a question without content shows a placeholder
     * page.
     */
    protected void loadContent() {
        if(webView!=null) {
            WebHelper.setupWebView(webView);

            if (pageType.questionDetail != null && !TextUtils.isEmpty(pageType.questionDetail.queContent)) {
                webView.loadData(HtmlUtils.getHtmlData(pageType.questionDetail.queContent), "text/html; charset=UTF-8", null);
            } else {
                webView.loadData(HtmlUtils.getHtmlData("暂无内容"), "text/html; charset=UTF-8", null);
            }
        }
    }

    @Override
    public boolean shouldRetainInstance() {
        return false;
    }

    public void submitAnswer() {

        // getAnswer is called twice, so a subclass should return the same value on both calls.
        if(getAnswer()!=null) {
            ((CoursePresenter) presenter).submitAnswer(queId, wkId, getAnswer());
        }else {
            ToastUtil.show(getContext(),"您还未作答");
        }
    }
}
