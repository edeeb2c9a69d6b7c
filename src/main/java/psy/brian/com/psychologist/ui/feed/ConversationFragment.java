/*
 * Shows the user's IM conversations as a list whose rows come from the presenter's conversations
 * list. On resume it either logs into IM, loads the conversations, or simply shows what is already
 * held. An IMLoginEvent of type 1000 later triggers the load if the list is still empty. New
 * messages replace the matching conversation entry and re-sort the list, and a long-press menu
 * deletes a conversation through the presenter.
 */
package psy.brian.com.psychologist.ui.feed;

import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import java.util.Collections;
import java.util.Iterator;

import org.greenrobot.eventbus.Subscribe;
import org.xutils.common.util.LogUtil;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.tim.Conversation;
import psy.brian.com.psychologist.model.entity.tim.CustomMessage;
import psy.brian.com.psychologist.model.entity.tim.Message;
import psy.brian.com.psychologist.model.entity.tim.MessageFactory;
import psy.brian.com.psychologist.model.entity.tim.NomalConversation;
import psy.brian.com.psychologist.model.entity.user.UserInfo;
import psy.brian.com.psychologist.model.event.IMLoginEvent;
import psy.brian.com.psychologist.ui.adapter.chat.ConversationAdapter;
import psy.brian.com.psychologist.ui.base.BaseFragment;
import psy.brian.com.psychologist.ui.presenter.ConversationPresenter;
import psy.brian.com.psychologist.ui.presenter.LoginPresenter;
import psy.brian.com.psychologist.util.DateUtil;
import psy.brian.com.psychologist.utils.helper.NotificationHelper;

import com.isat.ehealth.ui.view.ConversationView;

/**
 * 会话界面
 */
public class ConversationFragment extends BaseFragment implements ConversationView {

