/*
 * Binds each ProblemInfo into a question row: title and content go to the two text fields, num1 to
 * the want counter and num2 to the comment counter, with each counter shown as decimal text.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.social.ProblemInfo;
import psy.brian.com.psychologist.ui.widget.KnockTextView;

public class QuestionAdapter extends BaseQuickAdapter<ProblemInfo, BaseViewHolder> {

    /**
     * Only the layout id is passed on, so rows appear once data is given to the base adapter; the
     * context is kept in a field.
     */
    public QuestionAdapter(int layoutResId, Context context) {
        super(layoutResId);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, ProblemInfo post) {
        holder.setText(R.id.tv_title, post.title);
        holder.setText(R.id.tv_title_sub, post.content);
        KnockTextView tvWant = (KnockTextView) holder.getView(R.id.tv_want_num);
        tvWant.setText(post.num1 + "");
        KnockTextView tvCommentNum = (KnockTextView) holder.getView(R.id.tv_comment_num);
        tvCommentNum.setText(post.num2 + "");
    }

    private Context context;
}
