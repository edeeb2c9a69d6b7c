/*
 * Represents the system friend-request entry in a conversation list as a Conversation subclass. It
 * holds the latest TIMFriendFutureItem and an unread count, both supplied from outside through the
 * setters. readAllMessage does nothing, so the count changes only when setUnreadCount is called
 * again. The summary is built from the item's pendency type plus the requester's nickname, or the
 * identifier when the nickname is empty. Tapping always opens FriendshipManageMessageActivity.
 */
package psy.brian.com.psychologist.model.entity.tim;

import android.content.Context;
import android.content.Intent;

import com.tencent.TIMFriendFutureItem;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.ui.activity.tim.FriendshipManageMessageActivity;

public class FriendshipConversation extends Conversation {

    private TIMFriendFutureItem lastMessage;
    private long unreadCount;

    public FriendshipConversation(TIMFriendFutureItem lastMessage){
        this.lastMessage = lastMessage;
    }

    @Override
    public long getLastMessageTime() {
        // Returns 0 until a last message is set; otherwise returns the item's add time.
        return lastMessage == null ?0: lastMessage.getAddTime();
    }

    @Override
    public long getUnreadNum() {
        return unreadCount;
    }

    /**
     * do nothing
     */
    @Override
    public void readAllMessage() {
        return;
    }

    @Override
    public void navToDetail(Context context) {
        context.startActivity(new Intent(context, FriendshipManageMessageActivity.class));
    }

    @Override
    public String getLastMessageSummary() {
        String summary = "";
        // Returns before touching the profile, so an entry with no item yields an empty summary.
        if (lastMessage == null) return "";
        String name = lastMessage.getProfile().getNickName();
        // An empty nickname is replaced by the user identifier, so the summary still names
        // someone.
        if (name.equals("")) name = lastMessage.getIdentifier();
        // Any type outside these four cases leaves summary as the empty string.
        switch (lastMessage.getType()){
            case TIM_FUTURE_FRIEND_PENDENCY_IN_TYPE:
                // Incoming request: the other user's name comes first, then the resource text.
                summary = name +  ISATApplication.getContext().getString(R.string.summary_friend_add);
                break;
            case TIM_FUTURE_FRIEND_PENDENCY_OUT_TYPE:
                // Outgoing request: the "mine" text and the resource text come first, with the
                // other user's name at the end.
                summary = ISATApplication.getContext().getString(R.string.mine) +  ISATApplication.getContext().getString(R.string.summary_friend_add_me)  + name;
                break;
            case TIM_FUTURE_FRIEND_DECIDE_TYPE:
                summary =  ISATApplication.getContext().getString(R.string.summary_friend_added) + name;
                break;
            case TIM_FUTURE_FRIEND_RECOMMEND_TYPE:
                summary =  ISATApplication.getContext().getString(R.string.summary_friend_recommend) + name;
                break;
        }
        return summary;
    }

    @Override
    public String getName() {
        // The name is a fixed resource string and does not depend on the current item.
        return  ISATApplication.getContext().getString(R.string.conversation_system_friend);
    }

    public void setLastMessage(TIMFriendFutureItem lastMessage){
        this.lastMessage = lastMessage;
    }

    public void setUnreadCount(long unreadCount){
        this.unreadCount = unreadCount;
    }
}
