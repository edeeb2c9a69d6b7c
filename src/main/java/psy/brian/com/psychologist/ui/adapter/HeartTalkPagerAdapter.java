/*
 * Feeds a ViewPager with one fragment per Category, created by class name through
 * BaseFragment.newInstance with the category as its argument. instantiateItem records each page it
 * returns in a SparseArray by position, and getFragments hands that map to the host. getCount and
 * getPageTitle read the same category list.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.List;

import psy.brian.com.psychologist.model.entity.Category;
import psy.brian.com.psychologist.ui.base.BaseFragment;

/**
 * One page per Category: page i is the Fragment named by category.className, given the
 * category under the "category" argument; its title is the category title. The pages are kept
 * per position (getFragments) so a host can reach them, e.g. to unregister them.
 */
public class HeartTalkPagerAdapter extends FragmentPagerAdapter {
    private final List<Category> categories;
    /**
     * Holds the last fragment seen at each position. Nothing is ever removed here, so an entry
     * stays until a newer page replaces it.
     */
    private final SparseArray<BaseFragment> fragments = new SparseArray<>();

    public HeartTalkPagerAdapter(FragmentManager fm, List<Category> categories) {
        super(fm);
        this.categories = categories;
    }

    @Override
    public Fragment getItem(int position) {
        Category category = categories.get(position);
        Bundle args = new Bundle();
        args.putParcelable("category", category);
        return BaseFragment.newInstance(category.className, args);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Also sees the pages the FragmentManager restored without calling getItem.
        Object page = super.instantiateItem(container, position);
        // Pages that are not a BaseFragment are still returned, but they are not recorded.
        if (page instanceof BaseFragment) {
            fragments.put(position, (BaseFragment) page);
        }
        return page;
    }

    @Override
    public int getCount() {
        // A null list means zero pages, so getItem and getPageTitle are never asked for a
        // position.
        return categories == null ? 0 : categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).title;
    }

    public SparseArray<BaseFragment> getFragments() {
        return fragments;
    }
}
