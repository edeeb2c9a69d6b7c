/*
 * Paged message list request filtered by an int type, with inherited page defaults.
 */
package psy.brian.com.psychologist.model.request;

public class MessageRequest extends CommonPageReq{
    public int type;
}
