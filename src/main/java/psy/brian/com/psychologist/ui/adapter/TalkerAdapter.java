/*
 * Binds each user to a row with name, description and avatar, and wires two actions. Tapping the
 * avatar opens that user's profile, and tapping the talk button opens a C2C chat with them through
 * ChatActivity. A null user gets only the gray placeholder avatar.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tencent.TIMConversationType;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.image.ImageLoader;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.model.entity.user.BaseUser;
import psy.brian.com.psychologist.ui.activity.tim.ChatActivity;

public class TalkerAdapter extends BaseQuickAdapter<BaseUser, BaseViewHolder> {
    private Context context;
    public TalkerAdapter(int layoutResId, Context ctx) {
        super(layoutResId);
        this.context = ctx;
    }

    @Override
    protected void convert(BaseViewHolder holder, final BaseUser user){
        final ImageView img = holder.getView(R.id.img_user);
        if(user!=null){
            holder.setText(R.id.tv_user_name,user.nickName);
            holder.setText(R.id.tv_desp, user.desc);
            // Without a photo URL the image is set to plain gray, so a recycled row never keeps
            // another user's avatar.
            if(!TextUtils.isEmpty(user.photoUrl)) {
                ImageLoader.getInstance().display(ISATApplication.getContext(), img, Uri.parse(user.photoUrl), true, true,R.color.gray,R.color.gray);
            }
            else{
                img.setImageResource(R.color.gray);
            }
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mContext is the context held by BaseQuickAdapter, not the context field set
                    // in the constructor.
                    IntentHelper.startUserProfile(mContext, user.userId);
                }
            });
            holder.setOnClickListener(R.id.tv_heart_talk, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chat is started from the constructor's context, with true passed through
                    // to ChatActivity.start.
                    ChatActivity.start(context,user, TIMConversationType.C2C,true);
                }
            });
        }
        else{
            img.setImageResource(R.color.gray);
        }
    }
}
