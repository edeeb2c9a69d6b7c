/*
 * Shows and sends text messages for one IM conversation, chosen by the peer id and the
 * conversation type in the intent. readExtras sets that state on create and again in onNewIntent,
 * then reloads the history. Live messages arrive through onNewMessages, and sent messages are
 * appended when the send callback succeeds. All of them go into the shared messages list, which
 * MessageAdapter draws with the peer on the left and the user on the right. When the peer object
 * is missing, a UserPresenter lookup fills in the name and decides whether the 赞赏 button shows. A
 * ChatFinishEvent on the EventBus closes the page.
 */
package psy.brian.com.psychologist.ui.activity.tim;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.isat.lib.util.ToastUtil;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMValueCallBack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.tim.Message;
import psy.brian.com.psychologist.model.entity.tim.MessageFactory;
import psy.brian.com.psychologist.model.entity.tim.TextMessage;
import psy.brian.com.psychologist.model.entity.user.BaseUser;
import psy.brian.com.psychologist.model.event.BasUserInfoEvent;
import psy.brian.com.psychologist.model.event.ChatFinishEvent;
import psy.brian.com.psychologist.ui.activity.BaseActivity;
import psy.brian.com.psychologist.ui.ask.detail.TalkerScoreFragment;
import psy.brian.com.psychologist.ui.presenter.UserPresenter;
import psy.brian.com.psychologist.util.DateUtil;
import psy.brian.com.psychologist.util.IntentHelper;
import psy.brian.com.psychologist.utils.helper.Emoticons;

/**
 * The one-to-one chat with a peer: the conversation's messages (newest at the bottom), a text box and
 * a send button. Extras: "identify" (peer IM id = the peer's userId), "type" (TIMConversationType),
 * "name" (title); from start(...) also "userInfo" (the peer's BaseUser) and "isTalker". When the peer
 * is a helper (谈心者), "赞赏" opens TalkerScoreFragment; a successful rating (ChatFinishEvent) ends the chat.
 * Messages are text only (the IM carries no voice, so AudioPlayer is not used here).
 */
public class ChatActivity extends BaseActivity implements TIMMessageListener {

    /** How many of the latest messages are shown. */
    private static final int MESSAGE_COUNT = 1000;
    /** userType of a helper (谈心者). */
    private static final long USER_TYPE_TALKER = 1005002L;

    /**
     * The peer's IM id. It also serves as the userId for the backend lookup, but only when it is
     * all digits.
     */
    String identify;
    /**
     * Defaults to C2C. Together with identify it selects the conversation and filters incoming
     * messages.
     */
    TIMConversationType type;
    String name;
    // The peer as the app knows it; set when the chat is started from a helper or loaded by IM id.
    BaseUser peer;
    /**
     * Can be true only when a peer object exists; it decides whether rewardView is visible.
     */
    boolean isTalker;

    TextView titleView;
    TextView rewardView;
    EditText inputText;
    ListView listView;
    /**
     * Filled by the load, send and receive paths; each addition is followed by
     * adapter.notifyDataSetChanged().
     */
    final List<Message> messages = new ArrayList<>();
    MessageAdapter adapter;
    /**
     * Its BasUserInfoEvent answers are matched by identity in onEvent, so answers meant for other
     * presenters are ignored.
     */
    UserPresenter userPresenter = new UserPresenter();

