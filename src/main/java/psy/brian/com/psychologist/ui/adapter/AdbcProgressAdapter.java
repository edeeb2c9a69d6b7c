/*
 * Renders a course progress timeline in which each CourseProgress item is either a header row
 * showing a start date or a course row showing a paper name with a star and connecting lines. The
 * isShowTitle flag picks the row kind, and status picks the star icon and the line color.
 */
package psy.brian.com.psychologist.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.course.CourseProgress;

public class AdbcProgressAdapter extends BaseQuickAdapter<CourseProgress, BaseViewHolder> {
    @Override
    protected void convert(BaseViewHolder holder, CourseProgress progress) {
        // Both containers are toggled on every bind because a recycled row may last have shown the
        // other kind.
        if(progress.isShowTitle){
            holder.setVisible(R.id.ll_start, true);
            holder.setVisible(R.id.ll_course, false);

            holder.setText(R.id.tv_time, progress.startDate);
        }else{
            holder.setVisible(R.id.ll_start, false);
            holder.setVisible(R.id.ll_course, true);

            holder.setText(R.id.tv_name, progress.paperName);

            // Status 0 gives a gray star with gray lines, 1 a filled star with gray lines, and any
            // other value, such as 2, a big star with yellow lines.
            if(progress.status == 0){
                holder.setImageResource(R.id.img_start_red2, R.drawable.ic_star_gray);
                holder.setImageResource(R.id.view_start_line_before2, R.color.line_gray3);
                holder.setImageResource(R.id.view_start_line_after2, R.color.line_gray3);
            }else if(progress.status == 1){
                holder.setImageResource(R.id.img_start_red2, R.drawable.ic_star);
                holder.setImageResource(R.id.view_start_line_before2, R.color.line_gray3);
                holder.setImageResource(R.id.view_start_line_after2, R.color.line_gray3);
            }else {
                holder.setImageResource(R.id.img_start_red2, R.drawable.ic_star_big);
                holder.setImageResource(R.id.view_start_line_before2, R.color.yellow);
                holder.setImageResource(R.id.view_start_line_after2, R.color.yellow);
            }
        }

    }

    public AdbcProgressAdapter(int layoutResId) {
        super(layoutResId);
    }
}
