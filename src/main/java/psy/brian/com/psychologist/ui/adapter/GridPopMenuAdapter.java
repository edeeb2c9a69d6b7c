/*
 * Draws a grid of text menu items. Items found in a selection list set from outside get white text
 * on a red background, and the rest are drawn gray.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;

public class GridPopMenuAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    int itemWidth;
    private List<String> selectedItems;

    public GridPopMenuAdapter(@LayoutRes int layoutResId, @Nullable List<String> data) {
        super(layoutResId, data);
    }

    public void setSelectedItems(List<String> selectedItems) {
        // The list is kept by reference and read only in convert, so changes show only on rows
        // bound afterwards.
        this.selectedItems = selectedItems;
    }


    @Override
    protected void convert(BaseViewHolder holder, String item) {
        if (selectedItems != null && selectedItems.contains(item)) {
            holder.setTextColor(R.id.tv_title, ContextCompat.getColor(ISATApplication.getInstance(), R.color.text_white));
            holder.setBackgroundRes(R.id.tv_title, R.drawable.bg_red_corners_menu);
        } else {
            holder.setTextColor(R.id.tv_title, ContextCompat.getColor(ISATApplication.getInstance(), R.color.text_gray));
            holder.setBackgroundRes(R.id.tv_title, R.drawable.bg_gray_corners_menu);
        }
        holder.setText(R.id.tv_title, item);
        // Holds the measured width of the last bound row, which is 0 if that row hasn't been
        // measured yet.
        itemWidth = holder.itemView.getMeasuredWidth();
    }
}
