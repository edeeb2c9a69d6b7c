/*
 * Shows a finished test's report: the score, a description and a background image in a list
 * header, each student answer in a three-column grid, and an action button in the footer. The
 * report and the paper come from the arguments. The report status chooses the action: status 1
 * opens the answer analysis, any other status starts a new work through the CoursePresenter.
 * onEvent takes the start-work result and opens the work activity or shows the error.
 */
package psy.brian.com.psychologist.ui.base.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.model.entity.course.PaperDetail;
import psy.brian.com.psychologist.model.event.CourseReportEvent;
import psy.brian.com.psychologist.model.event.CouseStartWorkEvent;
import psy.brian.com.psychologist.ui.adapter.QueReportAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.CoursePresenter;

/**
 * 生成报告界面
 */

public class ReportFragment extends BaseFragment{
    @ViewInject(R.id.rv_list) RecyclerView recyclerView;

    /**
     * Must be passed under "report"; initView reads its score, description, status and answer list
     * without a null check.
     */
    CourseReportEvent report;

    TextView scoreText;
    TextView descText;
    Button detailButton;

    PaperDetail paper;
    ImageView bgImage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        report = getArguments().getParcelable("report");
        paper = getArguments().getParcelable("paper");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_que_report;
    }

    @Override
    public String getTitleText() {
        return "测试结束";
    }

    @Override
    public CoursePresenter createPresenter() {
        return new CoursePresenter();
    }

    @Override
    public void initView() {
        setStatusBarDarkFont(true);
        // Inflated without a parent, so the header and footer are handed to the adapter rather
        // than attached to the RecyclerView directly.
        View headView =LayoutInflater.from(getContext()).inflate(R.layout.layout_que_report_head,null);
        scoreText = (TextView) headView.findViewById(R.id.tv_score);
        descText = (TextView) headView.findViewById(R.id.tv_desp);
        bgImage = (ImageView) headView.findViewById(R.id.img_bg);
        View footView =LayoutInflater.from(getContext()).inflate(R.layout.layout_que_report_foot,null);
        detailButton = (Button) footView.findViewById(R.id.btn_detail);

        // Answer items are laid out three per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(),3);

        recyclerView.setLayoutManager(gridLayoutManager);

        QueReportAdapter adapter = new QueReportAdapter(R.layout.list_item_que_report,report.stuAnsList);
        adapter.addHeaderView(headView);
        adapter.addFooterView(footView);
        recyclerView.setAdapter(adapter);

        scoreText.setText(String.valueOf(report.score));
        descText.setText(report.desc);
        LogUtil.i("");
        // Status 1 shows the success image and a button that opens the analysis; any other value
        // shows the failure image and a retry button.
        if(report.status==1) {

            bgImage.setImageResource(R.drawable.ic_report_success);

            detailButton.setText("查看答案");
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("paper", paper);
                    IntentHelper.startCommonActivityWithBundle(getContext() ,AnalysisFragment.class.getName(),bundle);
                    // Closes the report so that back from the analysis does not return to it.
                    goBack();
                }
            });

        }else {

            bgImage.setImageResource(R.drawable.ic_report_fail);

            detailButton.setText("重新做题");
            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loading indicator stays until onEvent receives the result of startWork.
                    showLoading();
                    ((CoursePresenter) presenter).startWork(paper.papId);
                }
            });
        }
        super.initView();
    }


    /**
     * Handles only events whose presenter is this fragment's own, so start-work results meant for
     * other screens are ignored.
     */
    @Subscribe
    public void onEvent(CouseStartWorkEvent event) {
        if (event.presenter != null && event.presenter == presenter) {
            dismissProgressDialog();
            switch (event.eventType){
                // 1000 means the work was created, and event.wkId identifies it. The work activity
                // is opened with it and the report is closed. 1001 shows the error; any other type
                // only closes the progress dialog.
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

}
