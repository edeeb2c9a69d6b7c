package psy.brian.com.psychologist.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.model.entity.user.BaseUser;
import psy.brian.com.psychologist.ui.widget.CircleImageView;

public class UserPhotoAdapter extends BaseQuickAdapter<BaseUser,BaseViewHolder>{

    public UserPhotoAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * Passes the whole user to ImageUtils.loadAvatar rather than a URL. The layout's img_user
     * must be a CircleImageView, or the cast in getView fails.
     */
    @Override
    protected void convert(BaseViewHolder holder, BaseUser item){
        CircleImageView img = holder.getView(R.id.img_user);
        ImageUtils.loadAvatar(img, item);
    }
}
