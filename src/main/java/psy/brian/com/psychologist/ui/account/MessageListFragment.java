/*
 * Builds the notification screen: a paged, swipe-refreshable list of system messages sitting under
 * five header rows, which appear top to bottom as vote, wish, chat history, pushed articles and
 * report. The MessagePresenter loads the list and the vote and wish previews, and the results come
 * back as EventBus events. Each handler acts only on events posted by this fragment's own
 * presenter. The chat-history row is fed separately by IM: onResume logs the user into IM when
 * needed, the IMLoginEvent handler then loads conversations, and onNewMessage keeps
 * conversationPresenter.conversations current and redraws the row. The header views are created in
 * initView, and every handler that touches them depends on that having run.
 */
package psy.brian.com.psychologist.ui.account;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.isat.ehealth.ui.view.ConversationView;
import com.isat.lib.util.ToastUtil;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import java.util.Collections;
import java.util.Iterator;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ViewInject;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.util.DateUtil;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.model.entity.BusiMessage;
import psy.brian.com.psychologist.model.entity.tim.Conversation;
import psy.brian.com.psychologist.model.entity.tim.Message;
import psy.brian.com.psychologist.model.entity.tim.MessageFactory;
import psy.brian.com.psychologist.model.entity.tim.NomalConversation;
import psy.brian.com.psychologist.model.entity.user.UserInfo;
import psy.brian.com.psychologist.model.event.IMLoginEvent;
import psy.brian.com.psychologist.model.event.MessageBackEvent;
import psy.brian.com.psychologist.model.event.MessageListEvent;
import psy.brian.com.psychologist.model.event.VoteMessageListEvent;
import psy.brian.com.psychologist.model.event.WishMessageListEvent;
import psy.brian.com.psychologist.ui.adapter.MessageAdapter;
import psy.brian.com.psychologist.ui.ask.detail.AskDetailFragment;
import psy.brian.com.psychologist.ui.ask.detail.WishDetailFragment;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.feed.ConversationFragment;
import psy.brian.com.psychologist.ui.presenter.ConversationPresenter;
import psy.brian.com.psychologist.ui.presenter.LoginPresenter;
import psy.brian.com.psychologist.ui.presenter.MessagePresenter;
import psy.brian.com.psychologist.ui.widget.CircleImageView;

/**
 * Notification page: a list of system messages with five fixed header rows above it (vote, wish,
 * chat history, pushed articles, report). The list and the vote/wish headers come from the
 * MessagePresenter; the chat-history header comes from IM conversations through conversationPresenter.
 */
public class MessageListFragment extends BaseFragment implements ConversationView {

