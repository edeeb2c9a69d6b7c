/*
 * Base for conversation list rows; subclasses supply the time, unread count, summary and
 * navigation. compareTo orders by last message time, newest first. equals and hashCode depend only
 * on identify, which subclasses must set.
 */
package psy.brian.com.psychologist.model.entity.tim;

import android.content.Context;

/**
 * One row of the conversation list. Sorted newest last message first; two conversations are equal
 * when they have the same identify (the peer id).
 */
public abstract class Conversation implements Comparable<Conversation> {

    protected String identify;

    /** Time of the last message in seconds, 0 when there is none. */
    public abstract long getLastMessageTime();

    public abstract long getUnreadNum();

    public abstract void readAllMessage();

    public abstract void navToDetail(Context context);

    public abstract String getLastMessageSummary();

    public abstract String getName();

    public String getIdentify() {
        return identify;
    }

    @Override
    public int compareTo(Conversation another) {
        // The arguments are reversed to sort newest first: times 200 and 100 give
        // Long.compare(100, 200) = -1, so the 200 row comes first, and rows with time 0 sink to
        // the end.
        return Long.compare(another.getLastMessageTime(), getLastMessageTime());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // A null identify equals nothing but the same object, and hashCode gives 0 for it,
        // consistent with this.
        return obj instanceof Conversation && identify != null && identify.equals(((Conversation) obj).identify);
    }

    @Override
    public int hashCode() {
        return identify == null ? 0 : identify.hashCode();
    }
}
