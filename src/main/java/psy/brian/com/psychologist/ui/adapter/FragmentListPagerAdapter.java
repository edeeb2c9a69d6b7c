/*
 * Hands a ViewPager the fragments from a list the caller supplies, so page i is element i. The
 * list is kept by reference, so getCount and getItem follow any later change to it. The
 * page-change callbacks only log on selection, and they run only if this adapter is also added as
 * the pager's listener.
 */
package psy.brian.com.psychologist.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.List;

import org.xutils.common.util.LogUtil;

public class FragmentListPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    private List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragments = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must lie inside the list. FragmentPagerAdapter calls this only when it
        // holds no fragment for that position yet.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        LogUtil.i("");
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
