/*
 * Shows an expandable catalog in which type-0 items are CourseCategory headers that expand or
 * collapse their papers, and type-1 items are PaperDetail rows with read, video and test minutes.
 * Tapping a paper opens PaperInfoFragment, unless setPaperList has supplied a non-empty list that
 * lacks that paper; in that case a dialog names the first listed paper to finish first. convert
 * casts items directly, so type 0 must hold CourseCategory and type 1 PaperDetail.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.isat.lib.util.ToastUtil;

import java.util.List;

import org.xutils.common.util.LogUtil;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.course.CourseCategory;
import psy.brian.com.psychologist.model.entity.course.PaperDetail;
import psy.brian.com.psychologist.ui.base.course.PaperInfoFragment;
import psy.brian.com.psychologist.ui.widget.dialog.OneButtonDialog;
import psy.brian.com.psychologist.util.IntentHelper;

public class CategoryAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    private Context context;
    /**
     * Gate for opening papers: null or empty lets every paper open, and only its first entry is
     * named in the blocking dialog.
     */
    private List<PaperDetail> paperList;

    public CategoryAdapter(List<MultiItemEntity> data, Context context) {
        super(data);
        this.context = context;

        // 关联标题布局
        addItemType(0, R.layout.list_item_category_title);
        // 关联试卷布局
        addItemType(1, R.layout.list_item_category_paper);
    }

    /**
     * The list is stored by reference and read at click time, so it applies on the next tap
     * without a rebind.
     */
    public void setPaperList(List<PaperDetail> list){
        paperList = list;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final MultiItemEntity item) {
        LogUtil.i("convert item.getItemType():" + item.getItemType());
        // The branch follows the holder's view type registered through addItemType, while the log
        // line prints the item's own type.
        switch (holder.getItemViewType()) {
            case 0:
                holder.setText(R.id.tv_title, ((CourseCategory) item).name);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when tapped rather than at bind time, since
                        // expanding or collapsing shifts the rows that follow.
                        int pos = holder.getAdapterPosition();
                        CourseCategory category = (CourseCategory) item;
                        // A category with no papers only shows a toast and never expands.
                        if (category.paperList == null || category.paperList.size() == 0) {
                            ToastUtil.show(context, "该分类下还未添加试卷");
                        } else {
                            if (category.isExpanded()) {
                                collapse(pos);
                            } else {
                                expand(pos);
                            }
                        }
                    }
                });
                // Expanded headers show the down arrow and collapsed ones the up arrow.
                if(((CourseCategory) item).isExpanded()){
                    holder.setImageResource(R.id.img_arrow, R.drawable.ic_arrow_down_gray);
                }else{
                    holder.setImageResource(R.id.img_arrow, R.drawable.ic_arrow_up_gray);
                }
                break;
            case 1://试卷目录
                final PaperDetail detail = (PaperDetail) item;
                holder.setText(R.id.tv_paper_name, detail.papName);
                // Minutes are shown with a 分钟 suffix, so a readMinute of 12 appears as "12分钟".
                holder.setText(R.id.tv_read_minute, detail.readMinute + "分钟");
                holder.setText(R.id.tv_video_minute, detail.videoMinute + "分钟");
                holder.setText(R.id.tv_test_minute, detail.testMinute + "分钟");

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With paperList holding only paper A, tapping A opens it but tapping B
                        // shows the dialog naming A's category and title; contains relies on
                        // PaperDetail equality.
                        if(paperList == null || paperList.isEmpty() || paperList.contains(detail)){
                            Bundle bundle = new Bundle();
                            // The paper is passed as a Parcelable under the key "paper" to
                            // PaperInfoFragment, hosted through IntentHelper's common activity.
                            bundle.putParcelable("paper", detail);

                            IntentHelper.startCommonActivityWithBundle(context, PaperInfoFragment.class.getName(), bundle);
                        }else {
                            // Only the first entry is named, however many papers the list holds.
                            final PaperDetail tmpPaper = paperList.get(0);
                            final OneButtonDialog dialog = new OneButtonDialog(context);
                            dialog.setText("您有未完成的试卷，请先完成"+ tmpPaper.categoryName + "下的"+ tmpPaper.papName+"后再开始其他试卷");
                            dialog.setButton(R.string.confirm, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                });
                break;
        }
    }
}
