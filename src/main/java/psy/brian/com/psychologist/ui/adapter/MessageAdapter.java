/*
 * Builds message rows from BusiMessage items: publish time, a sender avatar that opens the
 * sender's profile, a title line that joins sender name, type name and title with the title part
 * colored black, and a red dot for unread items. When basUserInfo is null, the name falls back to
 * "knocker" and the avatar gets no click handler.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.model.entity.BusiMessage;

/**
 * 描述：我的消息
 */
public class MessageAdapter extends BaseQuickAdapter<BusiMessage, BaseViewHolder> {


    public MessageAdapter(int layoutResId) {
        super(layoutResId);
    }


    @Override
    protected void convert(BaseViewHolder helper, final BusiMessage item) {
        helper.setText(R.id.tv_date, item.getPubTime());
        ImageView img_user = helper.getView(R.id.img_user);
        String nickName = "knocker";

        if (item.basUserInfo != null) {
            nickName = item.basUserInfo.nickName;
            img_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentHelper.startUserProfile(mContext, item.basUserInfo.userId);
                }
            });
        } else {
            // Rows are recycled, so without this a message with no sender would open the profile
            // of whoever last used the row.
            img_user.setOnClickListener(null);
        }

        ImageUtils.loadAvatar(img_user, item.basUserInfo);


        String content = "";
        TextView tv_title = helper.getView(R.id.tv_title_sub);
        SpannableStringBuilder style = null;
        int start = 0;
        int end = 0;

        // For this busiType a reply suffix follows the title and stays outside the black span.
        // With nickName "Ann", busiTypeName "replied" and title "Hi", content is "Ann replied Hi
        // 的回复", start = 11 and end = 18 - 4 = 14, so the span covers " Hi" with its leading space.
        if (item.busiType == 1005200101L) {
            content = nickName + " " + item.busiTypeName + " " + item.title + " 的回复";
            start = (nickName + " " + item.busiTypeName).length();
            end = content.length() - " 的回复".length();
            style = new SpannableStringBuilder(content);
        } else {
            content = nickName + " " + item.busiTypeName + " " + item.title;
            start = (nickName + " " + item.busiTypeName).length();
            end = content.length();
            style = new SpannableStringBuilder(content);

        }
        // Only start..end is colored black; the rest of the line keeps the TextView's own color.
        style.setSpan(new ForegroundColorSpan(Color.BLACK), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_title.setText(style);

        // An isRead of 0 marks the message unread; any other value hides the dot.
        if (item.isRead == 0) {
            helper.setVisible(R.id.img_red_dot, true);
        } else {
            helper.setVisible(R.id.img_red_dot, false);
        }
    }

}
