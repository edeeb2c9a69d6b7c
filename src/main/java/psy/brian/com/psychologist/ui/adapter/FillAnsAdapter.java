/*
 * Shows one text field per fill-in option and collects what the user types into a list of answers
 * parallel to the adapter data. setNewData resets that list to one empty string per option. Each
 * field's watcher writes its text into the slot for its row, and callers read the results through
 * getAnswers.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.course.QueOption;

public class FillAnsAdapter extends BaseQuickAdapter<QueOption, BaseViewHolder> {
    private List<String> answers = new ArrayList<>();

    public FillAnsAdapter(@LayoutRes int layoutResId) {
        super(layoutResId);
    }

    @Override
    public void setNewData(@Nullable List<QueOption> data) {
        super.setNewData(data);
        // Data must come in through this method; data added any other way leaves answers without
        // matching slots, and the watcher's set would throw IndexOutOfBoundsException. Null data
        // leaves answers empty.
        answers.clear();
        if (data != null) {
            for (QueOption option : data) {
                answers.add("");
            }
        }
    }

    public List<String> getAnswers() {
        // Returns the live list, so callers also see edits made after the call.
        return answers;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final QueOption option) {
        final EditText editText = holder.getView(R.id.et_content);
        if (option != null) {
            // Keeping the holder out of recycling stops it, and the watcher attached to it, from
            // being rebound to another option.
            holder.setIsRecyclable(false);
            editText.setHint(option.optionContent);
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.i("点击的第" + (holder.getAdapterPosition() - getHeaderLayoutCount()) + "个");
                    v.requestFocus();
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Header rows are subtracted so the index matches the option's slot; for
                    // example, with one header the row at adapter position 3 writes slot 2.
                    answers.set(holder.getAdapterPosition() - getHeaderLayoutCount(), s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }
}
