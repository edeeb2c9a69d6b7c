/*
 * Lists the user's favourites with year and month headers, a cover image and a button that sends
 * an addFav request for the item. Headers follow the same first-bound-position rule as the course
 * log list and are kept in two maps owned by the adapter. The cover comes from the first entry of
 * resList and is loaded through Glide with rounded corners. The button maps the item's typeId to a
 * business type code before calling the WishCommentPresenter.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.util.LogUtil;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.DateUtil;
import psy.brian.com.psychologist.model.entity.News;
import psy.brian.com.psychologist.model.request.BusiTypeRequest;
import psy.brian.com.psychologist.ui.presenter.WishCommentPresenter;
import psy.brian.com.psychologist.ui.widget.RoundedCornersTransformation;

public class FavAdapter extends BaseQuickAdapter<News, BaseViewHolder> {
    Map<String, Integer> yearPositions = new HashMap<>();
    Map<String, Integer> monthPositions = new HashMap<>();
    /**
     * Receives the request sent from each row's cancel-favourite button.
     */
    WishCommentPresenter busiHandler;

    public FavAdapter(@LayoutRes int layoutResId, WishCommentPresenter busiHandler) {
        super(layoutResId);
        this.busiHandler = busiHandler;
    }

    @Override
    protected void convert(BaseViewHolder holder, final News news) {
        holder.setText(R.id.tv_title, news.title);
        holder.setText(R.id.tv_title_sub, news.titleSub);
        holder.setText(R.id.tv_type_name, news.typeName);
        // The parsed date drives both the date text and the year and month header keys below.
        Date date = DateUtil.parseDate(news.date);
        holder.setText(R.id.tv_date, DateUtil.formatDate(date));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        holder.setText(R.id.tv_year, year);
        // Only the first item bound with a given year (or month) shows that header
        if (yearPositions.get(year) != null && yearPositions.get(year) != holder.getPosition()) {
            // Example: rows 3 and 4 both fall in 2017 and row 3 binds first; "2017"→3 is stored,
            // and row 4 hides its year header.
            holder.setVisible(R.id.tv_year, false);
        } else {
            yearPositions.put(year, holder.getPosition());
            holder.setVisible(R.id.tv_year, true);
        }

        // Calendar months start at 0, so 1 is added to show 1 through 12.
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        // The month header is keyed by year and month, so the same month of another year gets its own.
        String monthKey = year + "-" + month;
        if (monthPositions.get(monthKey) != null && monthPositions.get(monthKey) != holder.getPosition()) {
            holder.setVisible(R.id.tv_month, false);
        } else {
            monthPositions.put(monthKey, holder.getPosition());
            holder.setVisible(R.id.tv_month, true);
        }
        LogUtil.i(holder.getPosition() + " year:" + year + " month:" + month);

        holder.setText(R.id.tv_month, month + "月");

        ImageView imageView = (ImageView) holder.getView(R.id.img_bg);
        // FIT_XY stretches the image to the view's bounds, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LogUtil.i("height:" + imageView.getLayoutParams().height);
        // A missing list, an empty list or an empty first URL all fall back to the red background
        // drawable.
        if (news.resList != null && news.resList.size() > 0) {
            String imgUrl = news.resList.get(0).imgUrl;
            if (TextUtils.isEmpty(imgUrl)) {
                imageView.setImageResource(R.drawable.bg_right_radius_red);
            } else {
                // Glide caches at every disk level and uses the same red drawable as both
                // placeholder and error image, while the rounded-corner transformation is applied
                // to the loaded bitmap.
                Glide.with(ISATApplication.getInstance()).load(Uri.parse(imgUrl)).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.bg_right_radius_red)
                        .error(R.drawable.bg_right_radius_red).bitmapTransform(new Transformation[]{new RoundedCornersTransformation(ISATApplication.getInstance())}).into(imageView);
            }
        } else {
            imageView.setImageResource(R.drawable.bg_right_radius_red);
        }
        holder.setOnClickListener(R.id.tv_cancel_fav, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: typeId 1012001L sends code 1005300114L, 1012002L sends 1005300112L and
                // 1012004L sends 1005300115L; any other typeId falls through to 1005300110L. Each
                // request carries the item's busiId.
                if (news.typeId == 1012004L) {
                    busiHandler.addFav(new BusiTypeRequest(news.busiId, 1005300115L));
                } else if (news.typeId == 1012001L) {
                    busiHandler.addFav(new BusiTypeRequest(news.busiId, 1005300114L));
                } else if (news.typeId == 1012002L) {
                    busiHandler.addFav(new BusiTypeRequest(news.busiId, 1005300112L));
                } else {
                    busiHandler.addFav(new BusiTypeRequest(news.busiId, 1005300110L));
                }
            }
        });
    }
}
