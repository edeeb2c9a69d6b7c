/*
 * Renders score history rows: busiTypeName as the title, the score with a leading plus sign, and
 * timeCreate formatted by DateUtil with the given pattern. The score is red when type is 100701
 * and green for every other type.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.DateUtil;
import psy.brian.com.psychologist.model.entity.ScoreInfo;

public class ScoreAdapter extends BaseQuickAdapter<ScoreInfo, BaseViewHolder> {

    public ScoreAdapter(int layoutResId) {

        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, ScoreInfo post) {
        holder.setText(R.id.tv_title, post.busiTypeName);
        // The plus sign is added whatever the value, so a score of 5 reads "+5".
        holder.setText(R.id.tv_score, "+" + String.valueOf(post.score));
        if (post.type == 100701L) {
            holder.setTextColor(R.id.tv_score, ContextCompat.getColor(ISATApplication.getContext(), R.color.global_color_red));
        } else {
            holder.setTextColor(R.id.tv_score, ContextCompat.getColor(ISATApplication.getContext(), R.color.green));
        }
        holder.setText(R.id.tv_date, DateUtil.formatPublishTime(post.timeCreate, true, "yyyy-MM-dd HH:mm:ss"));
    }
}
