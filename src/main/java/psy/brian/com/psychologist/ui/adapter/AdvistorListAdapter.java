/*
 * Fills an advisor list row from an Advisor: a city tag, a full-width cover image and, when
 * basUser is present, the nickname, an HTML-rendered resume, an avatar and a tap that opens the
 * profile. Each branch resets what the other one sets, so recycled rows carry no stale data from a
 * previous advisor.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.image.ImageLoader;
import psy.brian.com.psychologist.model.entity.user.Advisor;
import psy.brian.com.psychologist.util.HtmlUtils;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.util.IntentHelper;

public class AdvistorListAdapter extends BaseQuickAdapter<Advisor, BaseViewHolder> {

    private Context context;

    public AdvistorListAdapter(int layoutRes, Context context) {
        super(layoutRes);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, final Advisor advisor) {
        // An empty or null city hides the whole position block rather than showing a blank label.
        if (TextUtils.isEmpty(advisor.city)) {
            holder.setVisible(R.id.ll_position, false);
        } else {
            holder.setVisible(R.id.ll_position, true);
            holder.setText(R.id.tv_city, advisor.city);
        }
        ImageView imgUser = holder.getView(R.id.img_user);

        ImageView imgBg = holder.getView(R.id.img_bg);
        // Replaces the background's layout params with a full-width LinearLayout one, using the
        // height from ImageUtils, so its parent must be a LinearLayout.
        imgBg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                ImageUtils.getImageHeight()));

        // The cover is loaded only after the fixed height has been applied above.
        ImageUtils.loadImage(imgBg, advisor.getDetailPic());

        if (advisor.basUser != null) {
            holder.setText(R.id.tv_user_name, advisor.basUser.nickName);

            // A missing resume shows the desp_empty string; otherwise the resume is parsed as HTML
            // so its markup renders as styled text.
            if (TextUtils.isEmpty(advisor.resume)) {
                holder.setText(R.id.tv_desp, R.string.desp_empty);
            } else {
                holder.setText(R.id.tv_desp, HtmlUtils.fromHtml(advisor.resume));
            }

            // Without a photo URL the avatar is filled with the gray color resource, the same
            // color ImageLoader is given for its fallback arguments.
            if (!TextUtils.isEmpty(advisor.basUser.photoUrl)) {
                ImageLoader.getInstance().display(ISATApplication.getContext(), imgUser, Uri.parse(advisor.basUser.photoUrl), true, true, R.color.gray, R.color.gray);
            } else {
                imgUser.setImageResource(R.color.gray);
            }

            imgUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the base class's mContext, not the context field stored by this
                    // adapter's constructor.
                    IntentHelper.startUserProfile(mContext, advisor.basUser.userId);
                }
            });
        } else {
            // With no basUser the name, description, avatar and click listener are all cleared, so
            // a recycled row shows none of a previous advisor's data.
            holder.setText(R.id.tv_user_name, "");
            holder.setText(R.id.tv_desp, "");
            imgUser.setImageResource(R.color.gray);
            imgUser.setOnClickListener(null);
        }
    }
}
