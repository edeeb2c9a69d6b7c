/*
 * Picks the wrapper class for a TIMMessage; the constructor is private, so the class is used only
 * through getMessage.
 */
package psy.brian.com.psychologist.model.entity.tim;

import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

public final class MessageFactory {

    private MessageFactory() {
    }

    /** A TextMessage when the first element is text (or there is none), else a CustomMessage; null for null. */
    public static Message getMessage(TIMMessage message) {
        if (message == null) {
            return null;
        }
        // Only the first element is checked: an image followed by text becomes a CustomMessage,
        // while a message with no elements becomes a TextMessage with an empty summary.
        if (message.getElementCount() == 0 || message.getElement(0) instanceof TIMTextElem) {
            return new TextMessage(message);
        }
        return new CustomMessage(message);
    }
}
