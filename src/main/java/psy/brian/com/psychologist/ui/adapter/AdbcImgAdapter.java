/*
 * Binds each CourseExt item to a list row: its sortNo and title go into two text views, and its
 * imgUrl is loaded into the row's background image through ImageUtils, with no click handling
 * attached.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.course.CourseExt;
import psy.brian.com.psychologist.util.ImageUtils;

public class AdbcImgAdapter extends BaseQuickAdapter<CourseExt, BaseViewHolder> {
    @Override
    protected void convert(BaseViewHolder holder, CourseExt course) {
        holder.setText(R.id.tv_sort_no, course.sortNo);
        holder.setText(R.id.tv_title, course.title);

        ImageView imgBg = holder.getView(R.id.img_bg);
        ImageUtils.loadImage(imgBg, course.imgUrl);
    }

    protected AdbcImgAdapter() {
        super(0);
    }
}
