/*
 * Binds each conversation of the list to a reusable row, caching the row's views in a ViewHolder
 * stored as the view's tag. Every call resets the name, summary, time, avatar and unread badge. A
 * recycled row therefore never keeps values from another conversation.
 */
package psy.brian.com.psychologist.ui.adapter.chat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import psy.brian.com.psychologist.R;
import psy.brian.com.psychologist.model.entity.tim.NomalConversation;
import psy.brian.com.psychologist.util.DateUtil;

/**
 * Rows of the conversation list: name, last message summary, its time and the unread count
 * (hidden at 0, "99+" above 99).
 */
public class ConversationAdapter extends ArrayAdapter<NomalConversation> {

    /**
     * The row layout given to the constructor; every row is inflated from it, so it must contain
     * the ids read below.
     */
    private final int resourceId;

    public ConversationAdapter(Context context, int resource, List<NomalConversation> objects) {
        super(context, resource, objects);
        resourceId = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            // attachToRoot is false because the ListView adds the row itself; the parent is still
            // passed so the row's layout params apply.
            view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.tv_name);
            holder.lastMessage = (TextView) view.findViewById(R.id.tv_last_msg);
            holder.time = (TextView) view.findViewById(R.id.tv_time);
            holder.unread = (TextView) view.findViewById(R.id.tv_unread);
            holder.avatar = (ImageView) view.findViewById(R.id.img_avatar);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        NomalConversation conversation = getItem(position);
        holder.name.setText(conversation.getName());
        holder.lastMessage.setText(conversation.getLastMessageSummary());
        holder.time.setText(DateUtil.formatSmartTime(conversation.getLastMessageTime()));
        // The avatar is always the default face; no per-conversation image is loaded here.
        holder.avatar.setImageResource(R.drawable.ic_default_face);
        long unread = conversation.getUnreadNum();
        if (unread > 0) {
            holder.unread.setVisibility(View.VISIBLE);
            // For example, 5 unread shows "5" and 120 unread shows "99+".
            holder.unread.setText(unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            holder.unread.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Static, so it holds no reference to the adapter; each inflated row has one instance.
     */
    private static class ViewHolder {
        TextView name;
        TextView lastMessage;
        TextView time;
        TextView unread;
        ImageView avatar;
    }
}
