/*
 * Builds the personal-center screen: it shows the name, description, avatar, tags and score of the
 * user held by ISATApplication, sends each entry row to another screen, and keeps the counters on
 * the page current. On every onResume it asks the UserPresenter, MessagePresenter,
 * ConversationPresenter and AdvisoryPresenter to reload. Results come back as bus events, and each
 * onEvent handler ignores events raised by a presenter other than the one this fragment owns. The
 * message badge adds system-message unread counts from MessageListEvent to the conversation unread
 * count that onNewMessage recomputes. IM login starts when no IM user is logged in, and
 * conversations load once IMLoginEvent reports success.
 */
package psy.brian.com.psychologist.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.isat.ehealth.ui.view.ConversationView;
import com.isat.lib.util.ToastUtil;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.image.ImageLoader;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.model.entity.news.ResInfo;
import psy.brian.com.psychologist.model.entity.tim.Conversation;
import psy.brian.com.psychologist.model.entity.tim.MessageFactory;
import psy.brian.com.psychologist.model.entity.tim.NomalConversation;
import psy.brian.com.psychologist.model.entity.user.UserInfo;
import psy.brian.com.psychologist.model.event.FansListEvent;
import psy.brian.com.psychologist.model.event.FollowListEvent;
import psy.brian.com.psychologist.model.event.IMLoginEvent;
import psy.brian.com.psychologist.model.event.MessageListEvent;
import psy.brian.com.psychologist.model.event.MyInfoEvent;
import psy.brian.com.psychologist.model.event.MyPulishAdvisoryQueListEvent;
import psy.brian.com.psychologist.model.event.NeedAdvisoryQueListEvent;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.account.MessageListFragment;
import psy.brian.com.psychologist.ui.account.ScoreDetailFragment;
import psy.brian.com.psychologist.ui.account.SettingFragment;
import psy.brian.com.psychologist.ui.account.UserEditFragment;
import psy.brian.com.psychologist.ui.advisory.HeartTalkFragment;
import psy.brian.com.psychologist.ui.advisory.MyPublishAdvisoryQueListFragment;
import psy.brian.com.psychologist.ui.mine.FansFragment;
import psy.brian.com.psychologist.ui.mine.FavFragment;
import psy.brian.com.psychologist.ui.mine.FollowingFragment;
import psy.brian.com.psychologist.ui.mine.MyCourseFragment;
import psy.brian.com.psychologist.ui.mine.MyTalkFragment;
import psy.brian.com.psychologist.ui.presenter.AdvisoryPresenter;
import psy.brian.com.psychologist.ui.presenter.ConversationPresenter;
import psy.brian.com.psychologist.ui.presenter.LoginPresenter;
import psy.brian.com.psychologist.ui.presenter.MessagePresenter;
import psy.brian.com.psychologist.ui.presenter.UserPresenter;
import psy.brian.com.psychologist.ui.presenter.NewsPresenter;

//个人中心
public class MineFragment extends BaseFragment implements View.OnClickListener, ConversationView {
    /**
     * Badge on the message entry that refreshMessageBadge fills with the combined unread count; it
     * shows "10+" above ten and is hidden at zero.
     */
    @ViewInject(R.id.tv_message_num)
    TextView messageNumText;
    @ViewInject(R.id.tv_user_name)
    TextView userNameText;
    @ViewInject(R.id.tv_user_desc)
    TextView userDescText;
    @ViewInject(R.id.img_user)
    ImageView userAvatar;
    @ViewInject(R.id.banner)
    Banner bannerView;

