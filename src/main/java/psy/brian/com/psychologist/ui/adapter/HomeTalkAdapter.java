/*
 * Binds home-page news cards: a title, a count label and a cover image with rounded top corners
 * loaded through ImageLoader.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.image.ImageLoader;
import psy.brian.com.psychologist.util.DimenUtils;
import psy.brian.com.psychologist.model.entity.News;
import psy.brian.com.psychologist.ui.widget.RoundedTransformation;

public class HomeTalkAdapter extends BaseQuickAdapter<News, BaseViewHolder> {
    public HomeTalkAdapter(@LayoutRes int layoutResId, @Nullable List<News> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, News newsData) {
        // The title is shown in the subtitle view; a null or empty title leaves it blank.
        if (TextUtils.isEmpty(newsData.title)) {
            holder.setText(R.id.tv_title_sub, "");
        } else {
            holder.setText(R.id.tv_title_sub, newsData.title);
        }
        TextView sizeView = holder.getView(R.id.tv_claim);
        if (sizeView != null) {
            // typeId 1012008L labels num1 as favourites (收藏); every other type labels it as
            // sign-ups (报名).
            if (newsData.typeId == 1012008L) {
                sizeView.setText(newsData.num1 + "收藏");
            } else {
                sizeView.setText(newsData.num1 + "报名");
            }
        }
        ImageView imageView = (ImageView) holder.getView(R.id.img_bg);
        String imgUrl = "";
        // The cover is the first resource's URL; with no resources the empty string stays and is
        // what gets parsed.
        if (newsData.resList != null && newsData.resList.size() > 0) {
            imgUrl = newsData.resList.get(0).imgUrl;
        }
        // The same top-rounded red drawable fills both fallback slots, and the 16 dp corner radius
        // is converted to pixels for the current screen.
        ImageLoader.getInstance().display(ISATApplication.getInstance(), imageView, Uri.parse(imgUrl),
                R.drawable.bg_top_radius_red, R.drawable.bg_top_radius_red, DimenUtils.dpToPx(ISATApplication.getInstance(), 16.0F), RoundedTransformation.CornerType.TOP);
    }
}
