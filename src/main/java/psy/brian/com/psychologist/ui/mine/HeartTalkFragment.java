/*
 * Hosts two tabs, the signed-in user's questions and wishes, as child fragments in a ViewPager
 * under a sliding tab strip. It has no presenter or title of its own. initView builds the category
 * list, creates the pager adapter from it, then jumps to the tab index passed in the arguments. On
 * destroy it unregisters each child fragment the adapter holds from EventBus and releases the
 * status-bar helper.
 */
package psy.brian.com.psychologist.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.Category;
import psy.brian.com.psychologist.ui.adapter.HeartTalkPagerAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.BasePresenter;
import psy.brian.com.psychologist.ui.widget.viewpaper.PagerSlidingTabStrip;

/**
 * 我的问答/心愿
 */

public class HeartTalkFragment extends BaseFragment {

    PagerSlidingTabStrip tabStrip;
    ViewPager viewPager;
    HeartTalkPagerAdapter pagerAdapter;
    ArrayList<Category> categories;
    @ViewInject(R.id.img_back)
    ImageView backButton;
    /**
     * Starting tab taken from the "type" argument; with no arguments it stays 0, the questions
     * tab.
     */
    int tabIndex;
    /**
     * Kept so the same instance can be destroyed in onDestroy.
     */
    ImmersionBar immersionBar14;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_heart_talk;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            this.tabIndex = this.getArguments().getInt("type");
        }
    }

    @Override
    public String getTitleText() {
        // A null title is returned: this layout has its own back button instead of the common
        // toolbar title.
        return null;
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter: the data is loaded by the child fragments.
        return null;
    }

    @Override
    public void initView() {
        immersionBar14 = ImmersionBar.with(this);
        immersionBar14.statusBarDarkFont(true);
        immersionBar14.init();

        // Called directly, because categories must exist before the pager adapter is created a few
        // lines below.
        initData();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HeartTalkFragment.this.goBack();
            }
        });

        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tab_layout);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        pagerAdapter = new HeartTalkPagerAdapter(this.getChildFragmentManager(), categories);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // Applied after the adapter and tab strip are bound; otherwise there is no page to select.
        viewPager.setCurrentItem(this.tabIndex);
    }

    @Override
    public void initData() {
        categories = new ArrayList<>();
        // Both tabs are bound to the signed-in user's id, so this screen always shows the current
        // user's content.
        categories.add(Category.createCategory("我的问答", "b1", ISATApplication.getCurrentUserId(), MyQuestionFragment.class.getName()));
        categories.add(Category.createCategory("我的心愿", "b2", ISATApplication.getCurrentUserId(), MyWishFragment.class.getName()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Assumes initView has run, since pagerAdapter is only set there. Each child stored in the
        // adapter is unregistered if it is still on the bus, iterating by index with keyAt because
        // the SparseArray keys may be sparse.
        SparseArray<BaseFragment> fragments = this.pagerAdapter.getFragments();
        if (fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(fragments.keyAt(i));
                if (EventBus.getDefault().isRegistered(fragment))
                    EventBus.getDefault().unregister(fragment);
            }
        }

        if (immersionBar14 != null)
            immersionBar14.destroy();
    }
}