    /**
     * Dot that the MyPulishAdvisoryQueListEvent handler shows only while unReadNum is above zero.
     */
    @ViewInject(R.id.img_user_unreadnum)
    ImageView unreadDot;
    /**
     * Count text that only the NeedAdvisoryQueListEvent handler makes visible.
     */
    @ViewInject(R.id.tv_unadviory_num)
    TextView unadvisoryNumText;
    /**
     * Created in initView and compared by identity in the event handlers, so onResume and the
     * handlers depend on initView having run first.
     */
    MessagePresenter messagePresenter;
    /**
     * Built with this fragment as its ConversationView, so its callbacks arrive in onNewMessage,
     * onError and refreshList.
     */
    ConversationPresenter conversationPresenter;
    AdvisoryPresenter advisoryPresenter;
    /**
     * Replaced with a freshly configured bar each time initImmersionBar runs.
     */
    ImmersionBar immersionBar12;
    @ViewInject(R.id.flowLayout_tag)
    TagFlowLayout tagLayout;
    @ViewInject(R.id.rl_user)
    RelativeLayout userLayout;
    @ViewInject(R.id.ll_fouces)
    LinearLayout focusLayout;
    @ViewInject(R.id.tv_fouce_num)
    TextView focusNumText;
    @ViewInject(R.id.ll_fans)
    LinearLayout fansLayout;
    @ViewInject(R.id.tv_fans_num)
    TextView fansNumText;
    @ViewInject(R.id.ll_integral)
    LinearLayout integralLayout;
    @ViewInject(R.id.tv_integral)
    TextView integralText;
    @ViewInject(R.id.fl_message)
    FrameLayout messageLayout;
    @ViewInject(R.id.fl_dynamic)
    FrameLayout dynamicLayout;
    @ViewInject(R.id.fl_course)
    FrameLayout courseLayout;
    @ViewInject(R.id.fl_advisory)
    FrameLayout advisoryLayout;
    @ViewInject(R.id.fl_fav)
    FrameLayout favLayout;
    @ViewInject(R.id.fl_my_talk)
    FrameLayout talkLayout;

    /**
     * Set only in initData and passed to the score detail screen; MyInfoEvent redraws the views
     * without replacing this field.
     */
    UserInfo userInfo;
    /**
     * Sum of unread counts across conversations, recomputed in onNewMessage; it stays 0 until a
     * message arrives, so the badge counts only system messages before then.
     */
    long lastConversationUnread = 0;
    /**
     * Last total reported by the MessageListEvent 1000 branch, kept so conversation updates can
     * redraw the badge without reloading messages.
     */
    long unreadTotal = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public int getMenuResId() {
        return R.menu.menu_edit;
    }

    @Override
    public void onCommit() {
        super.onCommit();
        // Opens the settings screen by passing its fragment class name to the shared host
        // activity.
        IntentHelper.startCommonActivity(getContext(), SettingFragment.class.getName());
    }

