/*
 * Base wrapper around a TIMMessage that subclasses set in their constructors. Sender, self flag
 * and custom string are read straight from it. The time-label flag is computed against the
 * previous message by setHasTime.
 */
package psy.brian.com.psychologist.model.entity.tim;

import com.tencent.TIMMessage;

/**
 * An IM message as the app shows it. Made by MessageFactory.getMessage(TIMMessage).
 */
public abstract class Message {

    /** Messages closer than this (seconds) to the one before share its time label. */
    private static final long TIME_GAP = 300;

    /**
     * Set by each subclass constructor; the getters here assume it is not null.
     */
    protected TIMMessage message;
    /**
     * Starts true, so a message shows a label until setHasTime is called with an earlier message.
     */
    private boolean hasTime = true;

    public TIMMessage getMessage() {
        return message;
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    public String getSender() {
        return message.getSender();
    }

    /** One line for lists and notifications. */
    public abstract String getSummary();

    /** The custom string the sender attached, "" when none. */
    public String getDesc() {
        return message.getCustomStr();
    }

    /** Whether a time label goes above this message in a chat. */
    public boolean getHasTime() {
        return hasTime;
    }

    /** A time label is shown for the first message and after a gap of more than 5 minutes. */
    public void setHasTime(TIMMessage previous) {
        // With the previous message at 1000 s, a message at 1300 s gives 300 > 300, false, so no
        // label; at 1301 s it gets one.
        hasTime = previous == null || message.timestamp() - previous.timestamp() > TIME_GAP;
    }
}
