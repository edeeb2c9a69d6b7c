/*
 * Renders a fill-in question as a list, with the question header above the answer rows and the
 * next button below them, and turns the rows' answers into one answer string. initContent inflates
 * the header and footer, assigns their views to fields inherited from QuestionFragment, and wires
 * the next button through bindNextButton. The options come from questionDetail, so it must be set
 * before initContent runs.
 */
package psy.brian.com.psychologist.ui.question;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.course.QuestionPageType;
import psy.brian.com.psychologist.ui.adapter.FillAnsAdapter;
import psy.brian.com.psychologist.ui.base.course.QuestionFragment;
import psy.brian.com.psychologist.ui.presenter.CoursePresenter;

public class FillQuestionFragment extends QuestionFragment {
    /**
     * Builds the fragment with the shared QuestionFragment arguments for the given page type.
     */
    public static QuestionFragment newInstance(QuestionPageType type){
        QuestionFragment fragment=new FillQuestionFragment();
        fragment.setArguments(QuestionFragment.newArguments(type));
        return fragment;
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_question;
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public CoursePresenter createPresenter() {
        return new CoursePresenter();
    }
    @ViewInject(R.id.rv_list)
    RecyclerView recyclerView;
    FillAnsAdapter fillAdapter;
    @Override
    public void initContent() {
        LogUtil.i("initSubjectView");
        View headView= LayoutInflater.from(getContext()).inflate(R.layout.layout_question_head,null);
        // These views are inherited fields, assigned here so the base class can work with the
        // header's question, progress and index views.
        webView= (WebView) headView.findViewById(R.id.webview_que);
        progressBar= (ProgressBar) headView.findViewById(R.id.progress_bar);
        backText=(TextView) headView.findViewById(R.id.tv_last_question);
        progressText= (TextView) headView.findViewById(R.id.tv_progrees);
        // The back text gets a listener that does nothing.
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        indexText=(TextView) headView.findViewById(R.id.tv_que_no);
        View footView= LayoutInflater.from(getContext()).inflate(R.layout.layout_question_foot,null);
        nextButton=(Button) footView.findViewById(R.id.btn_commit);
        // Must run after nextButton is assigned, since it binds the button just found in the
        // footer.
        bindNextButton();
        LinearLayoutManager manager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        fillAdapter=new FillAnsAdapter(R.layout.list_item_fill_question);
        fillAdapter.addHeaderView(headView);
        fillAdapter.addFooterView(footView);
        // With null options the list shows only the header and footer.
        if(questionDetail.options!=null) {
            fillAdapter.setNewData(questionDetail.options);
        }
        recyclerView.setAdapter(fillAdapter);
    }

    @Override
    public String getAnswer() {
        List<String> ans=fillAdapter.getAnswers();
       StringBuffer stringBuffer=new StringBuffer();
        for(String answer:ans){
            stringBuffer.append(answer).append(",");
        }
        // Joins the answers with commas and drops the trailing one: ["3","5"] becomes "3,5," and
        // then "3,5". An empty answer list returns null.
        return stringBuffer.toString().length()>0?stringBuffer.toString().substring(0,stringBuffer.toString().length()-1):null;
    }

    @Override
    public void initView() {
        super.initView();
        LogUtil.i("onBindView");
    }

    @Override
    public void initData() {
        // Only logs, without calling the superclass.
        LogUtil.i("initData");
    }
}