	private ListView listView;
	private ConversationAdapter adapter;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_conversation;
	}

	@Override
	public String getTitleText() {
		return getString(R.string.chat_message);
	}

	@Override
	public ConversationPresenter createPresenter() {
		return new ConversationPresenter(this);
	}

	@Override
	public void initView() {
		setStatusBarDarkFont(true);
		listView = (ListView) rootView.findViewById(R.id.list);
		// The code below changes the presenter's list and then calls notifyDataSetChanged, and it
		// uses row positions as indexes into that list, so the list and the adapter's rows must
		// stay in the same order.
		adapter = new ConversationAdapter(getContext(), R.layout.item_conversation, ((ConversationPresenter)presenter).conversations);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((ConversationPresenter)presenter).conversations.get(position).navToDetail(getActivity());
			}
		});
        ((ConversationPresenter)presenter).loadConversations();
		// Registering the list enables the long-press menu built in onCreateContextMenu and
		// handled in onContextItemSelected.
		registerForContextMenu(listView);
		adapter.notifyDataSetChanged();
		super.initView();
	}

    @Override
    public void retryLoad() {
        pageStateLayout.showLoading();

        // The loading indicator shown here is replaced by content, error or empty state only when
        // one of the later branches or events calls pageStateLayout.
        refreshConversations();
    }

    /**
	 * 初始化数据
	 */
	@Override
	public void onResume() {
		super.onResume();
		refreshConversations();
        refreshList();
        NotificationHelper.getInstance().cancelNotification();
	}

	/**
	 * Three outcomes: no local user shows the content as is; a local user with no IM login user
	 * starts an IM login; a logged-in user with an empty or null list loads conversations,
	 * otherwise shows the content already held.
	 */
	private void refreshConversations() {
        UserInfo selfUser = ISATApplication.getUserInfo();
        if (selfUser != null) {

            if (TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
                // Conversations are not loaded here; onEvent loads them when an IMLoginEvent of
                // type 1000 arrives and the list is still empty.
                new LoginPresenter().loginIm(selfUser.id, selfUser.imUserSign);
            } else {
                if (((ConversationPresenter)presenter).conversations == null || ((ConversationPresenter)presenter).conversations.size() == 0) {
                    ((ConversationPresenter)presenter).loadConversations();
                } else {
                    pageStateLayout.showContent();
                }
            }

        } else {
            // Without a local user there are no credentials to log in with, so whatever is on
            // screen is shown.
            pageStateLayout.showContent();
        }
    }

	/**
	 * 收到新消息
	 */
	@Override
	public void onNewMessage(TIMMessage message) {
		// A null message carries no conversation, so only a redraw is done.
		if (message == null) {
			adapter.notifyDataSetChanged();
			return;
		}
		
		// Messages from system conversations and messages that MessageFactory turns into a
		// CustomMessage never change the list.
		if (message.getConversation().getType() == TIMConversationType.System) {
			return;
		}
		
		if (MessageFactory.getMessage(message) instanceof CustomMessage) {
			return;
		}

		LogUtil.i("更新的消息列表1：" +
				"getSender:" + message.getSender() +
				" getCustomStr:" + message.getCustomStr() + " ");
		
		// A fresh wrapper is built for the message's conversation; it replaces any existing entry
		// rather than updating it.
		NomalConversation conversation = new NomalConversation(message.getConversation());

	
		LogUtil.i("更新的消息列表2：" +
				"lastMessageSummary:" + conversation.getLastMessageSummary() +
				" name:" + conversation.getName() +
				" 时间：" + DateUtil.formatSmartTime(conversation.getLastMessageTime())
				);
		// Removes the first entry equal to the new wrapper, so a conversation appears once even
		// after repeated messages; the loop stops after one match.
		for (Iterator<NomalConversation> iterator = ((ConversationPresenter)presenter).conversations.iterator();iterator.hasNext();) {
			NomalConversation c = iterator.next();
			if (conversation.equals(c)) {
				iterator.remove();
				break;
			}
		}
		
		Message message1 = MessageFactory.getMessage(message);

		LogUtil.i("最后一条消息:" +
				message1.getSender() +
				" getDesc:" + message1.getDesc() +
				" getSummary:" + message1.getSummary() +
				" date:" + message1.getHasTime()
				);
		if (message1.getMessage() != null) {
			LogUtil.i("sender:" + message1.getMessage().getSender());
			if (message1.getMessage().getSenderProfile() != null) {
				LogUtil.i(" getNickName:" + message1.getMessage().getSenderProfile().getNickName());
			}

		} else {
			LogUtil.i("message1.getMessage() is null");
		}
		
		
		// The wrapper gets the factory-built message as its last message before it is added, so
		// sorting and the row summary see the newest message.
		conversation.setLastMessage(message1);
		((ConversationPresenter)presenter).conversations.add(conversation);
	
		// refreshList sorts again and then notifies the adapter and picks the empty or content
		// state.
		Collections.sort(((ConversationPresenter)presenter).conversations);

		refreshList();
	}

	@Override
	public void removeConversation(String identify) {
		// Entries with a null identify never match, and only the first matching entry is removed.
		for (Iterator<NomalConversation> iterator = ((ConversationPresenter)presenter).conversations.iterator();iterator.hasNext();) {
			Conversation c = iterator.next();
			if (c.getIdentify() != null && c.getIdentify().equals(identify)) {
				iterator.remove();
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	@Override
	public void refreshList() {
		// Sorting before notifying keeps the rows in the conversations' own compareTo order after
		// any add or remove.
		Collections.sort(((ConversationPresenter)presenter).conversations);
		adapter.notifyDataSetChanged();
        // An empty list switches to the empty-state page instead of a blank list.
        if (adapter.getCount() == 0){
            pageStateLayout.showEmpty();
        } else {
            pageStateLayout.showContent();
        }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position indexes the presenter's list directly, relying on the list and adapter
		// rows being in the same order.
		Conversation conversation = ((ConversationPresenter)presenter).conversations.get(info.position);
        if (conversation instanceof NomalConversation) {
            menu.add(0, 1, 0, getString(R.string.conversation_del));         //第一个1 是设置item的id
        }
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        NomalConversation conversation = ((ConversationPresenter)presenter).conversations.get(menuInfo.position);
		switch (item.getItemId()) {
			case 1:
				if (conversation != null) {
                    // The entry leaves the local list only when the presenter reports the deletion
                    // succeeded; on failure the row stays.
                    if (((ConversationPresenter)presenter).deleteConversation(conversation.getType(), conversation.getIdentify())) {
                        ((ConversationPresenter)presenter).conversations.remove(conversation);
                        adapter.notifyDataSetChanged();
                    }
                }
				break;
		}
		return super.onContextItemSelected(item);
	}

    /**
     * IM登录结果，会话列表为空时加载会话
     *
     * @param event
     */
    @Subscribe
    public void onEvent(IMLoginEvent event) {
        // Type 1000 loads conversations only if none are held yet, so a repeated login event does
        // not reload a filled list; type 1001 shows the error.
        switch (event.eventType) {
            case 1000:
                if (((ConversationPresenter)presenter).conversations == null || ((ConversationPresenter)presenter).conversations.size() == 0) {
                    ((ConversationPresenter)presenter).loadConversations();
                }
                break;
            case 1001:
                showEventError(event);
                break;
        }
    }
}
