/*
 * Shows one line per answer result: the holder position, a correct or wrong label chosen by result
 * == 1, and the score with a unit suffix, e.g. position 3, result 0, score 5 gives "3 错误 5分".
 */
package psy.brian.com.psychologist.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.course.AnswerResult;

public class QueReportAdapter extends BaseQuickAdapter<AnswerResult, BaseViewHolder> {

    public QueReportAdapter(int layoutResId, List<AnswerResult> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, AnswerResult post) {
        holder.setText(R.id.tv_title, +holder.getPosition() + " " + (post.result==1?"正确":"错误")+" "+post.score+"分");
    }
}
