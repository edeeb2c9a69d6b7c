/*
 * Request body naming one message by its long id.
 */
package psy.brian.com.psychologist.model.request;

public class MessageBackRequest {
    public long msgId;
}
