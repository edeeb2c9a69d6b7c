/*
 * Adapts a TIMConversation to the list row. identify is taken from the peer in the constructor, so
 * equality and sorting work per peer. The last message must be pushed in through setLastMessage.
 * Until then the time is 0 and the summary is empty. Unread count and read marking go straight to
 * the IM conversation.
 */
package psy.brian.com.psychologist.model.entity.tim;

import android.content.Context;
import android.content.Intent;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;

/**
 * A one-to-one (or group) IM conversation. The last message is set by the list that shows it;
 * unread count and read state come from the IM conversation itself.
 */
public class NomalConversation extends Conversation {

    private final TIMConversation conversation;
    /**
     * Stays null until setLastMessage is called; both getters below allow for that.
     */
    private Message lastMessage;

    public NomalConversation(TIMConversation conversation) {
        this.conversation = conversation;
        // The peer becomes identify, which equals and hashCode in Conversation depend on.
        identify = conversation.getPeer();
    }

    public TIMConversationType getType() {
        return conversation.getType();
    }

    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public long getLastMessageTime() {
        // A time of 0 makes a conversation with no message sort last.
        return lastMessage == null ? 0 : lastMessage.getMessage().timestamp();
    }

    @Override
    public long getUnreadNum() {
        return conversation.getUnreadMessageNum();
    }

    @Override
    public void readAllMessage() {
        conversation.setReadMessage();
    }

    /** Opens the chat page with extras "identify", "type" and "name", as the notification does. */
    @Override
    public void navToDetail(Context context) {
        Intent intent = new Intent();
        // The chat page is named by a string, so renaming or moving that activity is not caught at
        // compile time.
        intent.setClassName(context, "psy.brian.com.psychologist.ui.activity.tim.ChatActivity");
        intent.putExtra("identify", identify);
        // The conversation type enum is stored as a Serializable extra.
        intent.putExtra("type", conversation.getType());
        intent.putExtra("name", getName());
        context.startActivity(intent);
    }

    @Override
    public String getLastMessageSummary() {
        return lastMessage == null ? "" : lastMessage.getSummary();
    }

    /** The IM keeps no names, so the peer id is the name. */
    @Override
    public String getName() {
        return identify;
    }
}