    /**
     * Opens the chat with user. isTalker: the user is a helper met through "谈心", so the page offers
     * "赞赏" (every caller opens the chat from a helper's 谈心 button).
     */
    public static void start(Context context, BaseUser user, TIMConversationType type, boolean isTalker) {
        Intent intent = new Intent(context, ChatActivity.class);
        // The IM id is the numeric userId written as a string, which is why readExtras can parse
        // it back with Long.parseLong.
        intent.putExtra("identify", String.valueOf(user.userId));
        intent.putExtra("type", type);
        intent.putExtra("name", user.nickName);
        intent.putExtra("userInfo", user);
        intent.putExtra("isTalker", isTalker);
        // A Context that is not an Activity, such as the application context, cannot start an
        // activity without FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the C2C chat with an IM id (the profile screens use it). */
    public static void start(Context context, String identify, String name) {
        // Unlike the other start, this one adds no NEW_TASK flag and no "userInfo"; without
        // userInfo, readExtras looks the peer up by IM id.
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("type", TIMConversationType.C2C);
        intent.putExtra("name", name);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before readExtras can start the user lookup, so the resulting
        // BasUserInfoEvent cannot be missed.
        EventBus.getDefault().register(this);
        ImmersionBar.with(this).transparentBar().statusBarDarkFont(true).init();
        setContentView(R.layout.activity_chat);
        titleView = (TextView) findViewById(R.id.tv_center_title);
        rewardView = (TextView) findViewById(R.id.tv_reward);
        inputText = (EditText) findViewById(R.id.et_input);
        listView = (ListView) findViewById(R.id.lv_messages);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        initToolbar();
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        findViewById(R.id.btn_emoticon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmoticons();
            }
        });
        // Added before the history loads and removed in onDestroy; until then, every incoming
        // message passes through onNewMessages.
        TIMManager.getInstance().addMessageListener(this);
        readExtras(getIntent());
    }

    /** The notification opens this page with CLEAR_TOP | SINGLE_TOP, possibly for another peer. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the peer now shown.
        setIntent(intent);
        // The same instance may now show a different peer, so every field and the history are read
        // again.
        readExtras(intent);
    }

    private void readExtras(Intent intent) {
        identify = intent.getStringExtra("identify");
        type = (TIMConversationType) intent.getSerializableExtra("type");
        if (type == null) {
            type = TIMConversationType.C2C;
        }
        name = intent.getStringExtra("name");
        peer = intent.getParcelableExtra("userInfo");
        // An isTalker extra without a userInfo extra is ignored; isTalker is then decided later
        // from the looked-up user's userType.
        isTalker = peer != null && intent.getBooleanExtra("isTalker", false);
        if (TextUtils.isEmpty(identify)) {
            ToastUtil.show(this, "聊天对象不存在");
            finish();
            // Returns before touching the conversation, which needs a non-empty peer id.
            return;
        }
        showTitle();
        // Opened by IM id only (notification, conversation list): ask the backend who the peer is.
        if (peer == null && TextUtils.isDigitsOnly(identify)) {
            // isDigitsOnly guards parseLong. A non-numeric IM id gets no lookup, and the title
            // stays the name or the id.
            userPresenter.loadUserInfoByIm(Long.parseLong(identify));
        }
        loadMessages();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rewardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // peer is non-null whenever this button can be tapped: showTitle shows it only
                // when isTalker is true, and isTalker is true only with a non-null peer.
                bundle.putParcelable("userInfo", peer);
                IntentHelper.startCommonActivityWithBundle(ChatActivity.this, TalkerScoreFragment.class.getName(), bundle);
            }
        });
    }

    private void showTitle() {
        // Falls back to the raw IM id when no name is known.
        titleView.setText(TextUtils.isEmpty(name) ? identify : name);
        rewardView.setVisibility(isTalker ? View.VISIBLE : View.GONE);
    }

    private TIMConversation conversation() {
        // Asked each time: the IM login may have changed since the page opened.
        return TIMManager.getInstance().getConversation(type, identify);
    }

    /** Shows the latest messages (oldest first) and marks the conversation read. */
    private void loadMessages() {
        final TIMConversation conversation = conversation();
        conversation.getMessage(MESSAGE_COUNT, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                ToastUtil.show(ChatActivity.this, "消息加载失败");
            }

            @Override
            public void onSuccess(List<TIMMessage> list) {
                // Cleared inside the success callback, so a failed load leaves the old list on
                // screen. After onNewIntent, this is also what drops the previous peer's messages.
                messages.clear();
                // The IM hands the newest first.
                for (int i = list.size() - 1; i >= 0; i--) {
                    addMessage(list.get(i));
                }
                adapter.notifyDataSetChanged();
                // The conversation is marked read only after its history is on screen.
                conversation.setReadMessage();
            }
        });
    }

    /** Appends a message, with a time label when it is far from the one before. */
    private void addMessage(TIMMessage timMessage) {
        // Messages for which MessageFactory returns null are skipped and play no part in the time
        // labels of later messages.
        Message message = MessageFactory.getMessage(timMessage);
        if (message == null) {
            return;
        }
        // The first message gets null as its predecessor, and each later one is compared with the
        // last message already in the list. The order of appends therefore matters, which is why
        // history is appended oldest first.
        message.setHasTime(messages.isEmpty() ? null : messages.get(messages.size() - 1).getMessage());
        messages.add(message);
    }

    private void send() {
        final String text = inputText.getText().toString();
        // Text that is only whitespace is rejected; any other text is sent exactly as typed,
        // spaces included.
        if (TextUtils.isEmpty(text.trim())) {
            ToastUtil.show(this, "不能发送空消息");
            return;
        }
        TextMessage message = new TextMessage(text);
        // The message is appended only on success, using the TIMMessage the IM returns, so a
        // failed send leaves the text in the box for another try.
        conversation().sendMessage(message.getMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                ToastUtil.show(ChatActivity.this, "发送失败：" + desc);
            }

            @Override
            public void onSuccess(TIMMessage sent) {
                inputText.setText("");
                addMessage(sent);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /** Inserts an emoticon's text label (e.g. "[微笑]") at the cursor. */
    private void showEmoticons() {
        new AlertDialog.Builder(this)
                .setItems(Emoticons.EMOTICON_LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getSelectionStart returns -1 when there is no selection; clamping to 0
                        // inserts at the start instead of passing a negative index to insert.
                        int at = Math.max(inputText.getSelectionStart(), 0);
                        // Only the label text is inserted, so the message is still sent as plain
                        // text.
                        inputText.getText().insert(at, Emoticons.EMOTICON_LABELS[which]);
                    }
                })
                .show();
    }

    /** Messages of this conversation arriving while the page is open. */
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        boolean added = false;
        for (TIMMessage m : list) {
            TIMConversation c = m.getConversation();
            // A message belongs to this page when its conversation type and peer match; all other
            // messages are left for other listeners.
            if (c != null && c.getType() == type && identify.equals(c.getPeer())) {
                addMessage(m);
                added = true;
            }
        }
        if (added) {
            adapter.notifyDataSetChanged();
            // The conversation is marked read only when something for it arrived, since the page
            // is on screen.
            conversation().setReadMessage();
        }
        // Other listeners (conversation lists) still get the messages.
        return false;
    }

    @Subscribe
    public void onEvent(BasUserInfoEvent event) {
        // Only a successful answer from this page's own presenter that carries a user is used;
        // anything else leaves the title as the name or the id.
        if (event.presenter != userPresenter || event.eventType != 1000 || event.user == null) {
            return;
        }
        peer = event.user;
        // The looked-up user's userType decides the 赞赏 button, whatever isTalker was before.
        isTalker = peer.userType == USER_TYPE_TALKER;
        // An empty nickName keeps the name from the intent.
        if (!TextUtils.isEmpty(peer.nickName)) {
            name = peer.nickName;
        }
        showTitle();
    }

    /** Posted by TalkerScoreFragment after a successful rating: the chat is over. */
    @Subscribe
    public void onEvent(ChatFinishEvent event) {
        // Closes the chat whatever the event carries; any ChatFinishEvent on the bus ends it.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Undoes the addMessageListener call from onCreate, so onNewMessages is not called after
        // the page is gone.
        TIMManager.getInstance().removeMessageListener(this);
        EventBus.getDefault().unregister(this);
        userPresenter.unsubscribeAll();
        super.onDestroy();
    }

    /**
     * Draws the shared messages list in order; one row layout holds the time label and both
     * bubbles.
     */
    class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Message getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused. Every visibility and text is set on each call, so a recycled row
            // shows nothing from its old message.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false);
            Message message = getItem(position);
            TextView timeView = (TextView) view.findViewById(R.id.tv_time);
            TextView leftView = (TextView) view.findViewById(R.id.tv_msg_left);
            TextView rightView = (TextView) view.findViewById(R.id.tv_msg_right);
            timeView.setVisibility(message.getHasTime() ? View.VISIBLE : View.GONE);
            // The time text is set even when the label is hidden.
            timeView.setText(DateUtil.formatSmartTime(message.getMessage().timestamp()));
            // Messages the user sent go in the right bubble and the peer's in the left; the other
            // bubble is hidden.
            TextView shown = message.isSelf() ? rightView : leftView;
            (message.isSelf() ? leftView : rightView).setVisibility(View.GONE);
            shown.setVisibility(View.VISIBLE);
            shown.setText(message.getSummary());
            return view;
        }
    }
}
