/*
 * BaseEvent subclass without members; senders fill only the inherited result fields.
 */
package psy.brian.com.psychologist.model.event;

public class AddWishMsgEvent extends BaseEvent {
}
