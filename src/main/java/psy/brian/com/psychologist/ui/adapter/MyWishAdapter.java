/*
 * Binds WishInfo items to the user's wish cards: a background from the first resource's image,
 * support and claim counts, publish time, poster name and avatar, and a forward button that opens
 * a share dialog. Avatar clicks open the poster's profile through the context passed to the
 * constructor, and the same context backs the share dialog.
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
import psy.brian.com.psychologist.model.entity.social.WishInfo;
import psy.brian.com.psychologist.ui.widget.dialog.ShareDialog;

/**
 * 描述：我的心愿
 */
public class MyWishAdapter extends BaseQuickAdapter<WishInfo, BaseViewHolder> {

    /**
     * Used for profile navigation and cast to Activity when sharing, so it must be the hosting
     * Activity rather than the application context.
     */
    private Context context;

    public MyWishAdapter(int layoutResId, Context context) {
        super(layoutResId);
        this.context = context;
    }


    @Override
    protected void convert(BaseViewHolder helper, final WishInfo item) {

        // Only the first resource's image is used; an empty URL or no resource shows the plain red color.
        ImageView img_bg = helper.getView(R.id.img_bg);
        if (item.resList != null && item.resList.size() > 0) {
            String imgUrl = item.resList.get(0).imgUrl;
            if (!TextUtils.isEmpty(imgUrl)) {
                // No corner rounding is applied here; the red color serves as both placeholder and
                // error image.
                ImageLoader.getInstance().display(ISATApplication.getContext(), img_bg, Uri.parse(imgUrl), true, true, R.color.global_color_red, R.color.global_color_red);
            } else {
                img_bg.setImageResource(R.color.global_color_red);
            }

        } else {
            img_bg.setImageResource(R.color.global_color_red);
        }

        // Counts come before their labels, e.g. num1 = 12 gives "12人支持".
        helper.setText(R.id.tv_support, item.num1 + "人支持");
        helper.setText(R.id.tv_claim, item.num2 + "人认领");
        helper.setText(R.id.tv_date, item.getPubTime());
        ImageView img_user = helper.getView(R.id.img_user);

        if (item.basUserInfo != null) {
            // A null or empty nickname falls back to "knocker", the same name used when there is
            // no user info at all.
            if (!TextUtils.isEmpty(item.basUserInfo.nickName)) {
                helper.setText(R.id.tv_name, item.basUserInfo.nickName);
            } else {
                helper.setText(R.id.tv_name, "knocker");
            }
            //异步加载图片
            if (!TextUtils.isEmpty(item.basUserInfo.photoUrl)) {
                ImageLoader.getInstance().display(ISATApplication.getContext(), img_user, Uri.parse(item.basUserInfo.photoUrl), true, true, R.drawable.ic_default_face, R.drawable.ic_default_face);
            } else {
                img_user.setImageResource(R.drawable.ic_default_face);
            }

            helper.setOnClickListener(R.id.img_user, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentHelper.startUserProfile(context, item.basUserInfo.userId);
                }
            });
        } else {
            helper.setText(R.id.tv_name, "knocker");
            img_user.setImageResource(R.drawable.ic_default_face);
            // Clearing the listener stops a recycled row from opening the profile of the poster it
            // showed before.
            img_user.setOnClickListener(null);
        }

        helper.setOnClickListener(R.id.img_forward, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wish title becomes the share title, and busiId is appended as the link's id
                // parameter.
                new ShareDialog((Activity) context, item.title, "心愿转发", null, "http://share.example:8096/share/wish/index.html?id=" + item.busiId).show();
            }
        });
    }
}
