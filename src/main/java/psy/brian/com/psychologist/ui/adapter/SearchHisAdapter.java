/*
 * Lists saved search keys, each with a delete button. A delete goes through the adapter's own
 * NewsPresenter and then replaces the whole list with a fresh read from it, so after a deletion
 * the rows show what getSearchKeys returns.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.news.SearchKey;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;

public class SearchHisAdapter extends BaseQuickAdapter<SearchKey, BaseViewHolder> {
    NewsPresenter historyStore = new NewsPresenter();

    public SearchHisAdapter(int layoutResId, List<SearchKey> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, final SearchKey searchKey) {
        holder.setText(R.id.tv_title, searchKey.key);
        holder.setOnClickListener(R.id.img_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 historyStore.deleteSearchKey(searchKey.id);
                // Reloading the full list instead of removing a single row keeps positions in line
                // with the stored keys.
                setNewData(historyStore.getSearchKeys());
            }
        });
    }
}
