/*
 * Shows another user's profile page: it reads the target userId from the fragment arguments,
 * builds a two-page pager of that user's wishes and questions, and asks a UserPresenter for the
 * profile, follow count and fan count. Results come back as EventBus events, and each handler
 * drops events whose presenter is not this fragment's own, so these views are not filled from
 * another screen's requests. The profile event fills in name, description, avatar, tags and score,
 * then decides whether the follow button or the cancel-follow menu is shown. Following or
 * unfollowing reloads all three requests so the counts and the menu reflect the new state.
 */
package psy.brian.com.psychologist.ui.account;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.image.ImageLoader;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.model.entity.Category;
import psy.brian.com.psychologist.model.entity.user.UserInfo;
import psy.brian.com.psychologist.model.event.FansListEvent;
import psy.brian.com.psychologist.model.event.FollowCancelEvent;
import psy.brian.com.psychologist.model.event.FollowListEvent;
import psy.brian.com.psychologist.model.event.FollowOnEvent;
import psy.brian.com.psychologist.model.event.MyInfoEvent;
import psy.brian.com.psychologist.ui.adapter.HeartTalkPagerAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.mine.FansFragment;
import psy.brian.com.psychologist.ui.mine.FollowingFragment;
import psy.brian.com.psychologist.ui.mine.MyQuestionFragment;
import psy.brian.com.psychologist.ui.mine.MyWishFragment;
import psy.brian.com.psychologist.ui.presenter.UserPresenter;

import com.isat.lib.util.ToastUtil;

/**
 * 他的用户中心
 */
public class OtherUserFragment extends BaseFragment implements View.OnClickListener {


    @ViewInject(R.id.btn_fouce)
    Button btnFollow;
    /**
     * Id of the user being shown, read in onCreate; every presenter call and every screen launched
     * from here uses it.
     */
    long userId;
    ViewPager viewPager;
    HeartTalkPagerAdapter pagerAdapter;
    /**
     * Built in initView with index 0 for the wish page and index 1 for the question page; the tab
     * colors in onPageSelected and the tab click handlers rely on this order.
     */
    ArrayList<Category> categories;

    @ViewInject(R.id.tv_wish)
    TextView tvWish;

    @ViewInject(R.id.tv_ask)
    TextView tvAsk;

    @ViewInject(R.id.ll_fouces)
    LinearLayout llFollows;

    @ViewInject(R.id.tv_fouce_num)
    TextView tvFollowNum;


    @ViewInject(R.id.ll_fans)
    LinearLayout llFans;

    @ViewInject(R.id.tv_fans_num)
    TextView tvFansNum;
    @ViewInject(R.id.ll_integral)
    LinearLayout llIntegral;

    @ViewInject(R.id.tv_integral)
    TextView tvIntegral;
    @ViewInject(R.id.tv_user_name)
    TextView tvUserName;
    @ViewInject(R.id.tv_user_desc)
    TextView tvUserDesc;
    @ViewInject(R.id.img_user)
    ImageView imgUser;
    @ViewInject(R.id.flowLayout_tag)
    TagFlowLayout flowLayoutTag;

