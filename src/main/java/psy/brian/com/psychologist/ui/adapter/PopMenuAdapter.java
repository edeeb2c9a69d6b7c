/*
 * Lists menu titles and colors one row red, the row whose holder position equals selectedPosition,
 * while every other row is gray. setSelectedPosition only stores the index, so rows already on
 * screen keep their colors until they are bound again, for example after a notify call.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;

public class PopMenuAdapter extends BaseQuickAdapter<String, BaseViewHolder> {


    public PopMenuAdapter(int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    /**
     * Starts at 0, so the first row is highlighted until another position is set.
     */
    private int selectedPosition;
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
    @Override
    protected void convert(BaseViewHolder holder, String title) {
        if (selectedPosition == holder.getPosition()) {
            holder.setTextColor(R.id.tv_title, ContextCompat.getColor(ISATApplication.getContext(),R.color.global_color_red));
        }else{
            holder.setTextColor(R.id.tv_title,ContextCompat.getColor(ISATApplication.getContext(),R.color.text_gray));
        }
        holder.setText(R.id.tv_title,title);
    }
}
