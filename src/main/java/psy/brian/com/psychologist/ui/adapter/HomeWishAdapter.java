/*
 * Binds News items to wish cards in a list: poster nickname and avatar, a badge for one user type,
 * a background from the first attached resource, publish time and two counters. convert runs for
 * each bound row and sets every view on each call, so a recycled row carries nothing over from its
 * previous item.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.image.ImageLoader;
import psy.brian.com.psychologist.util.DimenUtils;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.model.entity.News;
import psy.brian.com.psychologist.ui.widget.CircleImageView;
import psy.brian.com.psychologist.ui.widget.RoundedTransformation;

public class HomeWishAdapter extends BaseQuickAdapter<News, BaseViewHolder> {

    public HomeWishAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, News item) {
        CircleImageView img_user = helper.getView(R.id.img_user);
        // The badge is hidden first and re-shown only for the matching user type, so a reused row
        // never keeps a badge from an earlier item.
        helper.setVisible(R.id.img_talker, false);
        if (item.basUserInfo != null) {
            helper.setText(R.id.tv_name, item.basUserInfo.nickName);
            if (item.basUserInfo != null && item.basUserInfo.userType == 1005002L) {
                helper.setVisible(R.id.img_talker, true);
            }
        } else {
            helper.setText(R.id.tv_name, "-");
        }
        // Runs in both branches and passes the user info even when it is null, so the avatar view
        // is refreshed for every row.
        ImageUtils.loadAvatar(img_user, item.basUserInfo);

        ImageView img_bg = helper.getView(R.id.img_bg);
        if (item.resList != null && item.resList.size() > 0) {
            String imgUrl = item.resList.get(0).imgUrl;
            if (TextUtils.isEmpty(imgUrl)) {
                img_bg.setImageResource(R.drawable.bg_top_radius_red);
            } else {
                // The same red drawable is the placeholder and the error image, and the 15 dp
                // radius rounds only the top corners to match it.
                ImageLoader.getInstance().display(ISATApplication.getContext(), img_bg, Uri.parse(imgUrl), R.drawable.bg_top_radius_red, R.drawable.bg_top_radius_red, DimenUtils.dpToPx(ISATApplication.getContext(), 15.0F),
                        RoundedTransformation.CornerType.TOP);
            }
        } else {
            img_bg.setImageResource(R.drawable.bg_top_radius_red);
        }
        helper.setText(R.id.tv_date, item.getPubTime());
        // Each count is followed by its label, e.g. num1 = 3 gives "3支持".
        helper.setText(R.id.tv_support, String.valueOf(item.num1) + "支持");
        helper.setText(R.id.tv_claim, item.num2 + "认领");

    }

}
