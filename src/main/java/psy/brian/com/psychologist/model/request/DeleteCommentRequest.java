/*
 * Request body naming the comment to delete and its business type.
 */
package psy.brian.com.psychologist.model.request;

public class DeleteCommentRequest {
    public long commentId;
    public long busiType;
}
