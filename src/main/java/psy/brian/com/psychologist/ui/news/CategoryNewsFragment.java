/*
 * Narrows the parent's paged article list to one category by overriding only the categoryId it
 * sends, taken from the Category passed in the fragment arguments under "category".
 */
package psy.brian.com.psychologist.ui.news;

import android.os.Bundle;
import android.support.annotation.Nullable;

import psy.brian.com.psychologist.model.entity.Category;

/**
 * 优选 category page (视频 / 图文 / FM): the articles of one category. Its cateType ("2" video,
 * "3" image-text, "4" FM) is sent as the categoryId.
 */
public class CategoryNewsFragment extends NewsFragment {
    Category category;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = getArguments() == null ? null : (Category) getArguments().getParcelable("category");
    }

    @Override
    protected int getCategoryId() {
        // Without arguments this falls back to 0, the all-categories list; cateType must be all
        // digits, or parseInt throws NumberFormatException.
        return category == null ? 0 : Integer.parseInt(category.cateType);
    }
}
