/*
 * Renders a single-choice question as a list, with the question header above the options and the
 * next button below them, and reports the checked option as the answer. initContent inflates the
 * header and footer, assigns their views to fields inherited from QuestionFragment, and binds the
 * next button. A tap keeps exactly one option's isCheck flag set in questionDetail.options.
 * getAnswer reads that flag back, so questionDetail must be set before initContent runs.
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

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.course.QueOption;
import psy.brian.com.psychologist.model.entity.course.QuestionPageType;
import psy.brian.com.psychologist.ui.adapter.SingleChoiceAdapter;
import psy.brian.com.psychologist.ui.base.course.QuestionFragment;
import psy.brian.com.psychologist.ui.presenter.CoursePresenter;

public class SingleChoiceQuestionFragment extends QuestionFragment {
    /**
     * Builds the fragment with the shared QuestionFragment arguments for the given page type.
     */
    public static QuestionFragment newInstance(QuestionPageType type){
        SingleChoiceQuestionFragment fragment=new SingleChoiceQuestionFragment();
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
    @Override
    public void initContent() {
        LogUtil.i("initSubjectView");
        View headView= LayoutInflater.from(getContext()).inflate(R.layout.layout_question_head,null);
        // Inherited fields are filled from the header so the base class can show the question
        // text, progress and index.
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
        // Runs after nextButton is assigned from the footer, which it binds.
        bindNextButton();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        SingleChoiceAdapter singleChoiceAdapter=new SingleChoiceAdapter(R.layout.list_item_single_choice);
        singleChoiceAdapter.addHeaderView(headView);
        singleChoiceAdapter.addFooterView(footView);
        // The adapter and questionDetail share the same options list, so flag changes made in the
        // click handler are what getAnswer later reads.
        singleChoiceAdapter.setNewData(questionDetail.options);
        singleChoiceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Every flag is cleared before the tapped one is set, which keeps at most one
                // option checked.
                for(QueOption option: questionDetail.options){
                    option.isCheck=false;
                }
                QueOption option= (QueOption) adapter.getItem(position);
                option.isCheck=true;
                // The option is written back at the reported position, and the list is handed to
                // the adapter again so the rows redraw their checked state.
                questionDetail.options.set(position,option);
                adapter.setNewData(questionDetail.options);
            }
        });
        recyclerView.setAdapter(singleChoiceAdapter);
    }

    @Override
    public String getAnswer() {
        if(questionDetail.options!=null){
            for(QueOption option:questionDetail.options){
                if(option.isCheck){
                    // Returns the optionId of the first checked option as text, e.g. optionId 42
                    // gives "42".
                    return option.optionId+"";
                }
            }
        }
        // Returns null when options is null or when no option is checked.
        return null;
    }

    @Override
    public void initView() {
        super.initView();
        LogUtil.i("onBindView");
    }

    @Override
    public void initData() {
        LogUtil.i("initData");
    }
}
