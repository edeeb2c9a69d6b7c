/*
 * Binds BaseUser items into rows that show nickname, description and avatar, using gray fills when
 * data is missing.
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

public class BaseUserAdapter extends BaseQuickAdapter<BaseUser, BaseViewHolder> {

    public BaseUserAdapter(int layoutRes) {
        super(layoutRes);
    }

    @Override
    protected void convert(BaseViewHolder holder, BaseUser user) {
        ImageView imgUser = holder.getView(R.id.img_user);

        // A null item still binds: the name becomes the placeholder "knocker", the description is
        // cleared and the avatar is set to gray.
        if (user != null) {
            holder.setText(R.id.tv_name, user.nickName);
            holder.setText(R.id.tv_desp, user.desc);

            // Only a non-empty photo URL is parsed and handed to ImageLoader; otherwise the view
            // is set to the gray color directly.
            if (!TextUtils.isEmpty(user.photoUrl)) {
                ImageLoader.getInstance().display(ISATApplication.getContext(), imgUser, Uri.parse(user.photoUrl), true, true,
                        R.color.gray, R.color.gray);
            } else {
                imgUser.setImageResource(R.color.gray);
            }
        } else {
            holder.setText(R.id.tv_name, "knocker");
            holder.setText(R.id.tv_desp, "");
            imgUser.setImageResource(R.color.gray);
        }
    }
}
