/*
 * Binds each news item to a card with its title, subtitle and a large image loaded with rounded
 * corners from the item's detail picture. The data list is handed to BaseQuickAdapter at
 * construction.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.model.entity.News;

public class YouxuanTodayCommandAdapter extends BaseQuickAdapter<News, BaseViewHolder> {

    public YouxuanTodayCommandAdapter(int layoutResId, List<News> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, News news){
        holder.setText(R.id.tv_title, news.title);
        holder.setText(R.id.tv_title_sub, news.titleSub);
        ImageView img = holder.getView(R.id.iv_large_img);
        // The value 15 goes to loadRoundedImage as its rounding argument.
        ImageUtils.loadRoundedImage(img, news.getDetailPic(),15);
    }
}