    /**
     * Last profile from a successful MyInfoEvent; it stays null until then and is passed as is to
     * the score screen.
     */
    UserInfo userInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be set, or this throws; a bundle without the "userId" key yields 0.
        userId = getArguments().getLong("userId");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_other_user;
    }

    @Override
    public String getTitleText() {
        return "ta的星球";
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void initView() {
        setStatusBarDarkFont(true);
        categories = new ArrayList<>();
        // Each category is given userId along with the class name of the page fragment the pager
        // adapter is to show for it.
        categories.add(Category.createCategory("ta的心愿", "b1", userId, MyWishFragment.class.getName()));
        categories.add(Category.createCategory("ta的问答", "b2", userId, MyQuestionFragment.class.getName()));
        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        pagerAdapter = new HeartTalkPagerAdapter(getChildFragmentManager(), categories);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 turns tvWish red and tvAsk gray; any other page does the reverse.
                if (position == 0) {
                    tvWish.setTextColor(ContextCompat.getColor(getContext(), R.color.global_color_red));
                    tvAsk.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
                } else {
                    tvWish.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
                    tvAsk.setTextColor(ContextCompat.getColor(getContext(), R.color.global_color_red));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The tab labels only move the pager; the label colors then change through onPageSelected.
        tvWish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        tvAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follow passes true and onCommit passes false; the loading state started here is
                // cleared when the reloaded profile arrives in the MyInfoEvent handler.
                showLoading();
                ((UserPresenter) presenter).followUser(userId, true);
            }
        });
        llFollows.setOnClickListener(this);
        llFans.setOnClickListener(this);
        llIntegral.setOnClickListener(this);
        super.initView();
    }

    @Override
    public void initData() {
        super.initData();
        // One loading indicator covers all three requests; only the MyInfoEvent handler dismisses
        // it, so the faster count events cannot hide it early.
        showLoading();
        ((UserPresenter) presenter).loadUserInfo(userId);
        ((UserPresenter) presenter).loadFollowList(true, userId);
        ((UserPresenter) presenter).loadFansList(true, userId);
    }

    /**
     * A null profile leaves every view as it was.
     */
    private void showUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            tvUserName.setText(userInfo.nameNick);
            tvUserDesc.setText(userInfo.desc);
            // A null or empty photo URL shows a plain background color instead of loading an
            // image.
            if (!TextUtils.isEmpty(userInfo.getPhotoUrl())) {
                ImageLoader.getInstance().display(ISATApplication.getContext(), imgUser, Uri.parse(userInfo.getPhotoUrl()), true, true, R.color.common_bg, R.color.common_bg);
            } else {
                imgUser.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.common_bg));
            }
            if (!TextUtils.isEmpty(userInfo.tags)) {
                // Tags arrive as one comma-separated string: "a,b,c" gives three tag views, while
                // "a,,b" gives three with an empty middle one, since split keeps inner empty
                // pieces and drops only trailing ones.
                String[] tagStr = userInfo.tags.split(",");
                flowLayoutTag.setAdapter(new TagAdapter<String>(tagStr) {
                    @Override
                    public View getView(FlowLayout parent, int position, String o) {
                        // Uses the activity's inflater, so this needs the fragment to be attached
                        // when the flow layout builds its views.
                        TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.layout_tag_text, parent, false);
                        tv.setText(o);
                        return tv;
                    }
                });
            }
            tvIntegral.setText(String.valueOf(userInfo.score));
        }
    }

    /**
     * Shows the follow button when followStatus is anything but 1 and the cancel-follow menu when
     * it is 1; on the viewer's own page neither appears. For example, followStatus 0 on someone
     * else's page makes btnFollow visible and empties the toolbar menu.
     */
    private void updateMenu(int followStatus) {
        if (ISATApplication.getCurrentUserId() != userId) {
            if (followStatus != 1) {
                //没关注（显示关注按钮）
                btnFollow.setVisibility(View.VISIBLE);
                toolbar.getMenu().clear();
            } else {
                //关注了（显示取消关注菜单）
                toolbar.getMenu().clear();
                // The menu is cleared first because inflateMenu adds to the existing items, so
                // repeated profile loads would otherwise stack duplicate entries.
                toolbar.inflateMenu(getMenuResId());
                btnFollow.setVisibility(View.GONE);
            }
        } else {
            toolbar.getMenu().clear();
            btnFollow.setVisibility(View.GONE);
        }
    }

    @Override
    public int getMenuResId() {
        // Menu that updateMenu inflates when followStatus is 1.
        return R.menu.menu_cancel_follow;
    }

    @Override
    public void onCommit() {
        // Sends the unfollow request, the counterpart of the follow button's true.
        super.onCommit();
        showLoading();
        ((UserPresenter) presenter).followUser(userId, false);
    }

    @Subscribe
    public void onEvent(FansListEvent event) {
        // On 1000 the fan count shows event.total; on 1001 it is set to 0 rather than left showing
        // an older value.
        if (event.presenter != null && event.presenter == presenter) {
            switch (event.eventType) {
                case 1000:
                    tvFansNum.setText(String.valueOf(event.total));
                    break;
                case 1001:
                    tvFansNum.setText(String.valueOf(0));
                    break;
            }
        }

    }

    @Subscribe
    public void onEvent(FollowListEvent event) {
        // Same handling as the fans handler, for the follow count.
        if (event.presenter != null && event.presenter == presenter) {
            switch (event.eventType) {
                case 1000:
                    tvFollowNum.setText(String.valueOf(event.total));
                    break;
                case 1001:
                    tvFollowNum.setText(String.valueOf(0));
                    break;
            }
        }

    }

    @Subscribe
    public void onEvent(MyInfoEvent event) {
        // Dismissing before the switch ends the loading state for both outcomes, including loading
        // started by the follow button or onCommit, since both flows end by reloading the profile.
        if (event.presenter == null || event.presenter != presenter) return;
        dismissProgressDialog();
        switch (event.eventType) {
            case 1000:
                userInfo = event.user;
                showUserInfo(event.user);
                updateMenu(event.followStatus);
                break;
            case 1001:
                ToastUtil.show(getContext(), "用户信息加载失败");
                // When the profile cannot be loaded the screen is left, as nothing on it can be
                // filled.
                goBack();
                break;
        }
    }

    @Subscribe
    public void onEvent(FollowOnEvent event) {
        if (event.presenter == null || event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                // On success the profile, follow list and fan list are all reloaded so the follow
                // status, menu and counts update together; the loading state stays until the
                // profile event arrives.
                ToastUtil.show(getContext(), "关注成功!");
                ((UserPresenter) presenter).loadUserInfo(userId);
                ((UserPresenter) presenter).loadFollowList(true, userId);
                ((UserPresenter) presenter).loadFansList(true, userId);
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(FollowCancelEvent event) {
        if (event.presenter == null || event.presenter != presenter) return;
        switch (event.eventType) {
            case 1000:
                // Mirrors the follow handler: success reloads the same three requests so the
                // follow button returns and the fan count drops.
                ToastUtil.show(getContext(), "取消关注成功!");
                ((UserPresenter) presenter).loadUserInfo(userId);
                ((UserPresenter) presenter).loadFollowList(true, userId);
                ((UserPresenter) presenter).loadFansList(true, userId);
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // This bundle serves the follows and score cases; the fans case builds its own.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.ll_fouces:
                bundle.putLong("userId", userId);
                IntentHelper.startCommonActivityWithBundle(getContext(), FollowingFragment.class.getName(), bundle);
                break;
            case R.id.ll_fans:
                Bundle bundle1 = new Bundle();
                bundle1.putLong("userId", userId);
                IntentHelper.startCommonActivityWithBundle(getContext(), FansFragment.class.getName(), bundle1);
                break;
            case R.id.ll_integral:
                // Carries whatever the last successful profile load stored, null if none has
                // arrived yet.
                bundle.putParcelable("userInfo", userInfo);
                IntentHelper.startCommonActivityWithBundle(getContext(), ScoreDetailFragment.class.getName(), bundle);
                break;
        }
    }
}
