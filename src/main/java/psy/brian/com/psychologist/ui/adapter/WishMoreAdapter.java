/*
 * Binds each wish, held as a News item, to a card with cover image, support and claim counts,
 * publish time, author name and avatar, and a forward button. The author avatar opens the author's
 * profile. Forward opens a ShareDialog with a share link built from the item's busiId. The context
 * given to the constructor must be an Activity, since the share click casts it.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.image.ImageLoader;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.model.entity.News;
import psy.brian.com.psychologist.ui.widget.dialog.ShareDialog;

public class WishMoreAdapter extends BaseQuickAdapter<News, BaseViewHolder> {

    private Context context;
    public WishMoreAdapter(int layoutResId,Context ctx) {
        super(layoutResId);
        this.context = ctx;
    }

    @Override
    protected void convert(BaseViewHolder holder, final News item){
        String imgUrl = "";
        // The cover image is set only when the item has resources. An empty first URL shows the
        // red colour instead.
        if(item.resList != null && item.resList.size() > 0){
            imgUrl = item.resList.get(0).imgUrl;
            ImageView img = holder.getView(R.id.img_bg);
            if(!TextUtils.isEmpty(imgUrl))
                ImageLoader.getInstance().display(ISATApplication.getContext(), img, Uri.parse(imgUrl), true, true,R.color.global_color_red,R.color.global_color_red);
            else {
                img.setImageResource(R.color.global_color_red);
            }
        }

        // Each count is shown as the number plus a suffix, e.g. num1 = 5 gives "5人支持" and num2 = 2
        // gives "2人认领".
        holder.setText(R.id.tv_support, item.num1 + "人支持");
        holder.setText(R.id.tv_claim, item.num2 + "人认领");
        holder.setText(R.id.tv_date, item.getPubTime());

        ImageView imgUser = holder.getView(R.id.img_user);
        // With author info present, the name falls back to "knocker" when empty, and the avatar
        // falls back to ic_default_face when there is no photo URL.
        if(item.basUserInfo!=null) {
            holder.setOnClickListener(R.id.img_user, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentHelper.startUserProfile(context, item.basUserInfo.userId);
                }
            });
            if (!TextUtils.isEmpty(item.basUserInfo.nickName))
                holder.setText(R.id.tv_name, item.basUserInfo.nickName);
            else
                holder.setText(R.id.tv_name,"knocker");
            if (!TextUtils.isEmpty(item.basUserInfo.photoUrl)) {
                ImageLoader.getInstance().display(ISATApplication.getContext(), imgUser, Uri.parse(item.basUserInfo.photoUrl), true, true,R.drawable.ic_default_face,R.drawable.ic_default_face);
            } else {
                imgUser.setImageResource(R.drawable.ic_default_face);
            }
        }
        else{
            holder.setText(R.id.tv_name,"knocker");
            imgUser.setImageResource(R.drawable.ic_default_face);
            // The click listener is cleared so a recycled card does not open a previous author's
            // profile.
            imgUser.setOnClickListener(null);
        }
        holder.setOnClickListener(R.id.img_forward, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item's busiId is appended as the id query parameter of the share link.
                String shareUrl = "http://app.example:8096/share/wish/index.html?id=" + item.busiId;
                // The item title and a fixed caption are passed to ShareDialog along with the
                // link.
                new ShareDialog((Activity) context, item.title, "心愿转发", null, shareUrl).show();
            }
        });
    }
}
