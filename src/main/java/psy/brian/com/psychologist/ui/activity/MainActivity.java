/*
 * Hosts the app's four bottom tabs in a pager that cannot be swiped, and starts the background
 * loads the rest of the app relies on: an upload token, dictionary lists, score rules and a
 * version check. Results come back as EventBus events handled by the onEvent methods, each
 * filtered to the presenter this activity created where the event carries one. A successful
 * score-rule load leads to the consecutive-login check, which posts a ShowDialogEvent. The sign-in
 * dialog and the first-run help dialog are queued in pendingDialogs, so neither opens while the
 * other is showing. The queue is drained when either one is dismissed.
 */
package psy.brian.com.psychologist.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.tencent.TIMManager;
import com.yinglan.alphatabs.AlphaTabsIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.util.LogUtil;

import psy.brian.com.psychologist.ApiException;
import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.user.UserInfo;
import psy.brian.com.psychologist.model.event.CheckVerEvent;
import psy.brian.com.psychologist.model.event.MainTabEvent;
import psy.brian.com.psychologist.model.event.QiNiuTokenEvent;
import psy.brian.com.psychologist.model.event.ScoreRuleListEvent;
import psy.brian.com.psychologist.model.event.ShowDialogEvent;
import psy.brian.com.psychologist.model.repository.UserRepository;
import psy.brian.com.psychologist.model.request.BusiTypeRequest;
import psy.brian.com.psychologist.ui.adapter.FragmentListPagerAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.fragment.FeaturedFragment;
import psy.brian.com.psychologist.ui.fragment.CourseFragment;
import psy.brian.com.psychologist.ui.fragment.HomeFragment;
import psy.brian.com.psychologist.ui.fragment.MineFragment;
import psy.brian.com.psychologist.ui.presenter.AppUpdatePresenter;
import psy.brian.com.psychologist.ui.presenter.LoginPresenter;
import psy.brian.com.psychologist.ui.presenter.UserListPresenter;
import psy.brian.com.psychologist.ui.presenter.UserPresenter;
import psy.brian.com.psychologist.ui.presenter.WishCommentPresenter;
import psy.brian.com.psychologist.ui.widget.dialog.HelpDialog;
import psy.brian.com.psychologist.ui.widget.dialog.SignInDialog;
import psy.brian.com.psychologist.ui.widget.viewpaper.NoScrollViewPager;
import psy.brian.com.psychologist.util.DateUtil;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.util.PermissionHelper;
import psy.brian.com.psychologist.util.PrefsHelper;

/**
 * 底部选项卡的主界面
 */
public class MainActivity extends BaseActivity {

    NoScrollViewPager viewPager;
    FragmentListPagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    UserPresenter qiniuPresenter;
    UserListPresenter scoreRulePresenter;
    AppUpdatePresenter versionPresenter;
    HelpDialog helpDialog;
    SignInDialog signInDialog;
    /**
     * Dialogs waiting to be shown, keyed by the dialog itself, where false means not yet shown. An
     * entry is added only while the other dialog is visible, and showPendingDialogs removes it
     * once it is shown. Because this is a HashMap, iteration order is unspecified.
     */
    Map<Object,Boolean> pendingDialogs=new HashMap<>();
    private AlphaTabsIndicator tabIndicator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PermissionHelper.requestLocationPermission(this);
        // Registered before any presenter call below, so the result events posted by those loads
        // can reach the onEvent methods.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_main);

        // The fragments must be in the list before initViewPager hands that list to the adapter.
        initFragments();
        initViewPager();
        qiniuPresenter = new UserPresenter();
        qiniuPresenter.loadQiniuToken();
        qiniuPresenter.loadDictList(new int[]{101701, 101702, 1020});
        //显示连登对话框
        scoreRulePresenter = new UserListPresenter();
        // The success event for this load, filtered by presenter identity, is what triggers
        // showLoginDayDialog.
        scoreRulePresenter.loadScoreRules();

        //版本比较更新
        versionPresenter = new AppUpdatePresenter();
        // The result arrives as a CheckVerEvent, and only a non-null payload opens the update
        // dialog.
        versionPresenter.checkVersion();

