/*
 * Binds each talk record to a row showing its title, description, publish time and a background
 * image.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.model.entity.social.SeatTalkInfo;

public class TalkAdapter extends BaseQuickAdapter<SeatTalkInfo,BaseViewHolder>{
    public TalkAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, SeatTalkInfo item){
        holder.setText(R.id.tv_title, item.title);
        // A null or empty description shows the fixed text "无内容" instead.
        if(TextUtils.isEmpty(item.desc))
            holder.setText(R.id.tv_title_sub, "无内容");
        else
            holder.setText(R.id.tv_title_sub,item.desc);
        holder.setText(R.id.tv_date, item.getPubTime());

        // Only the first resource's image URL is used. When there are no resources, null is passed
        // to ImageUtils.loadImage.
        String imgUrl = null;
        if(item.resList != null && item.resList.size() > 0){
            imgUrl = item.resList.get(0).getImgUrl();
        }
        ImageView imgBg = holder.getView(R.id.img_bg);
        ImageUtils.loadImage(imgBg, imgUrl);
    }
}
