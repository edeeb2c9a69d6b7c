/*
 * Feedback request body built through one of two constructors; there is no no-arg constructor, so
 * every caller must pick one of them.
 */
package psy.brian.com.psychologist.model.request;

public class FeedbackRequest {

    public long busiType;
    public long busiId;
    public String comment;
    public long userReceive;
    public long userId;

    public FeedbackRequest(long busiType, long busiId, String comment, long userReceive, long userId) {
        this.busiType = busiType;
        this.busiId = busiId;
        this.comment = comment;
        this.userReceive = userReceive;
        this.userId = userId;
    }
    /**
     * Short form for feedback without a target item: busiId and userReceive are left at zero.
     */
    public FeedbackRequest( long busiType, String comment,long userId) {
        this.busiType = busiType;
        this.comment = comment;
        this.userId = userId;
    }

}
