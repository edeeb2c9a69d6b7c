/*
 * Shows a tab strip over a pager of four content categories, with a search icon and a message icon
 * that each open another screen by fragment class name through IntentHelper. initView sets up the
 * status bar, wires the clicks, builds the pager adapter from createCategories and then links the
 * tabs to the pager. setUserVisibleHint applies the dark status bar font again whenever the screen
 * becomes visible. onDestroy releases the ImmersionBar that initStatusBar last created.
 */
package psy.brian.com.psychologist.ui.fragment;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gyf.barlibrary.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.Category;
import psy.brian.com.psychologist.ui.adapter.HeartTalkPagerAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.account.MessageListFragment;
import psy.brian.com.psychologist.ui.news.CategoryNewsFragment;
import psy.brian.com.psychologist.ui.news.NewsFragment;
import psy.brian.com.psychologist.ui.presenter.BasePresenter;
import psy.brian.com.psychologist.util.DeviceUtil;
import psy.brian.com.psychologist.util.IntentHelper;

/**
 * 优选
 */
public class FeaturedFragment extends BaseFragment {

    @ViewInject(R.id.viewpager)
    ViewPager viewPager;
    @ViewInject(R.id.tabs)
    TabLayout tabLayout;
    /**
     * Built in initView from the category list; it gives the pager one page per category, in list
     * order.
     */
    HeartTalkPagerAdapter pagerAdapter;
    @ViewInject(R.id.img_search)
    ImageView searchImage;
    @ViewInject(R.id.img_message)
    ImageView messageImage;
    @ViewInject(R.id.rl_search)
    RelativeLayout searchLayout;

    /**
     * Replaced on every initStatusBar call, so onDestroy only destroys the instance from the most
     * recent call.
     */
    ImmersionBar immersionBar;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_youxuan;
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

        // Runs before any view wiring, so the dark status bar font is in place on first display,
        // not only after a later visibility change.
        initStatusBar();

        searchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.startCommonActivity(getContext(),SearchFragment.class.getName());
            }
        });

        messageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentHelper.startCommonActivity(getContext(), MessageListFragment.class.getName());
            }
        });

        // Looks the pager up again from rootView, so rootView must already be inflated by the time
        // initView runs.
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // With four categories, a limit of 4 pages on each side keeps every category page alive
        // once it is created, so switching tabs never rebuilds them.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new HeartTalkPagerAdapter(getChildFragmentManager(),createCategories());
        viewPager.setAdapter(pagerAdapter);

        // The cast needs the tab strip's parent to be a RelativeLayout, or it throws
        // ClassCastException. The params are only logged and then set back unchanged.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
        LogUtil.i("选项卡高度 height:"+layoutParams.height + " 状态栏："+ DeviceUtil.getStatusBarHeight(getContext()));
        tabLayout.setLayoutParams(layoutParams);

        // The tab labels come from the adapter's page titles, so this must follow setAdapter.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        // Measured sizes are still 0 until a layout pass has run. Waiting 500 ms lets the logged
        // width and height reflect the laid-out header.
        searchLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("顶部高度 width:"+searchLayout.getMeasuredWidth() + " height:"+searchLayout.getMeasuredHeight() + " 选项卡高度："+ tabLayout.getMeasuredHeight());
            }
        },500);

        // The base initView is called last, after this fragment's own views are wired.
        super.initView();
    }

    /**
     * The list order is the tab order: "all" at index 0 uses NewsFragment with id "0", and video,
     * image-text and FM use CategoryNewsFragment with ids "2", "3" and "4".
     */
    public List<Category> createCategories(){

        Category cateAll = Category.createCategory(ISATApplication.getContext().getString(R.string.all),"0", NewsFragment.class.getName());
        Category cateVideo = Category.createCategory(ISATApplication.getContext().getString(R.string.videos),"2", CategoryNewsFragment.class.getName());
        Category cateText = Category.createCategory(ISATApplication.getContext().getString(R.string.image_text),"3",CategoryNewsFragment.class.getName());
        Category cateFM = Category.createCategory(ISATApplication.getContext().getString(R.string.fm),"4",CategoryNewsFragment.class.getName());

        List<Category> categories = new ArrayList<>();
        categories.add(cateAll);
        categories.add(cateVideo);
        categories.add(cateText);
        categories.add(cateFM);

        return categories;
    }

    /**
     * The pager may call this before the view exists. In the visible branch, initStatusBar needs
     * only the fragment itself, not its views.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if(!isVisibleToUser){
            // 不可见
            LogUtil.i("优选当前不可见");
        }else{
            LogUtil.i("优选当前显示");
            // 可见
            initStatusBar();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initStatusBar() {
        // 初始化状态栏
        immersionBar = ImmersionBar.with(this).statusBarDarkFont(true);
        immersionBar.init();
    }

    @Override
    public boolean shouldShowBack() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Guarded because initStatusBar may never have run if initView was skipped.
        super.onDestroy();
        if (immersionBar != null)
            immersionBar.destroy();
    }
}
