/*
 * Binds each answer option of a single-choice question to a row: its label, its text, and a circle
 * image that switches between two drawables by the option's isCheck flag. The selection lives in
 * the QueOption objects, so the list must be redrawn after isCheck changes.
 */
package psy.brian.com.psychologist.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.course.QueOption;

public class SingleChoiceAdapter extends BaseQuickAdapter<QueOption, BaseViewHolder> {

    public SingleChoiceAdapter(int layout) {
        super(layout);
    }

    @Override
    protected void convert(BaseViewHolder holder, QueOption option) {
        holder.setText(R.id.tv_option, option.optionName);
        holder.setText(R.id.tv_content, option.optionContent);
        if (option.isCheck) {
            holder.setImageResource(R.id.img_check, R.drawable.bg_option_do_circle);
        } else {
            holder.setImageResource(R.id.img_check, R.drawable.bg_option_not_do_circle);
        }
    }
}
