package psy.brian.com.psychologist.ui.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Passes layout id 0 to the base class. convert binds nothing, so rows stay unfilled unless a
 * subclass overrides it.
 */
public class PhotoAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    @Override
    protected void convert(BaseViewHolder holder, String post) {

    }

    protected PhotoAdapter() {
        super(0);
    }
}
