/*
 * Wraps a received text message, or builds a new one from a string to send. The summary joins the
 * text of every text element in order.
 */
package psy.brian.com.psychologist.model.entity.tim;

import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

/** A text message: its text elements, joined. */
public class TextMessage extends Message {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    /** A new message to send, holding text. */
    public TextMessage(String text) {
        // Creates a fresh TIMMessage holding a single text element.
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        message.addElement(elem);
    }

    @Override
    public String getSummary() {
        StringBuilder sb = new StringBuilder();
        // Non-text elements are skipped and texts are joined with no separator: "Hi", an image and
        // "there" give "Hithere".
        for (int i = 0; i < message.getElementCount(); i++) {
            if (message.getElement(i) instanceof TIMTextElem) {
                sb.append(((TIMTextElem) message.getElement(i)).getText());
            }
        }
        return sb.toString();
    }
}