    @Override
    public String getTitleText() {
        return "我的星球";
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void initView() {
        // Styles the status bar before any views are wired.
        initImmersionBar();
        conversationPresenter = new ConversationPresenter(this);
        messagePresenter = new MessagePresenter();
        advisoryPresenter = new AdvisoryPresenter();

        NewsPresenter newsPresenter = new NewsPresenter();
        // Fills the banner through NewsPresenter using a fixed id.
        newsPresenter.showBanner(1004100211L, bannerView);
        bannerView.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int i) {
                // The clicked index i is not used; a new NewsPresenter supplies all loaded
                // resources, and the first one whose desp equals the user's university opens its
                // jumpUrl. For example, with university "A" and entries whose desp is "B" then
                // "A", the second entry opens. Entries with an empty desp, or a user with an empty
                // university, never match.
                NewsPresenter newsPresenter = new NewsPresenter();
                List<ResInfo> list = newsPresenter.getAllResInfos();
                if (list != null) {
                    boolean hasSchool = false;
                    for(ResInfo info : list){
                        if(!TextUtils.isEmpty(info.desp)&&!TextUtils.isEmpty(ISATApplication.getUserInfo().university)){
                            if(info.desp.equals(ISATApplication.getUserInfo().university)){
                                hasSchool = true;
                                IntentHelper.openWebPage(getContext(), info.jumpUrl, "校园心理中心入口");
                                break;
                            }
                        }
                    }
                    // hasSchool is still false here when the list is empty or nothing matched, so
                    // those cases show the same toast as a null list.
                    if(!hasSchool){
                        ToastUtil.show(getContext(), "未查询到匹配的学校");
                    }
                } else {
                    ToastUtil.show(getContext(), "未查询到匹配的学校");
                }
            }
        });
        // Tapping the profile row opens the profile editor.
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.startCommonActivity(getContext(), UserEditFragment.class.getName());
            }
        });
        // All other rows share onClick, which picks the target screen by view id.
        focusLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        favLayout.setOnClickListener(this);
        dynamicLayout.setOnClickListener(this);
        courseLayout.setOnClickListener(this);
        talkLayout.setOnClickListener(this);
        integralLayout.setOnClickListener(this);
        advisoryLayout.setOnClickListener(this);
        // The base initView runs only after every listener is attached.
        super.initView();
    }


    @Override
    public void initData() {
        super.initData();
        // Draws the stored user at once; the loadUserInfo request in onResume redraws it later
        // through MyInfoEvent.
        userInfo = ISATApplication.getUserInfo();
        showUserInfo(userInfo);
    }

    /**
     * A null user leaves every view unchanged.
     */
    private void showUserInfo(UserInfo user) {
        if (user != null) {
            userNameText.setText(user.nameNick);
            userDescText.setText(user.desc);
            if (!TextUtils.isEmpty(user.getPhotoUrl())) {
                // Loads the avatar from its URL, with R.color.gray passed both before and after
                // the two flags.
                ImageLoader.getInstance().display(ISATApplication.getContext(), userAvatar, Uri.parse(user.getPhotoUrl()), true, true, R.color.gray, R.color.gray);
            } else {
                // Without a photo URL the avatar shows plain gray.
                userAvatar.setImageResource(R.color.gray);
            }
            //标签
            if (!TextUtils.isEmpty(user.tags)) {
                // Splits on commas: "a,b" gives two chips, and String.split drops trailing empty
                // pieces, so "a,b," also gives two, while ",a" gives an empty first chip.
                String[] tags = user.tags.split(",");
                tagLayout.setAdapter(new TagAdapter<String>(tags) {
                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.layout_tag_text, tagLayout, false);
                        tv.setText(s);
                        return tv;
                    }
                });
            } else {
                // Setting an adapter over an empty array replaces any tags drawn for an earlier
                // user.
                String[] tags = {};
                tagLayout.setAdapter(new TagAdapter<String>(tags) {
                    @Override
                    public View getView(FlowLayout parent, int position, String s) {
                        TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.layout_tag_text, tagLayout, false);
                        tv.setText(s);
                        return tv;
                    }
                });
            }
            //积分
            integralText.setText(String.valueOf(user.score));
        }
    }

    @Override
    public boolean shouldShowBack() {
        // Hides the back button on this screen.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Shared by the cases that need arguments; the fans case builds its own bundle instead.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.ll_fouces:
                // Passes the current user's id, so the following list shown is the user's own.
                bundle.putLong("userId", ISATApplication.getCurrentUserId());
                IntentHelper.startCommonActivityWithBundle(getContext(), FollowingFragment.class.getName(), bundle);
                break;
            case R.id.ll_fans:
                Bundle fansBundle = new Bundle();
                fansBundle.putLong("userId", ISATApplication.getCurrentUserId());
                IntentHelper.startCommonActivityWithBundle(getContext(), FansFragment.class.getName(), fansBundle);
                break;
            case R.id.ll_integral:
                // Sends the user read in initData, not one refreshed later by MyInfoEvent.
                bundle.putParcelable("userInfo", userInfo);
                IntentHelper.startCommonActivityWithBundle(getContext(), ScoreDetailFragment.class.getName(), bundle);
                break;
            case R.id.fl_message:
                IntentHelper.startCommonActivity(getContext(), MessageListFragment.class.getName());
                break;
            case R.id.fl_dynamic:
                // Uses the full class name because a different HeartTalkFragment from the advisory
                // package is imported and used for fl_advisory.
                IntentHelper.startCommonActivity(getContext(), psy.brian.com.psychologist.ui.mine.HeartTalkFragment.class.getName());
                break;
            case R.id.fl_course:
                IntentHelper.startCommonActivity(getContext(), MyCourseFragment.class.getName());
                break;
            case R.id.fl_advisory:
                // Users with isAdvisor equal to 1 open the advisory HeartTalkFragment; all others
                // open their own published questions.
                if (ISATApplication.getUserInfo().isAdvisor == 1) {
                    IntentHelper.startCommonActivity(getContext(), HeartTalkFragment.class.getName());
                } else {
                    IntentHelper.startCommonActivity(getContext(), MyPublishAdvisoryQueListFragment.class.getName());
                }
                break;
            case R.id.fl_fav:
                IntentHelper.startCommonActivity(getContext(), FavFragment.class.getName());
                break;
            case R.id.fl_my_talk:
                IntentHelper.startCommonActivity(getContext(), MyTalkFragment.class.getName());
                break;
        }

    }

    @Override
    public void onResume() {
        // Runs on every return to the screen; each load answers asynchronously through the onEvent
        // handlers, so the views update later, not here.
        super.onResume();
        //刷新用户信息
        ((UserPresenter) presenter).loadUserInfo(ISATApplication.getCurrentUserId());
        ((UserPresenter) presenter).loadFollowList(true, ISATApplication.getCurrentUserId());
        ((UserPresenter) presenter).loadFansList(true, ISATApplication.getCurrentUserId());
        messagePresenter.loadSysMessages(true);
        loadConversations();
        // Picks the advisory request by the same isAdvisor flag that onClick uses for fl_advisory.
        if (ISATApplication.getUserInfo().isAdvisor == 1) {
            advisoryPresenter.loadRelatedQuestions(true, 1);
        } else {
            advisoryPresenter.loadMyPublished(true);
        }
    }

    @Subscribe
    public void onEvent(MessageListEvent event) {
        // Drops events from any other MessagePresenter instance, so loads started elsewhere cannot
        // change this badge.
        if (event.presenter == null || event.presenter != messagePresenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                // Stores the total before redrawing, so the conversation part of the badge is
                // kept.
                unreadTotal = event.unReadTotalNum;
                refreshMessageBadge();
                break;
            case 1001:
                // The 1001 branch hides the badge but leaves unreadTotal as it was.
                messageNumText.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Example: unreadTotal 4 plus lastConversationUnread 6 is 10 and shows "10"; with a pending
     * report it becomes 11 and shows "10+".
     */
    private void refreshMessageBadge() {
        //会话和系统通知未读数
        long unread = unreadTotal + lastConversationUnread;
        //咨询报告未读数
        if (!TextUtils.isEmpty(ISATApplication.getUserInfo().reportUrl) && ISATApplication.getUserInfo().reportState == 0) {
            unread = unread + 1;
        }
        if (unread > 0) {
            if (unread > 10) {
                messageNumText.setText("10+");
            } else {
                messageNumText.setText(String.valueOf(unread));
            }
            messageNumText.setVisibility(View.VISIBLE);
        } else {
            messageNumText.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onEvent(FansListEvent event) {

        // Compares against the UserPresenter built in createPresenter, not the other presenters
        // held by this fragment.
        if (event.presenter == null || event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                //获取粉丝数量
                fansNumText.setText(String.valueOf(event.total));
                break;
            case 1001:
                // The 1001 branch shows 0 fans instead of leaving an old number.
                fansNumText.setText(String.valueOf(0));
                break;
        }
    }

    @Subscribe
    public void onEvent(FollowListEvent event) {
        if (event.presenter == null || event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                //获取关注数量
                focusNumText.setText(String.valueOf(event.total));
                break;
            case 1001:
                // The 1001 branch shows 0 followed users.
                focusNumText.setText(String.valueOf(0));
                break;
        }
    }

    @Subscribe
    public void onEvent(MyInfoEvent event) {
        if (event.presenter == null || event.presenter != presenter) {
            return;
        }
        // Only the 1000 branch redraws the profile; other event types are ignored.
        switch (event.eventType) {
            case 1000:
                showUserInfo(event.user);
                break;
        }
    }

    @Override
    public void onNewMessage(TIMMessage message) {
        // System conversation messages never change the conversation list or the badge.
        if (message != null) {
            if (message.getConversation().getType() != TIMConversationType.System) {
                //会话消息，判断是否要新建conversation
                NomalConversation conversation = new NomalConversation(message.getConversation());
                //获取在conversations中是否存在
                Iterator<NomalConversation> iterator = conversationPresenter.conversations.iterator();
                while (iterator.hasNext()) {
                    if (conversation.equals(iterator.next())) {
                        iterator.remove();
                        break;
                    }
                }
                conversation.setLastMessage(MessageFactory.getMessage(message));
                conversationPresenter.conversations.add(conversation);
                //排序
                Collections.sort(conversationPresenter.conversations);
                lastConversationUnread = countUnread();
                refreshMessageBadge();
            }

        }
    }

    /**
     * Adds getUnreadNum over all conversations; an empty list gives 0.
     */
    private long countUnread() {
        long unread = 0;
        for (Conversation conversation : conversationPresenter.conversations) {
            unread = conversation.getUnreadNum() + unread;
        }
        return unread;
    }

    /**
     * Errors from the conversation presenter are not shown on this screen.
     */
    @Override
    public void onError(String errorMsg) {

    }

    @Override
    public void refreshList() {
    }

    /**
     * Does nothing without a stored user. With no IM login it only starts the login, and
     * conversations load later from the IMLoginEvent handler. Once logged in, it loads only when
     * the list is null or empty, so later resumes do not reload it.
     */
    private void loadConversations() {

        UserInfo user = ISATApplication.getUserInfo();
        if (user != null) {
            if (TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {//尚未登录im
                //执行im登录
                LoginPresenter presenter = new LoginPresenter();
                presenter.loginIm(user.id, user.imUserSign);
            } else {
                //加载对话
                if (conversationPresenter.conversations == null || conversationPresenter.conversations.size() == 0) {
                    conversationPresenter.loadConversations();
                }
            }
        }
    }

    /**
     * IMLoginEvent is not filtered by presenter, so a successful IM login started anywhere loads
     * conversations here if the list is still empty.
     */
    @Subscribe
    public void onEvent(IMLoginEvent event) {
        switch (event.eventType) {
            case 1000:
                // Logs the conversation list before deciding whether to load it.
                LogUtil.i("登录im conversationPresenter.conversationList：" + conversationPresenter.conversations);
                if (conversationPresenter.conversations == null || conversationPresenter.conversations.size() == 0) {
                    conversationPresenter.loadConversations();
                }
                break;
            case 1001:
                // The 1001 branch reports the login failure through showEventError.
                showEventError(event);
                break;
        }
    }

    /**
     * Reapplies the status bar style each time the fragment becomes visible, before the base class
     * records the hint.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (!isVisibleToUser) {
            LogUtil.i("个人中心当前不可见");
        } else {
            LogUtil.i("个人中心当前显示");
            initImmersionBar();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Requests dark status bar text, enables keyboard handling and treats the base toolbar as the
     * title bar.
     */
    private void initImmersionBar() {
        immersionBar12 = ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .keyboardEnable(true)
                .titleBar(toolbar);
        immersionBar12.init();
    }

    @Subscribe
    public void onEvent(MyPulishAdvisoryQueListEvent event) {
        if (event.presenter == null || event.presenter != advisoryPresenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                // A positive unReadNum shows the dot and hides the count text; otherwise both are
                // hidden.
                if (event.unReadNum > 0) {
                    unreadDot.setVisibility(View.VISIBLE);
                    unadvisoryNumText.setVisibility(View.GONE);
                } else {
                    unadvisoryNumText.setVisibility(View.GONE);
                    unreadDot.setVisibility(View.GONE);
                }
                break;
            case 1001:
                // The 1001 branch reports the failure through showEventError.
                showEventError(event);
                break;
        }
    }

    @Subscribe
    public void onEvent(NeedAdvisoryQueListEvent event) {
        if (event.presenter == null || event.presenter != advisoryPresenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                LogUtil.i("需要咨询师回复的数量" + event.feedNum);
                // Example: feedNum 3 shows "3", 10 shows "10", 11 shows "10+"; 0 or below clears
                // the text and hides it.
                if (event.feedNum > 0) {
                    unadvisoryNumText.setVisibility(View.VISIBLE);
                    if (event.feedNum > 10) {
                        unadvisoryNumText.setText("10+");
                    } else {
                        unadvisoryNumText.setText("" + event.feedNum);
                    }
                } else {
                    unadvisoryNumText.setText("");
                    unadvisoryNumText.setVisibility(View.GONE);
                }
                break;
            case 1001:
                // The 1001 branch reports the failure through showEventError.
                showEventError(event);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before initView created the presenter.
        if (conversationPresenter != null)
            conversationPresenter.onDestroy();
    }
}
