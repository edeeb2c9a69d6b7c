/*
 * Binds question rows for an advisor: a header line naming the asker or marking the question
 * anonymous, with the post time and how many people want to ask the same thing, then the title and
 * an optional block with the latest reply. Avatars open user profiles when an id is available.
 * Every branch clears what the other sets, so recycled rows stay consistent.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.user.AdvisorQueInfo;
import psy.brian.com.psychologist.util.ImageUtils;
import psy.brian.com.psychologist.util.IntentHelper;

public class AdvistorQueListAdapter extends BaseQuickAdapter<AdvisorQueInfo, BaseViewHolder> {

    private Context context;

    public AdvistorQueListAdapter(int layoutRes, Context context) {
        super(layoutRes);
        this.context = context;
    }


    @Override
    protected void convert(BaseViewHolder holder, final AdvisorQueInfo info) {
        ImageView imgUser = holder.getView(R.id.img_user);
        // With no basUserInfo the header is blanked; the anonymous flag is only checked when user
        // info exists.
        if (info.basUserInfo != null) {
            // isAnonymous 1 hides the asker: for num1 = 5 the header is the anonymous-user phrase,
            // the post time, then "5人想问", shown with the default face and no click.
            if (info.isAnonymous == 1) {
                holder.setText(R.id.tv_name, "来自匿名用户的问题" + " " + info.getPubTime() + " " + info.num1 + "人想问");
                imgUser.setImageResource(R.drawable.ic_default_face);
                imgUser.setOnClickListener(null);
            } else {
                // For a nickname X and num1 = 3 the header reads "来自X的问题 ", the post time, then "
                // 3人想问".
                holder.setText(R.id.tv_name, "来自" + info.basUserInfo.nickName + "的问题 " + info.getPubTime() + " " + info.num1 + "人想问");
                ImageUtils.loadAvatar(imgUser, info.basUserInfo);

                // The profile click is attached for named questions only.
                imgUser.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentHelper.startUserProfile(mContext, info.basUserInfo.userId);
                    }
                });
            }
        } else {
            holder.setText(R.id.tv_name, "");
            imgUser.setImageResource(R.drawable.ic_default_face);
            imgUser.setOnClickListener(null);
        }

        holder.setText(R.id.tv_title, info.title);

        // A null lastComment hides the whole feedback block; otherwise its text is shown and the
        // replier's avatar is loaded before the user-info check below.
        if (info.lastComment != null) {
            holder.setVisible(R.id.rl_advisory_feedback, true);
            holder.setText(R.id.tv_feedback_content, info.lastComment.comment);

            ImageView imgAdvisor = holder.getView(R.id.img_advisor);
            ImageUtils.loadAvatar(imgAdvisor, info.lastComment.baseUserInfo);

            if (info.lastComment.baseUserInfo != null) {
                // Only isAdvisor 1 earns the counselor label; any other value leaves the label
                // empty.
                if (info.lastComment.baseUserInfo.isAdvisor == 1) {
                    holder.setText(R.id.tv_user_type, "心理咨询师");
                } else {
                    holder.setText(R.id.tv_user_type, "");
                }
                // The reply time gets a "回复" suffix; the date, name and label are filled only in
                // this branch, so the else branch blanks all three.
                holder.setText(R.id.tv_date, info.lastComment.getPubTime() + "回复");
                holder.setText(R.id.tv_advisor_name, info.lastComment.baseUserInfo.nickName);

                imgAdvisor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentHelper.startUserProfile(mContext, info.lastComment.baseUserInfo.userId);
                    }
                });
            } else {
                holder.setText(R.id.tv_user_type, "");
                holder.setText(R.id.tv_date, "");
                holder.setText(R.id.tv_advisor_name, "");
                imgAdvisor.setOnClickListener(null);
            }
        } else {
            holder.setVisible(R.id.rl_advisory_feedback, false);
        }

    }
}
