/*
 * Hosts two tabs of MyAdvisoryQuestionFragment in a ViewPager with a PagerSlidingTabStrip, told
 * apart by the category types "b1" and "b2". initView builds the category list through initData
 * before it creates the pager adapter, then selects the tab given by the "type" argument.
 * onDestroy unregisters the child fragments from the default EventBus.
 */
package psy.brian.com.psychologist.ui.advisory;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.Category;
import psy.brian.com.psychologist.ui.adapter.HeartTalkPagerAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.BasePresenter;
import psy.brian.com.psychologist.ui.widget.viewpaper.PagerSlidingTabStrip;

public class HeartTalkFragment extends BaseFragment {
    PagerSlidingTabStrip tabStrip;

    ViewPager viewPager;
    HeartTalkPagerAdapter pagerAdapter;
    ArrayList<Category> categories;

    @ViewInject(R.id.img_back)
    ImageView backButton;
    @ViewInject(R.id.img_search)
    ImageView searchButton;
    /**
     * Index of the tab opened first; it is read with getLong, so a missing "type" key gives 0, the
     * first tab.
     */
    long type;
    ImmersionBar immersionBar4;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_heart_talk;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments()!=null){
            type = getArguments().getLong("type");
        }
    }

    @Override
    public String getTitleText() {
        return null;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initView() {
        immersionBar4 = ImmersionBar.with(this);
        immersionBar4.statusBarDarkFont(true);
        immersionBar4.init();

        // Must run before the adapter is created below, because HeartTalkPagerAdapter receives the
        // categories list built there.
        initData();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        tabStrip = rootView.findViewById(R.id.tab_layout);
        viewPager = rootView.findViewById(R.id.viewpager);
        pagerAdapter = new HeartTalkPagerAdapter(getChildFragmentManager(),categories);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        //open the tab given by the "type" argument
        viewPager.setCurrentItem((int) type);
        searchButton.setVisibility(View.GONE);

    }
    @Override
    public void initData() {

        categories =new ArrayList<>();
        // The "b1" tab makes MyAdvisoryQuestionFragment request questions with 0 as the second
        // argument; the "b2" tab takes its other branch and uses 1.
        categories.add(Category.createCategory(" 全部 ","b1",MyAdvisoryQuestionFragment.class.getName()));
        categories.add(Category.createCategory("未回复 ","b2",MyAdvisoryQuestionFragment.class.getName()));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Goes through the adapter's fragments by key with keyAt and unregisters from the default
        // EventBus each one that is still registered.
        SparseArray<BaseFragment> sparseArray = pagerAdapter.getFragments();
        if(sparseArray.size()>0){
            for (int i=0;i<sparseArray.size();i++){
                Fragment fragment = sparseArray.get(sparseArray.keyAt(i));
                if(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(fragment)){
                    org.greenrobot.eventbus.EventBus.getDefault().unregister(fragment);
                }
            }
        }
        if (immersionBar4 != null) {
            immersionBar4.destroy();
        }
    }
}