        //显示帮助
        showHelpDialog();
    }

    /**
     * Decides which sign-in dialog event to post, at most once per calendar day per user. The
     * last-shown date is stored under a key suffixed with the current user id, so each account
     * keeps its own record. With no record, continueLoginDay picks the event directly (1, 2, or
     * anything else). With a record from an earlier day, UserRepository.countLoginDays computes
     * the streak from the stored time, the current time and continueLoginDay. Example: a record
     * from yesterday and a result of 2 posts the second event and stores today's date.
     */
    private void showLoginDayDialog() {
        String lastShowDate = PrefsHelper.getString(this, "lastShowToastDate" + ISATApplication.getCurrentUserId());
        LogUtil.i("lastShowToastDate：" + lastShowDate + " 已经连续登录天：" + ISATApplication.getUserInfo().continueLoginDay);
        if (TextUtils.isEmpty(lastShowDate)) {
            if (ISATApplication.getUserInfo().continueLoginDay == 1) {
                EventBus.getDefault().post(new ShowDialogEvent(100701012L));
            } else if (ISATApplication.getUserInfo().continueLoginDay == 2) {
                EventBus.getDefault().post(new ShowDialogEvent(100701013L));
            } else {
                EventBus.getDefault().post(new ShowDialogEvent(100701014L));
            }
            // Saving a date here makes every later call take the stored-date branch.
            PrefsHelper.putString(this, "lastShowToastDate" + ISATApplication.getCurrentUserId(), DateUtil.formatNow());
        } else {
            Calendar calendar = DateUtil.parseCalendar(lastShowDate);
            Calendar today = Calendar.getInstance();
            LogUtil.i("上次弹窗时间:" + DateUtil.formatMillis(calendar.getTimeInMillis()) + " 当前时间:" + DateUtil.formatMillis(today.getTimeInMillis()));
            // Only a different calendar day can post a dialog; repeated calls on the same day fall
            // through to the logging branch.
            if (!DateUtil.isSameDay(calendar.getTime(), today.getTime())) {
                int days = new UserRepository().countLoginDays(calendar.getTimeInMillis(), today.getTimeInMillis(), ISATApplication.getUserInfo().continueLoginDay);
                LogUtil.i("当前连续登录几天：" + days);
                // A result of 0 or below posts nothing and leaves the stored date unchanged, so
                // the next call compares against the same earlier date again.
                if (days == 1) {
                    EventBus.getDefault().post(new ShowDialogEvent(100701012L));
                    String date = DateUtil.formatDate(today.getTime());
                    PrefsHelper.putString(this, "lastShowToastDate" + ISATApplication.getCurrentUserId(), date);
                } else if (days == 2) {
                    EventBus.getDefault().post(new ShowDialogEvent(100701013L));
                    PrefsHelper.putString(this, "lastShowToastDate" + ISATApplication.getCurrentUserId(), DateUtil.formatDate(today.getTime()));
                } else if (days > 2) {
                    EventBus.getDefault().post(new ShowDialogEvent(100701014L));
                    PrefsHelper.putString(this, "lastShowToastDate" + ISATApplication.getCurrentUserId(), DateUtil.formatDate(today.getTime()));
                }
            } else {
                // Counted only for logging; nothing is posted or stored on a same-day call.
                int days = new UserRepository().countLoginDays(calendar.getTimeInMillis(), today.getTimeInMillis(), ISATApplication.getUserInfo().continueLoginDay);
                LogUtil.i("当前连续登录几天：" + days);
                LogUtil.i("当天显示过就不显示了");
            }
        }
    }

    private void initFragments() {
        fragments.add(BaseFragment.newInstance(HomeFragment.class.getName(), null));
        fragments.add(BaseFragment.newInstance(FeaturedFragment.class.getName(), null));
        fragments.add(BaseFragment.newInstance(CourseFragment.class.getName(), null));
        fragments.add(BaseFragment.newInstance(MineFragment.class.getName(), null));
    }

    /**
     * The indicator is bound to the same pager, and the adapter is also registered as a
     * page-change listener, so it sees every page switch.
     */
    private void initViewPager() {
        viewPager = (NoScrollViewPager) findViewById(R.id.mViewPager);
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Swiping is turned off, so pages change only through the tab indicator or a MainTabEvent.
        viewPager.setNoScroll(true);
        viewPager.addOnPageChangeListener(pagerAdapter);
        tabIndicator = (AlphaTabsIndicator) findViewById(R.id.alphaIndicator);
        tabIndicator.setViewPager(viewPager);

        // With four pages, a limit of 4 keeps every tab fragment alive once created instead of
        // destroying pages that are off screen.
        viewPager.setOffscreenPageLimit(4);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so an IM session that is gone while the activity was in the
        // background is re-established when the screen returns.
        loginIm();
    }

    /**
     * Logs in to IM only when a cached user exists and TIMManager reports no logged-in user, so
     * repeated resumes do not start a second login once one has succeeded.
     */
    private void loginIm() {
        UserInfo cachedUser = ISATApplication.getUserInfo();
        if (cachedUser != null && TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
            new LoginPresenter().loginIm(cachedUser.id, cachedUser.imUserSign);
        }
    }

    @Subscribe
    public void onEvent(MainTabEvent e) {
        LogUtil.i("e.position:" + e.position);
        // The position is used as a child index of the indicator, so it must lie within its four
        // tab children. Clicking that child switches the pager the indicator is bound to.
        tabIndicator.getChildAt(e.position).callOnClick();
        //需要告诉tab跳转
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does not finish this activity. It sends the user to the home screen and returns
        // true to consume the key, so the activity stays in its task.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Subscribe
    public void onEvent(QiNiuTokenEvent e) {
        // Also takes the token that a page fetches again (UserEditFragment after a failed upload).
        switch (e.eventType) {
            // On success, the token is kept on the application object and the accompanying url is
            // persisted in preferences.
            case 1000:
                ISATApplication.getInstance().setQiniuToken(e.qiniuToken);
                PrefsHelper.putString(this, "qiniuUrl", e.url);
                break;
            case 1001:
                // No token: uploads report their own failure; nothing to do here.
                break;
        }
    }

    /**
     * Delivered on the main thread because exitApp starts an activity and finishes this one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ApiException e) {
        // Only code 900 ends the session here; other API error codes are ignored by this activity.
        if (e.code == 900) {
            exitApp();
        }
    }

    private void exitApp() {
        // Unregistering first stops further events from reaching an activity that is finishing.
        EventBus.getDefault().unregister(this);
        IntentHelper.startDefaultCommonPage(this);
        finish();
    }

    @Subscribe
    public void onEvent(ScoreRuleListEvent e) {
        // Score-rule events from other presenter instances are ignored; only the instance created
        // in onCreate leads to the login-day check.
        if (e.presenter == null || e.presenter != scoreRulePresenter) {
            return;
        }
        switch (e.eventType) {
            case 1000:
                showLoginDayDialog();
                break;
            case 1001:
                break;
        }
    }

    @Subscribe
    public void onEvent(ShowDialogEvent e) {
        // A new dialog is built for each event and replaces the field, so the conflict check in
        // showHelpDialog sees only the latest one.
        signInDialog = new SignInDialog(this, e.busiType);
        // Dismissing the sign-in dialog releases anything queued behind it, such as the help
        // dialog.
        signInDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil.i("SignInDialog onDismiss");
                showPendingDialogs();
            }
        });
        //弹出新手帮助对话框和签到对话框时需要特殊处理
        if((helpDialog!=null&&helpDialog.isShowing())){
            pendingDialogs.put(signInDialog,false);
        }else {
            signInDialog.show();
        }
    }
    /**
     * Shows every queued dialog that is not already visible and removes it through the iterator,
     * which avoids a ConcurrentModificationException while looping. An entry whose dialog is
     * already visible stays queued for a later pass. Every not-showing dialog is opened in the
     * same pass.
     */
    public void showPendingDialogs(){
        LogUtil.i("showNotShowDialog 未显示的布局：" + pendingDialogs.size());
        if(pendingDialogs.size()>0){
            Set<Map.Entry<Object,Boolean>> set=pendingDialogs.entrySet();
            Iterator<Map.Entry<Object,Boolean>> it=set.iterator();
            while (it.hasNext()){
                Map.Entry<Object,Boolean> item= it.next();
                boolean isShow=item.getValue();
                if(!isShow){
                    Dialog dialog=(Dialog)item.getKey();
                    if(dialog!=null&&!dialog.isShowing()){
                        dialog.show();
                        it.remove();
                    }
                }
            }
        }
    }

    @Subscribe
    public void onEvent(CheckVerEvent e) {
        if (e.presenter == null || e.presenter != versionPresenter) {
            return;
        }
        switch (e.eventType) {
            case 1000:
                if (e.data != null) {
                    versionPresenter.showUpdateDialog(e.data, this);
                }
                break;
            case 1001:
                break;
        }
    }

    /**
     * Shown only while the isShowHelpDialog preference is true, which is its default. Every way of
     * closing the dialog sets it to false, so the dialog appears until it is first dismissed.
     */
    private void showHelpDialog() {
        //显示帮助
        if (PrefsHelper.getBoolean(getApplicationContext(), "isShowHelpDialog", true)) {
            helpDialog = new HelpDialog(MainActivity.this);
            helpDialog.setLeftButton(R.string.yes_ido, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helpDialog.dismiss();
                    PrefsHelper.putBoolean(getApplicationContext(), "isShowHelpDialog", false);
                    //提交我反馈情况
                    WishCommentPresenter wishCommentPresenter = new WishCommentPresenter();
                    // The left button also records a vote through WishCommentPresenter after
                    // storing the preference.
                    wishCommentPresenter.voteBusi(new BusiTypeRequest(0, 1005200106L));
                }
            });
            helpDialog.setRightButton(R.string.next_say, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helpDialog.dismiss();
                    PrefsHelper.putBoolean(getApplicationContext(), "isShowHelpDialog", false);
                }
            });
            helpDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    LogUtil.i("helpOtherDialog onDismiss");
                    showPendingDialogs();
                    // Clearing the flag on dismiss also covers dismissals that come from neither
                    // button.
                    PrefsHelper.putBoolean(getApplicationContext(), "isShowHelpDialog", false);
                }
            });
            //防止和签到弹出冲突
            if((signInDialog!=null&&signInDialog.isShowing())){
                pendingDialogs.put(helpDialog,false);
            }else{
                helpDialog.show();
            }
        }
    }
}