    @ViewInject(R.id.swipeRefreshLayout)
    SwipeRefreshLayout refreshLayout;
    @ViewInject(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Holds the system messages; the header views added to it sit above these items.
     */
    MessageAdapter adapter;
    /**
     * Created in onCreate with this fragment as its ConversationView, so IM callbacks such as
     * onNewMessage arrive here; its conversations list is also read and edited directly by this
     * class.
     */
    ConversationPresenter conversationPresenter;

    /**
     * Views of the header rows, filled once by the init*Header methods and later updated by the
     * event handlers and by onNewMessage.
     */
    TextView wishTitle, wishDate, voteTitle, voteDate, historyTitle, historyDate, chatArticleTitle, chatArticleDate, reportTitle, reportDate;
    ImageView wishRedDot, voteRedDot,reportRedDot;
    RelativeLayout wishLayout, voteLayout, historyLayout, reportLayout;
    TextView historyRedDot, chatArticleRedDot;
    RelativeLayout chatArticleLayout;
    CircleImageView chatArticleIcon, reportIcon;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message_list;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conversationPresenter = new ConversationPresenter(this);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void onResume() {
        // Each return to the foreground reloads the first page of all three presenter lists, then
        // makes sure IM is logged in and that conversations are loaded.
        super.onResume();
        ((MessagePresenter) presenter).loadSysMessages(true);
        ((MessagePresenter) presenter).loadVoteMessages(true);
        ((MessagePresenter) presenter).loadWishMessages(true);
        checkLoginAndLoad();
    }

    @Override
    public void initView() {
        setStatusBarDarkFont(true);
        adapter = new MessageAdapter(R.layout.list_item_message);
        // Routes a tapped message by its busiType: 1005100103, 1005100101 and 1005100104 open
        // WishDetailFragment, while 1013005 and 1005200101 open AskDetailFragment, each with
        // busiId in the bundle; any other code only shows a toast.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                BusiMessage item = MessageListFragment.this.adapter.getItem(position);
                if (item.busiType == 1005100103) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("busiId", item.busiId);
                    IntentHelper.startCommonActivityWithBundle(getContext(), WishDetailFragment.class.getName(), bundle);
                } else if (item.busiType == 1013005) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("busiId", item.busiId);
                    IntentHelper.startCommonActivityWithBundle(getContext(), AskDetailFragment.class.getName(), bundle);
                } else if (item.busiType == 1005200101) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("busiId", item.busiId);
                    IntentHelper.startCommonActivityWithBundle(getContext(), AskDetailFragment.class.getName(), bundle);
                } else if (item.busiType == 1005100101) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("busiId", item.busiId);
                    IntentHelper.startCommonActivityWithBundle(getContext(), WishDetailFragment.class.getName(), bundle);
                } else if (item.busiType == 1005100104) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("busiId", item.busiId);
                    IntentHelper.startCommonActivityWithBundle(getContext(), WishDetailFragment.class.getName(), bundle);
                } else {
                    ToastUtil.showToast(getContext(), "未知的类型");
                }
                ((MessagePresenter) presenter).replyMessage(item.msgId);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // Pull-to-refresh reloads the first pages like onResume does, but it always reloads
        // conversations, even when some are already held.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((MessagePresenter) presenter).loadSysMessages(true);
                ((MessagePresenter) presenter).loadVoteMessages(true);
                ((MessagePresenter) presenter).loadWishMessages(true);
                conversationPresenter.loadConversations();
            }
        });
        // Passes false where refresh and onResume pass true, for all three lists, so the vote and
        // wish headers are re-evaluated as well; each of those handlers shows only the first item
        // of its result.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                ((MessagePresenter) presenter).loadSysMessages(false);
                ((MessagePresenter) presenter).loadVoteMessages(false);
                ((MessagePresenter) presenter).loadWishMessages(false);
            }
        });
        // Headers are appended in call order, so this sequence is their on-screen order from the
        // top.
        initVoteHeader();
        initWishHeader();
        initHistoryHeader();
        initArticleHeader();
        initReportHeader();

        super.initView();
    }

    @Override
    public String getTitleText() {
        return "通知";
    }

    @Override
    public MessagePresenter createPresenter() {
        return new MessagePresenter();
    }

    /**
     * EventBus delivers to every subscriber, so the presenter identity check keeps results from
     * other instances, such as a MessageSubListFragment's own MessagePresenter, out of this list.
     */
    @Subscribe
    public void onEvent(MessageListEvent event) {
        if (event.presenter == null || event.presenter != presenter) {
            return;
        }

        refreshLayout.setRefreshing(false);

        // Type 1000 replaces the adapter data with event.data, finishes the load-more spinner, and
        // stops further loading when event.end is set; type 1001 goes to showEventError; any other
        // type only stops the refresh spinner.
        switch (event.eventType) {
            case 1000:
                adapter.setNewData(event.data);
                adapter.loadMoreComplete();
                if (event.end) {
                    adapter.loadMoreEnd();
                }
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    /**
     * 许愿提示
     */
    private void initWishHeader() {
        // Inflated without a parent; from here on the adapter places the view as a header.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_message_wish, null);
        wishTitle = (TextView) view.findViewById(R.id.tv_title_sub_wish);
        wishDate = (TextView) view.findViewById(R.id.tv_date_wish);
        wishRedDot = (ImageView) view.findViewById(R.id.img_red_dot_wish);
        wishLayout = (RelativeLayout) view.findViewById(R.id.rl_wish_msg);
        adapter.addHeaderView(view);
    }

    /**
     * Shows only the first message of the result as the wish preview; a null or empty result hides
     * the whole row.
     */
    @Subscribe
    public void onEvent(WishMessageListEvent event) {
        if (event.presenter == null || event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                if (event.data != null && event.data.size() > 0) {
                    BusiMessage msg = event.data.get(0);
                    // Fallback sender text for a message that carries no user info.
                    String user = "knocker ";
                    if (msg.basUserInfo != null) {
                        user = msg.basUserInfo.nickName + " ";
                    }
                    String summary = user + " " + msg.busiTypeName + " " + msg.title;
                    // The black span starts after the user and type text. Because user already
                    // ends in a space and another space is added, the span begins with the space
                    // before the title.
                    int start = (user + " " + msg.busiTypeName).length();
                    int end = summary.length();
                    // For this busiType the suffix " 的回复" is appended and then excluded from the
                    // span, so the span still ends after the title.
                    if (msg.busiType == 1005200101) {
                        summary = user + " " + msg.busiTypeName + " " + msg.title + " 的回复";
                        start = (user + " " + msg.busiTypeName).length();
                        end = summary.length() - " 的回复".length();
                    }
                    SpannableStringBuilder builder = new SpannableStringBuilder(summary);
                    ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
                    builder.setSpan(blackSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    wishTitle.setText(builder);
                    wishDate.setText(msg.getPubTime());
                    // The red dot follows event.unReadNum for the whole result, not the state of
                    // the previewed message.
                    if (event.unReadNum > 0) {
                        wishRedDot.setVisibility(View.VISIBLE);
                    } else {
                        wishRedDot.setVisibility(View.GONE);
                    }
                    wishLayout.setVisibility(View.VISIBLE);
                    // The listener is set again on every event; type 2 makes
                    // MessageSubListFragment load wish messages.
                    wishLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 2);
                            IntentHelper.startCommonActivityWithBundle(getContext(), MessageSubListFragment.class.getName(), bundle);
                        }
                    });
                } else {
                    wishLayout.setVisibility(View.GONE);
                }
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    /**
     * 投票
     */
    private void initVoteHeader() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_message_vote, null);
        voteTitle = (TextView) view.findViewById(R.id.tv_title_sub);
        voteDate = (TextView) view.findViewById(R.id.tv_date);
        voteRedDot = (ImageView) view.findViewById(R.id.img_red_dot);
        voteLayout = (RelativeLayout) view.findViewById(R.id.rl_vote_msg);
        adapter.addHeaderView(view);
    }

    /**
     * Same flow as the wish handler, except that the " 的回复" suffix is always added. Example:
     * nickName "Ann", busiTypeName "voted", title "Q" gives start 10. The summary is "Ann  voted Q
     * 的回复" of length 16, so end = 16 − 4 = 12, and characters 10 and 11 (" Q") turn black.
     */
    @Subscribe
    public void onEvent(VoteMessageListEvent event) {
        if (event.presenter == null || event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                if (event.data != null && event.data.size() > 0) {
                    BusiMessage msg = event.data.get(0);
                    String user = "knocker ";
                    if (msg.basUserInfo != null) {
                        user = msg.basUserInfo.nickName + " ";
                    }
                    String summary = user + " " + msg.busiTypeName + " " + msg.title + " 的回复";
                    int start = (user + " " + msg.busiTypeName).length();
                    int end = summary.length() - " 的回复".length();
                    SpannableStringBuilder builder = new SpannableStringBuilder(summary);
                    ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
                    builder.setSpan(blackSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    voteTitle.setText(builder);
                    voteDate.setText(msg.getPubTime());
                    if (event.unReadNum > 0) {
                        voteRedDot.setVisibility(View.VISIBLE);
                    } else {
                        voteRedDot.setVisibility(View.GONE);
                    }
                    voteLayout.setVisibility(View.VISIBLE);
                    voteLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            // Type 1 selects vote messages in MessageSubListFragment.
                            bundle.putInt("type", 1);
                            IntentHelper.startCommonActivityWithBundle(getContext(), MessageSubListFragment.class.getName(), bundle);
                        }
                    });
                } else {
                    voteLayout.setVisibility(View.GONE);
                }

                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

    /**
     * Only reacts to its own presenter's event and then reruns initData.
     */
    @Subscribe
    public void onEvent(MessageBackEvent event) {
        if (event.presenter == null || event.presenter != presenter) {
            return;
        }
        switch (event.eventType) {
            case 1000:
                initData();
                break;
        }
    }

    /**
     * 聊天历史
     */
    private void initHistoryHeader() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_message_chat, null);
        historyTitle = (TextView) view.findViewById(R.id.tv_title_sub_chat);
        historyDate = (TextView) view.findViewById(R.id.tv_date_chat);
        historyRedDot = (TextView) view.findViewById(R.id.img_red_dot_chat);
        historyLayout = (RelativeLayout) view.findViewById(R.id.rl_chat_msg);
        adapter.addHeaderView(view);
        // The row starts with placeholder texts and no badge until onNewMessage fills it.
        historyRedDot.setVisibility(View.GONE);
        historyTitle.setText("谈心历史");
        historyDate.setText("暂无新消息");
        historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.startCommonActivity(getContext(), ConversationFragment.class.getName());
            }
        });
    }

    /**
     * 推送文章
     */
    private void initArticleHeader() {
        // Reuses the chat-row layout, so it has the same view ids as the history header; only the
        // icon and texts differ, and nothing updates them after creation.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_message_chat, null);
        chatArticleTitle = (TextView) view.findViewById(R.id.tv_title_sub_chat);
        chatArticleDate = (TextView) view.findViewById(R.id.tv_date_chat);
        chatArticleRedDot = (TextView) view.findViewById(R.id.img_red_dot_chat);
        chatArticleLayout = (RelativeLayout) view.findViewById(R.id.rl_chat_msg);
        chatArticleIcon = (CircleImageView) view.findViewById(R.id.img_user_chat);
        chatArticleIcon.setImageResource(R.drawable.ic_message_artice);
        adapter.addHeaderView(view);
        chatArticleRedDot.setVisibility(View.GONE);
        chatArticleTitle.setText("推送文章");
        chatArticleDate.setText("系统推送的文章列表");
        chatArticleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.startCommonActivity(getContext(), PushArticleFragment.class.getName());
            }
        });
    }

    /**
     * 普测报告
     */
    private void initReportHeader() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_message_report, null);
        reportTitle = (TextView) view.findViewById(R.id.tv_title_sub_chat);
        reportDate = (TextView) view.findViewById(R.id.tv_date_chat);
        reportRedDot = (ImageView) view.findViewById(R.id.img_red_dot_chat);
        reportLayout = (RelativeLayout) view.findViewById(R.id.rl_chat_msg);
        adapter.addHeaderView(view);
        // The dot reflects the user info present when the header is built; reportState 0 shows it,
        // and a missing user or any other state hides it.
        if (ISATApplication.getUserInfo() != null && ISATApplication.getUserInfo().reportState == 0) {
            reportRedDot.setVisibility(View.VISIBLE);
        } else {
            reportRedDot.setVisibility(View.GONE);
        }

        reportIcon = (CircleImageView) view.findViewById(R.id.img_user_chat);
        reportIcon.setImageResource(R.drawable.ic_message_report);
        reportTitle.setText("普测报告");
        reportDate.setText("学生的普测报告");
        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens only when a user with a non-empty reportUrl exists; with reportState 0,
                // loadFeedbackStatus is also requested before reportUrl is appended to a web
                // document-viewer address and opened.
                if (ISATApplication.getUserInfo() != null && !TextUtils.isEmpty(ISATApplication.getUserInfo().reportUrl)) {
                    if (ISATApplication.getUserInfo().reportState == 0) {
                        ((MessagePresenter) presenter).loadFeedbackStatus();
                    }
                    IntentHelper.openWebPage(getContext(), "https://view.officeapps.live.com/op/view.aspx?src=" + ISATApplication.getUserInfo().reportUrl, "普测报告");
                } else {
                    ToastUtil.showToast(getContext(), "未找到对应报告信息！");
                }
            }
        });
    }

    @Override
    public void onNewMessage(TIMMessage message) {
        //上层应用程序需要实现这个回调接口，以接收到新消息提醒；
        if (message == null || message.getConversation().getType() == TIMConversationType.System) {
            return;
        }
        NomalConversation conversation2 = new NomalConversation(message.getConversation());

        // Removes the stored entry equal to the incoming conversation, so that after re-adding it
        // there is one entry carrying its newest message; the loop stops at the first match.
        Iterator<NomalConversation> iterator = conversationPresenter.conversations.iterator();
        while (iterator.hasNext()) {
            Conversation seesion = iterator.next();
            if (conversation2.equals(seesion)) {
                iterator.remove();
                break;
            }
        }
        Message lastMsg = MessageFactory.getMessage(message);
        conversation2.setLastMessage(lastMsg);
        conversationPresenter.conversations.add(conversation2);
        // Sorting decides which conversation lands at index 0, and that is the one the row
        // previews.
        Collections.sort(conversationPresenter.conversations);

        LogUtil.i("最后一条消息:" + lastMsg.getSender() + " getSummary:" + lastMsg.getSummary());

        //刷新界面 显示最后一条谈心消息
        if (conversationPresenter.conversations != null && conversationPresenter.conversations.size() > 0) {
            // The title becomes "name summary", with either part skipped when it is empty; if both
            // are empty the row is hidden, but date and badge are still updated.
            NomalConversation conversation = conversationPresenter.conversations.get(0);
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(conversation.getName())) {
                sb.append(conversation.getName()).append(" ");
            }
            if (!TextUtils.isEmpty(conversation.getLastMessageSummary())) {
                sb.append(conversation.getLastMessageSummary());
            }
            if (TextUtils.isEmpty(sb.toString())) {
                historyLayout.setVisibility(View.GONE);
            } else {
                historyLayout.setVisibility(View.VISIBLE);
                historyTitle.setText(sb.toString());
            }
            historyDate.setText(DateUtil.formatSmartTime(conversation2.getLastMessageTime()));
            // The badge shows the sum over all conversations. For example, 120 shows "99+" on
            // point2, 5 shows "5" on point1, and 0 hides it.
            long unreadCount = getUnreadCount();
            if (unreadCount > 0) {
                if (unreadCount > 99) {
                    historyRedDot.setText("99+");
                    historyRedDot.setBackgroundResource(R.drawable.point2);
                } else {
                    historyRedDot.setBackgroundResource(R.drawable.point1);
                    historyRedDot.setText(unreadCount + "");
                }
                historyRedDot.setVisibility(View.VISIBLE);
            } else {
                historyRedDot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds up getUnreadNum over every stored conversation, not only the previewed one; the total
     * is a long, so it cannot overflow for realistic counts.
     */
    private long getUnreadCount() {
        long unreadCount = 0;
        for (Conversation conversation : conversationPresenter.conversations) {
            unreadCount = unreadCount + conversation.getUnreadNum();
        }
        return unreadCount;
    }

    @Override
    public void refreshList() {

    }

    @Override
    public void onError(String msg) {

    }

    /**
     * 检查登录状态，同时加载会话
     */
    private void checkLoginAndLoad() {
        //查看用户是否登录im
        UserInfo user = ISATApplication.getUserInfo();
        // Without an app user nothing loads, and the history row keeps its placeholder.
        if (user == null) {
            return;
        }
        String loginUser = TIMManager.getInstance().getLoginUser();
        if (TextUtils.isEmpty(loginUser)) {//im没有登录
            // The login result comes back as an IMLoginEvent, whose handler then loads
            // conversations.
            new LoginPresenter().loginIm(user.id, user.imUserSign);
        } else {
            // When already logged in, conversations load only if none are held, so returning to
            // the page does not reload a filled list.
            if (conversationPresenter.conversations == null || conversationPresenter.conversations.size() == 0) {
                conversationPresenter.loadConversations();
            }
        }
    }

    /**
     * Not filtered by presenter, so any IM login result that reaches this subscriber triggers the
     * conversation load when none are held.
     */
    @Subscribe
    public void onEvent(IMLoginEvent event) {
        switch (event.eventType) {
            case 1000:
                LogUtil.i("登录im conversationPresenter.conversationList：" + conversationPresenter.conversations);
                if (conversationPresenter.conversations == null || conversationPresenter.conversations.size() == 0) {
                    conversationPresenter.loadConversations();
                }
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }

}
