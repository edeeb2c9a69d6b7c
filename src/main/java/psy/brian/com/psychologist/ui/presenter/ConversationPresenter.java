/*
 * Builds the conversation list from the IM SDK and relays IM manager notifications to a
 * ConversationView. The constructor registers this presenter as an observer of four IM manager
 * singletons, and onDestroy removes it from the same four. update turns new messages, deletions
 * and user changes into view calls. loadConversations rebuilds the list, keeping only one-to-one
 * conversations, and asks each non-system conversation for a message that reaches the view later
 * through onNewMessage.
 */
package psy.brian.com.psychologist.ui.presenter;

import android.util.Log;

import com.isat.ehealth.im.ImContactManager;
import com.isat.ehealth.im.ImGroupManager;
import com.isat.ehealth.im.ImMessageManager;
import com.isat.ehealth.im.ImUserManager;
import com.isat.ehealth.ui.presenter.FriendshipPresenter;
import com.isat.ehealth.ui.view.ConversationView;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import psy.brian.com.psychologist.model.entity.tim.FriendshipInfo;
import psy.brian.com.psychologist.model.entity.tim.NomalConversation;

public class ConversationPresenter extends BasePresenter implements Observer {

    /**
     * This list is rebuilt on every loadConversations call, and only one-to-one conversations are
     * added to it.
     */
    public List<NomalConversation> conversations = new LinkedList<>();
    private ConversationView view;
    /**
     * view must not be null, since update and loadConversations call it without a check.
     */
    public ConversationPresenter(ConversationView view) {
        ImContactManager.getInstance().addObserver(this);
        ImUserManager.getInstance().addObserver(this);
        ImGroupManager.getInstance().addObserver(this);
        ImMessageManager.getInstance().addObserver(this);
        this.view = view;
    }

    /**
     * Contact manager data is a TIMMessage and is passed on as a new message. From the message
     * manager, only DEL commands act, and their data is the peer to remove. Any user manager
     * change refreshes the whole list. Group manager notifications arrive here but match no
     * branch.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ImContactManager) {
            TIMMessage message = (TIMMessage) data;
            view.onNewMessage(message);
        } else if (observable instanceof ImMessageManager) {
            ImMessageManager.NotifyCmd item = (ImMessageManager.NotifyCmd) data;
            switch (item.type) {
                case DEL:
                    view.removeConversation((String)item.data);
                    break;
            }
        } else if (observable instanceof ImUserManager) {
            view.refreshList();
        }
    }

    /**
     * 加载会话
     */
    public void loadConversations() {
        final List<TIMConversation> conversionList = TIMManager.getInstance().getConversionList();
        // The list is cleared before the loop, so it holds only what the SDK returns now.
        conversations.clear();
        for (TIMConversation conversation : conversionList) {
            // System conversations are skipped entirely, including the message fetch.
            if (conversation.getType() == TIMConversationType.System) {
                continue;
            }
            if (conversation.getType() == TIMConversationType.C2C) {
                String peer = conversation.getPeer();
                // A one-to-one peer that is not yet a friend gets a friend request, with empty
                // strings for the other arguments, before its conversation is listed.
                if (!FriendshipInfo.getInstance().isFriend(peer)) {
                    new FriendshipPresenter(null, null, null).addFriend(peer, "", "", "");
                }
                conversations.add(new NomalConversation(conversation));
            }
            // Asks for one message for every non-system conversation, group ones included, even
            // though only one-to-one conversations are listed. The result goes to onNewMessage
            // whenever it arrives, which can be after refreshList below.
            conversation.getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int i, String s) {
                    Log.e("ConversationPresenter", "get message error" + s);
                }

                @Override
                public void onSuccess(List<TIMMessage> message) {
                    if (message.size() > 0) {
                        TIMMessage msg = message.get(0);
                        view.onNewMessage(msg);
                    }
                }
            });

        }
        // This runs at once, without waiting for the message callbacks.
        view.refreshList();
    }

    /**
     * 删除对话
     *
     * @param type 对话类型
     * @param receiver 对话接收者
     */
    public boolean deleteConversation(TIMConversationType type, String receiver) {
        // Removes the conversation and its locally stored messages, and returns the SDK's result.
        return TIMManager.getInstance().deleteConversationAndLocalMsgs(type, receiver);
    }

    /**
     * Stops the IM managers' updates to this presenter and its view; the view calls it when it is destroyed.
     */
    public void onDestroy() {
        ImContactManager.getInstance().deleteObserver(this);
        ImUserManager.getInstance().deleteObserver(this);
        ImGroupManager.getInstance().deleteObserver(this);
        ImMessageManager.getInstance().deleteObserver(this);
    }


}
