/*
 * Renders a course list with two row styles. Style 0 shows a single course as a large image card.
 * Style 1 holds a horizontally scrolling strip of newer courses, built from the item's
 * newCourseList with a nested CourseNewAdapter. Tapping a course in the strip opens
 * CourseDetailFragment through IntentHelper, passing the course as a Parcelable under "basCourse".
 */
package psy.brian.com.psychologist.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.model.entity.course.BasCourse;
import psy.brian.com.psychologist.ui.base.course.CourseDetailFragment;

public class CourseAdapter extends BaseMultiItemQuickAdapter<BasCourse, BaseViewHolder> {
    private Context context;
    private final int imageHeight;


    public CourseAdapter(List<BasCourse> data, Context context) {
        super(data);
        this.context = context;
        // Read once here and applied to every large image, so all cards share one height.
        imageHeight = ImageUtils.getImageHeight();
        // Layout keys 0 and 1 are the same values that convert switches on for style.
        addItemType(0, R.layout.list_item_news_large_img);
        addItemType(1, R.layout.list_item_course_new);
    }

    @Override
    protected void convert(BaseViewHolder holder, BasCourse newsData) {
        switch (newsData.style) {
            case 0:
                holder.setText(R.id.tv_title, "- " + newsData.name + " -");
                holder.setText(R.id.tv_title_sub, newsData.desp);
                ImageView imageView = holder.getView(R.id.iv_large_img);
                if (imageView != null) {
                    // The view is cleared to gray before loading so a recycled row doesn't show
                    // the previous course's image while the new one loads.
                    imageView.setImageResource(R.color.gray);
                    imageView.getLayoutParams().height = imageHeight;
                    ImageUtils.loadImage(imageView, newsData.img);
                }

                // The comment and favourite views in this layout are hidden for course cards.
                holder.setVisible(R.id.tv_comment, false);
                holder.setVisible(R.id.tv_fav, false);
                break;
            case 1:
                // The nested adapter and its horizontal layout manager are rebuilt on every bind
                // of this row.
                final CourseNewAdapter newAdapter = new CourseNewAdapter(R.layout.list_item_news_command_today);
                newAdapter.setNewData(newsData.newCourseList);
                newAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The course is read from the nested adapter, so position counts within
                        // the strip, not the outer list.
                        BasCourse gcNewsListResponse = newAdapter.getItem(position);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("basCourse", gcNewsListResponse);
                        IntentHelper.startCommonActivityWithBundle(context, CourseDetailFragment.class.getName(), bundle);
                    }
                });
                RecyclerView rvCourseNew = holder.getView(R.id.rv_course_new);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                rvCourseNew.setLayoutManager(layoutManager);
                rvCourseNew.setAdapter(newAdapter);
                break;
            // Any other style leaves the row unbound.
            default:
                break;
        }
    }
}
