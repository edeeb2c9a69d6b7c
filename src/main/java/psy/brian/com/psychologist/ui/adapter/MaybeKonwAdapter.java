/*
 * Binds BaseUser items to rows showing nickname, description and photo, and falls back to a
 * default face image when the item or its photo URL is missing.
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

public class MaybeKonwAdapter extends BaseQuickAdapter<BaseUser, BaseViewHolder> {

    protected MaybeKonwAdapter() {
        super(0);
    }


    @Override
    protected void convert(BaseViewHolder helper, BaseUser item) {
        ImageView img_user = helper.getView(R.id.img_user);
        // A null item still gets the default face, so a recycled row does not keep the previous
        // user's photo.
        if (item != null) {
            helper.setText(R.id.tv_name, item.nickName);
            helper.setText(R.id.tv_desp, item.desc);
            //异步加载图片
            if (!TextUtils.isEmpty(item.photoUrl)) {
                // The common background color is used both while the image loads and if loading
                // fails.
                ImageLoader.getInstance().display(ISATApplication.getContext(), img_user, Uri.parse(item.photoUrl), true, true, R.color.common_bg, R.color.common_bg);
            } else {
                img_user.setImageResource(R.drawable.ic_default_face);
            }
        } else {
            img_user.setImageResource(R.drawable.ic_default_face);
        }
    }

}
