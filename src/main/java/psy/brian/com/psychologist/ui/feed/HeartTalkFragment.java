/*
 * Hosts two tabs in a ViewPager with a PagerSlidingTabStrip, one for NewsFragment and one for
 * TalkerListFragment, built as Category entries in initData and handed to HeartTalkPagerAdapter.
 * The starting tab comes from the "type" long argument read in onCreate. initView also sets a dark
 * status-bar font through ImmersionBar, wires the back and search buttons, and shows a guide
 * dialog only on the first visit. On destroy the fragment unregisters its child fragments from
 * EventBus and releases the ImmersionBar.
 */
package psy.brian.com.psychologist.ui.feed;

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

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.util.PrefsHelper;
import psy.brian.com.psychologist.model.entity.Category;
import psy.brian.com.psychologist.ui.adapter.HeartTalkPagerAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.fragment.SearchFragment;
import psy.brian.com.psychologist.ui.presenter.BasePresenter;
import psy.brian.com.psychologist.ui.widget.dialog.HixuGuideDialog;
import psy.brian.com.psychologist.ui.widget.viewpaper.PagerSlidingTabStrip;

public class HeartTalkFragment extends BaseFragment {
    HeartTalkPagerAdapter pagerAdapter;
    PagerSlidingTabStrip tabStrip;
    ViewPager viewPager;
    ArrayList<Category> categories;

    @ViewInject(R.id.img_back) ImageView backButton;
    @ViewInject(R.id.img_search) ImageView searchButton;

    /**
     * Index of the tab to open first; it is 0 when no arguments are given and is cast to int when
     * applied.
     */
    long startTab;

    @Override public int getLayoutId() {
        return R.layout.fragment_heart_talk;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.startTab = getArguments().getLong("type");
        }
    }

    @Override public String getTitleText() {
        return null;
    }

    @Override public BasePresenter createPresenter() {
        return null;
    }

    ImmersionBar immersionBar;

    @Override public void initView() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(true);
        immersionBar.init();
        // initData must run before the adapter is built below, because the adapter receives the
        // categories list it creates.
        initData();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                goBack();
            }
        });

        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        pagerAdapter = new HeartTalkPagerAdapter(getChildFragmentManager(), categories);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        // Selects the starting tab after the adapter is attached; with two categories, a type of 1
        // opens the TalkerListFragment tab.
        viewPager.setCurrentItem((int) startTab);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                IntentHelper.startCommonActivity(getContext(), SearchFragment.class.getName());
            }
        });

        // The flag defaults to true, so the guide shows on the first visit and is switched off
        // right after. The key must be used exactly as spelled here.
        if (PrefsHelper.getBoolean(getContext(), "isFristTalk", true)) {
            HixuGuideDialog dialog = new HixuGuideDialog(getContext());
            dialog.show();
            PrefsHelper.putBoolean(getContext(), "isFristTalk", false);
        }
    }

    /**
     * The order sets tab positions: index 0 is NewsFragment and index 1 is TalkerListFragment.
     */
    @Override public void initData() {
        categories = new ArrayList<>();
        categories.add(Category.createCategory("有问必答", "b1", NewsFragment.class.getName()));
        categories.add(Category.createCategory("答人在此", "b2", TalkerListFragment.class.getName()));
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Walks the fragments the adapter keeps by position and unregisters any still on the
        // default EventBus, so their @Subscribe handlers stop receiving events.
        SparseArray<BaseFragment> fragments = pagerAdapter.getFragments();
        if (fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                Fragment fragment = fragments.get(fragments.keyAt(i));
                if (EventBus.getDefault().isRegistered(fragment)) {
                    EventBus.getDefault().unregister(fragment);
                }
            }
        }

        if (immersionBar != null) {
            immersionBar.destroy();
        }
    }
}
