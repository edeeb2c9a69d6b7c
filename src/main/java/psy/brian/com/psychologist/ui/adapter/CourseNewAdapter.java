/*
 * Binds one course card, with its name, description and image, for the horizontal strip in
 * CourseAdapter's style-1 rows; the image goes through ImageUtils.loadImage with an extra argument
 * of 15.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.support.annotation.LayoutRes;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.model.entity.course.BasCourse;

public class CourseNewAdapter extends BaseQuickAdapter<BasCourse, BaseViewHolder> {

    public CourseNewAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, BasCourse newsData) {
        holder.setText(R.id.tv_title, newsData.name);
        holder.setText(R.id.tv_title_sub, newsData.desp);
        ImageView imageView = holder.getView(R.id.iv_large_img);
        // The image is loaded only when the layout contains this view, so layouts without it still
        // bind their text.
        if (imageView != null) {
            ImageUtils.loadImage(imageView, newsData.img, 15);
        }
    }
}
