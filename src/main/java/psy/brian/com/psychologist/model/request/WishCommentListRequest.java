/*
 * Paged comment list request for one business item, with inherited page defaults.
 */
package psy.brian.com.psychologist.model.request;

public class WishCommentListRequest extends CommonPageReq {

    public long busiId;

}
