/*
 * Binds each news item to a card showing its first image, its title and a sign-up count.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.model.entity.News;

public class TalkMoreAdapter extends BaseQuickAdapter<News,BaseViewHolder> {
    private Context context;

    public TalkMoreAdapter(int layoutResId, Context ctx) {
        super(layoutResId);
        this.context = ctx;
    }

    @Override
    protected void convert(BaseViewHolder holder, News item){
        ImageView img = holder.getView(R.id.img_bg);
        // The URL starts empty, not null, so loadImage receives an empty string when the item has
        // no resources.
        String imgUrl = "";
        if(item.resList != null && item.resList.size() > 0){
            imgUrl = item.resList.get(0).imgUrl;
        }
        ImageUtils.loadImage(img, imgUrl);

        // A missing title is written as an empty string, so a recycled row does not keep the
        // previous item's title.
        if(!TextUtils.isEmpty(item.title))
            holder.setText(R.id.tv_content,item.title);
        else
            holder.setText(R.id.tv_content,"");

        // num1 is printed followed by "报名", e.g. 12 gives "12报名".
        holder.setText(R.id.tv_regist_num, String.valueOf(item.num1) + "报名");
    }
}
