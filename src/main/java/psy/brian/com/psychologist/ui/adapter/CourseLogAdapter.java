/*
 * Lists course learning records, showing each record's course, paper, category and start date.
 * Year and month headers are drawn only on the first row bound for each year and for each
 * year-month. That header state lives in two maps owned by the adapter, each mapping a header key
 * to the position that claimed it. A status label marks each record as finished or in progress.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.DateUtil;
import psy.brian.com.psychologist.model.entity.CourseLog;

public class CourseLogAdapter extends BaseQuickAdapter<CourseLog, BaseViewHolder> {
    /**
     * Maps a year string to the adapter position that shows its header; when that position is
     * bound again it keeps the header, because its stored position matches.
     */
    Map<String, Integer> yearPositions = new HashMap<>();
    Map<String, Integer> monthPositions = new HashMap<>();

    public CourseLogAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, CourseLog log) {
        holder.setText(R.id.tv_title, log.courseName);
        holder.setText(R.id.tv_desp, log.paperName);
        holder.setText(R.id.tv_category_title, log.categoryName);

        // The parsed start date drives both the visible date and the header keys below.
        Date date = DateUtil.parseDate(log.startDate);
        holder.setText(R.id.tv_date, DateUtil.formatDate(date));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String year = String.valueOf(calendar.get(Calendar.YEAR));
        holder.setText(R.id.tv_year, year);
        // Only the first item bound with a given year (or month) shows that header
        if (yearPositions.get(year) != null && yearPositions.get(year) != holder.getPosition()) {
            // Example: rows 0 and 1 both from 2018, bound in that order; row 0 stores "2018"→0 and
            // shows the year, and row 1 finds 0 stored and hides it.
            holder.setVisible(R.id.tv_year, false);
        } else {
            yearPositions.put(year, holder.getPosition());
            holder.setVisible(R.id.tv_year, true);
        }

        // Calendar months count from 0, so adding 1 turns March's 2 into "3".
        String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        // The month header is keyed by year and month, so the same month of another year gets its own.
        String monthKey = year + "-" + month;
        if (monthPositions.get(monthKey) != null && monthPositions.get(monthKey) != holder.getPosition()) {
            holder.setVisible(R.id.tv_month, false);
        } else {
            monthPositions.put(monthKey, holder.getPosition());
            holder.setVisible(R.id.tv_month, true);
        }
        holder.setText(R.id.tv_month, month + "月");

        // Status 1 shows the finished label in black; any other value shows the in-progress label
        // in red.
        if (log.status == 1) {
            holder.setText(R.id.tv_staus, "结束学习");
            holder.setTextColor(R.id.tv_staus, ContextCompat.getColor(ISATApplication.getInstance(), R.color.text_black));
        } else {
            holder.setTextColor(R.id.tv_staus, ContextCompat.getColor(ISATApplication.getInstance(), R.color.global_color_red));
            holder.setText(R.id.tv_staus, "正在学习");
        }
    }
}
