/*
 * Holds a news id and a url; unlike the others it does not extend BaseEvent, so it has no result
 * fields.
 */
package psy.brian.com.psychologist.model.event;

public class PushMsgEvent {
    public long newsId;
    public String url;
}
