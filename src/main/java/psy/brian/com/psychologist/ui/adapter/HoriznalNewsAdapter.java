/*
 * Quick adapter type over News items; its protected constructor passes layout id 0 to the base
 * class, and its convert sets no views.
 */
package psy.brian.com.psychologist.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import psy.brian.com.psychologist.model.entity.News;

public class HoriznalNewsAdapter extends BaseQuickAdapter<News, BaseViewHolder> {

    protected HoriznalNewsAdapter() {
        super(0);
    }

    @Override
    protected void convert(BaseViewHolder helper, News item) {

    }
}
