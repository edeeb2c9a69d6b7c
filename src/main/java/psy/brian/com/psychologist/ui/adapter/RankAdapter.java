/*
 * Fills a ranking row from a BaseUser: the rank text is the holder position, while the name,
 * avatar and planetIntegral score come from the user. The avatar loads only when photoUrl is
 * non-empty; otherwise, or when the user is null, the image is set to gray so a recycled row does
 * not keep another user's photo.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.image.ImageLoader;
import psy.brian.com.psychologist.model.entity.user.BaseUser;

public class RankAdapter extends BaseQuickAdapter<BaseUser, BaseViewHolder> {


    public RankAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, BaseUser post) {
        // The position is shown unchanged, e.g. holder position 4 displays "4".
        holder.setText(R.id.tv_rank, String.valueOf(holder.getPosition()));
        final ImageView imgUser = (ImageView) holder.getView(R.id.img_user);
        if (post != null) {
            holder.setText(R.id.tv_name, post.nickName);

            if (!TextUtils.isEmpty(post.photoUrl)) {

                ImageLoader.getInstance().display(ISATApplication.getContext(), imgUser, Uri.parse(post.photoUrl),
                        true, true, R.color.gray, R.color.gray);
            } else {
                imgUser.setImageResource(R.color.gray);
            }
            holder.setText(R.id.tv_score, String.valueOf(post.planetIntegral));
        } else {
            imgUser.setImageResource(R.color.gray);
        }
    }
}
