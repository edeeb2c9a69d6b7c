/*
 * Binds AdvisorQueInfo items to rows of the user's questions: a date line that joins publish time
 * with the num1 count, the title, and a feedback icon marking unread activity. Which read flag
 * drives the icon depends on whether the logged-in user is an advisor.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import org.xutils.common.util.LogUtil;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.user.AdvisorQueInfo;

public class MyPulishAdvistorQueAdapter extends BaseQuickAdapter<AdvisorQueInfo, BaseViewHolder> {

    private Context context;

    public MyPulishAdvistorQueAdapter(int layoutResId, Context context) {
        super(layoutResId);
        this.context = context;
    }


    @Override
    protected void convert(BaseViewHolder helper, AdvisorQueInfo item) {
        LogUtil.i(item.toString());
        helper.setText(R.id.tv_date, item.getPubTime() + " " + item.num1 + "想问");
        helper.setText(R.id.tv_title, item.title);

        //登录者是否是咨询师判断我的提问还是我的回复
        if (ISATApplication.getUserInfo().isAdvisor == 1) {
            if (item.advReadStatus == 0) {
                helper.setVisible(R.id.img_isfeedback, true);
            } else {
                helper.setVisible(R.id.img_isfeedback, false);
            }
        } else {
            if (item.userReadStatus == 0) {
                helper.setVisible(R.id.img_isfeedback, true);
            } else {
                helper.setVisible(R.id.img_isfeedback, false);
            }
        }
    }
}
