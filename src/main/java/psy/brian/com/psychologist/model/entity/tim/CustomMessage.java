/*
 * Wraps any TIMMessage that MessageFactory did not class as text; getSummary always returns an
 * empty string.
 */
package psy.brian.com.psychologist.model.entity.tim;

import com.tencent.TIMMessage;

/** A message that is not text; lists and notifications skip it. */
public class CustomMessage extends Message {

    public CustomMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public String getSummary() {
        return "";
    }
}
